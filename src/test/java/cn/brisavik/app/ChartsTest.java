/*
 * Robolectric tests of the leaderboards tab in MainActivity. Each test logs in through Screens and
 * saves records with UsreBasisUtil.addcharts as that user, then opens main and clicks the charts
 * menu. It then reads the texts of the board's RecyclerView rows and of the summary views for the
 * current user. The row helper scrolls a position into view and runs the main looper, so a view
 * holder exists before any text is read. assertRows checks the adapter's row count before the
 * texts, so an extra row also fails.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.brisavik.app.utils.UsreBasisUtil;

/** The leaderboards tab, its score board by drill type and its experience board. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void leaderboardsTabShowsScoresByDrillTypeAndTheExperienceBoard() {
        Screens.login(Screens.ADMIN);
        // Each record belongs to whoever is logged in, so the administrator's records must be
        // saved before the login switches to the plain user.
        record("1位数乘除", 8.0);
        record("2位数加减", 30.0);
        Screens.login(Screens.USER);
        record("1位数乘除", 6.5);
        MainActivity main = leaderboards();

        RecyclerView scores = main.findViewById(R.id.tab_recycler2);
        // Rows run from the lowest time up, with an "s" suffix: the user's 6.5 comes before the
        // administrator's 8.0.
        assertRows(scores, R.id.achievement, "6.5s", "8.0s");
        assertRows(scores, R.id.username, "用户", "管理员");
        String age = UserPageTest.age(2000);
        assertEquals(age, text(row(scores, 0), R.id.muser_age));
        // The summary views show the logged-in user's best time in the selected type and that
        // user's rank.
        assertEquals(age, text(main, R.id.charts_multdivi_age));
        assertEquals("用户", text(main, R.id.charts_multdivi_username));
        assertEquals("6.5", text(main, R.id.charts_multdivi_achievement));
        assertEquals("1", text(main, R.id.charts_multdivi_number));

        Spinner types = main.findViewById(R.id.spinner2);
        // The type is picked by finding its label in the charts_types array, so the test does not
        // depend on where the label sits in that array.
        types.setSelection(Arrays.asList(main.getResources().getStringArray(R.array.charts_types)).indexOf("2位数加减"));
        Screens.settle();
        assertRows(scores, R.id.achievement, "30.0s");
        // The user has no record of this type, so the summary falls back to a placeholder text and
        // a "-" rank.
        assertEquals("暂无成绩", text(main, R.id.charts_multdivi_achievement));
        assertEquals("-", text(main, R.id.charts_multdivi_number));

        // Switching to the experience tab shows its frame and hides the score frame.
        main.findViewById(R.id.charts_exp_tab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.charts_exp_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.charts_score_frame).getVisibility());
        RecyclerView experience = main.findViewById(R.id.experience_recycler);
        assertRows(experience, R.id.username, "用户", "管理员");
        // The experience board puts the user first with "5" and then the administrator with "0".
        assertRows(experience, R.id.achievement, "5", "0");
        assertEquals(age, text(row(experience, 0), R.id.muser_age));
    }

    @Test
    public void scoreBoardRankCountsTiesAndMarksAdmins() {
        Screens.login(Screens.ADMIN);
        // This gives the administrator 5.0, 7.0 and 9.0 and the user 7.0, so the user's 7.0 ties
        // with an administrator's.
        record("1位数乘除", 5.0, 7.0, 9.0);
        Screens.login(Screens.USER);
        record("1位数乘除", 7.0);
        MainActivity main = leaderboards();

        // The rank counts every record at or below the user's best: 5.0, 7.0 and 7.0 give "3".
        assertEquals("3", text(main, R.id.charts_multdivi_number));
        assertEquals(View.GONE, main.findViewById(R.id.charts_multdivi_admins).getVisibility());
        RecyclerView scores = main.findViewById(R.id.tab_recycler2);
        // At the tie, the user's 7.0 row comes before the administrator's.
        assertRows(scores, R.id.username, "管理员", "用户", "管理员", "管理员");
        for (int i = 0; i < 4; i++) {
            // Only row 1 is the plain user's, so rows 0, 2 and 3 should show the administrator
            // marker and a red name.
            boolean admin = i != 1;
            View row = row(scores, i);
            assertEquals(admin ? View.VISIBLE : View.GONE, row.findViewById(R.id.admins).getVisibility());
            assertEquals(admin ? Color.RED : Color.BLACK, ((TextView) row.findViewById(R.id.username)).getCurrentTextColor());
        }
    }

    /** Opens main and its leaderboards tab. */
    static MainActivity leaderboards() {
        MainActivity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.menu_charts).performClick();
        // The tab loads its boards only after the click's queued work has run.
        Screens.settle();
        return main;
    }

    /** Saves the current user's records of one type as a finished round does. */
    static void record(String type, double... achievements) {
        for (double achievement : achievements) UsreBasisUtil.addcharts(RuntimeEnvironment.getApplication(), achievement, type);
        // Settles once after all saves, so the app sees every record before a screen opens.
        Screens.settle();
    }

    /** The row at a position of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without running the looper the scroll is not laid out, and
        // findViewHolderForAdapterPosition returns null for a position that is not on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRows(RecyclerView list, int id, String... texts) {
        // Comparing the count first makes a board with extra or missing rows fail, not just one
        // with wrong texts.
        assertEquals(texts.length, list.getAdapter().getItemCount());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((TextView) row(list, i).findViewById(id)).getText().toString());
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
