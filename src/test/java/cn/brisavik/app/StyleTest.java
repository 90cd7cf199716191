/*
 * Drives StyleActivity's dialogs. Tapping a text opens a size dialog with a seek bar, and
 * long-pressing a key opens a keyboard dialog for mode, height weight and key size. Sizes are read
 * back in sp through the activity's px2sp, and saved values through the "setting"
 * SharedPreferences. The options menu is filled by hand through onCreateOptionsMenu, and items are
 * fired with onOptionsItemSelected. The first test then opens a round from the home list to check
 * that CountActivity uses the same saved sizes.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.brisavik.app.count.CountActivity;

/** Resizing the round's texts and keyboard, the menu, the save prompt on leaving, and the rounds using the style. */
@RunWith(RobolectricTestRunner.class)
public class StyleTest {

    @Test
    public void resizedTextsAndKeyboardAreSavedAndComeBack() throws Exception {
        StyleActivity style = Screens.open(StyleActivity.class);
        resize(style, R.id.titleText, 35);

        style.findViewById(R.id.one).performLongClick();
        AlertDialog keyboard = latest();
        // Single mode reveals singleModeGroup, which holds leftMode; left mode gives the keyboard
        // BOTTOM|LEFT gravity.
        keyboard.findViewById(R.id.singleMode).performClick();
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.singleModeGroup).getVisibility());
        keyboard.findViewById(R.id.leftMode).performClick();
        // The height bar's progress becomes the keyboard's layout weight, here 3.
        keyboard.<SeekBar>findViewById(R.id.keyboardHeight).setProgress(3);
        SeekBar keySize = keyboard.findViewById(R.id.textSize);
        keySize.setProgress(80);
        // setProgress from code does not fire onStopTrackingTouch, so the test calls it to deliver
        // the key size as a finished drag.
        shadowOf(keySize).getOnSeekBarChangeListener().onStopTrackingTouch(keySize);
        press(keyboard, AlertDialog.BUTTON_POSITIVE);
        assertKeyboard(style, Gravity.BOTTOM | Gravity.LEFT, 3, 80);
        style.findViewById(R.id.two).performLongClick();
        // A second key's dialog, confirmed untouched, must leave gravity, weight and size as they
        // were, so the dialog opens on the current settings.
        press(latest(), AlertDialog.BUTTON_POSITIVE); // the height bar left as it shows
        assertKeyboard(style, Gravity.BOTTOM | Gravity.LEFT, 3, 80);

        select(style, R.id.keep);
        assertEquals("设置已经保存", ShadowToast.getTextOfLatestToast());
        assertEquals(35, prefs().getInt("titleText", 0));
        // After a save, going back finishes at once with no prompt.
        style.onBackPressed();
        assertTrue(style.isFinishing());

        // A new instance reads the saved sizes back from SharedPreferences.
        StyleActivity again = Screens.open(StyleActivity.class);
        assertEquals(35, sp(again, R.id.titleText));
        assertKeyboard(again, Gravity.BOTTOM | Gravity.LEFT, 3, 80);

        Screens.login(Screens.USER);
        MainActivity main = Screens.open(MainActivity.class);
        Rows.tap(main.findViewById(R.id.home_recycler), "1位数加减");
        Activity round = Screens.follow(main);
        assertEquals(CountActivity.class, round.getClass());
        // The round's pixel size is converted with again's px2sp and must give the 35 sp saved
        // above.
        assertEquals(35, again.px2sp(round.<TextView>findViewById(R.id.titleText).getTextSize()));
        assertKeyboard(again, round, Gravity.BOTTOM | Gravity.LEFT, 3, 80);
    }

    @Test
    public void leavingUnsavedAsksToSaveOrDiscard() {
        StyleActivity style = Screens.open(StyleActivity.class);
        resize(style, R.id.title, 30);
        style.onBackPressed();
        AlertDialog prompt = prompt();
        // Discarding finishes the screen and leaves "title" at 40, not 30, so the unsaved size was
        // never written.
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(style.isFinishing());
        assertEquals(40, prefs().getInt("title", 0));

        style = Screens.open(StyleActivity.class);
        resize(style, R.id.title, 25);
        style.onBackPressed();
        // Saving from the prompt writes 25, then finishes.
        press(prompt(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(style.isFinishing());
        assertEquals(25, prefs().getInt("title", 0));

        style = Screens.open(StyleActivity.class);
        select(style, R.id.keep);
        style.findViewById(R.id.result).performClick();
        // The result's size dialog is only cancelled, yet going back still prompts and the screen
        // stays open, so opening a size dialog counts as a change.
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        style.onBackPressed();
        prompt();
        assertFalse(style.isFinishing());
    }

    @Test
    public void menuOffersSaveInstructionsAndDefaults() {
        StyleActivity style = Screens.open(StyleActivity.class);
        Menu menu = menu(style);
        assertEquals("保存", menu.findItem(R.id.keep).getTitle().toString());
        assertEquals("使用说明", menu.findItem(R.id.instructions).getTitle().toString());
        assertEquals("恢复默认", menu.findItem(R.id.Default).getTitle().toString());

        style.onOptionsItemSelected(menu.findItem(R.id.instructions));
        assertTrue(message(latest()).contains("长按键盘任意键可以调整键盘尺寸"));

        resize(style, R.id.nextTitle, 12);
        resize(style, R.id.one, 90);
        select(style, R.id.keep);
        // Defaults reset the shown sizes to 30 and 60 without writing them: "nextTitle" keeps the
        // saved 12, and going back prompts.
        style.onOptionsItemSelected(menu.findItem(R.id.Default));
        assertEquals(30, sp(style, R.id.nextTitle));
        assertEquals(60, sp(style, R.id.one));
        assertEquals(12, prefs().getInt("nextTitle", 0));
        style.onBackPressed();
        prompt();
    }

    /** Taps a text, moves the set_size bar to size and presses 设置. */
    private static void resize(StyleActivity style, int id, int size) {
        style.findViewById(id).performClick();
        AlertDialog dialog = latest();
        dialog.<SeekBar>findViewById(R.id.sizeSeekBar).setProgress(size);
        // The progress label must begin with the size followed by "/".
        assertTrue(dialog.<TextView>findViewById(R.id.progressText).getText().toString().startsWith(size + "/"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(size, sp(style, id));
    }

    private static void assertKeyboard(StyleActivity style, int gravity, int weight, int keySize) {
        assertKeyboard(style, style, gravity, weight, keySize);
    }

    /** The keyboard of screen, which may be a round, with sizes in sp as style counts them. */
    private static void assertKeyboard(StyleActivity style, Activity screen, int gravity, int weight, int keySize) {
        LinearLayout keyboard = screen.findViewById(R.id.keyboard);
        assertEquals(gravity, keyboard.getGravity());
        // The weight is a float, compared with a delta of 0.
        assertEquals(weight, ((LinearLayout.LayoutParams) keyboard.getLayoutParams()).weight, 0);
        assertEquals(keySize, style.px2sp(screen.<TextView>findViewById(R.id.one).getTextSize()));
        assertEquals(keySize, style.px2sp(screen.<TextView>findViewById(R.id.zero).getTextSize()));
    }

    private static Menu menu(StyleActivity style) {
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; its anchor
        // plays no other part.
        Menu menu = new PopupMenu(style, style.findViewById(R.id.title)).getMenu();
        style.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void select(StyleActivity style, int item) {
        style.onOptionsItemSelected(menu(style).findItem(item));
    }

    /** The save prompt, which must be on screen and not dismissable without a choice. */
    private static AlertDialog prompt() {
        AlertDialog prompt = latest();
        assertTrue(prompt.isShowing());
        assertEquals("你未保存，是否保存？", message(prompt));
        // The prompt must not be cancelable, so going back cannot skip the save-or-discard choice.
        assertFalse(shadowOf(prompt).isCancelable());
        return prompt;
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return dialog.<TextView>findViewById(android.R.id.message).getText().toString();
    }

    private static int sp(StyleActivity style, int id) {
        // getTextSize returns pixels; px2sp turns them into the sp values the tests compare.
        return style.px2sp(style.<TextView>findViewById(id).getTextSize());
    }

    private static SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }
}
