/*
 * Asks the system media scanner to index one file path. scan connects, the connected callback
 * scans the path given to the constructor, and the completion callback disconnects, so one
 * instance serves one scan. isFileExist is a separate check that treats files under hidden
 * directories as absent.
 */
package zte.com.cn.cmmb.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mScanner;

    private String path;

    public MediaScannerHelper(Context context, String path) {

        this.path = path;
        mScanner = new MediaScannerConnection(context, this);
    }

    public void onMediaScannerConnected() {
        doScanFile(path, null);
    }

    public void onScanCompleted(String path, Uri uri) {
        mScanner.disconnect();
    }

    public void doScanFile(String path, Uri uri) {
        File tmp = new File(path);
        if (tmp.exists()) {
            Log.e("MediaScannerHelper", path + "  is exist");
        }else{  
            Log.e("MediaScannerHelper", path + "   is not exist");
        }
        // The scan is requested whether or not the file exists; the check above only logs the
        // result.
        mScanner.scanFile(path, null);
    }

    public boolean isFileExist(String path) {
        File tmp = new File(path);
        // paths inside hidden directories (containing "/.") count as not existing
        if (tmp.isDirectory() ? path.indexOf("/.") == -1 : tmp.getParent().indexOf("/.") == -1) {
            return tmp.exists();
        } else {
            return false;
        }

    }

    public void scan() {
        mScanner.connect();
    }
}
