/*
 * Runs CountActivity's timed arithmetic rounds through intents, the start dialog and a simulated
 * keypad, then reads the result dialog and the Bmob records the round leaves. setUp signs in USER
 * and turns off three UsreBasisUtil switches before each test; tests that need other switches set
 * them themselves. start() builds every round's intent, answers the start dialog and settles.
 * records() and experience() turn asynchronous backend queries into return values by settling
 * before they read what the listener stored. The score checks depend on idling the main looper so
 * that a known amount of app time passes.
 */
package cn.brisavik.app.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.brisavik.app.Dialogs;
import cn.brisavik.app.Keypad;
import cn.brisavik.app.MainActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.Rows;
import cn.brisavik.app.Screens;
import cn.brisavik.app.bmob.Charts;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

/** The timed round of CountActivity, its answer check, success, record, wrong answer and timeout. */
@RunWith(RobolectricTestRunner.class)
public class CountTest {

    @Before
    public void setUp() {
        Screens.login(Screens.USER);
        UsreBasisUtil.app_schulte_value = false;
        UsreBasisUtil.app_stopCountdown_value = false;
        UsreBasisUtil.app_custom_value = false;
    }

    @Test
    public void homeRowRoundSucceedsAndRecordsScoreAndExperience() throws Exception {
        MainActivity main = Screens.open(MainActivity.class);
        // Experience is read before the round, so the check at the end compares a difference, not
        // an absolute value.
        int before = experience();
        Rows.tap(main.findViewById(R.id.home_recycler), "1位数加减");
        CountActivity round = (CountActivity) Screens.follow(main);
        // The home row "1位数加减" must start a round of 20 questions with 60 seconds.
        assertEquals("20", text(round, R.id.titleCount));
        assertEquals("60", text(round, R.id.timeRemain));
        assertTrue(Dialogs.text().contains("你准备好了吗？"));
        Dialogs.start();
        Screens.settle();
        // Three seconds of looper time pass before any answer, so score(3) can expect a score in
        // [3, 3.5).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // titleCount counts down by one for each solved question, so it is checked before each
        // answer.
        for (int left = 20; left > 0; left--) {
            assertEquals(String.valueOf(left), text(round, R.id.titleCount));
            String question = Keypad.question(round);
            assertTrue(question, question.matches("\\d[+-]\\d="));
            Keypad.solve(round);
        }
        String shown = Dialogs.text();
        assertTrue(shown, shown.contains("通关考试挑战成功"));
        double score = score(3);
        // The average is the score over 20 questions at three decimals: a score of 3.2 shows
        // "平均每题:0.160s". As the first record, the best score equals this score.
        assertTrue(shown, shown.contains(String.format("平均每题:%.3fs\n最佳成绩:", score / 20) + score));
        Screens.settle();
        List<Charts> records = records("1位数加减");
        assertEquals(1, records.size());
        assertEquals(score, records.get(0).getAchievement(), 0);
        // The first successful round adds 6 experience.
        assertEquals(before + 6, experience());
    }

    @Test
    public void recordIsReplacedOnlyByAFasterRound() {
        // The rounds take about 4, 6 and then 2 seconds. The 6-second round must leave the
        // 4-second record in place.
        double first = finishRound(4);
        assertTrue(Dialogs.text().contains("最佳成绩:" + first));
        finishRound(6);
        assertTrue(Dialogs.text().contains("最佳成绩:" + first));
        // The stored achievement still equals the first score, so the slower round wrote nothing
        // over it.
        assertEquals(first, records("1位数加减").get(0).getAchievement(), 0);
        int before = experience();
        double best = finishRound(2);
        assertTrue(Dialogs.text().contains("最佳成绩:" + best));
        List<Charts> records = records("1位数加减");
        assertEquals(1, records.size());
        assertEquals(best, records.get(0).getAchievement(), 0);
        // The faster round adds 21 experience in total, which the test writes as 6 + 15.
        assertEquals(before + 6 + 15, experience());
    }

    @Test
    public void wrongAnswerEndsTheRoundWithTheWrongAnswerDialog() throws Exception {
        // select 1, digit 10, num 0, three questions, 60 seconds.
        CountActivity round = start(1, 10, 0, 3, 60);
        Keypad.solve(round);
        String question = Keypad.question(round);
        String wrong = Keypad.wrong(Keypad.answer(question));
        // Typing any wrong answer ends the round at once.
        Keypad.type(round, wrong);
        String shown = Dialogs.text();
        String bare = question.substring(0, question.length() - 1);
        // The dialog shows the question without its "=", then "≠" and the typed answer, and on the
        // next line the full question with the right answer. If "8" were typed for "3+4=", the
        // dialog would read "3+4≠8" then "3+4=7".
        assertTrue(shown, shown.contains(bare + "≠" + wrong + "\n" + question + Keypad.answer(question)));
        // The count stays at 2 because the failed question is not counted.
        assertEquals("2", text(round, R.id.titleCount));
        Screens.settle();
        String time = text(round, R.id.timeRemain);
        // A real 1.5-second wait follows, and the remaining time must not change, so the timer
        // stopped with the wrong answer. No record may be saved either.
        Thread.sleep(1500);
        Screens.settle();
        assertEquals(time, text(round, R.id.timeRemain));
        assertEquals(0, records("1位数加减").size());

        // one-bite-clear ×1 / ÷1 answers are one digit: a lone "-" is already a wrong answer
        CountActivity single = start(3, 10, 1, 3, 60);
        question = Keypad.question(single);
        Keypad.type(single, "-");
        shown = Dialogs.text();
        assertTrue(shown, shown.contains(question.substring(0, question.length() - 1) + "≠-\n" + question
                + Keypad.answer(question)));
    }

    @Test
    public void roundTimesOutWithTheQuestionsLeft() throws Exception {
        // With a 1-second limit and no answers, the failure dialog reports all three questions as
        // undone and the timer shows "0".
        CountActivity round = start(1, 10, 0, 3, 1);
        String shown = Dialogs.await("通关考试挑战失败");
        assertTrue(shown, shown.contains("时间超时1秒，挑战失败！\n还有3题未完成。"));
        assertEquals("0", text(round, R.id.timeRemain));
    }

    @Test
    public void eachSelectAsksItsKindOfQuestion() {
        // Select 2 asks single-digit products or quotients, select 3 with num 7 fixes the second
        // operand at 7, and select 4 keeps the second operand between 2 and 9.
        assertQuestions(start(2, 10, 0, 3, 60), "[1-9]×[1-9]=|\\d+÷[1-9]=");
        assertQuestions(start(3, 10, 7, 3, 60), "\\d×7=|\\d+÷7=");
        assertQuestions(start(4, 10, 0, 3, 60), "\\d×[2-9]=|\\d+÷[2-9]=");
        // With the nonnegative switch on, none of ten select-1 answers may begin with "-".
        UsreBasisUtil.app_nonnegative_value = true;
        CountActivity round = start(1, 10, 0, 10, 60);
        for (int i = 0; i < 10; i++) {
            String question = Keypad.question(round);
            assertTrue(question, question.matches("\\d[+-]\\d=") && !Keypad.answer(question).startsWith("-"));
            Keypad.solve(round);
        }
    }

    @Test
    public void leavingByTheArrowOrADestroyStopsTheTimer() throws Exception {
        // The back arrow leaves the first round. A second round built from the same intent is
        // destroyed after its start dialog. After 1.5 real seconds both still show "1", so neither
        // timer ran down.
        CountActivity round = start(1, 10, 0, 3, 1);
        round.findViewById(R.id.toolbar_back).performClick();
        ActivityController<CountActivity> destroyed = Robolectric.buildActivity(CountActivity.class, round.getIntent()).setup();
        Dialogs.start();
        destroyed.pause().stop().destroy();
        Thread.sleep(1500);
        Screens.settle();
        assertEquals("1", text(round, R.id.timeRemain));
        assertEquals("1", text(destroyed.get(), R.id.timeRemain));
    }

    @Test
    public void schulteKeysStayDistinctWithTheKeypadLayoutAndPrependTakesTheMinusFirst() {
        // Schulte keys, the keypad layout and prepend input are switched on together. The digit
        // keys must still be the nine distinct digits, and 30 answers typed with solveBackwards
        // must all count as correct.
        UsreBasisUtil.app_schulte_value = true;
        UsreBasisUtil.app_keyboard_value = true;
        UsreBasisUtil.app_inputMethod_value = true;
        CountActivity round = start(1, 10, 0, 30, 60);
        assertEquals("123456789", Keypad.digitKeys(round));
        for (int i = 0; i < 30; i++) Keypad.solveBackwards(round);
        assertTrue(Dialogs.text().contains("通关考试挑战成功"));
    }

    /** Answers the whole round and checks the success dialog; the questions must match the pattern. */
    private static void assertQuestions(CountActivity round, String pattern) {
        for (int i = 0; i < 3; i++) {
            String question = Keypad.question(round);
            assertTrue(question, question.matches(pattern));
            Keypad.solve(round);
        }
        assertTrue(Dialogs.text().contains("通关考试挑战成功"));
    }

    /** A two-question "1位数加减" round answered in about the given seconds; returns the score shown. */
    private static double finishRound(int seconds) {
        // A two-question round starts, then the given seconds pass before both answers.
        CountActivity round = start(1, 10, 0, 2, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Keypad.solve(round);
        Keypad.solve(round);
        double score = score(seconds);
        Screens.settle();
        return score;
    }

    /** The score the success dialog shows; the round took the given seconds of the app's clock. */
    private static double score(int seconds) {
        // The pattern captures the digits and dots between "本次成绩" and "秒。".
        Matcher m = Pattern.compile("本次成绩([0-9.]+)秒。").matcher(Dialogs.text());
        assertTrue(Dialogs.text(), m.find());
        double score = Double.parseDouble(m.group(1));
        // The score must lie in [seconds, seconds + 0.5): score(4) accepts 4.0 up to 4.49.
        assertTrue(m.group(1), score >= seconds && score < seconds + 0.5);
        return score;
    }

    /**
     * The "activity" extra is always "1位数加减", which is the type that records() queries.
     */
    private static CountActivity start(int select, int digit, int num, int titleCount, int timeRemain) {
        Intent intent = new Intent().putExtra("select", select).putExtra("digit", digit).putExtra("num", num)
                .putExtra("titleCount", titleCount).putExtra("timeRemain", timeRemain).putExtra("activity", "1位数加减");
        CountActivity round = Screens.open(CountActivity.class, intent);
        Dialogs.start();
        Screens.settle();
        return round;
    }

    private static String text(CountActivity round, int id) {
        return ((TextView) round.findViewById(id)).getText().toString();
    }

    private static List<Charts> records(String type) {
        List<Charts> found = new ArrayList<>();
        BmobQuery<Charts> query = new BmobQuery<>();
        query.addWhereEqualTo("type", type);
        query.findObjects(new FindListener<Charts>() {
            @Override
            public void done(List<Charts> list, BmobException e) {
                found.addAll(list);
            }
        });
        // Settling lets the asynchronous find call its listener before the list is returned.
        Screens.settle();
        return found;
    }

    private static int experience() {
        // A one-element array holds the result because the anonymous listener cannot assign a
        // local; it stays -1 if done has not run.
        int[] value = {-1};
        new BmobQuery<_User>().getObject(UsreBasisUtil.userobjectid, new QueryListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
                // Experience is stored as a string and parsed here.
                value[0] = Integer.parseInt(user.getExperience());
            }
        });
        Screens.settle();
        return value[0];
    }
}
