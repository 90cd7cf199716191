/*
 * Lists the replies written by one user, whose id and display name arrive as intent extras, and
 * opens the replied-to post when a row is tapped. The first load runs through a Handler message
 * posted from a worker thread, and later loads come from pull-to-refresh; both call getdata.
 * getdata queries Bmob and on success replaces the shared mPostlist, then sets a new
 * ItemListAdapter2. The adapter binds each row from mPostlist by position, using the author, post
 * and recipient objects included in the query. It also shows an admin badge, a rank, an age and
 * sex icons for the author.
 */
package cn.brisavik.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.utils.GlideActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReplyListActivity extends AppCompatActivity {
    private LinearLayout toolbar;
    private TextView toolbar_title;
    private SmartRefreshLayout srlControl;
    private ImageButton toolbar_back;
    private ImageButton toolbar_other;
    private ListView mr_list;
    private String user_me_id, title;
    private String reply_author_id;
    private String post_id;
    private String post_author_id;

    /**
     * Backing list for ItemListAdapter2. getdata replaces its contents on each successful load,
     * and the adapter and the row click listeners read it by position.
     */
    List<Reply> mPostlist = new ArrayList<Reply>();

    /**
     * Created as a field during activity construction on the main thread, so it binds to the main
     * looper; handleMessage therefore calls getdata on the main thread, whichever thread sent the
     * message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            getdata();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UsreBasisUtil.app_theme_value == 0) {
            setTheme(R.style.Theme_超级速算_jdh);
        } else if (UsreBasisUtil.app_theme_value == 1) {
            setTheme(R.style.Theme_超级速算_ymh);
        } else if (UsreBasisUtil.app_theme_value == 2) {
            setTheme(R.style.Theme_超级速算_snf);
        } else if (UsreBasisUtil.app_theme_value == 3) {
            setTheme(R.style.Theme_超级速算_shl);
        }
        setContentView(R.layout.activity_mreply_list);
        Intent intent = getIntent();
        reply_author_id = intent.getStringExtra("user_id");
        title = intent.getStringExtra("title");
        //开启线程
        new Thread() {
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
        //标题栏
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_back = findViewById(R.id.toolbar_back);

        //主界面
        mr_list = findViewById(R.id.view_reply_list);
        srlControl = findViewById(R.id.srl_control);
    }

    private void initListener() {
        if (UsreBasisUtil.app_theme_value == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        toolbar_title.setText(title + "的评论");
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-to-refresh reloads the whole list; the spinner is stopped by finishRefresh in
        // getdata's callback.
        srlControl.setOnRefreshListener(refreshLayout -> {
            srlControl.setEnableRefresh(true);
            getdata();
        });
        mr_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mr_list != null && mr_list.getChildCount() > 0) {
                    //列表第一项显示的位置
                    int firstVisiblePosition = mr_list.getFirstVisiblePosition();
                    // 列表的第一个元素顶端位置
                    int firstChildTop = mr_list.getChildAt(0).getTop();

                } else if (mr_list != null) {
                    //获取view中子节点的数量
                    int childCount = mr_list.getChildCount();
                }
            }
        });
    }

    public void getdata() {
        // The two conditions are combined with and: a reply matches only when its author is the
        // user id from the intent and its type field is false.
        BmobQuery<Reply> query1;//查找发布者
        query1 = new BmobQuery<Reply>();
        query1.addWhereEqualTo("author", reply_author_id);
        BmobQuery<Reply> query2;//查找来源（主评论）
        query2 = new BmobQuery<Reply>();
        query2.addWhereEqualTo("type", false);


        List<BmobQuery<Reply>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        BmobQuery<Reply> mquery = new BmobQuery<Reply>();
        // include makes each result carry the author, the post with its author, and the recipient
        // as full objects. getView reads these for names, avatar, admin flag, rank, age, sex and
        // post content.
        mquery.include("author,post.author,recipient");
        mquery.and(queries);
        // Newest first, at most 500 rows. With NETWORK_ELSE_CACHE the query goes to the network
        // and falls back to the cache if that fails.
        mquery.order("-createdAt");
        mquery.setLimit(500);
        mquery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        mquery.findObjects(new FindListener<Reply>() {
            @Override
            public void done(List<Reply> list, BmobException e) {
                // finishRefresh runs before the error check, so the refresh indicator stops
                // whether the query succeeded or failed.
                srlControl.finishRefresh();
                if (e == null) {
                    // The old rows are cleared and a new adapter is set, so each load replaces the
                    // list instead of adding to it, and an empty result shows an empty list. On
                    // failure the previous rows stay on screen.
                    mPostlist.clear();
                    for (int i = 0; i < list.size(); i++) {
                        mPostlist.add(list.get(i));
                    }
                    mr_list.setAdapter(new ItemListAdapter2());
                } else {
                    Toasty.error(ReplyListActivity.this, "出现错误！", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Adapter over mPostlist. getCount returns the list size in both branches, which is 0 for an
     * empty list.
     */
    class ItemListAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            if (mPostlist.size() > 0) {
                return mPostlist.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return mPostlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * This field is shared by every getView call and overwritten each time, so it holds only
         * the row being bound. The click listener below reads mPostlist by position instead.
         */
        private Reply reply;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            // Row recycling: a new row is inflated and its child views are looked up once, with
            // the holder kept in the view's tag. A recycled convertView reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_mreply, null);

                holder.headportrait = view.findViewById(R.id.headportrait);
                holder.username = view.findViewById(R.id.username);
                holder.item = view.findViewById(R.id.item);
                holder.content = view.findViewById(R.id.content);
                holder.post_content = view.findViewById(R.id.post_content);
                holder.time = view.findViewById(R.id.time);
                holder.recipient_name = view.findViewById(R.id.recipient_name);
                holder.muser_age = view.findViewById(R.id.muser_age);
                holder.muser_sex = view.findViewById(R.id.muser_sex);
                holder.admins = view.findViewById(R.id.admins);
                holder.sex_age = view.findViewById(R.id.sex_age);
                holder.experiences = view.findViewById(R.id.experiences);
                holder.muser_rank = view.findViewById(R.id.muser_rank);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            reply = mPostlist.get(position);
            holder.content.setText(reply.getContent());//评论
            holder.username.setText(reply.getAuthor().getUsername());//评论者昵称
            holder.time.setText(reply.getCreatedAt());//评论时间
            holder.post_content.setText(reply.getPost().getContent());//评论对象内容
            holder.recipient_name.setText("@" + reply.getRecipient().getUsername());//评论对象昵称

            Glide.with(ReplyListActivity.this).load(reply.getAuthor().getHeadportrait()).crossFade(800).
                    transform(new GlideActivity(ReplyListActivity.this)).into(holder.headportrait);
            // Both branches set the badge visibility and the name colour, since a recycled row may
            // still carry the other state.
            if (mPostlist.get(position).getAuthor().getAdmin()) {
                holder.admins.setVisibility(View.VISIBLE);
                holder.username.setTextColor(Color.RED);
            } else {
                holder.admins.setVisibility(View.GONE);
                holder.username.setTextColor(Color.BLACK);
            }
            //用户年龄性别
            holder.muser_rank.setText(UsreBasisUtil
                    .experiencerank(Integer.parseInt(reply.getAuthor().getExperience())));
            // Experience and the stored age must be numeric strings, or parseInt throws. The
            // stored age is a birth year, taken from the current year.
            final int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(reply.getAuthor().getAge());
            // The age is shown as plain text; for example, a stored year 25 below the current year
            // displays 25.
            holder.muser_age.setText("" + age);//计算年龄
            // Any value other than the exact string 男 takes the second branch. Each branch sets
            // both drawables, so a recycled row never keeps the other sex's images.
            if (reply.getAuthor().getSex().equals("男")) {
                holder.sex_age.setBackgroundResource(R.drawable.sex_nan);
                holder.muser_sex.setImageResource(R.drawable.xingbie_nan);
            } else {
                holder.muser_sex.setImageResource(R.drawable.xingbie_nv);
                holder.sex_age.setBackgroundResource(R.drawable.sex_nv);
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound, so a tap opens the post of that
                    // row. A null post id shows a warning; otherwise PostActivity starts with the
                    // id as the post_id extra.
                    if (mPostlist.get(position).getPost().getObjectId() != null) {
                        post_id = mPostlist.get(position).getPost().getObjectId();
                        Intent intent = new Intent(ReplyListActivity.this, PostActivity.class);
                        intent.putExtra("post_id", post_id);
                        startActivity(intent);
                    } else {
                        Toasty.warning(ReplyListActivity.this, "帖子不存在或者被删除了", Toast.LENGTH_SHORT, true).show();
                    }
                 }
            });
            return view;
        }

        /**
         * Holds the looked-up child views of one row so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public ImageView headportrait;
            public TextView username;
            public TextView content;
            public TextView post_content;
            public TextView time;
            public TextView recipient_name;
            public LinearLayout item;
            LinearLayout experiences, admins, sex_age;
            TextView muser_rank, muser_age;
            ImageView muser_sex;
        }
    }
}
