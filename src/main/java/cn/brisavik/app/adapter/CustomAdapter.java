/*
 * Shows saved custom question settings, one Custom record per item_custom row, as labelled text:
 * time, two number ranges, operation, question count and remarks. onCreateViewHolder inflates the
 * row and records the parent's Context. onBindViewHolder only formats text into the cached views.
 */
package cn.brisavik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Custom;

import java.util.List;

/**
 * 自定义出题列表
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    /**
     * Caller's list, held by reference, so changes to it show after the adapter is notified.
     */
    private List<Custom> list;
    private Context context;


    /**
     * Caches the text view for each setting and the row container.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;//时间
        TextView remarks;//备注
        TextView one;//第一数区间
        TextView two;//第二数区间
        TextView symbol;//运算法则
        TextView question;//题数
        LinearLayout linearLayout;


        public ViewHolder(View view) {
            super(view);
            symbol = (TextView) view.findViewById(R.id.symbol);
            remarks = (TextView) view.findViewById(R.id.remarks);
            one = (TextView) view.findViewById(R.id.one);
            time = (TextView) view.findViewById(R.id.time);
            two = (TextView) view.findViewById(R.id.two);
            question = (TextView) view.findViewById(R.id.questionnum);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);

        }
    }

    public CustomAdapter(List<Custom> mobileList) {
        list = mobileList;
    }

    @Override
    public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom, parent, false);
        context = parent.getContext();
        CustomAdapter.ViewHolder holder = new CustomAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomAdapter.ViewHolder holder, final int position) {
        final Custom post = list.get(position);
        // Each field is prefixed with a fixed label and concatenated as is, so a null getter
        // result would display as "null".
        holder.time.setText("时间" + post.getTime());
        // Ranges are written as half-open intervals, with the lower bound excluded and the upper
        // bound included: onedown 0 and oneup 10 show "(0,10]".
        holder.one.setText("第一个数区间(" + post.getOnedown() + "," + post.getOneup() + "]");
        holder.two.setText("第二个数区间(" + post.getTwodown() + "," + post.getTwoup() + "]");
        holder.symbol.setText("运算法则" + post.getSymbol());
        holder.question.setText("题数" + post.getQuestionnum());

        // Remarks are shown without a label.
        holder.remarks.setText(post.getRemarks());

        //点击暂无操作
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    @Override
    public int getItemCount() {
        // Count tracks the live list size.
        return list.size();
    }


}
