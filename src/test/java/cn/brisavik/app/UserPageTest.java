/*
 * Drives the leaderboard screens under Robolectric to check where a tapped row leads. The
 * signed-in user's own row opens MuserActivity, and another user's row opens UserActivity with
 * that user's id in "user_id". Both pages must fill the same profile fields and open
 * ReplyListActivity for the shown user. The helpers tap a row, read the profile text views and
 * follow the comments entry, and each step waits for the activity the previous step started.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** A leaderboard row opens my page or another user's page, and each opens that user's comments. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    @Test
    public void scoreRowsOpenMyPageOrTheOtherUsersPage() throws Exception {
        Screens.login(Screens.ADMIN);
        ChartsTest.record("1位数乘除", 8.0);
        // Logging in as USER after ADMIN makes USER the owner of "my page", so row 0 (the 6.5
        // record) must open MuserActivity and row 1 (ADMIN's 8.0) must open UserActivity.
        Screens.login(Screens.USER);
        ChartsTest.record("1位数乘除", 6.5);
        MainActivity main = ChartsTest.leaderboards();
        RecyclerView scores = main.findViewById(R.id.tab_recycler2);

        Activity mine = open(main, scores, 0);
        assertEquals(MuserActivity.class, mine.getClass());
        // The age is worked out from the birth year at run time, so the expected text holds in any
        // year; the last argument is the experience, "5" for USER here and "0" for ADMIN below.
        assertProfile(mine, "用户", age(2000), "LV1", "每天进步一点点", "5");
        assertComments(mine, Records.user(Screens.USER).getObjectId(), "用户");

        Activity theirs = open(main, scores, 1);
        assertEquals(UserActivity.class, theirs.getClass());
        String admin = Records.user(Screens.ADMIN).getObjectId();
        // Only the other user's page receives the id as an extra; the same id must reach the
        // comments page.
        assertEquals(admin, theirs.getIntent().getStringExtra("user_id"));
        assertProfile(theirs, "管理员", age(1995), "LV1", "管理员", "0");
        assertComments(theirs, admin, "管理员");
    }

    @Test
    public void experienceRowsOpenTheSamePagesAndAnUnknownUserFailsToLoad() throws Exception {
        Screens.login(Screens.USER);
        MainActivity main = ChartsTest.leaderboards();
        main.findViewById(R.id.charts_exp_tab).performClick();
        RecyclerView users = main.findViewById(R.id.experience_recycler);
        // The experience tab must split its rows into own page and other page in the same way as
        // the score tab.
        assertEquals(MuserActivity.class, open(main, users, 0).getClass());
        assertEquals(UserActivity.class, open(main, users, 1).getClass());

        // Opening UserActivity directly with the id "0000000000" checks the failure path, which
        // ends in the "数据加载失败" toast.
        Screens.open(UserActivity.class, new Intent().putExtra("user_id", "0000000000"));
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a leaderboard row and opens the page it starts. */
    private static Activity open(MainActivity main, RecyclerView list, int position) throws Exception {
        // The click goes to the row's R.id.linearlayout child, not the row view itself.
        ChartsTest.row(list, position).findViewById(R.id.linearlayout).performClick();
        return Screens.follow(main);
    }

    private static void assertProfile(Activity page, String name, String age, String rank, String signature,
                                      String experience) {
        assertEquals(name, text(page, R.id.username));
        assertEquals(age, text(page, R.id.muser_age));
        assertEquals(rank, text(page, R.id.muser_rank));
        assertEquals(signature, text(page, R.id.signature));
        assertEquals(experience, text(page, R.id.experience));
    }

    /** The comments entry opens ReplyListActivity for that user, titled with the name. */
    private static void assertComments(Activity page, String userId, String name) throws Exception {
        page.findViewById(R.id.reply).performClick();
        Activity comments = Screens.follow(page);
        assertEquals(ReplyListActivity.class, comments.getClass());
        assertEquals(userId, comments.getIntent().getStringExtra("user_id"));
        // The toolbar title is the name followed by "的评论", for example "管理员的评论".
        assertEquals(name + "的评论", text(comments, R.id.toolbar_title));
    }

    /** The age shown for a stored birth year, counted from the current year. */
    static String age(int birthYear) {
        // The year is read from the default Calendar on each call, so age(1995) is always five
        // more than age(2000).
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - birthYear);
    }

    private static String text(Activity page, int id) {
        // The cast fails if the id is not a TextView, and a missing view gives a
        // NullPointerException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
