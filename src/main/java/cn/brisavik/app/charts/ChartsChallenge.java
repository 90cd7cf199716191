/*
 * Builds the leaderboard page in a fixed order. onCreate applies the theme, reads the intent
 * extras and queues a message to the main-thread handler. It then binds views and fills the
 * profile header from the static fields of UsreBasisUtil. When the handler runs it starts two
 * asynchronous Bmob queries: one for the list, and one for the user's own newest record, whose
 * callback starts a third query that counts the rank. The list, the adapter and the views are
 * fields shared by these callbacks, and pull-to-refresh reruns the same two queries.
 */
package cn.brisavik.app.charts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.R;
import cn.brisavik.app.adapter.ChartsAdapter;
import cn.brisavik.app.bmob.Charts;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.GlideActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Leaderboard screen for one challenge type. It lists up to 500 Charts records of that type and
 * shows the current user's profile, newest score and rank. The "title" extra sets the type filter
 * for the list, the user's own record and the rank.
 */
public class ChartsChallenge extends AppCompatActivity {

    /**
     * Header views for the current user. initUi binds them, initListener fills the profile part,
     * and the query callbacks fill the score, the rank number and the time.
     */
    TextView charts_challenge_username, charts_challenge_achievement, charts_challenge_number, charts_challenge_time, charts_challenge_age, charts_challenge_rank;//成绩
    ImageView charts_challenge_headportrait, charts_challenge_sex;
    LinearLayout linearLayout, charts_challenge_admins, charts_challenge_sex_age, charts_challenge_experience;

    /**
     * Backing list for the adapter. initListener replaces it with a fresh list and hands that same
     * instance to ChartsAdapter, so getpost must clear and refill it in place. Assigning a new
     * list here afterwards would leave the adapter showing the old one.
     */
    private List<Charts> ChartsList = new ArrayList<>();
    private RecyclerView tab_recycler;
    private SmartRefreshLayout tab_smart;
    private ChartsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String custom_id;//接收上一个活动传过来的值
    /**
     * Challenge type from the "title" extra. It is the type filter in all three queries and the
     * start of the toolbar text, and it is null when the extra is absent.
     */
    private String title;

    private TextView toolbar_title;
    private ImageButton toolbar_back;
    private LinearLayout toolbar;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置App主题（风格）
        switch (UsreBasisUtil.app_theme_value) {
            // Values 0 to 3 pick one of four styles; any other value sets no theme and the
            // activity keeps its default one. setTheme has to run before setContentView below, or
            // the inflated views would not use it.
            case 0:
                setTheme(R.style.Theme_超级速算_jdh);
                break;
            case 1:
                setTheme(R.style.Theme_超级速算_ymh);
                break;
            case 2:
                setTheme(R.style.Theme_超级速算_snf);
                break;
            case 3:
                setTheme(R.style.Theme_超级速算_shl);
                break;
        }
        setContentView(R.layout.charts_challenge);
        //获取上一个页面传递过来值
        Intent intent = getIntent();
        custom_id = intent.getStringExtra("custom_id");
        title = intent.getStringExtra("title");
        // The thread only posts an empty message. handler was created on the main thread, so
        // handleMessage runs there after onCreate returns. By then initUi and initListener below
        // have bound the views that the query callbacks write to.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        initUi();//Ui
        initListener();//监听
    }

    //延迟处理事件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both queries start together and complete independently, in either order, and each
            // writes only its own views.
            getpost();
            getme_achievement();
        }
    };

    /**
     * Binds every view field once. It must run before initListener and before any query callback,
     * because both use these fields directly.
     */
    private void initUi() {//UI
        charts_challenge_username = (TextView) findViewById(R.id.charts_challenge_username);
        charts_challenge_achievement = (TextView) findViewById(R.id.charts_challenge_achievement);
        charts_challenge_number = (TextView) findViewById(R.id.charts_challenge_number);
        charts_challenge_time = (TextView) findViewById(R.id.charts_challenge_time);
        charts_challenge_headportrait = (ImageView) findViewById(R.id.charts_challenge_headportrait);
        linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
        charts_challenge_age = (TextView) findViewById(R.id.charts_challenge_age);
        charts_challenge_sex = (ImageView) findViewById(R.id.charts_challenge_sex);//性别
        charts_challenge_admins = (LinearLayout) findViewById(R.id.charts_challenge_admins);//管理员显示
        charts_challenge_sex_age = (LinearLayout) findViewById(R.id.charts_challenge_sex_age);//性别年龄

        charts_challenge_experience = (LinearLayout) findViewById(R.id.charts_challenge_experiences);//经验
        charts_challenge_rank = (TextView) findViewById(R.id.charts_challenge_rank);//排行

        tab_recycler = (RecyclerView) findViewById(R.id.tab_recycler);
        tab_smart = (SmartRefreshLayout) findViewById(R.id.tab_smart);


        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_back = (ImageButton) findViewById(R.id.toolbar_back);
    }

    private void initListener() {//监听
        //设置Toolbar主题
        if (UsreBasisUtil.app_theme_value == 0) {
            // Uses the same 0 to 3 mapping as the theme switch in onCreate; other values leave the
            // toolbar colour from the layout.
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        //设置Toolbar内容
        toolbar_title.setText(title + "排行榜");
        //设置Toolbar关闭
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //Glide加载头像
        Glide.with(this).load(UsreBasisUtil.userheadportrait).crossFade(800).transform(new GlideActivity(this)).into(charts_challenge_headportrait);
        //显示，昵称、年龄、性别、等级
        charts_challenge_username.setText(UsreBasisUtil.username);
        //等级
        charts_challenge_rank.setText(UsreBasisUtil.experiencerank(Integer.parseInt(UsreBasisUtil.userexperience)));
        //计算年龄
        int age = Calendar.getInstance().get(Calendar.YEAR) - (Integer.parseInt(UsreBasisUtil.userage));//Integer.parseInt() 将字符串转换成整数
        // The age is the current calendar year minus the number parsed from UsreBasisUtil.userage,
        // so that field is read as a year. parseInt throws NumberFormatException if the string is
        // not a plain integer, and the same holds for userexperience above.
        charts_challenge_age.setText(age + "");
        //显示不同性别的背景
        if (UsreBasisUtil.usersex.equals("男")) {
            // Only the exact string "男" picks these drawables; any other value takes the else
            // branch.
            charts_challenge_sex_age.setBackgroundResource(R.drawable.sex_nan);
            charts_challenge_sex.setImageResource(R.drawable.xingbie_nan);
        } else {
            charts_challenge_sex.setImageResource(R.drawable.xingbie_nv);
            charts_challenge_sex_age.setBackgroundResource(R.drawable.sex_nv);
        }
        // Admin users get a red name and the admin badge; for other users the badge keeps the
        // visibility set in the layout.
        if (UsreBasisUtil.useradmin) {
            charts_challenge_username.setTextColor(Color.RED);
            charts_challenge_admins.setVisibility(View.VISIBLE);
        }
        layoutManager = new LinearLayoutManager(this);
        // getData returns an empty list, so the adapter starts with no rows. The adapter is
        // attached to the RecyclerView only once getpost's query succeeds.
        adapter = (new ChartsAdapter(ChartsList = getData()));
        tab_recycler.setLayoutManager(layoutManager);
        //刷新
        tab_smart.setOnRefreshListener(refreshlayout -> {
            // findObjects is asynchronous, so finishRefresh below ends the refresh animation
            // before the new data arrives.
            tab_smart.setEnableRefresh(true);
            getpost();
            getme_achievement();
            tab_smart.finishRefresh();
        });
    }
    /**
     * Always returns a new empty list; it is used once, to seed ChartsList.
     */
    private List<Charts> getData() {
        return new ArrayList<>();
    }

    /**
     * Loads up to 500 records of the current type, sorted by achievement ascending, with equal
     * achievements ordered newest first (the minus sign reverses createdAt). On success it copies
     * them into ChartsList and sets the adapter again, which makes the RecyclerView rebind every
     * row. On failure it leaves the list unchanged and shows a toast with the exception text.
     */
    public void getpost() {//得到信息
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        //同时返回关联的用户数据
        query.include("user");
        query.order("achievement,-createdAt");
        query.addWhereEqualTo("type", title);
        query.setLimit(500); //声明查询回来的每页数量
        //设置缓存，有网的情况下是每次都查询网络，断网是会自动以缓存模式查询
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Charts>() {
            public void done(List<Charts> object, BmobException e) {
                if (e == null) {
                    ChartsList.clear();
                    for (int i = 0; i < object.size(); i++) {
                        ChartsList.add(object.get(i));
                    }
                    tab_recycler.setAdapter(adapter);
                } else {
                    Toasty.error(ChartsChallenge.this, "数据加载失败！" + e, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Finds the current user's records of this type, newest first, and shows the first one's
     * achievement and update time. An empty result shows placeholders and skips the rank query.
     * Otherwise getrank is started from this callback, so the rank is always computed from the
     * score just shown.
     */
    private void getme_achievement() {//获取我的成绩
        BmobQuery<Charts> eq1 = new BmobQuery<Charts>();
        eq1.addWhereEqualTo("user", BmobUser.getCurrentUser(_User.class));
        BmobQuery<Charts> eq2 = new BmobQuery<Charts>();
        eq2.addWhereEqualTo("type", title);
        List<BmobQuery<Charts>> andQuerys = new ArrayList<BmobQuery<Charts>>();
        andQuerys.add(eq1);
        andQuerys.add(eq2);
        //查询符合整个and条件的人
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        // The and() call combines both sub-queries, so a record must belong to the current user
        // and also have the current type.
        query.and(andQuerys);
        query.include("author");
        // Only index 0 of the result is used, and this descending createdAt order makes it the
        // newest record.
        query.order("-createdAt");
        //设置缓存，有网的情况下是每次都查询网络，断网是会自动以缓存模式查询
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Charts>() {
            @Override
            public void done(List<Charts> object, BmobException e) {
                if (e == null) {
                    // The number is set to "-" here because getrank is not called for an empty
                    // result.
                    if (object.size() < 1) {
                        charts_challenge_achievement.setText("暂无成绩");
                        charts_challenge_number.setText("-");
                        charts_challenge_time.setText("-");
                    } else {
                        charts_challenge_achievement.setText(object.get(0).getAchievement() + "");
                        charts_challenge_time.setText(object.get(0).getUpdatedAt());
                        getrank(object.get(0).getAchievement());//计算排名
                    }
                } else {
                    // On failure the header views keep whatever they showed before.
                    Toasty.error(ChartsChallenge.this, "出现错误！", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Counts the records of this type whose achievement is at most the given score and shows that
     * count as the rank. This fits getpost's ascending order, where a lower achievement ranks
     * higher. Ties and the user's own record are counted: with scores 12.5, 15.0, 15.0 and 20.0
     * and a user score of 15.0, the shown rank is 3. The limit caps the count at 500, and on
     * failure the number view keeps its previous text.
     */
    private void getrank(Double lessthanachivement) {
        BmobQuery<Charts> eq1 = new BmobQuery<Charts>();
        eq1.addWhereLessThanOrEqualTo("achievement", lessthanachivement);
        BmobQuery<Charts> eq2 = new BmobQuery<Charts>();
        eq2.addWhereEqualTo("type", title);
        List<BmobQuery<Charts>> andQuerys = new ArrayList<BmobQuery<Charts>>();
        andQuerys.add(eq1);
        andQuerys.add(eq2);
        //查询符合整个and条件的人
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        query.and(andQuerys);
        query.include("author");
        query.order("-createdAt");
        query.setLimit(500); //声明查询回来的每页数量
        query.findObjects(new FindListener<Charts>() {
            @Override
            public void done(List<Charts> object, BmobException e) {
                if (e == null) {
                    charts_challenge_number.setText(object.size() + "");
                } else {
                    Log.i("bmob", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }


}
