/*
 * Drives the app's dialogs under Robolectric on top of a launcher built without permissions. Each
 * test shows a dialog through PrivacyDialogManager or DialogManager and lets the main looper run
 * so the show happens. It then clicks buttons or presses back, and checks the texts, whether the
 * dialog is still showing, and the callback names collected in order in heard. The last test also
 * measures where the focus border sits against the focused button.
 */
package com.duowan.yytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.yytvbase.focus.FocusBorderHost;
import com.duowan.yytvmain.ui.DialogManager;
import com.duowan.yytvmain.ui.dialog.OkCancelDialog;
import com.duowan.yytvmain.ui.dialog.OkCancelListener;
import com.duowan.yytvmain.ui.dialog.OkDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * Callback names in the order they arrived; tests compare its toString, such as "[agree,
     * disagree]", so both order and repeats count.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // the launcher is the only first activity the app accepts; without permissions it just asks
        activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();
    }

    /**
     * Idles first because the show is posted to the main looper; without it getLatestDialog could
     * return an older dialog or null.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, or NullPointerException if the
     * dialog has no view with that id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Shared by several dialogs in a test; each click adds one name, so the expected list counts
     * every dialog opened with this listener.
     */
    private final OkCancelListener okCancel = new OkCancelListener() {
        @Override
        public void onOk() {
            heard.add("ok");
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };

    @Test
    public void privacyConsentTakesTwoRefusals() {
        PrivacyDialogManager.PrivacyDialogListener listener = new PrivacyDialogManager.PrivacyDialogListener() {
            @Override
            public void onAgree() {
                heard.add("agree");
            }

            @Override
            public void onDisagree() {
                heard.add("disagree");
            }

            @Override
            public void onError(Throwable throwable) {
                heard.add("error " + throwable);
            }
        };
        PrivacyDialogManager.INSTANCE.showPrivacyDialog(activity, listener);
        Dialog first = shown();
        assertEquals(activity.getString(R.string.privacy_statement_title), text(first, R.id.title));
        assertEquals(activity.getString(R.string.privacy_statement), text(first, R.id.message));
        assertEquals("OK", text(first, R.id.btn_ok));
        // Agreeing on the first dialog reports agree once and dismisses the dialog.
        first.findViewById(R.id.btn_ok).performClick();
        assertEquals("[agree]", heard.toString());
        assertFalse(first.isShowing());

        PrivacyDialogManager.INSTANCE.showPrivacyDialog(activity, listener);
        // A first refusal does not report disagree; it opens a second dialog with its own title,
        // and only cancelling that one reports disagree.
        shown().findViewById(R.id.btn_cancel).performClick();
        Dialog second = shown();
        assertEquals(activity.getString(R.string.privacy_statement_second_dialog_title), text(second, R.id.title));
        second.findViewById(R.id.btn_cancel).performClick();
        assertEquals("[agree, disagree]", heard.toString());
    }

    @Test
    public void consentIsKeptForThisVersion() {
        // Starts false, so the test relies on no consent being stored when it begins.
        assertFalse(PrivacyDialogManager.INSTANCE.isAllowPrivacy());
        PrivacyDialogManager.INSTANCE.markAllowPrivacy();
        assertTrue(PrivacyDialogManager.INSTANCE.isAllowPrivacy());
    }

    @Test
    public void okCancelAndOkDialogsReachTheirListeners() {
        new DialogManager(activity).showDialog(new OkCancelDialog("Delete?", "Yes", 0, "No", 0, true, true, okCancel));
        Dialog dialog = shown();
        assertEquals("Delete?", text(dialog, com.duowan.yytvbase.R.id.message));
        dialog.findViewById(com.duowan.yytvbase.R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        new DialogManager(activity).showDialog(new OkCancelDialog("Delete?", "Yes", 0, "No", 0, true, true, okCancel));
        dialog = shown();
        dialog.findViewById(com.duowan.yytvbase.R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The Builder form sets only the message and listener, and its ok button still reaches the
        // listener.
        new DialogManager(activity).showDialog(new OkCancelDialog(new OkCancelDialog.Builder().setMessage("Built?")
                .setListener(okCancel)));
        dialog = shown();
        assertEquals("Built?", text(dialog, com.duowan.yytvbase.R.id.message));
        dialog.findViewById(com.duowan.yytvbase.R.id.btn_ok).performClick();

        // html, not cancelable, not on touch outside
        new DialogManager(activity).showDialog(new OkDialog("<b>Done</b>", true, false, () -> heard.add("ok dialog"), false));
        dialog = shown();
        assertEquals("Done", text(dialog, com.duowan.yytvbase.R.id.message));
        dialog.findViewById(com.duowan.yytvbase.R.id.btn_ok).performClick();
        // One entry per click, in click order: ok and cancel from the first two dialogs, ok from
        // the built one, then the OkDialog's own action.
        assertEquals("[ok, cancel, ok, ok dialog]", heard.toString());
    }

    @Test
    public void openSettingDialogStaysOnBack() {
        new DialogManager(activity).showDialog(new OpenSettingDialog(new DialogActionListener() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onOpenSettings() {
                heard.add("settings");
            }
        }));
        Dialog dialog = shown();
        // This dialog ignores back, so it keeps showing until one of its buttons is used.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_open_setting).performClick();
        assertEquals("[settings]", heard.toString());
    }

    @Test
    public void theFocusBorderFollowsFocus() {
        new DialogManager(activity).showDialog(new OkCancelDialog("Delete?", "Yes", 0, "No", 0, true, true, okCancel));
        Dialog dialog = shown();
        ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
        View border = decor.findViewById(FocusBorderHost.focusBorderNoScaleId);
        View ok = dialog.findViewById(com.duowan.yytvbase.R.id.btn_ok);
        View cancel = dialog.findViewById(com.duowan.yytvbase.R.id.btn_cancel);
        // Focus starts on the ok button when the dialog opens.
        assertTrue(ok.isFocused());
        assertBorderAround(decor, border, ok);

        cancel.requestFocus();
        // The border moves in posted work, so the looper must run before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertBorderAround(decor, border, cancel);
    }

    /**
     * Checks that the border is centred on the focused view to within one pixel and is wider than
     * it. The view's rect is first moved into decor coordinates. For example, a button spanning
     * 100..300 has centre 200, so a border 240 wide must sit at x 80, since 80 + 240 / 2 = 200.
     */
    private static void assertBorderAround(ViewGroup decor, View border, View focused) {
        assertEquals(View.VISIBLE, border.getVisibility());
        Rect bounds = new Rect();
        focused.getDrawingRect(bounds);
        decor.offsetDescendantRectToMyCoords(focused, bounds);
        // Takes the border's size from its layout params, not from its measured width.
        assertEquals(bounds.centerX(), border.getX() + border.getLayoutParams().width / 2f, 1f);
        assertEquals(bounds.centerY(), border.getY() + border.getLayoutParams().height / 2f, 1f);
        assertTrue(bounds.width() > 0 && border.getLayoutParams().width > bounds.width());
    }
}
