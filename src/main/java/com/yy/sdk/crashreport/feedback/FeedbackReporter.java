/*
 * Public entry points for sending feedback. Each method builds a FeedbackInfo (plain, with a
 * screenshot, or with extra files) and passes it to ReportUploader.upload. The callback logs the
 * outcome under the report's id. Overloads without a type pass 0 as the extend field. Only the
 * screenshot and file variants call clearFiles in the callback.
 */
package com.yy.sdk.crashreport.feedback;

import android.app.Activity;

import com.yy.sdk.crashreport.ReportLog;
import com.yy.sdk.crashreport.ReportUploader;

public class FeedbackReporter {
    private static final String TAG = "FeedbackReport";

    public static void report(String message) {
        reportWithType(0, message);
    }

    public static void reportWithType(int extendField, String message) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(extendField, message);
        ReportUploader.upload(feedbackInfo, new ReportUploader.UploadCallback() {
            @Override
            public void onResult(String crashId, boolean success, int statusCode, String ret) {
                // The log uses the captured feedbackInfo.crashId. A line looks like "feedback[id =
                // <uuid>] report success [status code = 200, ret = ...]".
                ReportLog.info(FeedbackReporter.TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId, success ? "success" : "failed", statusCode, ret));
            }
        });
    }

    public static void reportWithScreenshot(String message, Activity activity) {
        reportWithTypeAndScreenshot(0, message, activity);
    }

    public static void reportWithTypeAndScreenshot(int extendField, String message, Activity activity) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(extendField, message, activity);
        ReportUploader.upload(feedbackInfo, new ReportUploader.UploadCallback() {
            @Override
            public void onResult(String crashId, boolean success, int statusCode, String ret) {
                ReportLog.info(FeedbackReporter.TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId, success ? "success" : "failed", statusCode, ret));
                // clearFiles runs once the result arrives, for success and failure alike, and
                // after the log line.
                feedbackInfo.clearFiles();
            }
        });
    }

    public static void reportWithFiles(String message, String... fileList) {
        reportWithTypeAndFiles(0, message, fileList);
    }

    public static void reportWithTypeAndFiles(int extendField, String message, String... fileList) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(extendField, message, fileList);
        ReportUploader.upload(feedbackInfo, new ReportUploader.UploadCallback() {
            @Override
            public void onResult(String crashId, boolean success, int statusCode, String ret) {
                ReportLog.info(FeedbackReporter.TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId, success ? "success" : "failed", statusCode, ret));
                // As with screenshots, clearFiles runs after logging whatever the upload outcome.
                feedbackInfo.clearFiles();
            }
        });
    }
}
