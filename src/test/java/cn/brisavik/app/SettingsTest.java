/*
 * Drives SettingsActivity for real users and checks the result through Records.settings, which
 * queries Setting rows by user pointer. The first test shows that the first tap creates the row
 * and later taps and the theme dialog update it. The second switches accounts with Screens.login,
 * which resets the statics first, so each screen's values come from that user's own row. The last
 * test calls the local save directly and inspects its SharedPreferences file.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.brisavik.app.bmob.Setting;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

/** The settings screen keeps one Setting row per user, created the first time, then updated. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesAndThemeAreSavedInOneSettingRow() {
        Screens.login(Screens.USER);
        _User me = Records.user(Screens.USER);
        // Precondition: the seeded user has no Setting row yet, so the first tap must create one.
        assertEquals(0, Records.settings(me).size());
        SettingsActivity settings = Screens.open(SettingsActivity.class);

        tap(settings, R.id.shock);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Setting> rows = Records.settings(me);
        assertEquals(1, rows.size());
        assertEquals(Boolean.TRUE, rows.get(0).getShock());
        // The objectId is kept so the later check can prove that the row was updated in place
        // rather than a second row added.
        String id = rows.get(0).getObjectId();

        tap(settings, R.id.keyboard);
        tap(settings, R.id.inputMethod);
        // Turning inputMethod on also swaps the switch's label, and the test pins that label.
        assertEquals("正序输入", settings.<Switch>findViewById(R.id.inputMethod).getText().toString());
        settings.findViewById(R.id.theme).performClick();
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick(view, position, id) picks position 3; the checks below expect theme 3
        // in the row and in the static, and the blue colour in the preview.
        themes.performItemClick(themes.getAdapter().getView(3, null, themes), 3, 3);
        Screens.settle();

        rows = Records.settings(me);
        assertEquals(1, rows.size());
        Setting row = rows.get(0);
        assertEquals(id, row.getObjectId());
        assertEquals(Boolean.TRUE, row.getShock());
        assertEquals(Boolean.TRUE, row.getKeyboard());
        assertEquals(Boolean.TRUE, row.getInputMethod());
        // Countdown was never tapped, yet the row holds an explicit FALSE rather than null, so
        // every switch is written on each save.
        assertEquals(Boolean.FALSE, row.getCountdown());
        assertEquals(3, row.getTheme());
        assertEquals(3, UsreBasisUtil.app_theme_value);
        assertEquals(settings.getColor(R.color.blue),
                ((ColorDrawable) settings.findViewById(R.id.imagetheme).getBackground()).getColor());
    }

    @Test
    public void eachUserHasTheirOwnRowAndSeesItOnTheNextLogin() {
        Screens.login(Screens.USER);
        tap(Screens.open(SettingsActivity.class), R.id.countdown);

        // login resets the statics before loading admin's data, so the unchecked countdown below
        // comes from admin's state and not from values left in memory by the user.
        Screens.login(Screens.ADMIN);
        SettingsActivity admin = Screens.open(SettingsActivity.class);
        assertFalse(admin.<Switch>findViewById(R.id.countdown).isChecked());
        tap(admin, R.id.nonnegative);
        // Admin's tap creates admin's own row and leaves the user's nonnegative at FALSE.
        assertEquals(1, Records.settings(Records.user(Screens.ADMIN)).size());
        List<Setting> mine = Records.settings(Records.user(Screens.USER));
        assertEquals(1, mine.size());
        assertEquals(Boolean.FALSE, mine.get(0).getNonnegative());

        // Logging in again reloads the user's row from the store, so the countdown set at the
        // start shows as checked.
        Screens.login(Screens.USER);
        SettingsActivity again = Screens.open(SettingsActivity.class);
        assertTrue(again.<Switch>findViewById(R.id.countdown).isChecked());
        assertFalse(again.<Switch>findViewById(R.id.nonnegative).isChecked());
        tap(again, R.id.shock);
        // A further tap after logging in again must update the same row, still one for this user.
        assertEquals(1, Records.settings(Records.user(Screens.USER)).size());
    }

    @Test
    public void localCopyKeepsEachSettingUnderItsOwnKey() {
        Context app = RuntimeEnvironment.getApplication();
        // The arguments are the theme (3) followed by seven flags; one true flag sits among false
        // ones.
        UsreBasisUtil.saveAppSettingInformation(app, 3, true, false, false, false, false, false, false);
        Map<String, ?> saved = app.getSharedPreferences("appsettinginformation", Context.MODE_PRIVATE).getAll();
        // Eight entries means each value has its own key; two settings sharing a key would leave
        // fewer entries.
        assertEquals(8, saved.size());
        // Only the theme is 3, so this shows the theme is stored as an int.
        assertTrue(saved.containsValue(3));
    }

    private static void tap(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        Screens.settle();
    }
}
