/*
 * Binds Notice rows to item_notice cards, showing title, content and creation time in list order.
 * The list is kept by reference, so the owner must notify the adapter after changing it. The cards
 * have no click action.
 */
package cn.brisavik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Notice;

import java.util.List;

/**
 * 通知
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    /**
     * The caller's list, not a copy; getItemCount returns its current size.
     */
    private List<Notice> list;


    /**
     * Holds the three text views, looked up once when an item is inflated.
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

    public NoticeAdapter(List<Notice> mobileList) {
        list = mobileList;
    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        NoticeAdapter.ViewHolder holder = new NoticeAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NoticeAdapter.ViewHolder holder, int position) {
        // post holds the Notice at this position.
        final Notice post = list.get(position);

        holder.title.setText(post.getTitle());
        holder.content.setText(post.getContent());
        // getCreatedAt is the creation time string that BmobObject carries for every row.
        holder.time.setText(post.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
