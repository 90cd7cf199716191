/*
 * Binds a list of Charts score records to item_charts rows for a RecyclerView, ranking them in
 * list order. RecyclerView first calls onCreateViewHolder, which inflates the row and stores the
 * parent's Context in a shared field. It then calls onBindViewHolder, which fills each row from
 * the record and its getUser() owner, and uses that Context for Glide and for starting activities.
 * The list is held by reference, so the caller must change it and notify the adapter for updates
 * to appear. Tapping a row opens either the signed-in user's own page or the owner's page.
 */
package cn.brisavik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.MuserActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.UserActivity;
import cn.brisavik.app.bmob.Charts;
import cn.brisavik.app.utils.GlideActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;

/**
 * 成绩榜
 */
public class ChartsAdapter extends RecyclerView.Adapter<ChartsAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller; its order is the displayed rank order.
     */
    private List<Charts> list;
    /**
     * Assigned on every onCreateViewHolder call and read by binding and click listeners, so it is
     * null until the first holder has been created.
     */
    private Context context;


    /**
     * Caches the item_charts child views so that each bind reuses them instead of searching the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView username;
        ImageView headportrait;
        TextView achievement;
        TextView serial_number;
        TextView time;

        TextView muser_age;
        ImageView muser_sex;
        LinearLayout admins;
        LinearLayout sex_age;
        LinearLayout experiences;
        TextView muser_rank;

        LinearLayout linearLayout;

        public ViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            achievement = (TextView) view.findViewById(R.id.achievement);
            serial_number = (TextView) view.findViewById(R.id.serial_number);
            time = (TextView) view.findViewById(R.id.time);
            headportrait = (ImageView) view.findViewById(R.id.headportrait);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);

            muser_age = (TextView) view.findViewById(R.id.muser_age);
            muser_sex = (ImageView) view.findViewById(R.id.muser_sex);
            admins = (LinearLayout) view.findViewById(R.id.admins);
            sex_age = (LinearLayout) view.findViewById(R.id.sex_age);
            experiences = (LinearLayout) view.findViewById(R.id.experiences);
            muser_rank = (TextView) view.findViewById(R.id.muser_rank);
        }
    }

    public ChartsAdapter(List<Charts> mobileList) {
        list = mobileList;
    }

    @Override
    public ChartsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charts, parent, false);
        context = parent.getContext();
        ChartsAdapter.ViewHolder holder = new ChartsAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChartsAdapter.ViewHolder holder, int position) {
        final Charts post = list.get(position);

        holder.time.setText(post.getCreatedAt());
        // Rank is the 1-based position: position 0 shows "1" and position 4 shows "5".
        holder.serial_number.setText(position + 1 + "");

        // Only positions 0, 1 and 2 get the highlight color, and every other row is set back to
        // black, because a recycled holder may still carry the highlight.
        if (position < 3) {
            holder.serial_number.setTextColor(Color.parseColor("#FF0F00"));
        } else {
            holder.serial_number.setTextColor(Color.parseColor("#000000"));
        }

        // Admin owners get the badge and a red name; the else branch restores the hidden badge and
        // black name for recycled rows.
        if (list.get(position).getUser().getAdmin()) {
            holder.admins.setVisibility(View.VISIBLE);//显示
            holder.username.setTextColor(Color.RED);
        } else {
            holder.admins.setVisibility(View.GONE);//隐藏
            holder.username.setTextColor(Color.BLACK);
        }

        holder.username.setText(post.getUser().getUsername());

        // Experience is stored as a string and parsed to an int before it is mapped to a title; a
        // non-numeric value makes parseInt throw NumberFormatException and the bind fails.
        holder.muser_rank.setText(UsreBasisUtil.experiencerank(Integer.parseInt(post.getUser().getExperience())));//用户头衔

        // Age is the current calendar year minus the stored value, so getAge holds a birth year: a
        // stored 1990 read 30 years later shows 30.
        int Age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(post.getUser().getAge());//计算年龄
        holder.muser_age.setText(Age + "");//用户年龄

        // Any sex value other than exactly "男" falls to the else branch and gets the other icon
        // and background.
        if (list.get(position).getUser().getSex().equals("男")) {
            holder.sex_age.setBackgroundResource(R.drawable.sex_nan);//设置年龄背景
            holder.muser_sex.setImageResource(R.drawable.xingbie_nan);//设置性别图

        } else {
            holder.muser_sex.setImageResource(R.drawable.xingbie_nv);
            holder.sex_age.setBackgroundResource(R.drawable.sex_nv);//设置年龄背景
        }

        // The score text is the achievement value with "s" appended, so 42 becomes "42s".
        holder.achievement.setText(post.getAchievement() + "s");
        //用户头像
        Glide.with(context)
                .load(post.getUser().getHeadportrait())
                .crossFade(100)
                .transform(new GlideActivity(context))
                .into(holder.headportrait);

        //打开用户主页
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the row owner's objectId with the signed-in user's id kept in
                // UsreBasisUtil. A match opens MuserActivity with no extras; otherwise
                // UserActivity receives the owner's id under "user_id".
                if (post.getUser().getObjectId().equals(UsreBasisUtil.userobjectid)) {
                    Intent intentb = new Intent(context, MuserActivity.class);
                    context.startActivity(intentb);
                } else {
                    Intent intentc = new Intent(context, UserActivity.class);
                    intentc.putExtra("user_id", post.getUser().getObjectId());
                    context.startActivity(intentc);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Row count follows the live size of the shared list.
        return list.size();
    }

}
