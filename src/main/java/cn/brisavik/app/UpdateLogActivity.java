/*
 * Shows a list of update-log entries fetched from the Bmob backend in a themed screen with
 * pull-to-refresh. onCreate applies the saved theme, inflates the layout, then binds views and
 * listeners. A worker thread posts an empty message whose handler runs getpost on the main thread.
 * getpost refills the shared postList, which the adapter also holds, and attaches the adapter to
 * the list view. A pull-to-refresh gesture calls getpost again.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.adapter.UpdateAdapter;
import cn.brisavik.app.bmob.Update;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class UpdateLogActivity extends AppCompatActivity {

    private LinearLayout toolbar;
    private TextView toolbar_title;
    private ImageButton toolbar_back;
    private ImageButton toolbar_other;

    private RecyclerView updatelog_recyclerview;
    private SmartRefreshLayout updatelog_smart;
    private String TAG = "StartActivity";

    private LinearLayoutManager layoutManager;
    private UpdateAdapter adapter;
    private List<Update> postList = new ArrayList<>();
    private Boolean likes = false;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage, and the
     * getpost it calls, run on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }
    };

    private int intuser = 0;
    private int select = 0;
    private String type;
    private String post_id;
    private String[] types = {
            "全部",
            "生活分享",
            "求助咨询",
            "寻物启示",
            "失物招领",
            "表白吐槽",
            "闲置转让",
            "其他"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int app_theme_value = UsreBasisUtil.app_theme_value;
        // The theme must be set before setContentView so the inflated views pick it up; a value
        // outside 0 to 3 leaves the manifest theme in place.
        if (app_theme_value == 0) {
            setTheme(R.style.Theme_超级速算_jdh);
        } else if (app_theme_value == 1) {
            setTheme(R.style.Theme_超级速算_ymh);
        } else if (app_theme_value == 2) {
            setTheme(R.style.Theme_超级速算_snf);
        } else if (app_theme_value == 3) {
            setTheme(R.style.Theme_超级速算_shl);
        }
        setContentView(R.layout.activity_updatelog);

        // The message cannot be handled until onCreate returns and frees the main looper, so
        // initUi and initListener have already run when getpost first touches the views and
        // adapter.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();

        // 初始化控件
        initUi();
        // 初始化监听/数据
        initListener();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);

        updatelog_recyclerview = findViewById(R.id.updatelog_recyclerview);
        updatelog_smart = findViewById(R.id.updatelog_smart);
    }

    private void initListener() {

        // Uses the same value as onCreate, so the toolbar colour matches the chosen theme, for
        // example value 2 gives the R.color.fen background.
        if (UsreBasisUtil.app_theme_value == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        // The adapter is built on this same list object, so later clear and add calls on postList
        // change what the adapter shows.
        postList = getData();
        adapter = new UpdateAdapter(postList);

        updatelog_recyclerview.setLayoutManager(layoutManager);

        // getpost returns at once because the query is asynchronous, so finishRefresh stops the
        // spinner before the results arrive.
        updatelog_smart.setOnRefreshListener(layout -> {
            updatelog_smart.setEnableRefresh(true);    //是否刷新
            getpost();
            updatelog_smart.finishRefresh();
        });
    }

    private List<Update> getData() {
        return new ArrayList<>();
    }

    public void getpost() {
        // Asks for entries whose update flag is true, newest first by createdAt, with the author
        // pointer filled in, and at most 100 rows. The network is tried first, with the cache as
        // fallback.
        BmobQuery<Update> query = new BmobQuery<Update>();
        query.include("author");
        query.addWhereEqualTo("update",true);
        query.order("-createdAt");
        //最多返回100条数据
        query.setLimit(100);
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Update>() {
            @Override
            public void done(List<Update> object, BmobException e) {
                // On success the old rows are dropped before the new ones are copied in, so
                // repeated refreshes do not pile up duplicates. Setting the adapter again makes
                // the view rebind to the refilled list.
                if (e == null) {
                    postList.clear();
                    for (int i = 0; i < object.size(); i++) {
                        postList.add(object.get(i));
                    }
                    updatelog_recyclerview.setAdapter(adapter);
                } else {
                    // On failure postList keeps whatever it held before, and the user only sees
                    // the error toast.
                    Log.d(TAG, "数据加载失败" + e);
                    // true shows the error icon.
                    Toasty.error(UpdateLogActivity.this, "数据加载失败！", Toasty.LENGTH_SHORT, true).show();
                }
            }
        });
    }

}
