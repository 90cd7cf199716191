/*
 * Checks PracticeActivity's form and the PracticeCountActivity round it starts. Start passes the
 * symbols, ranges and question count as extras. Save writes a Custom of type "练习" with the author
 * and a time of 999, and the toolbar opens CustomListActivity on those drills. In the round, a
 * wrong answer shows a toast, is counted and moves on, and the end dialog lists the setup and the
 * wrong count. Other tests cover each refusal of the form, the zero-divisor prompt, prepend input
 * and a select-2 intent.
 */
package cn.brisavik.app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.brisavik.app.CustomListActivity;
import cn.brisavik.app.Dialogs;
import cn.brisavik.app.Keypad;
import cn.brisavik.app.R;
import cn.brisavik.app.Records;
import cn.brisavik.app.Screens;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.count.PracticeCountActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

/** The practice setup (checks, start, save, saved list) and the practice round. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void setUp() {
        Screens.login(Screens.USER);
        UsreBasisUtil.app_schulte_value = false;
    }

    @Test
    public void practiceSetupStartsSavesAndOpensTheSavedList() throws Exception {
        PracticeActivity setup = Screens.open(PracticeActivity.class);
        // In fill order: first number in [0,100), second in [1,10), three questions.
        SetupForm.fill(setup, "100", "0", "10", "1", "3");
        SetupForm.operators(setup, "+÷");
        SetupForm.click(setup, R.id.start);
        Intent round = shadowOf(setup).getNextStartedActivity();
        assertEquals(PracticeCountActivity.class.getName(), round.getComponent().getClassName());
        assertArrayEquals(new char[]{'+', '÷'}, round.getCharArrayExtra("symbols"));
        assertEquals(3, round.getIntExtra("titleCount", 0));
        assertEquals(100, round.getLongExtra("oneUpLimit", -1));
        assertEquals(0, round.getLongExtra("oneDownLimit", -1));
        assertEquals(10, round.getLongExtra("twoUpLimit", -1));
        assertEquals(1, round.getLongExtra("twoDownLimit", -1));

        SetupForm.set(setup, R.id.title, "晨练");
        SetupForm.click(setup, R.id.saveConfig);
        Screens.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Custom> saved = Records.customs("练习");
        assertEquals(1, saved.size());
        Custom drill = saved.get(0);
        assertEquals("晨练", drill.getRemarks());
        assertArrayEquals(new char[]{'+', '÷'}, drill.getSymbol());
        assertEquals(Integer.valueOf(100), drill.getOneup());
        assertEquals(Integer.valueOf(0), drill.getOnedown());
        assertEquals(Integer.valueOf(10), drill.getTwoup());
        assertEquals(Integer.valueOf(1), drill.getTwodown());
        assertEquals(Integer.valueOf(3), drill.getQuestionnum());
        // A practice drill is stored with the time 999.
        assertEquals(Integer.valueOf(999), drill.getTime());
        // The author is the signed-in user's object id.
        assertEquals(UsreBasisUtil.userobjectid, drill.getAuthor().getObjectId());

        SetupForm.click(setup, R.id.toolbar_other);
        CustomListActivity list = (CustomListActivity) Screens.follow(setup);
        assertEquals("练习", list.getIntent().getStringExtra("title"));
        ListView rows = list.findViewById(R.id.view_reply_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("晨练", ((TextView) rows.getChildAt(0).findViewById(R.id.remarks)).getText().toString());
    }

    @Test
    public void practiceRoundCountsWrongAnswersAndGoesOn() throws Exception {
        PracticeActivity setup = Screens.open(PracticeActivity.class);
        SetupForm.fill(setup, "100", "0", "10", "1", "3");
        SetupForm.operators(setup, "+÷");
        SetupForm.click(setup, R.id.start);
        PracticeCountActivity round = (PracticeCountActivity) Screens.follow(setup);
        Dialogs.start();
        Screens.settle();
        String first = Keypad.question(round);
        // The first operand can have several digits, and the second stays between 1 and 9, so a
        // divisor is never 0.
        assertTrue(first, first.matches("\\d+[+÷][1-9]="));
        // nextTitle previews the next question and is read before answering, so the question after
        // the wrong answer must equal it.
        String next = text(round, R.id.nextTitle);
        Keypad.type(round, Keypad.wrong(Keypad.answer(first)));
        // Unlike a timed round, a wrong answer only shows a toast. The count still drops from 3 to
        // 2, the input is cleared and the next question appears.
        assertEquals("计算出错", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(round, R.id.titleCount));
        assertEquals("", text(round, R.id.result));
        assertEquals(next, Keypad.question(round));
        next = text(round, R.id.nextTitle);
        Keypad.solve(round);
        assertEquals(next, Keypad.question(round));
        // On the last question the preview shows "无".
        assertEquals("无", text(round, R.id.nextTitle));
        Keypad.solve(round);
        String shown = Dialogs.text();
        assertTrue(shown, shown.contains("练习结束"));
        // "错题数:1" counts the one wrong answer, and the ranges are shown as [down,up).
        assertTrue(shown, shown.contains("使用的符号:[+, ÷]\n第一个数的范围:[0,100)\n第二个数的范围:[1,10)\n自定义题数:3\n错题数:1"));
    }

    @Test
    public void setupRefusesEmptyFieldsBadRangesAndNoOperator() {
        PracticeActivity setup = Screens.open(PracticeActivity.class);
        SetupForm.operators(setup, "+");
        // The empty fourth field, the second number's lower limit, is refused.
        SetupForm.fill(setup, "100", "0", "10", "", "3");
        assertStartRefused(setup, "自定义值不能为空");
        // A lower limit equal to its upper limit (5 and 5) is refused, and so is one above it (20
        // over 10).
        SetupForm.fill(setup, "5", "5", "10", "1", "3");
        assertStartRefused(setup, "你输入的下限大于或等于上限");
        SetupForm.fill(setup, "100", "0", "10", "20", "3");
        assertStartRefused(setup, "你输入的下限大于或等于上限");
        SetupForm.fill(setup, "100", "0", "10", "1", "3");
        // Clearing all operators is refused last, after the ranges are valid again.
        SetupForm.operators(setup, "");
        assertStartRefused(setup, "运算符号不能为空");

        // Save checks the title first. With a title but an empty customTitle, it refuses with
        // "自定义值不能为空", and nothing is stored.
        SetupForm.click(setup, R.id.saveConfig);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        SetupForm.set(setup, R.id.title, "空");
        SetupForm.set(setup, R.id.customTitle, "");
        SetupForm.click(setup, R.id.saveConfig);
        Screens.settle();
        assertEquals("自定义值不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Records.customs("练习").size());
    }

    @Test
    public void divisionOnlyWithZeroLowerLimitsAsksThenTurnsZeroDivisorsIntoProducts() throws Exception {
        PracticeActivity setup = Screens.open(PracticeActivity.class);
        // The second number's range [0,1) holds only 0, and ÷ is the only operator, so start warns
        // first. The negative button cancels without launching anything.
        SetupForm.fill(setup, "10", "0", "1", "0", "2");
        SetupForm.operators(setup, "÷");
        SetupForm.click(setup, R.id.start);
        assertTrue(Dialogs.text().contains("注意你只选择了÷号，两个数的下限包含0。"));
        Dialogs.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(setup).getNextStartedActivity());
        SetupForm.click(setup, R.id.start);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        PracticeCountActivity round = (PracticeCountActivity) Screens.follow(setup);
        Dialogs.start();
        Screens.settle();
        for (int i = 0; i < 2; i++) {
            // Each question becomes a digit times 0, with answer 0, instead of a division by 0.
            assertTrue(Keypad.question(round), Keypad.question(round).matches("\\d×0="));
            Keypad.solve(round);
        }
        assertTrue(Dialogs.text().contains("错题数:0"));
    }

    @Test
    public void prependInputTakesTheMinusFirst() throws Exception {
        UsreBasisUtil.app_inputMethod_value = true;
        PracticeActivity setup = Screens.open(PracticeActivity.class);
        // The first number is 1 from [1,2) and the second is 5 from [5,6), so both questions are
        // 1-5 = -4, and prepend input must accept the minus first.
        SetupForm.fill(setup, "2", "1", "6", "5", "2");
        SetupForm.operators(setup, "-");
        SetupForm.click(setup, R.id.start);
        PracticeCountActivity round = (PracticeCountActivity) Screens.follow(setup);
        Dialogs.start();
        Screens.settle();
        Keypad.solveBackwards(round);
        Keypad.solveBackwards(round);
        assertTrue(Dialogs.text(), Dialogs.text().contains("错题数:0"));
    }

    @Test
    public void selectTwoStartsItsProducerOnce() {
        // A select-2 intent with one question and the "+" symbol: one answer must reach "练习结束".
        Intent intent = new Intent().putExtra("select", 2).putExtra("symbols", new char[]{'+'})
                .putExtra("titleCount", 1).putExtra("oneUpLimit", 10L).putExtra("oneDownLimit", 1L)
                .putExtra("twoUpLimit", 10L).putExtra("twoDownLimit", 1L);
        PracticeCountActivity round = Screens.open(PracticeCountActivity.class, intent);
        Dialogs.start();
        Screens.settle();
        Keypad.solve(round);
        assertTrue(Dialogs.text().contains("练习结束"));
    }

    private static String text(PracticeCountActivity round, int id) {
        return ((TextView) round.findViewById(id)).getText().toString();
    }

    /**
     * A refused start must show the warning toast and must not launch any activity.
     */
    private static void assertStartRefused(PracticeActivity setup, String warning) {
        SetupForm.click(setup, R.id.start);
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }
}
