package cn.brisavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Test helper for the dialog on screen (platform or AppCompat): its texts, and pressing its buttons. */
public final class Dialogs {
    private Dialogs() {
    }

    public static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog is showing");
        return dialog;
    }

    /** All texts the latest dialog shows (title, message, buttons), one per line. */
    public static String text() {
        StringBuilder out = new StringBuilder();
        collect(latest().getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Waits (real time, at most 10 s) until a worker thread has put up a dialog showing the given text. */
    public static String await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && text().contains(text)) return text();
        }
        throw new AssertionError("no dialog showed " + text);
    }

    /** Presses a button of the latest dialog: DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL. */
    public static void press(int which) {
        Dialog dialog = latest();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses "开始" on a round's start prompt. */
    public static void start() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Clicks the view in the latest dialog that shows the given text. */
    public static void tap(String text) {
        View view = find(latest().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("the dialog shows no " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
