/*
 * Checks how the app's push receiver answers each push-service broadcast type by sending it those
 * broadcasts and watching the effects. Every test goes through push. It stamps the push broadcast
 * action, the app package and the type extra onto an intent, then runs the main looper so handling
 * ends before any assertion. Received messages are observed as NotifyInfo objects on RxBus. Clicks
 * are observed through the activity Robolectric records as started, binding through CommonPrefs,
 * and tokens through a receiver the test registers itself.
 */
package com.duowan.yytv.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.duowan.framework.utils.CommonPrefs;
import com.duowan.yytv.HostMainActivity;
import com.duowan.yytvbase.notify.NotifyInfo;
import com.duowan.yytvbase.rxbus.RxBus;
import com.yy.pushsvc.CommonHelper;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YYPushReceiverProxyTest {
    private Application app;
    /**
     * Every NotifyInfo posted on the default RxBus during one test, in order; JUnit builds a new
     * instance per test method, so each test starts with an empty list.
     */
    private final List<NotifyInfo> posted = new ArrayList<>();
    private Disposable subscription;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // RxBus.getDefault() is shared by all tests, which is why the subscription is disposed in
        // tearDown; left open, old subscriptions would pile up and keep collecting into the lists
        // of finished tests.
        subscription = RxBus.getDefault().toObservable(NotifyInfo.class).subscribe(posted::add);
    }

    @After
    public void tearDown() {
        subscription.dispose();
    }

    /** Sends a broadcast the way the push service does. */
    private void push(String type, Intent extras) {
        // setAction and putExtra change extras itself and return it, so the caller's intent is
        // what gets sent; setPackage limits delivery to this app.
        Intent intent = extras.setAction(CommonHelper.getBroadcastFilterStr()).setPackage(app.getPackageName())
                .putExtra(CommonHelper.PUSH_BROADCAST_TYPE, type);
        app.sendBroadcast(intent);
        // Broadcasts are handled on the main looper; idling it runs the receiver now, so the
        // assertions right after push already see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a received-message intent: the id as a long, the payload as UTF-8 bytes, and channel
     * type 1, which the first test expects to reappear in NotifyInfo.channelType.
     */
    private static Intent message(long msgId, String payload) {
        return new Intent().putExtra(CommonHelper.YY_PUSH_KEY_MSGID, msgId)
                .putExtra(CommonHelper.YY_PUSH_KEY_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8))
                .putExtra(CommonHelper.YY_PUSH_CHANNEL_TYPE, 1);
    }

    @Test
    public void messagesArePostedOnTheBus() {
        push(CommonHelper.PUSH_BROADCAST_ON_APP_MSG_RECEIVED, message(7, "{\"pushTitle\":\"Live now\",\"skiptype\":\"IM\",\"pushId\":99}"));
        assertEquals(1, posted.size());
        assertEquals("Live now", posted.get(0).pushTitle);
        // A skiptype that is not a number, such as "IM", comes out as -1 and the message is still
        // posted.
        assertEquals(-1, posted.get(0).skiptype);
        assertEquals(1, posted.get(0).channelType);

        // A payload that is not JSON is dropped: nothing is posted and no exception reaches the
        // test, so the count stays at 1.
        push(CommonHelper.PUSH_BROADCAST_ON_APP_MSG_RECEIVED, message(8, "not json"));
        assertEquals(1, posted.size());
    }

    @Test
    public void aClickedNotificationOpensTheLauncher() {
        push(CommonHelper.PUSH_BROADCAST_CLICKED_NOTIFICATION_MSG_ID, message(7, "{\"pushTitle\":\"Live now\",\"pushId\":99}"));
        // Robolectric records started activities instead of launching them; this returns the
        // launch intent the click produced.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HostMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Live now", ((NotifyInfo) opened.getSerializableExtra("info")).pushTitle);
        // PushID is taken from the payload's pushId (99), while MsgID is the broadcast's message
        // id (7).
        assertEquals(99L, opened.getLongExtra("PushID", 0));
        assertEquals(7L, opened.getLongExtra("MsgID", 0));
    }

    @Test
    public void bindKeepsTheAccountAndUnbindClearsIt() {
        // A registration result carries the bound account, which is expected under
        // YYPushReceiverProxy.defaultUidKey afterwards.
        push(CommonHelper.YY_PUSH_KEY_REG_PUSH_APP_RES, new Intent().putExtra(CommonHelper.YY_PUSH_KEY_ACCOUNT, "12345"));
        assertEquals("12345", CommonPrefs.getInstance().getStringOrDefault(YYPushReceiverProxy.defaultUidKey, null));
        push(CommonHelper.YY_PUSH_KEY_UNREG_PUSH_APP_RES, new Intent().putExtra(CommonHelper.YY_PUSH_KEY_ACCOUNT, "12345"));
        // Unbinding does not remove the key: it writes the string "0".
        assertEquals("0", CommonPrefs.getInstance().getStringOrDefault(YYPushReceiverProxy.defaultUidKey, null));
    }

    @Test
    public void aTokenIsPassedOnToTheApp() {
        final List<Intent> heard = new ArrayList<>();
        // Listens for the app-local token action, the package name plus ".push.receiver.token", to
        // capture what the receiver passes on.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".push.receiver.token"));
        byte[] token = {1, 2, 3};
        push(CommonHelper.YY_PUSH_KEY_TOKEN, new Intent().putExtra(CommonHelper.YY_PUSH_KEY_TOKEN, token)
                .putExtra(CommonHelper.YY_PUSH_TYPE, "umeng"));
        assertEquals(1, heard.size());
        // The token bytes are forwarded unchanged under "token_key_v1" and the push type under
        // "PushType".
        assertArrayEquals(token, heard.get(0).getByteArrayExtra("token_key_v1"));
        assertEquals("umeng", heard.get(0).getStringExtra("PushType"));
        // The forwarded intent does not carry the push broadcast type extra, and a token posts
        // nothing on RxBus.
        assertNull(heard.get(0).getStringExtra(CommonHelper.PUSH_BROADCAST_TYPE));
        assertTrue(posted.isEmpty());
    }
}
