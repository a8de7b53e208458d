/*
 * Builds feedback reports. Each factory starts from the same base report: a fresh random UUID as
 * its id, the current activity history, and a payload from ReportUtils.buildNyyData tagged
 * "FEEDBACK" with the current time, the message and the extend field. The base file list holds the
 * SDK log file and any custom files. The activity variant then saves a JPEG screenshot of the root
 * view and appends its path. The varargs variant appends only the given paths that are non-null
 * and exist on disk.
 */
package com.yy.sdk.crashreport.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.ReportInfo;
import com.yy.sdk.crashreport.CrashReportSdk;
import com.yy.sdk.crashreport.ReportLog;
import com.yy.sdk.crashreport.ReportUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedbackInfo extends ReportInfo {
    private static final String TAG = "FeedbackReport";

    public static FeedbackInfo generateFeedbackInfo(int extendField, String message) {
        return generateBaseFeedbackInfo(extendField, message);
    }

    public static FeedbackInfo generateFeedbackInfo(int extendField, String message, Activity activity) {
        FeedbackInfo feedbackInfo = generateBaseFeedbackInfo(extendField, message);
        // The screenshot file is named after crashId, so the id must already be set. A null or
        // empty result means the capture or the write failed, and nothing is attached.
        String screenshotPath = getScreenshot(feedbackInfo.crashId, activity);
        if (screenshotPath != null && screenshotPath.length() > 0) {
            feedbackInfo.fileList.add(screenshotPath);
        }
        return feedbackInfo;
    }

    public static FeedbackInfo generateFeedbackInfo(int extendField, String message, String... fileList) {
        FeedbackInfo feedbackInfo = generateBaseFeedbackInfo(extendField, message);
        for (String file : fileList) {
            // Paths that are missing are dropped silently. For example, ("a.log", null) where
            // a.log does not exist leaves only the base files.
            if (file != null && new File(file).exists()) {
                feedbackInfo.fileList.add(file);
            }
        }
        return feedbackInfo;
    }

    private static FeedbackInfo generateBaseFeedbackInfo(int extendField, String message) {
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        // A new random id per report keeps screenshot file names distinct between reports.
        feedbackInfo.crashId = UUID.randomUUID().toString();
        feedbackInfo.history = ActivityHistory.INSTANCE.getHistory();
        feedbackInfo.nyyData = ReportUtils.buildNyyData(feedbackInfo.crashId, "FEEDBACK", System.currentTimeMillis(), message, extendField);
        feedbackInfo.fileList = new ArrayList<>();
        String handleLogFilePath = CrashReportSdk.getLogFilePath();
        // An empty log path means no log file is attached.
        if (handleLogFilePath.length() > 0) {
            feedbackInfo.fileList.add(handleLogFilePath);
        }
        // Custom files are appended after the log file without an existence check, unlike the
        // varargs paths.
        List<String> customFileList = CrashReportSdk.getCustomFileList();
        if (customFileList != null && !customFileList.isEmpty()) {
            feedbackInfo.fileList.addAll(customFileList);
        }
        return feedbackInfo;
    }

    // Saves the drawing cache of the activity's root view as a JPEG named after the report id.
    private static String getScreenshot(String crashId, Activity activity) {
        View rootView = activity.findViewById(android.R.id.content).getRootView();
        // The previous drawing-cache setting is saved so that both return paths (no cache, or
        // after writing) restore it.
        boolean drawingCacheEnabled = rootView.isDrawingCacheEnabled();
        rootView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rootView.getDrawingCache();
        // No cache, e.g. a view larger than the drawing cache allows: no screenshot.
        if (drawingCache == null) {
            rootView.setDrawingCacheEnabled(drawingCacheEnabled);
            return null;
        }
        String screenshotPath = ReportUtils.getFileDirectory() + crashId + ".jpg";
        File file = new File(screenshotPath);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        } catch (FileNotFoundException e) {
            ReportLog.error(TAG, "create screenshot failed", e);
            // Returning null tells generateFeedbackInfo to skip the attachment.
            screenshotPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            screenshotPath = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        rootView.setDrawingCacheEnabled(drawingCacheEnabled);
        return screenshotPath;
    }
}
