/*
 * Robolectric tests for the challenge feature, run through the app's real screens. A custom drill
 * is saved, published as a challenge with a poster, opened from the home list, played and ranked
 * on its leaderboard. Each test starts logged in as the admin with the schulte and custom keypad
 * options off. The helpers drive the setup through taps and typing, as a user would, and read back
 * the Custom, Home and Charts rows with Bmob queries. Asynchronous results are read only after
 * Screens.settle(), and dialog buttons are tapped through press so that their listeners run.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.brisavik.app.bmob.Charts;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob.Home;
import cn.brisavik.app.charts.ChartsChallenge;
import cn.brisavik.app.count.ChallengeCountActivity;
import cn.brisavik.app.model.CustomActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

/** Publish a challenge from a saved custom drill, its page, its round and its leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * The challenge title. It is also the Charts type under which rounds are stored and the title
     * extra of the leaderboard, so this one string links the records, the board and the queries in
     * charts().
     */
    private static final String NAME = "周末加法赛";

    @Before
    public void admin() {
        // Every test begins as the admin. Tests that need a plain user switch with Screens.login
        // and may switch back.
        Screens.login(Screens.ADMIN);
        // Turns off the schulte and custom keypad flags so that rounds use the plain keypad. Only
        // the schulte test turns its flag back on.
        UsreBasisUtil.app_schulte_value = false;
        UsreBasisUtil.app_custom_value = false;
        // Grants the storage permission through the Robolectric shadow, so the screens find it
        // granted and the poster pick runs without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void publishesASavedCustomDrillAsAChallenge() throws Exception {
        // The custom_id extra from AddChallengeActivity's intent names the Custom row that
        // publishing must update.
        AddChallengeActivity add = addChallenge();
        String customId = add.getIntent().getStringExtra("custom_id");
        fill(add, NAME, "两题加法", "奖状", "独立完成");
        ((Switch) add.findViewById(R.id.begin)).setChecked(true);
        pickPoster(add);
        assertEquals("删除海报", text(add, R.id.pv));
        assertNotNull(((ImageView) add.findViewById(R.id.photo)).getDrawable());

        // toolbar_other is the publish action on this screen.
        add.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();

        // The toast alone does not prove the write. The Custom is read back and each field is
        // checked against what was typed, and then exactly one 赛事 Home row must exist and point at
        // that Custom.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Custom custom = custom(customId);
        assertEquals("自定义", custom.getType());
        assertEquals(NAME, custom.getRemarks());
        assertEquals("两题加法", custom.getRule());
        assertEquals("奖状", custom.getReward());
        assertEquals("独立完成", custom.getPrecautions());
        assertTrue(custom.getOpen());
        // The stored photo URL, parsed as a Uri, must name a file that exists.
        assertTrue(new File(Uri.parse(custom.getPhoto().getUrl()).getPath()).isFile());
        List<Home> homes = challenges();
        assertEquals(1, homes.size());
        assertEquals(NAME, homes.get(0).getTitle());
        assertTrue(homes.get(0).getShow());
        assertEquals(customId, homes.get(0).getCustom().getObjectId());
    }

    @Test
    public void challengePageFromTheHomeRowShowsTheRulesAndTheAdminOpensIt() throws Exception {
        // Publishes closed, so the page opens with its switch off and start refused. Switching on
        // is then the step that opens the challenge.
        String customId = publish(false);
        MainActivity main = Screens.open(MainActivity.class);
        Rows.tap(main.findViewById(R.id.home_recycler), NAME);
        ChallengeActivity page = (ChallengeActivity) Screens.follow(main);

        assertEquals(NAME, text(page, R.id.toolbar_title));
        assertEquals("两题加法", text(page, R.id.rule));
        assertEquals("奖状", text(page, R.id.reward));
        assertEquals("独立完成", text(page, R.id.precautions));
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.begin_card).getVisibility());
        Switch begin = page.findViewById(R.id.begin);
        assertFalse(begin.isChecked());

        // strat is the start button. While the challenge is closed it must toast and start no
        // activity.
        page.findViewById(R.id.strat).performClick();
        assertEquals("不在活动时间内", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // As the admin, tapping the switch saves open as true and shows "保存成功！".
        begin.performClick();
        Screens.settle();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(custom(customId).getOpen());

        // On the challenge page toolbar_other opens the leaderboard and passes the challenge
        // title.
        page.findViewById(R.id.toolbar_other).performClick();
        Intent board = shadowOf(page).getNextStartedActivity();
        assertEquals(ChartsChallenge.class.getName(), board.getComponent().getClassName());
        assertEquals(NAME, board.getStringExtra("title"));
    }

    @Test
    public void challengeRoundRecordsItsTimeUnderTheChallengeTitle() throws Exception {
        String customId = publish(true);
        ChallengeCountActivity round = startRound(customId);
        assertEquals(NAME, text(round, R.id.toolbar_title));
        // play advances the looper clock by 3 seconds before answering, so the stored time must be
        // within half a second of 3.0.
        play(round, Duration.ofSeconds(3));

        List<Charts> records = charts(NAME);
        assertEquals(1, records.size());
        // The stored value is reused in the check below, so the dialog must print that exact
        // number; for example 3.0 gives a message starting "本次成绩3.0秒".
        double seconds = records.get(0).getAchievement();
        assertEquals(3.0, seconds, 0.5);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("本次成绩" + seconds + "秒"));
        // The record belongs to whoever is logged in, here the admin.
        assertEquals(UsreBasisUtil.userobjectid, records.get(0).getUser().getObjectId());
    }

    @Test
    public void challengeLeaderboardListsTheRecordsOfItsTitleAndMyRank() throws Exception {
        String customId = publish(true);
        // Worked example: the admin records 10.0 and 15.0 under NAME and 1.0 under another type,
        // which must not appear. The user then adds 12.5. Sorted ascending, the board reads 10.0,
        // 12.5, 15.0, and the header shows the user's 12.5 at rank 2.
        ChartsTest.record(NAME, 10.0, 15.0);
        ChartsTest.record("1位数加减", 1.0);
        Screens.login(Screens.USER);
        ChartsTest.record(NAME, 12.5);

        ChallengeActivity page = openPage(customId);
        page.findViewById(R.id.toolbar_other).performClick();
        ChartsChallenge board = (ChartsChallenge) Screens.follow(page);

        assertEquals(NAME + "排行榜", text(board, R.id.toolbar_title));
        RecyclerView rows = board.findViewById(R.id.tab_recycler);
        // Three rows, so the record with the other type is left out.
        assertEquals(3, rows.getAdapter().getItemCount());
        String[][] expected = {{"1", "管理员", "10.0s"}, {"2", "用户", "12.5s"}, {"3", "管理员", "15.0s"}};
        for (int i = 0; i < expected.length; i++) {
            View row = ChartsTest.row(rows, i);
            assertEquals(expected[i][0], text(row, R.id.serial_number));
            assertEquals(expected[i][1], text(row, R.id.username));
            assertEquals(expected[i][2], text(row, R.id.achievement));
        }
        // The header shows the logged-in user's own name, time and rank.
        assertEquals("用户", text(board, R.id.charts_challenge_username));
        assertEquals("12.5", text(board, R.id.charts_challenge_achievement));
        assertEquals("2", text(board, R.id.charts_challenge_number));
    }

    @Test
    public void addChallengeChecksItsFieldsInOrderAndThePosterTapToggles() throws Exception {
        AddChallengeActivity add = addChallenge();
        String customId = add.getIntent().getStringExtra("custom_id");
        String[] values = {NAME, "两题加法", "奖状", "独立完成"};
        String[] warnings = {"标题不能为空", "规则不能为空", "奖励不能为空", "注意事项不能为空"};
        // Each pass fills the first `filled` fields and leaves the rest empty, so the warning must
        // name the first empty field. For example, filled = 2 sets the title and rule and expects
        // "奖励不能为空".
        for (int filled = 0; filled < values.length; filled++) {
            String[] some = new String[values.length];
            // Fields at or after index filled get "", so the empty fields are always a tail of the
            // list.
            for (int i = 0; i < values.length; i++) some[i] = i < filled ? values[i] : "";
            fill(add, some);
            add.findViewById(R.id.toolbar_other).performClick();
            assertEquals(warnings[filled], ShadowToast.getTextOfLatestToast());
        }
        fill(add, values);
        add.findViewById(R.id.toolbar_other).performClick();
        assertEquals("海报不能为空", ShadowToast.getTextOfLatestToast());

        // a cancelled pick changes nothing; a tap on a chosen poster removes it
        String label = text(add, R.id.pv);
        // Starts a pick that is then answered with a cancel. The poster label must not change.
        add.findViewById(R.id.photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(label, text(add, R.id.pv));
        pickPoster(add);
        // A tap on a chosen poster clears it instead of opening a picker, so the bitmap becomes
        // null, the label reverts and no activity is started.
        add.findViewById(R.id.photo).performClick();
        assertEquals("添加海报", text(add, R.id.pv));
        assertNull(((BitmapDrawable) ((ImageView) add.findViewById(R.id.photo)).getDrawable()).getBitmap());
        assertNull(shadowOf(add).getNextStartedActivity());
        // Publishing without a poster must stop at the poster check and store nothing. The rule
        // stays null and no 赛事 row appears.
        add.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();
        assertEquals("海报不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(custom(customId).getRule());
        assertTrue(challenges().isEmpty());
    }

    @Test
    public void publishingStopsWhenThePosterOrTheDrillIsGone() throws Exception {
        AddChallengeActivity add = addChallenge();
        String customId = add.getIntent().getStringExtra("custom_id");
        fill(add, NAME, "两题加法", "奖状", "独立完成");
        // The picked file is deleted before publishing, so the image step fails with "图片添加失败" and
        // the Custom is not edited.
        assertTrue(pickPoster(add).delete());
        add.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();
        assertEquals("图片添加失败", ShadowToast.getTextOfLatestToast());
        assertNull(custom(customId).getRule());

        // An objectId that matches no Custom makes the edit fail. No Home row may be written, and
        // the loading dialog must not be left showing.
        AddChallengeActivity orphan = Screens.open(AddChallengeActivity.class,
                new Intent().putExtra("custom_id", "0000000000"));
        fill(orphan, NAME, "两题加法", "奖状", "独立完成");
        pickPoster(orphan);
        orphan.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();
        assertEquals("编辑失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(challenges().isEmpty());
        // The latest dialog is the loading dialog, which must have been dismissed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyAnOpenChallengeStartsAndOnlyAnAdminSeesTheSwitch() throws Exception {
        String customId = publish(true);
        Screens.login(Screens.USER);
        ChallengeActivity page = openPage(customId);
        // A plain user does not see the open switch card.
        assertEquals(View.GONE, page.findViewById(R.id.begin_card).getVisibility());
        page.findViewById(R.id.strat).performClick();
        // An open challenge starts the round with the saved drill's settings: title NAME, 2
        // questions, 60 seconds, an upper limit of 10 and the symbol "+".
        Intent round = shadowOf(page).getNextStartedActivity();
        assertEquals(ChallengeCountActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(NAME, round.getStringExtra("activity"));
        assertEquals(2, round.getIntExtra("titleCount", 0));
        assertEquals(60, round.getIntExtra("timeRemain", 0));
        assertEquals(10L, round.getLongExtra("oneUpLimit", 0));
        assertEquals("+", new String(round.getCharArrayExtra("symbols")));

        // The admin closes the challenge again with the switch. The user's next page then refuses
        // to start.
        Screens.login(Screens.ADMIN);
        ChallengeActivity admin = openPage(customId);
        admin.findViewById(R.id.begin).performClick();
        Screens.settle();
        assertFalse(custom(customId).getOpen());
        Screens.login(Screens.USER);
        ChallengeActivity closed = openPage(customId);
        closed.findViewById(R.id.strat).performClick();
        assertEquals("不在活动时间内", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void onlyAFasterRoundReplacesTheRecordAndEarnsExperience() throws Exception {
        String customId = publish(true);
        // Runs of 3 s and then 5 s. The slower second run must keep 3.0 and grant no experience.
        play(startRound(customId), Duration.ofSeconds(3));
        play(startRound(customId), Duration.ofSeconds(5));
        assertEquals(3.0, charts(NAME).get(0).getAchievement(), 0.5);
        assertEquals("0", Records.user(Screens.ADMIN).getExperience());

        // A 1 s run beats the record, so it replaces it in place. There is still one row, and
        // experience becomes "15".
        play(startRound(customId), Duration.ofSeconds(1));
        List<Charts> records = charts(NAME);
        assertEquals(1, records.size());
        assertEquals(1.0, records.get(0).getAchievement(), 0.5);
        assertEquals("15", Records.user(Screens.ADMIN).getExperience());
    }

    @Test
    public void rankCountsTheRecordsAtOrBelowMyNewestScore() throws Exception {
        // The admin's 10.0, 12.5 and 20.0 are on the board. The user has no record yet, so the
        // header shows "暂无成绩" and "-".
        ChartsTest.record(NAME, 10.0, 12.5, 20.0);
        Screens.login(Screens.USER);
        ChartsChallenge none = Screens.open(ChartsChallenge.class, new Intent().putExtra("title", NAME));
        assertEquals("暂无成绩", text(none, R.id.charts_challenge_achievement));
        assertEquals("-", text(none, R.id.charts_challenge_number));

        // Worked example: the user records 11.0 and then 12.5, so the newest is 12.5. The records
        // at or below it are 10.0, 11.0 and both 12.5s, giving rank 4, while the board lists all 5
        // rows.
        ChartsTest.record(NAME, 11.0, 12.5);
        ChartsChallenge board = Screens.open(ChartsChallenge.class, new Intent().putExtra("title", NAME));
        assertEquals("12.5", text(board, R.id.charts_challenge_achievement));
        assertEquals("4", text(board, R.id.charts_challenge_number));
        assertEquals(5, ((RecyclerView) board.findViewById(R.id.tab_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void roundKeepsItsTimeUntilStartedAndStopsWhenLeftByTheArrow() throws Exception {
        // minus(1) gives a round with one second.
        ActivityController<ChallengeCountActivity> waiting = Robolectric.buildActivity(ChallengeCountActivity.class, minus(1)).setup();
        waiting.pause().stop();
        // A minute passes while the round is stopped and not yet started, and the display must
        // still read "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waiting.restart().resume();
        assertEquals("1", text(waiting.get(), R.id.timeRemain));
        Dialogs.start();
        // Leaves by the back arrow right after starting. A real 1.5 s sleep plus settle must still
        // leave "1" displayed.
        waiting.get().findViewById(R.id.toolbar_back).performClick();
        Thread.sleep(1500);
        Screens.settle();
        assertEquals("1", text(waiting.get(), R.id.timeRemain));
    }

    @Test
    public void schulteKeysStayDistinctWithTheKeypadLayoutAndPrependTakesTheMinusFirst() {
        // All three keypad flags are on together, and the digit keys must still show 1 to 9 once
        // each.
        UsreBasisUtil.app_schulte_value = true;
        UsreBasisUtil.app_keyboard_value = true;
        UsreBasisUtil.app_inputMethod_value = true;
        ChallengeCountActivity round = Screens.open(ChallengeCountActivity.class, minus(60));
        assertEquals("123456789", Keypad.digitKeys(round));
        Dialogs.start();
        Screens.settle();
        // Two calls for the two questions of minus(60), each with the answer -4. The success text
        // shows both were accepted.
        Keypad.solveBackwards(round);
        Keypad.solveBackwards(round);
        assertTrue(Dialogs.text().contains("通关考试挑战成功"));
    }

    /** A two-question round of 1-5 (answer -4) with the given time, as ChallengeActivity starts one. */
    private static Intent minus(int seconds) {
        return new Intent().putExtra("select", 1).putExtra("symbols", new char[]{'-'}).putExtra("titleCount", 2)
                .putExtra("timeRemain", seconds).putExtra("oneDownLimit", 1L).putExtra("oneUpLimit", 2L)
                .putExtra("twoDownLimit", 5L).putExtra("twoUpLimit", 6L).putExtra("activity", NAME);
    }

    /** Saves a "自定义" drill (2 questions of a+b, a and b in [1,9], 60 s) and takes its row's 添加赛事. */
    private AddChallengeActivity addChallenge() throws Exception {
        // The drill is saved through the CustomActivity screen, so the tests depend on that form's
        // fields.
        CustomActivity setup = Screens.open(CustomActivity.class);
        int[] fields = {R.id.title, R.id.oneRange1, R.id.oneRange2, R.id.twoRange1, R.id.twoRange2,
                R.id.customTitle, R.id.customTime};
        String[] values = {"两题加法", "10", "1", "10", "1", "2", "60"};
        // fields[i] gets values[i]. For example customTitle gets "2" questions and customTime gets
        // "60" seconds.
        for (int i = 0; i < fields.length; i++) ((EditText) setup.findViewById(fields[i])).setText(values[i]);
        ((CheckBox) setup.findViewById(R.id.twoAdd)).setChecked(true);
        // The drill is saved first, and then toolbar_other opens the list of saved drills.
        setup.findViewById(R.id.saveConfig).performClick();
        Screens.settle();
        setup.findViewById(R.id.toolbar_other).performClick();
        CustomListActivity list = (CustomListActivity) Screens.follow(setup);
        ListView rows = list.findViewById(R.id.view_reply_list);
        // Takes the first row, which the tests expect to be the drill just saved.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The row's dialog: its negative button leads to AddChallengeActivity with custom_id in
        // the intent.
        press(DialogInterface.BUTTON_NEGATIVE);
        return (AddChallengeActivity) Screens.follow(list);
    }

    /** Publishes the challenge NAME through AddChallengeActivity; answers the Custom's objectId. */
    private String publish(boolean open) throws Exception {
        AddChallengeActivity add = addChallenge();
        fill(add, NAME, "两题加法", "奖状", "独立完成");
        ((Switch) add.findViewById(R.id.begin)).setChecked(open);
        pickPoster(add);
        add.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();
        // The Custom's id comes from the intent that opened AddChallengeActivity, because
        // publishing updates that row.
        return add.getIntent().getStringExtra("custom_id");
    }

    private static void fill(Activity add, String... values) {
        // values map to title, rule, reward and precautions in this order, and at least four must
        // be passed.
        int[] fields = {R.id.title, R.id.rule, R.id.reward, R.id.precautions};
        for (int i = 0; i < fields.length; i++) ((EditText) add.findViewById(fields[i])).setText(values[i]);
    }

    /** Taps the poster and answers the album pick with an image written to the cache folder. */
    private static File pickPoster(Activity add) throws Exception {
        File image = new File(add.getCacheDir(), "poster.png");
        // try-with-resources closes the stream, so the 8x8 PNG is complete on disk before the pick
        // result names it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The tap must start an ACTION_PICK. It is answered with a file: Uri for the written
        // image.
        add.findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The file is returned so that a test can delete it to make the upload fail.
        return image;
    }

    /** Taps a button of the dialog on screen; its listener runs from the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work queued on the main looper, so the effects of the button's listener are
        // visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent board(String customId) {
        // The two extras the challenge page reads: the Custom's id and the title.
        return new Intent().putExtra("custom_id", customId).putExtra("title", NAME);
    }

    /** Opens the challenge page as ChildAdapter does for a 赛事 row. */
    private static ChallengeActivity openPage(String customId) {
        return Screens.open(ChallengeActivity.class, board(customId));
    }

    private static ChallengeCountActivity startRound(String customId) throws Exception {
        ChallengeActivity page = openPage(customId);
        page.findViewById(R.id.strat).performClick();
        ChallengeCountActivity round = (ChallengeCountActivity) Screens.follow(page);
        // The round opens with a dialog, and its positive button is pressed before the round is
        // handed back.
        press(DialogInterface.BUTTON_POSITIVE);
        Screens.settle();
        return round;
    }

    /** Waits the given time on the round's clock, then answers every question on the keypad. */
    private static void play(ChallengeCountActivity round, Duration wait) {
        // Advances Robolectric's main looper clock by wait without real waiting, so the round
        // counts that time.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        // titleCount shows how many questions remain. Answering continues until it reads "0".
        TextView left = round.findViewById(R.id.titleCount);
        while (!"0".equals(left.getText().toString())) Keypad.solve(round);
        Screens.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Custom custom(String id) {
        // A one-element array lets the anonymous listener store its result. It stays null if the
        // object is not found or the callback has not run.
        Custom[] found = new Custom[1];
        new BmobQuery<Custom>().getObject(id, new QueryListener<Custom>() {
            @Override
            public void done(Custom custom, BmobException e) {
                found[0] = custom;
            }
        });
        // The result is read only after settle.
        Screens.settle();
        return found[0];
    }

    private static List<Home> challenges() {
        List<Home> found = new ArrayList<>();
        // Challenge rows are the Home rows with category 赛事.
        new BmobQuery<Home>().addWhereEqualTo("category", "赛事").findObjects(new FindListener<Home>() {
            @Override
            public void done(List<Home> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }

    private static List<Charts> charts(String type) {
        List<Charts> found = new ArrayList<>();
        // Rounds are stored with the challenge title as their type, so charts(NAME) returns
        // exactly that challenge's records.
        new BmobQuery<Charts>().addWhereEqualTo("type", type).findObjects(new FindListener<Charts>() {
            @Override
            public void done(List<Charts> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }
}
