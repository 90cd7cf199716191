/*
 * Builds the "mine" page from the signed-in user's values that UsreBasisUtil keeps in static
 * fields: the round avatar, the name, the experience rank and the signature. It then adds seven
 * entries, and each opens another activity. The values are read each time onActivityCreated runs,
 * so a change made elsewhere shows only after that happens again. Of the entries, only the reply
 * list passes extras.
 */
package cn.brisavik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.brisavik.app.MuserActivity;
import cn.brisavik.app.NewsActivity;
import cn.brisavik.app.NoticeActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.ReplyListActivity;
import cn.brisavik.app.SettingsActivity;
import cn.brisavik.app.StyleActivity;
import cn.brisavik.app.UpdateLogActivity;
import cn.brisavik.app.utils.GlideActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

/**
 * 我的：用户信息头部和各功能入口。
 */
public class MineFragment extends Fragment {

    /**
     * Inflated at most once for each fragment instance and returned again when the view is
     * recreated.
     */
    private View mine;
    private LinearLayout mine_toolbar;
    private ImageView mine_headportrait;
    private TextView mine_username, mine_rank, mine_signature;
    private TextView mine_muser, mine_reply, mine_news, mine_notice, mine_updatelog, mine_settings, mine_style;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mine == null) {
            mine = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return mine;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUi assigns every view field before initListener reads them. Calling them in the
        // other order would hit null views.
        initUi();
        initListener();
    }

    private void initUi() {
        mine_toolbar = mine.findViewById(R.id.mine_toolbar);
        mine_headportrait = mine.findViewById(R.id.mine_headportrait);
        mine_username = mine.findViewById(R.id.mine_username);
        mine_rank = mine.findViewById(R.id.mine_rank);
        mine_signature = mine.findViewById(R.id.mine_signature);

        mine_muser = mine.findViewById(R.id.mine_muser);
        mine_reply = mine.findViewById(R.id.mine_reply);
        mine_news = mine.findViewById(R.id.mine_news);
        mine_notice = mine.findViewById(R.id.mine_notice);
        mine_updatelog = mine.findViewById(R.id.mine_updatelog);
        mine_settings = mine.findViewById(R.id.mine_settings);
        mine_style = mine.findViewById(R.id.mine_style);
    }

    private void initListener() {
        // Theme values 0 to 3 choose black, red, fen and blue. Any other value keeps the layout's
        // colour.
        if (UsreBasisUtil.app_theme_value == 0) {
            mine_toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            mine_toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            mine_toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            mine_toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        //Glide加载头像
        Glide.with(getActivity()).load(UsreBasisUtil.userheadportrait).crossFade(800).transform(new GlideActivity(getActivity())).into(mine_headportrait);
        //昵称、等级、签名
        mine_username.setText(UsreBasisUtil.username);
        // userexperience is held as a string and must be a decimal int; for example "120" becomes
        // 120 before experiencerank maps it to the rank text. A value that is not numeric makes
        // parseInt throw, and the remaining assignments and every click listener after this line
        // are never set.
        mine_rank.setText(UsreBasisUtil.experiencerank(Integer.parseInt(UsreBasisUtil.userexperience)));
        mine_signature.setText(UsreBasisUtil.usersignature);

        //我的主页
        mine_muser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MuserActivity.class));
            }
        });
        //我的评论
        mine_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReplyListActivity.class);
                // Passes the user's objectId together with the user's name, which is used as the
                // title extra.
                intent.putExtra("user_id", UsreBasisUtil.userobjectid);
                intent.putExtra("title", UsreBasisUtil.username);
                startActivity(intent);
            }
        });
        //消息
        mine_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });
        //公告
        mine_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeActivity.class));
            }
        });
        //更新日志
        mine_updatelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpdateLogActivity.class));
            }
        });
        //设置
        mine_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        //键盘样式
        mine_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StyleActivity.class));
            }
        });
    }
}
