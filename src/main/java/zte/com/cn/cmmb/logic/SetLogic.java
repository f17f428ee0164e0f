/*
 * Declares an empty class with no fields or methods.
 */
package zte.com.cn.cmmb.logic;

public class SetLogic {
}
