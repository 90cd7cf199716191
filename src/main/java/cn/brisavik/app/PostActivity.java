/*
 * Shows one forum post whose object id arrives in the "post_id" extra, loaded from Bmob with its
 * author included. onCreate applies the theme before inflating the layout, then binds views and
 * listeners. It starts getpost through a Handler message posted from a short-lived thread, so the
 * query runs on the main thread only after onCreate returns. getpost fills the author name,
 * creation time, text and optional photo, and records author_id. The like button passes author_id
 * and post_id to UsreBasisUtil.sendlike. The edit entry is made visible only when the current user
 * wrote the post, and opens UpdateActivity with the same id.
 */
package cn.brisavik.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

/**
 * A post (extra "post_id"): author, time, text and photo, a like button, and for the post's
 * author an edit entry that opens UpdateActivity.
 */
public class PostActivity extends AppCompatActivity {
    private LinearLayout toolbar;
    private ImageButton toolbar_back;
    /**
     * getpost makes this visible only when author_id matches the current user's id.
     */
    private TextView toolbar_other;     //编辑
    private TextView username, time, content;
    private ImageView photo;
    private Button like;
    private String post_id;
    /**
     * Null until getpost succeeds; the like button passes whatever value it holds at click time.
     */
    private String author_id;           //帖子作者

    /**
     * The Handler is created during construction on the main thread, so it runs there; each
     * message it handles starts one getpost call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views use it; values
        // outside 0 to 3 keep the activity's default theme.
        switch (UsreBasisUtil.app_theme_value) {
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
        setContentView(R.layout.activity_post);
        // Read before the load is triggered, because getpost queries by this id.
        post_id = getIntent().getStringExtra("post_id");
        // The thread only posts an empty message; all network and view work happens later in
        // handleMessage on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }.start();
        initUi();
        initListener();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_other = findViewById(R.id.toolbar_other);
        username = findViewById(R.id.username);
        time = findViewById(R.id.time);
        content = findViewById(R.id.content);
        photo = findViewById(R.id.photo);
        like = findViewById(R.id.like);
    }

    private void initListener() {
        // The toolbar color follows the same theme index as onCreate: 0 black, 1 red, 2 fen, 3
        // blue. Any other value leaves the layout's color.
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
            public void onClick(View v) {
                finish();
            }
        });
        //点赞：给作者发一条赞的消息
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success toast is shown right after the call, whatever sendlike's outcome.
                UsreBasisUtil.sendlike(author_id, post_id);
                Toasty.success(PostActivity.this, "点赞成功", Toast.LENGTH_SHORT, true).show();
            }
        });
        //编辑帖子（仅作者可见）
        toolbar_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the post id is passed on to the editor.
                Intent intent = new Intent(PostActivity.this, UpdateActivity.class);
                intent.putExtra("post_id", post_id);
                startActivity(intent);
            }
        });
    }

    private void getpost() {
        BmobQuery<Post> query = new BmobQuery<Post>();
        // include("author") returns the author pointer with its fields filled, so getUsername
        // below has a value and not just an object id.
        query.include("author");
        // Tries the network first and falls back to the local cache when the request fails.
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.getObject(post_id, new QueryListener<Post>() {
            @Override
            public void done(Post post, BmobException e) {
                if (e == null) {
                    // Recorded before rendering so the owner check below and later like clicks use
                    // this post's author.
                    author_id = post.getAuthor().getObjectId();
                    // Anonymous posts show 匿名 in place of the name, but the author id is still
                    // kept for likes and the owner check.
                    if (post.getAnonymous()) {
                        username.setText("匿名");
                    } else {
                        username.setText(post.getAuthor().getUsername());
                    }
                    time.setText(post.getCreatedAt());
                    content.setText(post.getContent());
                    // The photo is optional; with none, the image view keeps its layout state.
                    if (post.getPhoto() != null) {
                        Glide.with(PostActivity.this)
                                .load(post.getPhoto().getUrl())
                                .crossFade(200)
                                .into(photo);
                    }
                    // The edit entry is only ever made visible here, never hidden, so it otherwise
                    // keeps its visibility from the layout.
                    if (author_id.equals(UsreBasisUtil.userobjectid)) {
                        toolbar_other.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the views keep their layout text and author_id stays null.
                    Toasty.error(PostActivity.this, "数据加载失败", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
}
