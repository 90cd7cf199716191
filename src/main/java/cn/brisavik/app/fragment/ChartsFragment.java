/*
 * Runs the leaderboard screen, which has a score tab and an experience tab. The fragment inflates
 * its view once and keeps it. It colours the toolbar from the app theme and adds both boards as
 * child fragments into their frames. Two tab listeners then switch which frame is visible and dim
 * the inactive label. No starting tab is set here, so which frame shows first comes from the
 * layout's own visibility values.
 */
package cn.brisavik.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.brisavik.app.R;
import cn.brisavik.app.charts.ChartsMultDiva;
import cn.brisavik.app.charts.ChartsTabExperience;
import cn.brisavik.app.utils.UsreBasisUtil;

/**
 * 排行榜：成绩榜与经验榜两个标签。两个榜都通过 getActivity().findViewById 找控件，
 * 所以两者都作为子 Fragment 加入各自的容器，切换标签只切换容器的可见性。
 */
public class ChartsFragment extends Fragment {

    /**
     * Inflated at most once for each fragment instance. onCreateView returns this same object
     * whenever the fragment's view is recreated, so the frame visibility and tab alpha left by the
     * last click carry over.
     */
    private View charts;
    private LinearLayout charts_toolbar;
    private TextView charts_score_tab, charts_exp_tab;
    private FrameLayout charts_score_frame, charts_exp_frame;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null only on the first call. Later calls skip inflating and hand back the kept view,
        // which keeps its old parent-free state.
        if (charts == null) {
            charts = inflater.inflate(R.layout.fragment_charts, container, false);
        }
        return charts;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUi must run before initListener, because the listeners and the toolbar colouring use
        // the fields that initUi assigns. In the other order they would be null.
        initUi();
        initListener();
        // This view is inside the activity's tree now; the two boards run their own
        // onActivityCreated after this one, when they are attached in their containers.
        getChildFragmentManager().beginTransaction()
                .add(R.id.charts_score_frame, new ChartsMultDiva())
                .add(R.id.charts_exp_frame, new ChartsTabExperience())
                .commit();
    }

    private void initUi() {
        charts_toolbar = charts.findViewById(R.id.charts_toolbar);
        charts_score_tab = charts.findViewById(R.id.charts_score_tab);
        charts_exp_tab = charts.findViewById(R.id.charts_exp_tab);
        charts_score_frame = charts.findViewById(R.id.charts_score_frame);
        charts_exp_frame = charts.findViewById(R.id.charts_exp_frame);
    }

    private void initListener() {
        // Theme values 0 to 3 choose black, red, fen and blue. Any other value leaves the toolbar
        // colour set by the layout.
        if (UsreBasisUtil.app_theme_value == 0) {
            charts_toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            charts_toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            charts_toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            charts_toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        //成绩榜
        charts_score_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score frame is shown and the experience frame is GONE, so the hidden board
                // takes no space while both stay attached.
                charts_score_frame.setVisibility(View.VISIBLE);
                charts_exp_frame.setVisibility(View.GONE);
                // The active tab is drawn at full opacity and the other at 0.6. The experience
                // listener mirrors this.
                charts_score_tab.setAlpha(1f);
                charts_exp_tab.setAlpha(0.6f);
            }
        });
        //经验榜
        charts_exp_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charts_exp_frame.setVisibility(View.VISIBLE);
                charts_score_frame.setVisibility(View.GONE);
                charts_exp_tab.setAlpha(1f);
                charts_score_tab.setAlpha(0.6f);
            }
        });
    }
}
