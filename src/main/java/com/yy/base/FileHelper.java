/*
 * Reads a file line by line and reports each step to subclass callbacks: traverseFileByLine checks
 * the file given to setFile, calls onTraverseFileByLineStart, feeds each line to onHandleLine,
 * then calls onTraverseFileByLineFinish. A missing, empty or unreadable file goes to onError
 * instead. setFile must come before traversal, and a RETURN from the start or line callback ends
 * the walk without the finish call.
 */
package com.yy.base;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件操作辅助类
 */
public abstract class FileHelper {

    private static final String TAG = "FileHelper";


    /**
     * Target of the next traversal; while it is still null, traversal goes straight to onError.
     */
    private File mFile = null;

    /**
     * 指定要操作的文件
     *
     * @param file
     */
    public void setFile(File file) {
        mFile = file;
    }

    /**
     * 逐行读取文件内容
     */
    public void traverseFileByLine() {
        if (null == mFile) {
            onError();
            return;
        }

        // A zero-length file counts as an error, so an empty file never reaches the start
        // callback.
        if (!mFile.exists() || mFile.length() <= 0) {
            Log.i(TAG, "file exist=" + mFile.exists() + ", file length=" + mFile.length());
            onError();
            return;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            switch (onTraverseFileByLineStart()) {
                case RETURN:
                    return;

                default:
                    break;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                // Only RETURN changes the flow; NOTHING, BREAK and CONTINUE all fall to default
                // and reading goes on.
                switch (onHandleLine(line)) {
                    case RETURN:
                        return;

                    default:
                        break;
                }
            }
            br.close();
            in.close();
            onTraverseFileByLineFinish();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            onError();
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The action returned here is ignored by traverseFileByLine.
     */
    public abstract HandleAction onError();

    public abstract HandleAction onTraverseFileByLineStart();

    public abstract void onTraverseFileByLineFinish();

    public abstract HandleAction onHandleLine(String line);


    public enum HandleAction {
        NOTHING,
        BREAK,
        CONTINUE,
        RETURN
    }
}
