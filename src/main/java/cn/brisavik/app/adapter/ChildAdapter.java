/*
 * Lists home-screen entries as tappable titles and routes each tap to a mode screen chosen from
 * the Home record. The click listener checks the title first, then the category. It starts
 * PracticeActivity, CustomActivity, ChallengeActivity or CountActivity, passing extras taken from
 * the record. The Context given to the constructor is replaced by the parent's Context once
 * holders are created.
 */
package cn.brisavik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.ChallengeActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Home;
import cn.brisavik.app.count.CountActivity;
import cn.brisavik.app.model.CustomActivity;
import cn.brisavik.app.model.PracticeActivity;

import java.util.List;

/**
 * 首页列表
 */
public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ViewHolder> {
    /**
     * Used to start activities and overwritten in onCreateViewHolder.
     */
    private Context context;
    private List<Home> mobiles = null;

    /**
     * The title view is both the displayed text and the tap target.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;


        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    public ChildAdapter(Context context, List<Home> mobiles) {
        this.context = context;
        this.mobiles = mobiles;
    }

    @Override
    public ChildAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child, parent, false);
        context = parent.getContext();
        final ChildAdapter.ViewHolder holder = new ChildAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChildAdapter.ViewHolder holder, final int position) {
        final Home post = mobiles.get(position);
        holder.title.setText(post.getTitle());
        // The listener re-reads mobiles at the position captured when the row was bound.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so a title match wins over the category: an entry
                // titled "练习模式" opens practice even if its category is "赛事".
                if (mobiles.get(position).getTitle().equals("练习模式")) {
                    Intent intent = new Intent(context, PracticeActivity.class);
                    context.startActivity(intent);
                } else if (mobiles.get(position).getTitle().equals("自定义模式")) {
                    Intent intent = new Intent(context, CustomActivity.class);
                    context.startActivity(intent);
                } else if (mobiles.get(position).getCategory().equals("赛事")) {
                    Intent intent = new Intent(context, ChallengeActivity.class);//挑战
                    intent.putExtra("custom_id", mobiles.get(position).getCustom().getObjectId());//题目固定参数
                    intent.putExtra("title", mobiles.get(position).getTitle());//主题标题
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CountActivity.class);
                    intent.putExtra("titleCount", mobiles.get(position).getTitleCount());
                    intent.putExtra("timeRemain", mobiles.get(position).getTimeRemain());
                    intent.putExtra("digit", mobiles.get(position).getDigit());
                    intent.putExtra("select", mobiles.get(position).getSelect());
                    intent.putExtra("num", mobiles.get(position).getNum());
                    intent.putExtra("activity", post.getTitle());
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Count tracks the size of the list passed in.
        return mobiles.size();
    }


}
