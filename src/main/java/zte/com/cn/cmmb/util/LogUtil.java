/*
 * Writes log lines to logcat under one shared tag and keeps a trace log both in memory and in a
 * file in the app's data directory. Constructing the instance creates the queue, marks the logger
 * running and opens the file; trace does nothing until then. trace adds each message to LOGS (at
 * most 50 entries) and queues it, and the thread's run loop takes queued entries and appends them
 * to the file. When the file grows past 50 KB, trace queues a trimmed copy of the file marked
 * "OVERCAST", and run replaces the file content with it. Any write failure stops the logger,
 * closes the file and drops whatever is still queued.
 */
package zte.com.cn.cmmb.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class LogUtil extends Thread{
	private static final String TAG = "== MobileTV == ";
	private static final String FILENAME = "log.txt";
	/**
	 * Shared by trace and run; it is also the lock and the wait/notify monitor between them.
	 */
	private static Queue<String> lstStorageTask;
	private static boolean isRunnig;
	private static final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss SSSS");
	
	/**
	 * LOGS keeps at most MAXLOGSIZE entries; COUNT is how many oldest entries are dropped on
	 * truncation; MAXFILESIZE is the file-size limit in bytes (51200).
	 */
	private static int MAXLOGSIZE = 50;
	private static int COUNT = 15;
	private static int MAXFILESIZE = 50 * 1024;
	public static Vector<String> LOGS = new Vector<String>();
	private static RandomAccessFile file = null;

	/**
	 * Must be constructed, and then started as a thread, before trace output reaches the file.
	 */
	public LogUtil(){
		lstStorageTask = new LinkedList<String>();
		isRunnig = true;
		openFile();
	}
	
	public static String getTime(){
		Date date = new Date(System.currentTimeMillis());		
		// Example: " Tid[12] time[14:03:07 0045] "; SSSS pads milliseconds to four digits.
		return " Tid["+Thread.currentThread().getId()+"] time["+df.format(date)+"] ";
	}
	
    public static String toTime(long time) {
    	Date date = new Date(time);
		return " | "+df.format(date);
    }
		
	public static void e(String tag, String msg){
		// Every level logs under the fixed TAG; the caller's tag goes at the start of the message
		// instead.
		Log.e(TAG, tag + getTime() + msg);
	}
	
	public static void i(String tag, String msg){
		Log.i(TAG, tag + getTime() + msg);
	}
	
	public static void d(String tag, String msg){
		Log.d(TAG, tag + getTime() + msg);
	}
	
	public static void w(String tag, String msg){
		Log.w(TAG, tag + getTime() + msg);
	}
	
	private static void openFile() {
		if (file == null) {
			try {
				Log.i(TAG, "initial LogX RandomAccessFile...");
				file = new RandomAccessFile(createFile(), "rw");
				if (file == null) {
					Log.i(TAG, "contruct file error!!!");
				}
			} catch (IOException e) {
				closeFile();
				Log.i(TAG, e.getMessage() + "");
			}
		}
	}
	
	private static File createFile(){
		File file = new File("/data/data/zte.com.cn.cmmb/" + FILENAME);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.i(TAG, e.getMessage() + "");
			}
		}
		return file;
	}
	
    /**
     * The className and lineNum arguments are not used; only the message is recorded, and a null
     * message is replaced with a fixed text.
     */
    public static void trace(String className, int lineNum, String message){
    	if(message == null)
    		message = "java.lang.NullPointerException.";
    	if(isRunnig){
    		synchronized(lstStorageTask){
    			// Removes the oldest entry before adding, so LOGS never grows beyond MAXLOGSIZE.
    			if(LOGS.size() >= MAXLOGSIZE){
    				LOGS.removeElementAt(0);
    			}
    			try {
    				// Once the file is over the limit, a trimmed copy of its content is queued
    				// ahead of the new message, so run rewrites the file before appending.
    				if(file != null && file.length() > MAXFILESIZE){
    					String data = "OVERCAST ";
    			        data +=  truncateFile();
    	                lstStorageTask.add(data);
    				}
    			} catch (Exception e) {}
    			String messgeInfo = getTime() + message;
    			LOGS.addElement(messgeInfo);
    			// Each file entry ends with "^", which truncateFile uses to count entries.
    			lstStorageTask.add(messgeInfo + "^\r\n");
    			lstStorageTask.notify();
    		}
    	}
    }
    
    public void run() {
    	while(isRunnig){
    		try {
    			if(lstStorageTask == null){
    				Log.i(TAG, "In storage thread the lstStorageTask is null.");
    				break;
    			}
    			String dataBlock = null;
				synchronized(lstStorageTask){
					// Waits only when the queue is empty; trace's notify wakes it after each
					// enqueue.
					if(lstStorageTask.isEmpty()){
						Log.i(TAG, "qyq wait");
						lstStorageTask.wait();
					}
					if(!lstStorageTask.isEmpty()){
						Log.i(TAG, "qyq write");
						dataBlock = lstStorageTask.poll();
					}
				}
				
                if(dataBlock == null){
                    continue; 
                }
                try {
					// A block that starts with the marker replaces the whole file; any other block
					// is appended.
					if (dataBlock.indexOf("OVERCAST") == 0) {
						if (rewrite(dataBlock)) continue;
					} else {
						if (write(dataBlock)) continue;
					}
				} catch (Exception e) {
					writeLogError();
					Log.i(TAG, e.getMessage() + "");
				}
	    	} catch(InterruptedException e) {
				Log.i(TAG, "The write file thread is closed.");
				isRunnig = false;
            }
    		// a failed write or an interruption ends the thread
    		break;
   		}
    }
	
	private static boolean write(String data) {
		boolean isTrue = true;
        int ret = writeFile(file, data.getBytes());
        if (ret == 0) {
        	writeLogError();
        	isTrue = false;
        }
        return isTrue;
	}
	
	/**
	 * Reads the whole file and cuts off everything up to and including the COUNT-th "^", so the
	 * oldest 15 entries go; the result starts with the "\r\n" of the last one removed, and if
	 * fewer markers exist, everything up to the last one goes.
	 */
	private static String truncateFile(){
		StringBuffer data = new StringBuffer();
		String dataStr = "";
		try {
			if(file == null)
				openFile();
			if(file != null){
				if (file.length() > 0) {
					Log.i(TAG, "file.length():" + file.length());
					byte[] buf = new byte[(int)file.length()];
					// Read at offset 0 without moving the file pointer that run() appends at.
					file.getChannel().read(ByteBuffer.wrap(buf), 0);
					if (buf.length > 0) {
						data.append(new String(buf));
						dataStr = data.toString();
						String tempStr = null;
						for(int i = 0;i < COUNT;i++){
							if(dataStr.indexOf("^") != -1){
								tempStr = dataStr.substring(dataStr.indexOf("^") + 1);
								dataStr = tempStr;
							}
						}
					}
				}
			}
			
		} catch (IOException e) {
			closeFile();
			Log.i(TAG, "read File error!!!");
		}
		return dataStr;
	}
	
	private static boolean rewrite(String data) throws Exception{
        boolean result = true;
        if (data != null && data.length() > 0) {
            try {
                if (file != null) {
                    // Strips the nine-character "OVERCAST " prefix that trace adds.
                    byte [] buf = data.substring(9).getBytes();
                    file.seek(0);
                    if (buf.length > 0) {
                    	// Shrinks the file to the new length first, so no old bytes remain after
                    	// the trimmed content.
                    	file.setLength(buf.length);
                    	file.write(buf, 0, buf.length);
                    }
                } else {
                	result = false;
                	checkSD();
                	writeLogError();
                }
            } catch (IOException e) {
            	checkSD();
            	writeLogError();
            	result = false;
            	Log.i(TAG, "trace(): " + e.toString());
            }
        }
        return result;
	}
	
	private static void checkSD() throws Exception {
		// Throws a plain Exception when external storage is not mounted; from rewrite it reaches
		// run's catch block.
		if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
		    throw new Exception();
	}
	
	/**
	 * Stops the logger: clears the running flag, closes and nulls the file, and empties the queue.
	 */
	private static void writeLogError(){
		isRunnig = false;
		closeFile();
		clearLogTaskList();
	}
	
	public static void closeFile() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException ex) {
			Log.i(TAG, "file.close() Exception!!!");
		} finally {
			file = null;
		}
	}
	
	private static void clearLogTaskList() {
		synchronized(lstStorageTask){
			Iterator<String> tasks = lstStorageTask.iterator();
			while(tasks.hasNext()){
				String task = tasks.next();
			}
			lstStorageTask.clear();
		}
	}
	
	private static int writeFile(RandomAccessFile file, byte[] data){
        try {
        	// Seeks to the current end on every write, so data is appended; returns 0 on an
        	// IOException and 1 on success.
        	file.seek(file.length());
	        file.write(data);
        } catch (IOException e) {
        	e.printStackTrace();
            return 0;
        }
        return 1;
    }
}
