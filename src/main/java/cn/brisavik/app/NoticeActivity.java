/*
 * Lists the latest notices stored in Bmob, newest first, in a pull-to-refresh RecyclerView.
 * onCreate applies the theme and layout, starts a worker thread that only posts an empty message,
 * and wires the toolbar, list and refresh control. The main-thread Handler then calls getpost once
 * onCreate has returned. getpost clears and refills postList and attaches the adapter, and every
 * pull to refresh runs it again.
 */
package cn.brisavik.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.adapter.NoticeAdapter;
import cn.brisavik.app.bmob.Notice;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends AppCompatActivity {
    private String  TAG = "StartActivity";
    private String post_id;

    private LinearLayout       toolbar;
    private ImageButton        toolbar_back;
    private TextView           toolbar_title;
    private ImageButton        toolbar_other;
    private RecyclerView       notice_recyclerview;
    private SmartRefreshLayout notice_smart;
    private LinearLayoutManager layoutManager;
    private String              type;
    private NoticeAdapter       adapter;
    /**
     * The list object passed to NoticeAdapter; getpost refills it in place instead of assigning a
     * new list.
     */
    private List<Notice> postList =new ArrayList<Notice>();
    private Boolean     likes    = false;
    /**
     * Created during construction on the main thread, so getpost runs on that thread although the
     * message comes from a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }

    };

    private int intuser=0;
    private int select=0;
    private String[] types={"全部","生活分享","求助咨询","寻物启示","失物招领","表白吐槽","闲置转让","其他"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must precede setContentView so the layout is inflated with the chosen theme;
        // values outside 0–3 keep the default theme.
        if (UsreBasisUtil.app_theme_value == 0) {
            this.setTheme(R.style.Theme_超级速算_jdh);
        } else if (UsreBasisUtil.app_theme_value == 1) {
            this.setTheme(R.style.Theme_超级速算_ymh);
        } else if (UsreBasisUtil.app_theme_value == 2) {
            this.setTheme(R.style.Theme_超级速算_snf);
        } else if (UsreBasisUtil.app_theme_value == 3) {
            this.setTheme(R.style.Theme_超级速算_shl);
        }
        this.setContentView(R.layout.activity_notice);
        // The message is handled only after onCreate returns, so the views and adapter set up
        // below exist before getpost uses them.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
                //这里发送一个空消息给Handler
            }
        }.start();
        toolbar=findViewById(R.id.toolbar);
        // The toolbar colour uses the same 0–3 theme index as above.
        if (UsreBasisUtil.app_theme_value==0) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.black));}
        else if (UsreBasisUtil.app_theme_value==1) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.red));}
        else if (UsreBasisUtil.app_theme_value==2) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.fen));}
        else if (UsreBasisUtil.app_theme_value==3) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.blue));}

        toolbar_back=findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notice_recyclerview=findViewById(R.id.notice_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        postList = getData();
        // Attached to notice_recyclerview only when getpost succeeds.
        adapter = new NoticeAdapter(postList);
        notice_recyclerview.setLayoutManager(layoutManager);
        notice_smart=findViewById(R.id.notice_smart);
        // finishRefresh is called right after the request starts, not when it completes.
        notice_smart.setOnRefreshListener(refreshlayout -> {
            notice_smart.setEnableRefresh(true);
            getpost();
            notice_smart.finishRefresh();
        });
    }

    /**
     * 获取初始的空数据
     */
    private List<Notice> getData() {
        return new ArrayList<>();
    }

    /*
     * 查询最新的通知
     */
    public void getpost(){
        BmobQuery<Notice> query = new BmobQuery<Notice>();
        // No filter: newest first, at most 100 notices; NETWORK_ELSE_CACHE falls back to cached
        // results when the network request fails.
        query.order("-createdAt");
        query.setLimit(100);
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Notice>() {
            @Override
            public void done(List<Notice> object, BmobException e) {
                if (e == null) {
                    // Clearing first keeps repeated loads from duplicating rows; an empty result
                    // leaves an empty list.
                    postList.clear();
                    for (int i = 0; i < object.size(); i++) {
                        postList.add(object.get(i));
                    }
                    notice_recyclerview.setAdapter(adapter);
                } else {
                  // On failure postList keeps whatever the previous load put in it.
                  Log.d(TAG,"数据加载失败"+e);
                  Toasty.error(NoticeActivity.this, "数据加载失败！", Toast.LENGTH_SHORT, true).show();
                }
            }

        });
    }
}
