/*
 * Logs in the seeded ordinary user, opens the main screen and selects the mine tab, then reads the
 * profile header out of the MineFragment's view. It taps each of seven entries in turn, and for
 * each one Screens.follow opens the activity that the main screen last started, whose class must
 * match the same index of the screens array.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.brisavik.app.fragment.MineFragment;

/** The "mine" tab's profile header and its entries to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void mineShowsTheProfileAndEachEntryOpensItsScreen() throws Exception {
        Screens.login(Screens.USER);
        MainActivity main = Screens.open(MainActivity.class);
        // Selecting the tab fires the navigation listener; settle then runs the fragment change
        // and the data callbacks it posts.
        main.<BottomNavigationView>findViewById(R.id.bottom).setSelectedItemId(R.id.menu_mine);
        Screens.settle();
        View mine = null;
        // The loop keeps the view of the MineFragment. If there is none, mine stays null and the
        // first text call throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
        assertEquals("用户", text(mine, R.id.mine_username));
        assertEquals("LV1", text(mine, R.id.mine_rank));
        assertEquals("每天进步一点点", text(mine, R.id.mine_signature));

        // The entries and screens arrays are parallel, so entries[i] must open screens[i]; adding
        // an entry means adding to both at the same index.
        int[] entries = {R.id.mine_muser, R.id.mine_reply, R.id.mine_news, R.id.mine_notice,
                R.id.mine_updatelog, R.id.mine_settings, R.id.mine_style};
        Class<?>[] screens = {MuserActivity.class, ReplyListActivity.class, NewsActivity.class, NoticeActivity.class,
                UpdateLogActivity.class, SettingsActivity.class, StyleActivity.class};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            // follow reads the started intent from main, so each entry's start has to be recorded
            // on the host activity.
            Activity screen = Screens.follow(main);
            assertEquals(screens[i], screen.getClass());
            if (screen instanceof ReplyListActivity) {
                // The user_id extra must equal the objectId that the store returns for the seeded
                // phone number.
                assertEquals(Records.user(Screens.USER).getObjectId(), screen.getIntent().getStringExtra("user_id"));
                assertEquals("用户的评论", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
