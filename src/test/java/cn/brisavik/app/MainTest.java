/*
 * Tests the main screen: the daily experience reward and the day it is recorded for, switching
 * among the four tab fragments, and the mapping from experience to level. Experience is read back
 * through a Bmob query rather than from UsreBasisUtil, and shown requires exactly one visible
 * fragment.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.fragment.ChartsFragment;
import cn.brisavik.app.fragment.ForumFragment;
import cn.brisavik.app.fragment.HomeFragment;
import cn.brisavik.app.fragment.MineFragment;
import cn.brisavik.app.utils.UsreBasisUtil;

/** The main screen's four tabs and the daily experience, and the experience levels. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void freshStatics() {
        // Statics are cleared so that state left by another test does not carry over.
        Screens.resetStatics();
    }

    @Test
    public void tabsSwitchAndFirstStartOfTheDayGivesFiveExperienceOnce() {
        Screens.login(Screens.USER);
        MainActivity main = Screens.open(MainActivity.class);
        assertEquals("每日登录经验值+5", ShadowToast.getTextOfLatestToast());
        assertEquals("5", storedExperience());
        // The day is stored under Today in my_shared_prefs as month-day, for example 03-07.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date()),
                main.getSharedPreferences("my_shared_prefs", Context.MODE_PRIVATE).getString("Today", null));

        assertEquals(HomeFragment.class, shown(main));
        tap(main, R.id.menu_func);
        assertEquals(ForumFragment.class, shown(main));
        tap(main, R.id.menu_charts);
        assertEquals(ChartsFragment.class, shown(main));
        tap(main, R.id.menu_mine);
        assertEquals(MineFragment.class, shown(main));
        tap(main, R.id.menu_home);
        assertEquals(HomeFragment.class, shown(main));

        ShadowToast.reset();
        // A second open on the same day must show no toast and leave the stored experience at 5.
        Screens.open(MainActivity.class);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("5", storedExperience());
    }

    @Test
    public void experiencerankAtEachBound() {
        // For each bound b the level goes up at b itself: 9 is LV1 and 10 is LV2, and 99999999 is
        // LV8 while 100000000 is LV9.
        int[] bounds = {10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
        for (int level = 1; level <= 8; level++) {
            assertEquals("LV" + level, UsreBasisUtil.experiencerank(bounds[level - 1] - 1));
            assertEquals("LV" + (level + 1), UsreBasisUtil.experiencerank(bounds[level - 1]));
        }
        assertEquals("LV1", UsreBasisUtil.experiencerank(0));
        assertEquals("LV9", UsreBasisUtil.experiencerank(999999998));
        // Only 999999999 reads LV9+; the value above it falls back to LV9.
        assertEquals("LV9+", UsreBasisUtil.experiencerank(999999999));
        assertEquals("LV9", UsreBasisUtil.experiencerank(1000000000));
    }

    @Test
    public void dailyExperienceAcrossALevelBoundShowsTheNewLevelOnMine() {
        Screens.login(Screens.USER);
        _User user = new _User();
        // 995 is set so that the day's +5 lands on exactly 1000, the bound between LV3 and LV4.
        user.setExperience("995");
        user.update(UsreBasisUtil.userobjectid, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) throw new AssertionError(e);
            }
        });
        Screens.settle();
        // Logging in again reloads userexperience with the stored 995, which must read LV3.
        Screens.login(Screens.USER);
        assertEquals("LV3", UsreBasisUtil.experiencerank(Integer.parseInt(UsreBasisUtil.userexperience)));

        MainActivity main = Screens.open(MainActivity.class);
        assertEquals("1000", storedExperience());
        tap(main, R.id.menu_mine);
        assertEquals("LV4", ((TextView) main.findViewById(R.id.mine_rank)).getText().toString());
    }

    private static void tap(MainActivity main, int item) {
        main.findViewById(item).performClick();
        Screens.settle();
    }

    /** The one fragment of the four that is on screen. */
    private static Class<?> shown(MainActivity main) {
        List<Class<?>> visible = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) visible.add(f.getClass());
        }
        assertEquals(1, visible.size());
        return visible.get(0);
    }

    private static String storedExperience() {
        String[] experience = new String[1];
        // The query's listener fills the array once settle runs it; the value is the stored text,
        // not a number.
        new BmobQuery<_User>().getObject(UsreBasisUtil.userobjectid, new QueryListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
                experience[0] = user.getExperience();
            }
        });
        Screens.settle();
        return experience[0];
    }
}
