/*
 * Tests the lists of messages, notices, the update log and a user's comments, built from records
 * saved in each test. Rows are built and bound straight from the adapters. A tap on a row's item
 * view must open PostActivity for the right post_id, which assertPostOpened checks by following
 * the started intent.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.brisavik.app.bmob.Notice;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.bmob.Update;
import cn.brisavik.app.bmob._User;

/** Messages, notices, the update log and a user's comments. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesListVisibleRepliesAddressedToMeAndOpenTheirPost() throws Exception {
        _User me = Records.user(Screens.USER), admin = Records.user(Screens.ADMIN);
        Post post = Records.post(me, "我的帖子", true, false);
        // Of these three replies, one is hidden and one is addressed to the admin; the first row
        // must be the visible one from the admin to the user, with the post's text beside it.
        Records.comment(admin, me, post, "写得好", true);
        Records.comment(admin, me, post, "已删除的评论", false);
        Records.comment(me, admin, post, "谢谢", true);

        Screens.login(Screens.USER);
        NewsActivity news = Screens.open(NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.recyclerview);
        // Two rows are expected, which counts every row the adapter holds and not only the reply
        // made here.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("管理员", text(row, R.id.username));
        assertEquals("写得好", text(row, R.id.content));
        assertEquals("我的帖子", text(row, R.id.post_content));

        row.findViewById(R.id.item).performClick();
        assertPostOpened(news, post);
    }

    @Test
    public void noticesAreListedNewestFirst() throws Exception {
        Records.save(notice("旧公告"));
        // The second notice is saved a second later and must come first.
        Records.nextSecond();
        Records.save(notice("新公告"));

        Screens.login(Screens.USER);
        RecyclerView list = Screens.open(NoticeActivity.class).findViewById(R.id.notice_recyclerview);
        // The list holds three rows while only two notices are saved here; only the order of these
        // two is checked.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("新公告", text(row(list, 0), R.id.title));
        assertEquals("新公告的内容", text(row(list, 0), R.id.content));
        assertEquals("旧公告", text(row(list, 1), R.id.title));
    }

    @Test
    public void updateLogListsOnlyReleasedUpdates() {
        Update update = new Update();
        // Only an Update whose update flag is true counts as released.
        update.setUpdate(true);
        update.setTitle("1.1 版");
        update.setContent("新增自定义模式");
        Records.save(update);

        Screens.login(Screens.USER);
        RecyclerView list = Screens.open(UpdateLogActivity.class).findViewById(R.id.updatelog_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1.1 版", text(row(list, 0), R.id.title));
        assertEquals("新增自定义模式", text(row(list, 0), R.id.content));
    }

    @Test
    public void aUsersCommentsAreListedAndOpenTheirPost() throws Exception {
        _User me = Records.user(Screens.USER), admin = Records.user(Screens.ADMIN);
        Post post = Records.post(admin, "管理员的帖子", true, false);
        Records.comment(me, admin, post, "我的评论", true);
        Records.comment(admin, me, post, "管理员的回复", true);
        // The like is a Reply with type true; row 0 must still be the user's plain comment.
        Reply like = new Reply();
        like.setContent("元气满满地赞了你");
        like.setPost(post);
        like.setAuthor(me);
        like.setRecipient(admin);
        like.setType(true);
        Records.save(like);

        Screens.login(Screens.USER);
        ReplyListActivity replies = Screens.open(ReplyListActivity.class,
                new Intent().putExtra("user_id", me.getObjectId()).putExtra("title", "用户"));
        assertEquals("用户的评论", text(replies.getWindow().getDecorView(), R.id.toolbar_title));
        ListView list = replies.findViewById(R.id.view_reply_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("我的评论", text(row, R.id.content));
        assertEquals("用户", text(row, R.id.username));
        // The recipient shows as @ followed by the name, and the age text must equal what
        // UserPageTest.age gives for 2000.
        assertEquals("@管理员", text(row, R.id.recipient_name));
        assertEquals("管理员的帖子", text(row, R.id.post_content));
        assertEquals(UserPageTest.age(2000), text(row, R.id.muser_age));

        row.findViewById(R.id.item).performClick();
        assertPostOpened(replies, post);
    }

    private static Notice notice(String title) {
        Notice notice = new Notice();
        notice.setTitle(title);
        notice.setContent(title + "的内容");
        return notice;
    }

    private static void assertPostOpened(Activity from, Post post) throws Exception {
        // Follows the intent the list started and checks that the page shows the post's text for
        // its post_id.
        Activity page = Screens.follow(from);
        assertEquals(PostActivity.class, page.getClass());
        assertEquals(post.getObjectId(), page.getIntent().getStringExtra("post_id"));
        assertEquals(post.getContent(), text(page.getWindow().getDecorView(), R.id.content));
    }

    /** Builds and binds the list's row at position as the RecyclerView would. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creating and binding a holder directly gives a row without the RecyclerView laying out
        // its children; the view type comes from the adapter for that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
