package cn.brisavik.app;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.bmob.Setting;
import cn.brisavik.app.bmob._User;

/**
 * Test helper for rows no screen creates (posts, comments, notices, update notes) and for reading the
 * store back, all through the app's own classes.
 */
public final class Records {

    private Records() {
    }

    /** Saves a new row and lets its callback run; the row then holds its objectId and createdAt. */
    public static <T extends BmobObject> T save(T row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e != null) throw new AssertionError(e);
            }
        });
        Screens.settle();
        return row;
    }

    /** A forum post by author with the fields the edit screen reads. */
    public static Post post(_User author, String content, boolean visible, boolean anonymous) {
        Post post = new Post();
        post.setContent(content);
        post.setVisible(visible);
        post.setAnonymous(anonymous);
        post.setWeb(false);
        post.setUrl("");
        post.setBanner(false);
        post.setAuthor(author);
        return save(post);
    }

    /** A comment (type false) on post, from author to recipient. */
    public static Reply comment(_User author, _User recipient, Post post, String content, boolean visible) {
        Reply reply = new Reply();
        reply.setContent(content);
        reply.setPost(post);
        reply.setAuthor(author);
        reply.setRecipient(recipient);
        reply.setType(false);
        reply.setNews(true);
        reply.setVisible(visible);
        return save(reply);
    }

    /** Waits until the clock's second changes, so the next row's createdAt is newer. */
    public static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    public static _User user(String phone) {
        final List<_User> found = new ArrayList<>();
        BmobQuery<_User> query = new BmobQuery<>();
        query.addWhereEqualTo("mobilePhoneNumber", phone);
        query.findObjects(new FindListener<_User>() {
            @Override
            public void done(List<_User> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found.get(0);
    }

    public static Post post(String objectId) {
        final List<Post> found = new ArrayList<>();
        BmobQuery<Post> query = new BmobQuery<>();
        query.addWhereEqualTo("objectId", objectId);
        query.findObjects(new FindListener<Post>() {
            @Override
            public void done(List<Post> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found.get(0);
    }

    public static List<Reply> replies() {
        final List<Reply> found = new ArrayList<>();
        new BmobQuery<Reply>().findObjects(new FindListener<Reply>() {
            @Override
            public void done(List<Reply> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }

    public static List<Setting> settings(_User user) {
        final List<Setting> found = new ArrayList<>();
        BmobQuery<Setting> query = new BmobQuery<>();
        query.addWhereEqualTo("user", user);
        query.findObjects(new FindListener<Setting>() {
            @Override
            public void done(List<Setting> list, BmobException e) {
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }

    /** The saved drills (Custom rows) of one type, of every author. */
    public static List<Custom> customs(String type) {
        List<Custom> found = new ArrayList<>();
        BmobQuery<Custom> query = new BmobQuery<>();
        query.addWhereEqualTo("type", type);
        query.findObjects(new FindListener<Custom>() {
            @Override
            public void done(List<Custom> list, BmobException e) {
                if (e != null) throw new AssertionError(e);
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }
}
