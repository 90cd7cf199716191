/*
 * Shows the home list: the Home rows whose show flag is true, fetched from Bmob and displayed by a
 * ChildAdapter in a RecyclerView with a LinearLayoutManager. As on the forum, a worker thread
 * posts an empty message and the handler runs getpost on its looper. initListener creates the
 * layout manager and the adapter over HomeList. The adapter is attached only in the success
 * callback, so the list stays empty until a query succeeds.
 */
package cn.brisavik.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.R;
import cn.brisavik.app.adapter.ChildAdapter;
import cn.brisavik.app.bmob.Home;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：Home 表中 show 为 true 的条目，由 ChildAdapter 分发到各个模式。
 */
public class HomeFragment extends Fragment {

    /**
     * Inflated once for each fragment instance and reused when the view is recreated.
     */
    private View home;
    private LinearLayout home_toolbar;
    private RecyclerView home_recycler;
    private LinearLayoutManager layoutManager;
    private ChildAdapter adapter;
    /**
     * The one list object behind the adapter. getpost clears it and refills it, and never replaces
     * it, so the adapter always reads the current rows.
     */
    private List<Home> HomeList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (home == null) {
            home = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return home;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //子线程发消息，由主线程查询
        new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty message whose arrival alone triggers getpost on the handler's looper.
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        initUi();
        initListener();
    }

    /**
     * Bound to the looper of the thread that built the fragment. When that is the main thread,
     * getpost runs after onActivityCreated returns, so home_recycler and adapter are already
     * assigned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }
    };

    private void initUi() {
        home_toolbar = home.findViewById(R.id.home_toolbar);
        home_recycler = home.findViewById(R.id.home_recycler);
    }

    private void initListener() {
        if (UsreBasisUtil.app_theme_value == 0) {
            home_toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            home_toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            home_toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            home_toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        // The layout manager is set on the RecyclerView now, but the adapter is not. Until the
        // first successful query the list has no adapter and draws no rows.
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter keeps this list object, and getpost refills it in place.
        adapter = new ChildAdapter(getActivity(), HomeList);
        home_recycler.setLayoutManager(layoutManager);
    }

    //首页条目
    public void getpost() {
        BmobQuery<Home> query = new BmobQuery<Home>();
        // Keeps only the rows with show equal to true, at most 500. No sort order is set, so the
        // row order is whatever Bmob returns.
        query.addWhereEqualTo("show", true);
        query.setLimit(500);
        query.findObjects(new FindListener<Home>() {
            @Override
            public void done(List<Home> object, BmobException e) {
                if (e == null) {
                    // Clears and then copies, so each successful load replaces the previous rows
                    // in the same list object.
                    HomeList.clear();
                    for (int i = 0; i < object.size(); i++) {
                        HomeList.add(object.get(i));
                    }
                    // Setting the same adapter again makes the RecyclerView drop its old views and
                    // bind every row from the refilled list.
                    home_recycler.setAdapter(adapter);
                } else {
                    // On failure HomeList is left untouched, so rows loaded earlier stay on
                    // screen.
                    Toasty.error(HomeFragment.this.getActivity(), "数据加载失败！" + e, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
}
