/*
 * Shows the forum's post list from Bmob in a ListView with pull-to-refresh. The first load starts
 * when a worker thread posts an empty message and the handler calls getpost on its own looper.
 * getpost fills mPostlist from the query and sets a fresh ItemListAdapter that reads that same
 * list. A tap on a row uses the row position as an index into the list and passes that post's
 * objectId to PostActivity. A pull-to-refresh runs getpost again, and the query callback always
 * stops the refresh animation, on success and on failure.
 */
package cn.brisavik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.PostActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛：可见的帖子，最新的在前，匿名帖不显示作者。
 */
public class ForumFragment extends Fragment {

    /**
     * Inflated once for each fragment instance and returned again when the view is recreated.
     */
    private View forum;
    private LinearLayout forum_toolbar;
    private SmartRefreshLayout forum_smart;
    private ListView forum_list;

    /**
     * Shared by getpost, the adapter and the click listener. The adapter maps position i to
     * element i, so a ListView position is also an index into this list.
     */
    private List<Post> mPostlist = new ArrayList<Post>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (forum == null) {
            forum = inflater.inflate(R.layout.fragment_forum, container, false);
        }
        return forum;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //子线程发消息，由主线程查询
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The message carries no data. Only its arrival on the handler's looper matters.
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        initUi();
        initListener();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. When
     * that is the main thread, handleMessage runs only after onActivityCreated has returned, so
     * initUi has already set the views that getpost uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }
    };

    private void initUi() {
        forum_toolbar = forum.findViewById(R.id.forum_toolbar);
        forum_smart = forum.findViewById(R.id.forum_smart);
        forum_list = forum.findViewById(R.id.forum_list);
    }

    private void initListener() {
        if (UsreBasisUtil.app_theme_value == 0) {
            forum_toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            forum_toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            forum_toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            forum_toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        // Pull to refresh reloads the list; the query callback ends the animation.
        forum_smart.setOnRefreshListener(refreshLayout -> {
            // Refresh stays enabled. The animation is stopped in the query callback, not here.
            forum_smart.setEnableRefresh(true);
            getpost();
        });
        //打开帖子
        forum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PostActivity.class);
                // Relies on the current adapter having been built over this same mPostlist.
                // getpost refills the list before it sets the new adapter.
                intent.putExtra("post_id", mPostlist.get(position).getObjectId());
                startActivity(intent);
            }
        });
    }

    //帖子列表
    public void getpost() {
        // Builds the query as follows: only posts with visible equal to true, author expanded,
        // newest first, at most 500 rows.
        BmobQuery<Post> query = new BmobQuery<Post>();
        query.addWhereEqualTo("visible", true);
        // Fetches the linked author record along with each post, so getView can read the author's
        // username without a second query.
        query.include("author");
        // The leading minus sorts createdAt in descending order, so the newest post is at position
        // 0.
        query.order("-createdAt");
        query.setLimit(500);
        // Tries the network first and falls back to the locally cached result when the network
        // request fails.
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Post>() {
            @Override
            public void done(List<Post> list, BmobException e) {
                // Called before the error check, so the pull-to-refresh spinner stops on failures
                // too.
                forum_smart.finishRefresh();
                if (e == null) {
                    // Clearing and then copying makes a refresh replace the old posts instead of
                    // appending to them. On an error this branch is skipped, and the list and
                    // adapter keep the previous posts.
                    mPostlist.clear();
                    for (int i = 0; i < list.size(); i++) {
                        mPostlist.add(list.get(i));
                    }
                    // A new adapter is created on each success, and it rebinds the ListView to the
                    // refilled list.
                    forum_list.setAdapter(new ItemListAdapter());
                } else {
                    // The exception text is appended to the message so the Bmob error shows in the
                    // toast.
                    Toasty.error(ForumFragment.this.getActivity(), "数据加载失败！" + e, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    class ItemListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPostlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mPostlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position. It is not taken from the post.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Inflates item_post only when there is no recycled row, and caches the three text
            // views in the row's tag. A recycled row reuses its cached holder and only has its
            // text rewritten.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_post, parent, false);
                holder.username = view.findViewById(R.id.forum_username);
                holder.time = view.findViewById(R.id.forum_time);
                holder.content = view.findViewById(R.id.forum_content);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Post post = mPostlist.get(position);
            //匿名帖不显示作者
            if (Boolean.TRUE.equals(post.getAnonymous())) {
                holder.username.setText("匿名");
            } else {
                // Also reached when the anonymous flag is null, because only Boolean.TRUE takes
                // the other branch. The author's fields are present because the query includes
                // author.
                holder.username.setText(post.getAuthor().getUsername());
            }
            holder.time.setText(post.getCreatedAt());
            holder.content.setText(post.getContent());
            return view;
        }

        class ViewHolder {
            TextView username;
            TextView time;
            TextView content;
        }
    }
}
