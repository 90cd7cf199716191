/*
 * Experience leaderboard: it loads up to 500 users sorted by experience, highest first, into a
 * list that the adapter holds. onActivityCreated queues a message to the main-thread handler and
 * then binds the RecyclerView and the refresh layout. The handler's load therefore runs after
 * those views are bound, and pull-to-refresh repeats the same load.
 */
package cn.brisavik.app.charts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.R;
import cn.brisavik.app.adapter.ChartsExperienceAdapter;
import cn.brisavik.app.bmob._User;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class ChartsTabExperience extends Fragment {

    private View experience;
    /**
     * Log tag used by getpost9 when a load fails.
     */
    private String TAG = "StartActivity";

    /**
     * getpost9 refills this list in place, because experienceadapter keeps the instance assigned
     * in onActivityCreated.
     */
    private List<_User> ChartsListexperience = new ArrayList<>();
    private RecyclerView experience_recycler;
    private SmartRefreshLayout experience_smart;
    private LinearLayoutManager layoutManager9;
    private ChartsExperienceAdapter experienceadapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (experience == null) {
            experience = inflater.inflate(R.layout.charts_experience, container, false);
        }
        return experience;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The thread only posts a message. handler runs it on the main thread after this method
        // returns, so experience_recycler is already bound when getpost9 uses it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();

        experience_recycler  = (RecyclerView)getActivity().findViewById(R.id.experience_recycler);
        layoutManager9  = new LinearLayoutManager(getActivity());
        experienceadapter = new ChartsExperienceAdapter(ChartsListexperience = getData());
        experience_recycler.setLayoutManager(layoutManager9);
        experience_smart = (SmartRefreshLayout)getActivity().findViewById(R.id.experience_smart);
        // The query is asynchronous, so finishRefresh ends the refresh animation before the users
        // arrive.
        experience_smart.setOnRefreshListener(refreshlayout9 -> {
            experience_smart.setEnableRefresh(true);
            getpost9();
            experience_smart.finishRefresh();
        });

    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            getpost9();
        }
    };

    private List<_User> getData() {
        return new ArrayList<>();
    }

//经验排行榜数据获取
    public void getpost9() {
        BmobQuery<_User> query = new BmobQuery<_User>();
        // The minus sign sorts by experience descending, so the first row is the user with the
        // most experience; no tiebreak is set for equal experience.
        query.order("-experience");
        query.setLimit(500); //声明查询回来的每页数量
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<_User>() {
            public void done(List<_User> object, BmobException e) {
                if (e == null) {
                    ChartsListexperience.clear();
                    for (int i = 0; i < object.size(); i++) {
                        ChartsListexperience.add(object.get(i));
                    }
                    // Setting the adapter again after each load makes the RecyclerView rebind all
                    // rows from the refilled list. On failure the previous rows stay, and the
                    // error is logged and shown in a toast.
                    experience_recycler.setAdapter(experienceadapter);
                } else {
                    Log.d(TAG, "数据加载失败" + e);
                    Toasty.error(ChartsTabExperience.this.getActivity(), "数据加载失败！"+ e, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }


}
