/*
 * Robolectric tests of CustomListActivity, which lists saved Custom drills selected by the "title"
 * extra. Each test saves drills through Records, opens the list, and reads every row by asking the
 * adapter for a fresh view of each position. It drives the list with synthetic touches: a long
 * press opens the row menu, a drag on the refresh layout triggers a reload, and an item click
 * starts a round. The started Intents are taken from the activity's shadow and checked against the
 * fields that drill() gives every drill.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.BmobUser;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.count.CustomCountActivity;
import cn.brisavik.app.count.PracticeCountActivity;

/** The saved drills list: mine of one type, pull to refresh, menu delete, tap to start. */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

    @Before
    public void setUp() {
        // Every test runs as the plain user, so "mine" means this user's drills.
        Screens.login(Screens.USER);
    }

    @Test
    public void listShowsMyDrillsOfTheTypeRefreshesDeletesAndStarts() throws Exception {
        _User me = BmobUser.getCurrentUser(_User.class);
        // A separate author with its own object id, so drill 四 is not the logged-in user's.
        _User admin = new _User();
        admin.setObjectId("5a1e0c2b7d");
        Records.save(drill("一", "练习", me));
        // Moving the clock a second gives 二 a later creation time than 一; the list shows the
        // newest first.
        Records.nextSecond();
        Records.save(drill("二", "练习", me));
        Records.save(drill("三", "自定义", me));
        Records.save(drill("四", "练习", admin));
        // Only 一 and 二 match both the type 练习 and the current author; 三 has another type and 四
        // another author.
        CustomListActivity list = Screens.open(CustomListActivity.class, new Intent().putExtra("title", "练习"));
        ListView rows = list.findViewById(R.id.view_reply_list);
        assertEquals(Arrays.asList("二", "一"), remarks(rows));

        Records.nextSecond();
        Records.save(drill("五", "练习", me));
        // 五 was saved after the list loaded, so it appears only because the pull reloads the list.
        pull(list.findViewById(R.id.srl_control));
        assertEquals(Arrays.asList("五", "二", "一"), remarks(rows));

        View row = row(rows, "一");
        touch(rows, row, MotionEvent.ACTION_DOWN);
        // Holding the touch down for a second passes the long-press timeout, so the release opens
        // the row's menu instead of counting as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(rows, row, MotionEvent.ACTION_UP);
        Dialogs.tap("删除");
        Screens.settle();
        assertEquals(Arrays.asList("五", "二"), remarks(rows));
        // Four drills of type 练习 were saved (一, 二, 四, 五); deleting 一 leaves three, so the delete
        // reached the stored records and not just the list.
        assertEquals(3, Records.customs("练习").size());

        View second = row(rows, "二");
        rows.performItemClick(second, rows.getPositionForView(second), 0);
        Intent round = shadowOf(list).getNextStartedActivity();
        assertEquals(PracticeCountActivity.class.getName(), round.getComponent().getClassName());
        // The round's extras mirror drill(): symbols '+' and '-', 5 questions, first operand
        // limits 20 and 2, second operand limits 30 and 3.
        assertArrayEquals(new char[]{'+', '-'}, round.getCharArrayExtra("symbols"));
        assertEquals(5, round.getIntExtra("titleCount", 0));
        assertEquals(20, round.getLongExtra("oneUpLimit", -1));
        assertEquals(2, round.getLongExtra("oneDownLimit", -1));
        assertEquals(30, round.getLongExtra("twoUpLimit", -1));
        assertEquals(3, round.getLongExtra("twoDownLimit", -1));
    }

    @Test
    public void customRowOffersPublishingOrStarting() {
        Custom drill = drill("限时", "自定义", BmobUser.getCurrentUser(_User.class));
        Records.save(drill);
        CustomListActivity list = Screens.open(CustomListActivity.class, new Intent().putExtra("title", "自定义"));
        ListView rows = list.findViewById(R.id.view_reply_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        String shown = Dialogs.text();
        // A 自定义 row asks what to do, unlike a 练习 row, which starts its round at once.
        assertTrue(shown, shown.contains("请选择你的操作？") && shown.contains("添加赛事") && shown.contains("开始"));
        Dialogs.press(DialogInterface.BUTTON_NEGATIVE);
        Intent publish = shadowOf(list).getNextStartedActivity();
        assertEquals(AddChallengeActivity.class.getName(), publish.getComponent().getClassName());
        // Publishing passes the saved drill's object id, so it must be read after Records.save.
        assertEquals(drill.getObjectId(), publish.getStringExtra("custom_id"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        Intent round = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomCountActivity.class.getName(), round.getComponent().getClassName());
        // A 自定义 round starts CustomCountActivity with the drill's 45-second time and its 5
        // questions.
        assertEquals(45, round.getIntExtra("timeRemain", 0));
        assertEquals(5, round.getIntExtra("titleCount", 0));
    }

    /**
     * Every drill gets the same limits, symbols and counts; only its remarks, type and author
     * vary, and the round assertions rely on these fixed values.
     */
    private static Custom drill(String remarks, String type, _User author) {
        Custom drill = new Custom();
        drill.setRemarks(remarks);
        drill.setType(type);
        drill.setAuthor(author);
        drill.setSymbol(new char[]{'+', '-'});
        drill.setOneup(20);
        drill.setOnedown(2);
        drill.setTwoup(30);
        drill.setTwodown(3);
        drill.setSelect(1);
        drill.setQuestionnum(5);
        drill.setTime(45);
        return drill;
    }

    /** The remarks of the list's rows, in order, as its adapter draws them. */
    private static List<String> remarks(ListView rows) {
        // Running the looper first lets pending adapter updates land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // getView with no recycled view builds each row afresh, so rows that are off screen are
        // read too.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.add(remarks(rows.getAdapter().getView(i, null, rows)));
        return shown;
    }

    private static String remarks(View row) {
        return ((TextView) row.findViewById(R.id.remarks)).getText().toString();
    }

    /** Scrolls the row with the given remarks into view and answers its view. */
    private static View row(ListView rows, String remarks) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (remarks(rows.getAdapter().getView(i, null, rows)).equals(remarks)) {
                // setSelection followed by a looper run lays the row out; getChildAt takes an
                // index relative to the first visible position.
                rows.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return rows.getChildAt(i - rows.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + remarks);
    }

    private static void touch(View target, View at, int action) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the list, so the event hits the centre of the row in
        // the list's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the refresh layout down from its top and lets go; the layout starts refreshing. On a device
     * the spinner's animation then ends on a drawn frame and calls the listener; the host draws no
     * frames, so the test calls the listener the app set.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger moves down from 10 to 400 pixels, one event every 20 ms, then lifts at 400.
        float[] ys = {10, 30, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(layout.isRefreshing());
        // The listener sits in a private field of SwipeRefreshLayout, so reflection fetches the
        // one the activity set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        Screens.settle();
        // The app's listener stops the spinner once the reload has finished.
        assertFalse(layout.isRefreshing());
    }
}
