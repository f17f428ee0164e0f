/*
 * Callback that resumeMobileLogic runs when the user confirms the resume dialog.
 */
package zte.com.cn.cmmb.uimodel.callback;

public interface ResumeMobile {

	void resumeMobileActivityLogic();
}
