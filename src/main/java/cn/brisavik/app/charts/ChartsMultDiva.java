/*
 * A fragment version of the leaderboard in which the challenge type comes from a spinner, not from
 * an intent extra. onActivityCreated queues a message to the main-thread handler, then binds views
 * and fills the profile header from UsreBasisUtil. The handler, a spinner selection and
 * pull-to-refresh each start the list query and the own-record query, and the own-record callback
 * starts the rank count. Every query reads Content2 when it is built, so getrank uses the value
 * Content2 holds when the own-record callback fires.
 */
package cn.brisavik.app.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class ChartsMultDiva extends Fragment {

    /**
     * Header views for the current user. initUi binds them, initListener fills the profile part,
     * and the query callbacks fill the score, the rank number and the time.
     */
    TextView charts_multdivi_username, charts_multdivi_achievement, charts_multdivi_number, charts_multdivi_time, charts_multdivi_age, charts_multdivi_rank;//成绩
    ImageView charts_multdivi_headportrait, charts_multdivi_sex;
    LinearLayout linearLayout, charts_multdivi_admins, charts_multdivi_sex_age, charts_multdivi_experience;


    /**
     * Backing list for adapter2. initListener replaces it with a fresh list that the adapter
     * keeps, so getpost must clear and refill that same instance rather than assign a new one.
     */
    private List<Charts> ChartsList = new ArrayList<>();
    private RecyclerView tab_recycler2;
    private SmartRefreshLayout tab_smart2;
    private ChartsAdapter adapter2;
    private LinearLayoutManager layoutManager2;
    /**
     * Inflated once and kept, so later calls to onCreateView return this same view instead of
     * inflating a new one.
     */
    private View view2;
    /**
     * Type filter for all three queries. It holds this default until the spinner reports a
     * selection.
     */
    private String Content2 = "1位数乘除";

    private Spinner spinner2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view2 == null) {
            view2 = inflater.inflate(R.layout.charts_multdivi, container, false);
        }
        return view2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The thread only posts an empty message. handler was created on the main thread, so
        // handleMessage runs there after this method returns, by which time initUi and
        // initListener have bound the views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        // initUi looks views up through getActivity().findViewById, not through view2. This relies
        // on the fragment's view already being in the activity's tree and on these IDs being
        // unique there.
        initUi();
        initListener();
    }

    //延迟处理事件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both queries complete independently and in either order; each writes only its own
            // views.
            getpost();
            getme_achievement();
        }
    };

    private void initUi() {//UI
        charts_multdivi_username = (TextView) getActivity().findViewById(R.id.charts_multdivi_username);
        charts_multdivi_achievement = (TextView) getActivity().findViewById(R.id.charts_multdivi_achievement);
        charts_multdivi_number = (TextView) getActivity().findViewById(R.id.charts_multdivi_number);
        charts_multdivi_time = (TextView) getActivity().findViewById(R.id.charts_multdivi_time);
        charts_multdivi_headportrait = (ImageView) getActivity().findViewById(R.id.charts_multdivi_headportrait);
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout);
        charts_multdivi_age = (TextView) getActivity().findViewById(R.id.charts_multdivi_age);
        charts_multdivi_sex = (ImageView) getActivity().findViewById(R.id.charts_multdivi_sex);//性别
        charts_multdivi_admins = (LinearLayout) getActivity().findViewById(R.id.charts_multdivi_admins);//管理员显示
        charts_multdivi_sex_age = (LinearLayout) getActivity().findViewById(R.id.charts_multdivi_sex_age);//性别年龄

        charts_multdivi_experience = (LinearLayout) getActivity().findViewById(R.id.charts_multdivi_experiences);//经验
        charts_multdivi_rank = (TextView) getActivity().findViewById(R.id.charts_multdivi_rank);//排行

        spinner2 = (Spinner) getActivity().findViewById(R.id.spinner2);
        tab_recycler2 = (RecyclerView) getActivity().findViewById(R.id.tab_recycler2);
        tab_smart2 = (SmartRefreshLayout) getActivity().findViewById(R.id.tab_smart2);
    }

    /**
     * Fills the header the same way ChartsChallenge does: the age is the current year minus the
     * parsed userage, parseInt throws on non-numeric strings, and admins get a red name and the
     * badge. It then wires the spinner, the list and pull-to-refresh.
     */
    private void initListener() {//监听

        //Glide加载头像
        Glide.with(getActivity()).load(UsreBasisUtil.userheadportrait).crossFade(800).transform(new GlideActivity(getActivity())).into(charts_multdivi_headportrait);
        //显示，昵称、年龄、性别、等级
        charts_multdivi_username.setText(UsreBasisUtil.username);
        //等级
        charts_multdivi_rank.setText(UsreBasisUtil.experiencerank(Integer.parseInt(UsreBasisUtil.userexperience)));
        //计算年龄
        int age = Calendar.getInstance().get(Calendar.YEAR) - (Integer.parseInt(UsreBasisUtil.userage));//Integer.parseInt() 将字符串转换成整数
        charts_multdivi_age.setText(age + "");
        //显示不同性别的背景
        if (UsreBasisUtil.usersex.equals("男")) {
            charts_multdivi_sex_age.setBackgroundResource(R.drawable.sex_nan);
            charts_multdivi_sex.setImageResource(R.drawable.xingbie_nan);
        } else {
            charts_multdivi_sex.setImageResource(R.drawable.xingbie_nv);
            charts_multdivi_sex_age.setBackgroundResource(R.drawable.sex_nv);
        }
        if (UsreBasisUtil.useradmin) {
            charts_multdivi_username.setTextColor(Color.RED);
            charts_multdivi_admins.setVisibility(View.VISIBLE);
        }
        //spinner监听
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the new type before the queries run, so getpost and getme_achievement
                // build their filters from it. Android usually also calls this for the spinner's
                // initial selection, which replaces the default Content2 with the first item and
                // reloads both parts.
                Content2 = spinner2.getSelectedItem().toString();
                getpost();
                getme_achievement();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layoutManager2 = new LinearLayoutManager(getActivity());
        // getData returns an empty list, so the list starts with no rows. adapter2 is attached
        // only when getpost succeeds.
        adapter2 = (new ChartsAdapter(ChartsList = getData()));
        tab_recycler2.setLayoutManager(layoutManager2);
        tab_smart2.setOnRefreshListener(refreshlayout2 -> {
            // The queries are asynchronous, so finishRefresh below ends the refresh animation
            // before results arrive.
            tab_smart2.setEnableRefresh(true);
            getpost();
            getme_achievement();
            tab_smart2.finishRefresh();
        });
    }

    /**
     * Always returns a new empty list; it is used once, to seed ChartsList.
     */
    private List<Charts> getData() {
        return new ArrayList<>();
    }

    /**
     * Loads up to 500 records of the spinner's type, ordered by achievement ascending and then
     * newest first. On success it refills ChartsList in place and sets adapter2 again so every row
     * is rebound; on failure it shows a toast with the exception text and keeps the old rows.
     */
    public void getpost() {//得到信息
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        //同时返回关联的用户数据
        query.include("user");
        query.order("achievement,-createdAt");
        query.addWhereEqualTo("type", Content2);
        query.setLimit(500); //声明查询回来的每页数量
        //设置缓存，有网的情况下是每次都查询网络，断网是会自动以缓存模式查询
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Charts>() {
            public void done(List<Charts> object, cn.bmob.v3.exception.BmobException e) {
                if (e == null) {
                    ChartsList.clear();
                    for (int i = 0; i < object.size(); i++) {
                        ChartsList.add(object.get(i));
                    }
                    tab_recycler2.setAdapter(adapter2);
                } else {
                    Toasty.error(ChartsMultDiva.this.getActivity(), "数据加载失败！" + e, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Finds the current user's records of the selected type; both sub-queries must match. Because
     * of the descending createdAt order, index 0 is the newest record. An empty result shows
     * placeholders and skips getrank. Otherwise the achievement and the update time are shown and
     * getrank starts from this callback with that same score.
     */
    private void getme_achievement() {//获取我的成绩
        BmobQuery<Charts> eq1 = new BmobQuery<Charts>();
        eq1.addWhereEqualTo("user", BmobUser.getCurrentUser(_User.class));
        BmobQuery<Charts> eq2 = new BmobQuery<Charts>();
        eq2.addWhereEqualTo("type", Content2);
        List<BmobQuery<Charts>> andQuerys = new ArrayList<BmobQuery<Charts>>();
        andQuerys.add(eq1);
        andQuerys.add(eq2);
        //查询符合整个and条件的人
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        query.and(andQuerys);
        query.include("author");
        query.order("-createdAt");
        //设置缓存，有网的情况下是每次都查询网络，断网是会自动以缓存模式查询
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Charts>() {
            @Override
            public void done(List<Charts> object, BmobException e) {
                if (e == null) {
                    if (object.size() < 1) {
                        charts_multdivi_achievement.setText("暂无成绩");
                        charts_multdivi_number.setText("-");
                        charts_multdivi_time.setText("-");
                    } else {
                        charts_multdivi_achievement.setText(object.get(0).getAchievement() + "");
                        charts_multdivi_time.setText(object.get(0).getUpdatedAt());
                        getrank(object.get(0).getAchievement());//计算排名
                    }
                } else {
                    // On failure the header keeps the values from the previous load.
                    Toasty.error(ChartsMultDiva.this.getActivity(), "出现错误！", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Counts the records of the selected type whose achievement is at most the given score, capped
     * at 500 by the limit, and shows that count as the rank. Ties and the user's own record are
     * included: scores 8.0, 9.5 and 11.0 with a user score of 9.5 give rank 2. Unlike
     * ChartsChallenge.getrank, a failure here resets the number to "-".
     */
    private void getrank(Double lessthanachivement) {
        BmobQuery<Charts> eq1 = new BmobQuery<Charts>();
        eq1.addWhereLessThanOrEqualTo("achievement", lessthanachivement);
        BmobQuery<Charts> eq2 = new BmobQuery<Charts>();
        eq2.addWhereEqualTo("type", Content2);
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
                    charts_multdivi_number.setText(object.size() + "");
                } else {
                    charts_multdivi_number.setText("-");
                    Log.i("bmob", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }
}
