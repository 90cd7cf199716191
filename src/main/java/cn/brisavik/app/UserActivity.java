/*
 * Shows a user's profile, loaded from Bmob by the object id that userId() returns. By default that
 * id is the "user_id" extra, and subclasses such as MuserActivity can override userId() to show a
 * different user. onCreate applies the theme before inflating the layout and reads the id. It then
 * triggers getuser through a Handler message posted from a background thread, so the query runs on
 * the main thread only after the views are bound. getuser fills the name, rank title, age, sex
 * badge, signature, experience and transformed avatar. It also stores the name, which the comments
 * entry passes to ReplyListActivity together with the id.
 */
package cn.brisavik.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.GlideActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;

/**
 * A user's page (extra "user_id"): avatar, name, level, age, sex, signature and experience, and
 * an entry to the user's comments.
 */
public class UserActivity extends AppCompatActivity {
    private LinearLayout toolbar;
    private ImageButton toolbar_back;
    private ImageView headportrait, muser_sex;
    private TextView username, muser_rank, muser_age, signature, experience;
    private LinearLayout sex_age, reply;
    /**
     * user_name stays null until getuser succeeds, so a tap on the comments entry before then
     * passes a null title.
     */
    private String user_id, user_name;

    /**
     * Created during construction on the main thread, so messages are handled there; each one
     * starts a single getuser call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getuser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView; indexes other than 0 to 3 keep the
        // default theme.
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
        setContentView(R.layout.activity_user);
        // userId() is read once, here before the load starts, so an override alone decides which
        // profile is shown.
        user_id = userId();
        // The background thread only posts a message; the query itself starts on the main thread
        // once onCreate has returned.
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

    //MuserActivity 改为当前用户
    protected String userId() {
        // Returns null when the activity was started without this extra.
        return getIntent().getStringExtra("user_id");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        headportrait = findViewById(R.id.headportrait);
        username = findViewById(R.id.username);
        muser_rank = findViewById(R.id.muser_rank);
        muser_age = findViewById(R.id.muser_age);
        muser_sex = findViewById(R.id.muser_sex);
        sex_age = findViewById(R.id.sex_age);
        signature = findViewById(R.id.signature);
        experience = findViewById(R.id.experience);
        reply = findViewById(R.id.reply);
    }

    private void initListener() {
        // Maps the same theme index to a toolbar color: 0 black, 1 red, 2 fen, 3 blue.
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
        //TA的评论
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReplyListActivity receives the user whose comments to list and the name to use
                // as its title.
                Intent intent = new Intent(UserActivity.this, ReplyListActivity.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("title", user_name);
                startActivity(intent);
            }
        });
    }

    private void getuser() {
        BmobQuery<_User> query = new BmobQuery<_User>();
        // Network first, with the local cache as fallback when the request fails.
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.getObject(user_id, new QueryListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
                if (e == null) {
                    // Kept in a field for the comments entry's title.
                    user_name = user.getUsername();
                    username.setText(user.getUsername());
                    // experience must be a decimal string: it is parsed to an int, and
                    // UsreBasisUtil.experiencerank turns that number into the title text. A
                    // non-numeric value makes parseInt throw NumberFormatException.
                    muser_rank.setText(UsreBasisUtil.experiencerank(Integer.parseInt(user.getExperience())));//用户头衔
                    // age holds a birth year, so the shown age is the current year minus it; a
                    // year 20 before the current one shows 20. The + "" makes a String, because
                    // setText with an int would be read as a resource id.
                    muser_age.setText(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.getAge()) + "");//计算年龄
                    // Only the exact string 男 selects the male drawables; every other value shows
                    // the female ones.
                    if (user.getSex().equals("男")) {
                        sex_age.setBackgroundResource(R.drawable.sex_nan);
                        muser_sex.setImageResource(R.drawable.xingbie_nan);
                    } else {
                        muser_sex.setImageResource(R.drawable.xingbie_nv);
                        sex_age.setBackgroundResource(R.drawable.sex_nv);
                    }
                    signature.setText(user.getSignature());
                    experience.setText(user.getExperience());
                    // The avatar field is a URL string. GlideActivity transforms the image before
                    // display, with an 800 ms cross-fade.
                    Glide.with(UserActivity.this).load(user.getHeadportrait()).crossFade(800)
                            .transform(new GlideActivity(UserActivity.this)).into(headportrait);
                } else {
                    // On failure the views keep their layout defaults and user_name stays null.
                    Toasty.error(UserActivity.this, "数据加载失败", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
}
