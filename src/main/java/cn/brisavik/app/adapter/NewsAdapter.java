/*
 * Binds Reply rows to item_news cards, each showing who commented on or liked a post, the reply
 * text, the post's text and the reply time. Binding reads the author's username and the post's
 * content, so the query that built the list must include both pointers for these to show data.
 * Tapping a card opens PostActivity for that reply's post. The list is held by reference, so the
 * owner must notify the adapter after changing it.
 */
package cn.brisavik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brisavik.app.PostActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Reply;

import java.util.List;

/**
 * 消息：谁评论或点赞了哪个帖子
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount reads its current size.
     */
    private List<Reply> list;
    /**
     * Set in onCreateViewHolder and used to start PostActivity; it is null until the first holder
     * is created.
     */
    private Context context;


    /**
     * Looks up each card's views once per inflated item, so binding does no repeated findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView username;
        TextView content;
        TextView post_content;
        TextView time;

        LinearLayout item;

        public ViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            content = (TextView) view.findViewById(R.id.content);
            post_content = (TextView) view.findViewById(R.id.post_content);
            time = (TextView) view.findViewById(R.id.time);
            item = (LinearLayout) view.findViewById(R.id.item);
        }
    }

    public NewsAdapter(List<Reply> mobileList) {
        list = mobileList;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        // Overwritten on each holder creation; all holders come from the same parent, so they
        // share this context.
        context = parent.getContext();
        NewsAdapter.ViewHolder holder = new NewsAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NewsAdapter.ViewHolder holder, int position) {
        // post holds the Reply at this position and is final so the click listener can capture it.
        final Reply post = list.get(position);

        holder.username.setText(post.getAuthor().getUsername());//评论者
        holder.content.setText(post.getContent());//评论或点赞内容
        holder.post_content.setText(post.getPost().getContent());//所在帖子
        holder.time.setText(post.getCreatedAt());

        //打开帖子
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostActivity.class);
                // Only the post's object id is passed, which PostActivity reads as its "post_id"
                // extra.
                intent.putExtra("post_id", post.getPost().getObjectId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
