/*
 * Seeds one Custom of type "自定义" and two Home rows in category "赛事" that point to it, one shown
 * and one hidden. It then opens MainActivity and checks the home list and the intent each row tap
 * starts. The list must hold the thirteen built-in rows plus only the shown event. The taps cover
 * every routing kind: timed rounds go to CountActivity with their extras, the practice and custom
 * rows go to their setups, and the event goes to ChallengeActivity with the Custom's id.
 */
package cn.brisavik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.brisavik.app.ChallengeActivity;
import cn.brisavik.app.MainActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.Records;
import cn.brisavik.app.Rows;
import cn.brisavik.app.Screens;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob.Home;
import cn.brisavik.app.count.CountActivity;
import cn.brisavik.app.model.CustomActivity;
import cn.brisavik.app.model.PracticeActivity;

/** The home tab lists the shown Home rows and ChildAdapter routes each kind of row. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeListsShownRowsAndRoutesEachKind() {
        Screens.login(Screens.USER);
        Custom custom = new Custom();
        custom.setType("自定义");
        // The Custom is saved first so the Home rows can reference it and the "custom_id" check
        // has an id to compare.
        Records.save(custom);
        Records.save(home("周末赛", custom, true));
        Records.save(home("旧赛事", custom, false));

        MainActivity main = Screens.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_recycler);
        List<String> titles = Rows.titles(list);
        assertTrue(titles.containsAll(Arrays.asList("1位数加减", "2位数加减", "3位数加减", "4位数加减", "5位数加减",
                "1位数乘除", "2位数乘除", "3位数乘除", "4位数乘除", "2位数一口清", "2位数混合一口清", "练习模式", "自定义模式",
                "周末赛")));
        // Exactly 14 titles: thirteen fixed rows plus "周末赛". The row saved with show false must be
        // left out.
        assertEquals(14, titles.size());
        assertFalse(titles.contains("旧赛事"));

        Rows.tap(list, "2位数乘除");
        // getNextStartedActivity removes each started intent from the queue, so each tap is
        // checked right after it.
        Intent round = shadowOf(main).getNextStartedActivity();
        assertEquals(CountActivity.class.getName(), round.getComponent().getClassName());
        // "2位数乘除" maps to select 2, digit 100, 15 questions and 180 seconds.
        assertEquals(2, round.getIntExtra("select", 0));
        assertEquals(100, round.getIntExtra("digit", 0));
        assertEquals(15, round.getIntExtra("titleCount", 0));
        assertEquals(180, round.getIntExtra("timeRemain", 0));
        assertEquals("2位数乘除", round.getStringExtra("activity"));
        Rows.tap(list, "2位数一口清");
        Intent oneBite = shadowOf(main).getNextStartedActivity();
        assertEquals(CountActivity.class.getName(), oneBite.getComponent().getClassName());
        // The one-bite row uses select 3 with num 7, and the mixed one-bite row uses select 4 with
        // digit 100.
        assertEquals(3, oneBite.getIntExtra("select", 0));
        assertEquals(7, oneBite.getIntExtra("num", 0));
        assertEquals("2位数一口清", oneBite.getStringExtra("activity"));
        Rows.tap(list, "2位数混合一口清");
        Intent mixed = shadowOf(main).getNextStartedActivity();
        assertEquals(CountActivity.class.getName(), mixed.getComponent().getClassName());
        assertEquals(4, mixed.getIntExtra("select", 0));
        assertEquals(100, mixed.getIntExtra("digit", 0));

        Rows.tap(list, "练习模式");
        assertEquals(PracticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Rows.tap(list, "自定义模式");
        assertEquals(CustomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Rows.tap(list, "周末赛");
        Intent challenge = shadowOf(main).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), challenge.getComponent().getClassName());
        // The event row passes its Custom's objectId and its own title to ChallengeActivity.
        assertEquals(custom.getObjectId(), challenge.getStringExtra("custom_id"));
        assertEquals("周末赛", challenge.getStringExtra("title"));
    }

    private static Home home(String title, Custom custom, boolean show) {
        Home home = new Home();
        home.setTitle(title);
        home.setCategory("赛事");
        home.setCustom(custom);
        home.setShow(show);
        return home;
    }
}
