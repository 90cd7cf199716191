/*
 * Shows one challenge, loaded from Bmob by the "custom_id" extra, and lets the user start it.
 * onCreate reads the extras, wires up the views, and has a worker thread send an empty message to
 * the handler. The handler is bound to the main thread, so getdata() runs there after onCreate
 * returns. getdata() fills object2 and open, and the start button uses both to launch
 * ChallengeCountActivity with the challenge settings in a Bundle. Admins also see a switch that
 * writes the open flag back to the server, and the toolbar button opens ChartsChallenge for the
 * same challenge.
 */
package cn.brisavik.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.charts.ChartsChallenge;
import cn.brisavik.app.count.ChallengeCountActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

public class ChallengeActivity extends AppCompatActivity {
    private LinearLayout toolbar;
    private TextView toolbar_title;
    private ImageButton toolbar_back, toolbar_other;

    private Switch begin;
    private CardView begin_card;
    private ImageView photo;
    private TextView rule, reward, precautions;
    private Button strat;

    private int titleCount;
    private int timeRemain;
    private int oneUpLimit;
    private int oneDownLimit;
    private int twoUpLimit;
    private int twoDownLimit;

    private String custom_id;
    private String title;
    /**
     * Stays null until getdata() succeeds. The start button reads it only when open is true, and
     * both are set in the same success callback.
     */
    private Custom object2;
    /**
     * Gates the start button. It starts false and stays false if loading fails, so the button then
     * only shows the "not in activity time" warning.
     */
    private Boolean open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setContentView(R.layout.activity_challenge);
        //接收传递过来的值
        Intent intent = getIntent();
        custom_id = intent.getStringExtra("custom_id");
        title = intent.getStringExtra("title");
        // The message is queued on the main thread and handled after onCreate finishes, so
        // initUi() has already assigned the views that getdata() fills.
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

    /**
     * Created with the no-argument constructor in a field initializer, so it is bound to the
     * looper of the thread that builds the activity, the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getdata();
        }
    };

    //控件初始化；
    private void initUi() {
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_back = (ImageButton) findViewById(R.id.toolbar_back);
        toolbar_other = (ImageButton) findViewById(R.id.toolbar_other);
        begin = (Switch) findViewById(R.id.begin);
        begin_card = (CardView) findViewById(R.id.begin_card);
        photo = (ImageView) findViewById(R.id.photo);
        rule = (TextView) findViewById(R.id.rule);
        reward = (TextView) findViewById(R.id.reward);
        precautions = (TextView) findViewById(R.id.precautions);
        strat = (Button) findViewById(R.id.strat);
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
        //管理员可见
        if (UsreBasisUtil.useradmin) {
            begin_card.setVisibility(View.VISIBLE);
        }
        toolbar_title.setText(title);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChallengeActivity.this, ChartsChallenge.class);
                intent.putExtra("title", title);
                intent.putExtra("custom_id", custom_id);
                startActivity(intent);
            }
        });
        // This is a click listener rather than a checked-change listener, so the setChecked call
        // in getdata() does not send an update.
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the server row changes here. The local open flag keeps its loaded value
                // until getdata() runs again.
                updataopen();
            }
        });
        strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    Intent intent = new Intent(ChallengeActivity.this, ChallengeCountActivity.class);
                    Bundle bundle = new Bundle();
                    // The limits go in as longs and the counts as ints. select is fixed at 1, and
                    // "activity" carries the record's remarks, the field that AddChallengeActivity
                    // fills from its title input.
                    bundle.putCharArray("symbols", object2.getSymbol());
                    bundle.putInt("titleCount", object2.getQuestionnum());
                    bundle.putInt("timeRemain", object2.getTime());
                    bundle.putLong("oneUpLimit", object2.getOneup());
                    bundle.putLong("oneDownLimit", object2.getOnedown());
                    bundle.putLong("twoUpLimit", object2.getTwoup());
                    bundle.putLong("twoDownLimit", object2.getTwodown());
                    bundle.putInt("select", 1);
                    bundle.putString("activity", object2.getRemarks());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toasty.warning(ChallengeActivity.this, "不在活动时间内", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    //当前项目信息
    private void getdata() {
        BmobQuery<Custom> query = new BmobQuery<Custom>();
        // The query goes to the network first and falls back to the local cache only if that
        // request fails.
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.getObject(custom_id, new QueryListener<Custom>() {
            @Override
            public void done(Custom object, BmobException e) {
                if (e == null) {
                    object2 = object;
                    open = object.getOpen();
                    // The switch shows the server value, so an admin toggles from the current
                    // state.
                    begin.setChecked(object.getOpen());
                    rule.setText(object.getRule());
                    reward.setText(object.getReward());
                    precautions.setText(object.getPrecautions());
                    // The poster URL is read from the record with no null check, and Glide fades
                    // the image in over 800 ms.
                    Glide.with(ChallengeActivity.this).load(object.getPhoto().getUrl()).crossFade(800).into(photo);
                } else {
                    Toasty.error(ChallengeActivity.this, "数据加载失败", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    //保存挑战赛是否开始，管理员可见！
    private void updataopen() {
        // The Custom carries only the open flag, so the update to custom_id changes nothing else
        // on the row.
        Custom custom = new Custom();
        custom.setOpen(begin.isChecked());
        custom.update(custom_id, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Toasty.success(ChallengeActivity.this, "保存成功！", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(ChallengeActivity.this, "保存失败！", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

}
