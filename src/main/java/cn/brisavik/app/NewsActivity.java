/*
 * Shows the logged-in user's reply notifications from Bmob in a pull-to-refresh list, and hides
 * single replies on request. onCreate applies the theme and layout, then queues a message whose
 * Handler calls getdata on the main thread once onCreate has returned, so initUi and initListener
 * have already built the list and adapter it fills. getdata clears and refills replys from the
 * query result and attaches the adapter. delete marks a reply invisible and then calls getdata
 * again. A loading dialog shown in initListener is dismissed in the query and update callbacks.
 */
package cn.brisavik.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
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
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.adapter.NewsAdapter;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends AppCompatActivity {
    private String  TAG = "NewsActivity";
    private LinearLayout             toolbar;
    private ImageButton              toolbar_back;
    private TextView                 toolbar_title;
    /**
     * The list object passed to NewsAdapter in initListener; getdata clears and refills this
     * object instead of assigning a new list.
     */
    List<Reply>               replys = new ArrayList<Reply>();
    /**
     * Number of replies returned by the last successful query.
     */
    private int count;
    private String    post_id      = null;
    private String    user_id;
    private String    ship_id;
    private String    user_he_name;
    private String    recipient_id;
    private String    user_he_head;
    private String    reply_id;

    private SmartRefreshLayout srlControl;
    private RecyclerView       recyclerview;
    private LinearLayoutManager layoutManager;
    private NewsAdapter         adapter;
    /**
     * Created during construction on the main thread, so handleMessage, and with it getdata, runs
     * on the main thread even though the message is sent from a worker thread.
     */
    private Handler      handler     = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getdata();
        }
    };
    private ImageButton toolbar_other;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the layout is inflated with the chosen theme; a
        // value outside 0–3 leaves the activity's default theme.
        if (UsreBasisUtil.app_theme_value == 0) {
            this.setTheme(R.style.Theme_超级速算_jdh);
        } else if (UsreBasisUtil.app_theme_value == 1) {
            this.setTheme(R.style.Theme_超级速算_ymh);
        } else if (UsreBasisUtil.app_theme_value == 2) {
            this.setTheme(R.style.Theme_超级速算_snf);
        } else if (UsreBasisUtil.app_theme_value == 3) {
            this.setTheme(R.style.Theme_超级速算_shl);
        }
        this.setContentView(R.layout.activity_news);
        // The main thread is busy running onCreate, so this message is handled only after it
        // returns; initUi and initListener below therefore run first.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        initUi();
        initListener();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        srlControl=findViewById(R.id.srl_control);
        recyclerview=findViewById(R.id.recyclerview);
    }

    private void initListener() {
        // Dismissed in getdata's callback, on success and on failure alike.
        DialogUtil.dialogloadingshow(this);
        toolbar_title.setText("消息通知");
        // The toolbar colour follows the same 0–3 theme index as onCreate.
        if (UsreBasisUtil.app_theme_value==0) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.black));}
        else if (UsreBasisUtil.app_theme_value==1) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.red));}
        else if (UsreBasisUtil.app_theme_value==2) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.fen));}
        else if (UsreBasisUtil.app_theme_value==3) {toolbar.setBackgroundColor(this.getResources().getColor(R.color.blue));}
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // finishRefresh runs right after getdata starts the asynchronous query, not when its
        // result arrives.
        srlControl.setOnRefreshListener(lay -> {
            srlControl.setEnableRefresh(true);
            getdata();
            srlControl.finishRefresh();
        });
        layoutManager = new LinearLayoutManager(this);
        replys = getData();
        // The adapter is built here but attached to the RecyclerView only in getdata's success
        // path.
        adapter = new NewsAdapter(replys);
        recyclerview.setLayoutManager(layoutManager);
    }
    /**
     * 获取初始的空数据
     */
    private List<Reply> getData() {
        return new ArrayList<>();
    }

    public void getdata(){
        BmobQuery<Reply> eq1 = new BmobQuery<Reply>();
        // The two queries are combined with and(): only visible replies whose recipient is the
        // logged-in user.
        eq1.addWhereEqualTo("visible", true);
        BmobQuery<Reply> eq2 = new BmobQuery<>();
        eq2.addWhereEqualTo("recipient", BmobUser.getCurrentUser(_User.class));
        List<BmobQuery<Reply>> queries = new ArrayList<>();
        queries.add(eq1);
        queries.add(eq2);
        BmobQuery<Reply> query = new BmobQuery<Reply>();
        query.and(queries);
        // include loads the author, post and recipient pointers as full objects in the same
        // request.
        query.include("author,post,recipient");
        query.order("-createdAt");
        // Newest first, at most 200 rows; NETWORK_ELSE_CACHE falls back to cached results when the
        // network request fails.
        query.setLimit(200);
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Reply>() {
            @Override
            public void done(List<Reply> object, BmobException e) {
                DialogUtil.dialogloadingdismiss();
                if (e == null) {
                    // Clearing first means a repeated load never duplicates rows; an empty result
                    // leaves an empty list.
                    replys.clear();
                    count = object.size();
                    for (int i = 0; i < object.size(); i++) {
                        replys.add(object.get(i));
                    }
                    // Setting the adapter after the refill makes the RecyclerView bind from the
                    // current list contents.
                    recyclerview.setAdapter(adapter);
                } else {
                    // On failure replys keeps the previous load's contents.
                    Toasty.error(NewsActivity.this, "出现错误！", Toast.LENGTH_SHORT, true).show();
                }
            }

        });
    }
    /**
     * Hides a reply rather than removing it: visible becomes false, so getdata's filter leaves it
     * out. reply_id is set from the id of the reply to hide.
     */
    public void delete(String id){
        // reply_id is overwritten on every call.
        reply_id=id;
        // A new Reply carrying only the visible flag is applied to the stored row with this id.
        Reply reply=new Reply();
        reply.setVisible(false);
        reply.update(reply_id,new UpdateListener() {
            @Override
            public void done(BmobException e) {
                DialogUtil.dialogloadingdismiss();
                if(e!=null){
                    Toasty.error(NewsActivity.this, "出现错误！", Toast.LENGTH_SHORT, true).show();
                }else{
                    // Reloading drops the now-hidden reply, since getdata asks only for visible
                    // ones.
                    getdata();
                }
            }
        });
    }
}
