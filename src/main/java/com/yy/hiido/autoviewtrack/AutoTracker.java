/*
 * Records user interaction as TrackEvent items and passes each one to an EventBatcher for upload.
 * init builds the single instance once, under a class lock with a second null check. It also
 * registers lifecycle callbacks, so a resumed activity is sent as ACT_SHOW and a paused one as
 * ACT_HIDE. The static track methods do nothing until init has built the instance. View events
 * carry a path made by walking from the view up through its parent ViewGroups and naming each node
 * through the resolver.
 */
package com.yy.hiido.autoviewtrack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.Checkable;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yy.hiido.autoviewtrack.beans.TrackEvent;
import com.yy.hiido.autoviewtrack.track.ViewNode;
import com.yy.hiido.autoviewtrack.track.ViewIdResolver;
import com.yy.hiido.autoviewtrack.track.ViewTrackTypes;
import com.yy.hiidostatis.defs.controller.RequestSender;
import com.yy.hiidostatis.inner.util.http.HttpRequest;
import com.yy.hiidostatis.inner.util.http.HttpRequestImpl;
import com.yy.hiidostatis.inner.util.TaskExecutor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class AutoTracker {

    /**
     * Delay and period, in milliseconds, of the timer that runs flushTask.
     */
    public static final int FLUSH_INTERVAL_MS = 60000;
    public static AutoTracker instance;

    private EventBatcher batcher;
    /**
     * Turns view ids into resource names for this app's package; used for node names and for path
     * building.
     */
    private ViewIdResolver resolver;
    private TimerTask flushTask = new TimerTask() {
        @Override
        public void run() {

        }
    };

    private AutoTracker(EventBatcher batcher, Context context) {
        resolver = new ViewTrackTypes.IdNameResolver(context.getPackageName(), context);
        this.batcher = batcher;
        // Because scheduling happens in the constructor, the timer starts as soon as init builds
        // the instance.
        TaskExecutor.getInstance().getTimer().schedule(flushTask, FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS);
    }

    /**
     * After a successful call, later calls return without change and their arguments are ignored;
     * a failed batcher leaves instance null, so a later call can try again.
     */
    public static void init(Context context, String appKey, String appVersion, String sdkVersion, String baseUrl, String[] backupUrls, String encryptKey) {
        if (null == instance) {
            synchronized (AutoTracker.class) {
                if (null == instance) {
                    Application app;
                    // A non-Application context is turned into its application context, so the
                    // lifecycle callbacks cover every activity of the app.
                    if (context instanceof Application) {
                        app = (Application) context;
                    } else {
                        app = (Application) context.getApplicationContext();
                    }
                    EventBatcher batcher = createBatcher(context, appKey, appVersion, sdkVersion, baseUrl, backupUrls, encryptKey);
                    // Without a batcher no tracker is built, so the track methods stay quiet.
                    if (null == batcher) {
                        return;
                    }
                    instance = new AutoTracker(batcher, context);
                    app.registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
                }
            }
        }
    }

    /**
     * Builds the upload chain: an HTTP request with the encrypt key, a RequestSender that stores
     * up to 20 records in a cache subfolder, and a batcher that sends every 10 events. Any
     * Throwable gives null.
     */
    private static EventBatcher createBatcher(Context context, String appKey, String appVersion, String sdkVersion, String baseUrl, String[] backupUrls, String encryptKey) {
        try {
            int maxLocalSize = 20;
            int batchSize = 10;
            String rdDir = context.getCacheDir().getAbsolutePath() + "/hiido_metrics";
            File rdDirFile = new File(rdDir);
            rdDirFile.mkdirs();

            HttpRequest httpRequest = new HttpRequestImpl(baseUrl, backupUrls);
            httpRequest.setEncryptKey(encryptKey);
            RequestSender sender = new RequestSender(httpRequest, rdDirFile, maxLocalSize, 2);
            return new EventBatcher(context, batchSize, sender, 108000L, appKey, appVersion, sdkVersion);
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * Builds the node chain recursively up to the first ancestor whose parent is not a ViewGroup;
     * that ancestor gets depth 0 and each child is one deeper. E.g. a button in a LinearLayout
     * under that root has depth 2.
     */
    private ViewNode buildViewNode(View view) {
        int id = view.getId();
        String resName = null;
        // -1 is View.NO_ID, so a view without an id skips the name lookup and keeps a null name.
        if (-1 != id) {
            resName = resolver.getIdName(id);
        }
        int hashCode = view.hashCode();
        CharSequence contentDesc = view.getContentDescription();
        String description = null != contentDesc ? contentDesc.toString() : null;
        Object tag = view.getTag();
        // Only a CharSequence tag is kept as text; any other tag object gives null.
        String tagText = tag instanceof CharSequence ? tag.toString() : null;
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewNode parentNode = buildViewNode((ViewGroup) view.getParent());
            return new ViewNode(parentNode.depth + 1, id, hashCode, resName, description, tagText, parentNode);
        } else {
            return new ViewNode(0, id, hashCode, resName, description, tagText, null);
        }
    }


    /**
     * 发送View事件, 包括点击, 长按等
     *
     * @param view
     * @param eventName EventNames
     */
    public static void trackViewEvent(View view, String eventName) {
        if (null == instance) {
            return;
        }
        instance.sendViewEvent(view, eventName);
    }

    public static void trackActivityShow(Activity activity) {
        if (null == instance) {
            return;
        }
        // The activity's class name identifies the page, and its title is sent as the content.
        instance.batcher.add(new TrackEvent(activity.getClass().getName(), null, EventNames.ACT_SHOW, activity.getTitle().toString(), false));
    }

    public static void trackActivityHide(Activity activity) {
        if (null == instance) {
            return;
        }
        instance.batcher.add(new TrackEvent(activity.getClass().getName(), null, EventNames.ACT_HIDE, activity.getTitle().toString(), false));
    }

    public static void trackFragmentShow(Object fragment) {
        if (null == instance) {
            return;
        }
        // Fragments are typed as Object, so any fragment class works; only its class name is
        // recorded.
        instance.batcher.add(new TrackEvent(fragment.getClass().getName(), null, EventNames.FMG_SHOW, null, false));
    }

    public static void trackFragmentHide(Object fragment) {
        if (null == instance) {
            return;
        }
        instance.batcher.add(new TrackEvent(fragment.getClass().getName(), null, EventNames.FMG_HIDE, null, false));
    }

    /**
     * Reads the view's accessibility delegate by reflection and gives null when the method is
     * missing, inaccessible or throws.
     */
    private View.AccessibilityDelegate reflectAccessibilityDelegate(View view) {
        View.AccessibilityDelegate delegate = null;
        try {
            delegate = (View.AccessibilityDelegate) view.getClass().getMethod("getAccessibilityDelegate").invoke(view);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return delegate;
    }

    public void sendViewEvent(View view, String eventName) {
        Log.i("Send Event", view.getClass().getName() + ":" + eventName);

        String content = "";
        boolean checked = false;
        // Any Throwable while reading widget state is swallowed, and the event is sent with
        // whatever was read so far.
        try {
            if (view instanceof Checkable) {
                checked = ((Checkable) view).isChecked();
            } else if (view instanceof CalendarView) {
                long time = ((CalendarView) view).getDate();
                content = SimpleDateFormat.getDateInstance().format(new Date(time));
            } else if (view instanceof NumberPicker) {
                content = String.valueOf(((NumberPicker) view).getValue());
            }
            // This check stands apart from the chain above, so a TextView that is also Checkable,
            // such as a CheckBox, sends both its checked state and its text.
            if (view instanceof TextView) {
                content = ((TextView) view).getText().toString();
            }
        } catch (Throwable e) {
        }

        ViewNode node = buildViewNode(view);
        String path = node.buildPath(resolver);
        // A null path drops the event without sending anything.
        if (null != path) {
            // The class name of the view's context is recorded as the page.
            batcher.add(new TrackEvent(view.getContext().getClass().getName(), path, eventName, content, checked));
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        // Resume and pause, rather than start and stop, mark an activity as shown and hidden.
        @Override
        public void onActivityResumed(Activity activity) {
            AutoTracker.trackActivityShow(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AutoTracker.trackActivityHide(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

}
