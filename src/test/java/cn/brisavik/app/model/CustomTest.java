/*
 * Checks CustomActivity, a practice-style form with a time field, and the CustomCountActivity
 * round it starts. SetupForm fills the fields, picks operators and clicks buttons. Saving writes a
 * Custom of type "自定义", which Records.customs reads back, and the toolbar's other button opens
 * CustomListActivity on that list. The round tests either go from the saved list into a round or
 * build the intent with intent(), which uses the same extra names the setup sends.
 */
package cn.brisavik.app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.brisavik.app.CustomListActivity;
import cn.brisavik.app.Dialogs;
import cn.brisavik.app.Keypad;
import cn.brisavik.app.R;
import cn.brisavik.app.Records;
import cn.brisavik.app.Screens;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.count.CustomCountActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

/** The custom setup (a practice setup with a time limit) and the custom timed round. */
@RunWith(RobolectricTestRunner.class)
public class CustomTest {

    @Before
    public void setUp() {
        Screens.login(Screens.USER);
        UsreBasisUtil.app_schulte_value = false;
    }

    @Test
    public void customSetupStartsWithItsTimeLimitSavesAndOpensTheSavedList() throws Exception {
        CustomActivity setup = Screens.open(CustomActivity.class);
        // The fill order is first upper limit, first lower limit, second upper limit, second lower
        // limit, then question count; here that gives oneUpLimit 50, twoDownLimit 2 and 4
        // questions.
        SetupForm.fill(setup, "50", "10", "20", "2", "4");
        SetupForm.operators(setup, "-×");
        SetupForm.click(setup, R.id.start);
        // With the time field empty, start is refused and nothing is launched.
        assertEquals("自定义值不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
        SetupForm.set(setup, R.id.customTime, "30");
        SetupForm.click(setup, R.id.start);
        Intent round = shadowOf(setup).getNextStartedActivity();
        assertEquals(CustomCountActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(30, round.getIntExtra("timeRemain", 0));
        assertEquals(4, round.getIntExtra("titleCount", 0));
        // The symbols arrive in the order they were picked.
        assertArrayEquals(new char[]{'-', '×'}, round.getCharArrayExtra("symbols"));
        assertEquals(50, round.getLongExtra("oneUpLimit", -1));
        assertEquals(2, round.getLongExtra("twoDownLimit", -1));

        SetupForm.set(setup, R.id.title, "限时");
        SetupForm.click(setup, R.id.saveConfig);
        Screens.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The drill is saved only under "自定义"; the "练习" list stays empty, so the type keeps custom
        // drills and practice drills apart.
        List<Custom> saved = Records.customs("自定义");
        assertEquals(1, saved.size());
        assertEquals("限时", saved.get(0).getRemarks());
        assertEquals(Integer.valueOf(30), saved.get(0).getTime());
        assertEquals(Integer.valueOf(4), saved.get(0).getQuestionnum());
        assertEquals(0, Records.customs("练习").size());

        SetupForm.click(setup, R.id.toolbar_other);
        CustomListActivity list = (CustomListActivity) Screens.follow(setup);
        assertEquals("自定义", list.getIntent().getStringExtra("title"));
        ListView rows = list.findViewById(R.id.view_reply_list);
        assertEquals(1, rows.getAdapter().getCount());
        // The list row shows the time as "时间" followed by the seconds.
        assertEquals("时间30", ((TextView) rows.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void savedCustomDrillRunsAsATimedRound() throws Exception {
        CustomActivity setup = Screens.open(CustomActivity.class);
        SetupForm.fill(setup, "10", "1", "10", "1", "3");
        SetupForm.set(setup, R.id.customTime, "30");
        SetupForm.set(setup, R.id.title, "加法");
        SetupForm.operators(setup, "+");
        SetupForm.click(setup, R.id.saveConfig);
        Screens.settle();
        SetupForm.click(setup, R.id.toolbar_other);
        CustomListActivity list = (CustomListActivity) Screens.follow(setup);
        ListView rows = list.findViewById(R.id.view_reply_list);
        // Tapping a saved row asks first, and only the positive button starts the round.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        CustomCountActivity round = (CustomCountActivity) Screens.follow(list);
        assertEquals("3", text(round, R.id.titleCount));
        assertEquals("30", text(round, R.id.timeRemain));
        Dialogs.start();
        Screens.settle();
        for (int i = 0; i < 3; i++) {
            assertTrue(Keypad.question(round), Keypad.question(round).matches("[1-9]\\+[1-9]="));
            Keypad.solve(round);
        }
        String shown = Dialogs.text();
        assertTrue(shown, shown.contains("通关考试挑战成功"));
        // The ranges are written [down,up), so "[1,10)" covers 1 to 9, which matches the pattern
        // the questions were checked against.
        assertTrue(shown, shown.contains("使用的符号:[+]\n第一个数的范围:[1,10)\n第二个数的范围:[1,10)\n自定义题数:3\n自定义时间:30"));
    }

    @Test
    public void customRoundEndsOnAWrongAnswerOrWhenTimeRunsOut() throws Exception {
        // A wrong answer must end the round the same way as in CountActivity: the count stays at 2
        // and the timer freezes.
        CustomCountActivity round = round(60);
        Keypad.solve(round);
        String question = Keypad.question(round);
        String wrong = Keypad.wrong(Keypad.answer(question));
        Keypad.type(round, wrong);
        String shown = Dialogs.text();
        assertTrue(shown, shown.contains(question.substring(0, question.length() - 1) + "≠" + wrong + "\n" + question
                + Keypad.answer(question)));
        assertEquals("2", text(round, R.id.titleCount));
        Screens.settle();
        String time = text(round, R.id.timeRemain);
        Thread.sleep(1500);
        Screens.settle();
        assertEquals(time, text(round, R.id.timeRemain));

        // With a 1-second limit and no answers, the timeout must report all three questions as
        // undone.
        round(1);
        shown = Dialogs.await("通关考试挑战失败");
        assertTrue(shown, shown.contains("时间超时1秒，挑战失败！\n还有3题未完成。"));
    }

    @Test
    public void roundKeepsItsTimeUntilStartedTakesTheMinusFirstInPrependAndStopsWhenLeft() throws Exception {
        UsreBasisUtil.app_inputMethod_value = true;
        // The first number comes from [1,2) and the second from [5,6), so every question is 1-5
        // with the answer -4. Prepend input must therefore take the minus first.
        ActivityController<CustomCountActivity> waiting = Robolectric.buildActivity(CustomCountActivity.class,
                intent('-', 1, 2, 5, 6, 1)).setup();
        waiting.pause().stop();
        // The round is paused and stopped before its start dialog is answered. A full minute of
        // looper time must not use up the 1-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waiting.restart().resume();
        assertEquals("1", text(waiting.get(), R.id.timeRemain));
        Dialogs.start();
        Screens.settle();
        for (int i = 0; i < 3; i++) Keypad.solveBackwards(waiting.get());
        assertTrue(Dialogs.text().contains("通关考试挑战成功"));

        CustomCountActivity left = round(1);
        // Leaving by the back arrow must stop the timer: after 1.5 real seconds it still shows
        // "1".
        left.findViewById(R.id.toolbar_back).performClick();
        Thread.sleep(1500);
        Screens.settle();
        assertEquals("1", text(left, R.id.timeRemain));
    }

    /** A started three-question "+" round with the given time limit. */
    private static CustomCountActivity round(int seconds) {
        CustomCountActivity round = Screens.open(CustomCountActivity.class, intent('+', 1, 10, 1, 10, seconds));
        Dialogs.start();
        Screens.settle();
        return round;
    }

    /** A round's extras: one symbol, the two numbers' ranges [down, up), and the time limit. */
    private static Intent intent(char symbol, long oneDown, long oneUp, long twoDown, long twoUp, int seconds) {
        // Every round here has three questions, select 1 and activity "加减乘除".
        return new Intent().putExtra("symbols", new char[]{symbol}).putExtra("titleCount", 3)
                .putExtra("timeRemain", seconds).putExtra("oneUpLimit", oneUp).putExtra("oneDownLimit", oneDown)
                .putExtra("twoUpLimit", twoUp).putExtra("twoDownLimit", twoDown).putExtra("select", 1)
                .putExtra("activity", "加减乘除");
    }

    private static String text(CustomCountActivity round, int id) {
        return ((TextView) round.findViewById(id)).getText().toString();
    }
}
