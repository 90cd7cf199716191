/*
 * Binds Update records to item_update cards showing title, content and creation time, one card per
 * list element. Each record's download url, author and update flag are not used here. The list is
 * kept by reference, and the cards have no click action.
 */
package cn.brisavik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Update;

import java.util.List;

/**
 * 更新日志
 */
public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.ViewHolder> {

    /**
     * The caller's list, not a copy; getItemCount reads its current size.
     */
    private List<Update> list;


    /**
     * Caches the card's three text views once per inflated item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;
        TextView time;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    public UpdateAdapter(List<Update> mobileList) {
        list = mobileList;
    }

    @Override
    public UpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update, parent, false);
        UpdateAdapter.ViewHolder holder = new UpdateAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UpdateAdapter.ViewHolder holder, int position) {
        // post holds the Update at this position.
        final Update post = list.get(position);

        holder.title.setText(post.getTitle());
        holder.content.setText(post.getContent());
        // The time shown is the row's BmobObject creation time string.
        holder.time.setText(post.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
