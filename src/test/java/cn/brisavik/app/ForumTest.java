/*
 * Drives the forum screens under Robolectric against records made in each test: the forum tab's
 * list and its order, opening a post, liking it, the edit entry that only the author sees, and
 * saving edits to the text, the two switches and a photo. Each test logs in through Screens and
 * creates posts with Records. It then opens activities, follows the intents they start, and checks
 * views, the latest toast and the saved records. The private helpers find the forum fragment, open
 * a post or its edit page by post_id, and answer the edit page's gallery request with a PNG file.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.fragment.ForumFragment;

/** The forum, a post page, its like and edit entry, and editing a post. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Test
    public void forumListsVisiblePostsNewestFirstAndOpensOne() throws Exception {
        Screens.login(Screens.USER);
        _User admin = Records.user(Screens.ADMIN), me = Records.user(Screens.USER);
        Records.post(admin, "管理员的帖子", true, false);
        Records.post(me, "仅自己可见的帖子", false, false);
        // Records.nextSecond is called between the older posts and the last one, and the test then
        // expects that last post at position 0, so the expected order rests on its later creation
        // time.
        Records.nextSecond();
        Post newest = Records.post(me, "匿名的新帖子", true, true);

        MainActivity main = Screens.open(MainActivity.class);
        // Selecting the menu_func item puts the forum fragment on screen, and settle runs the
        // pending work before the list is read.
        main.<BottomNavigationView>findViewById(R.id.bottom).setSelectedItemId(R.id.menu_func);
        Screens.settle();
        ListView list = forum(main).getView().findViewById(R.id.forum_list);

        // Four rows are expected although only three posts are made here, so this counts every row
        // the adapter holds and not just these posts.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The newest post was saved with its last flag true and its row shows 匿名 in place of a
        // name, while the admin's post shows the admin's name.
        assertEquals("匿名", text(first, R.id.forum_username));
        assertEquals("匿名的新帖子", text(first, R.id.forum_content));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("管理员", text(second, R.id.forum_username));
        assertEquals("管理员的帖子", text(second, R.id.forum_content));

        // Clicking row 0 must start PostActivity with that post's objectId under post_id, and the
        // page must show the same name and text as the row.
        list.performItemClick(first, 0, 0);
        Activity page = Screens.follow(main);
        assertEquals(PostActivity.class, page.getClass());
        assertEquals(newest.getObjectId(), page.getIntent().getStringExtra("post_id"));
        assertEquals("匿名", text(page.getWindow().getDecorView(), R.id.username));
        assertEquals("匿名的新帖子", text(page.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void likeMessagesTheAuthorAndOnlyTheAuthorGetsTheEditEntry() throws Exception {
        _User me = Records.user(Screens.USER), admin = Records.user(Screens.ADMIN);
        Post post = Records.post(me, "求点赞", true, false);

        Screens.login(Screens.ADMIN);
        // The admin views the user's post: the page shows the author's name, and toolbar_other,
        // the edit entry, stays GONE for a viewer who is not the author.
        PostActivity page = openPost(post);
        assertEquals("用户", text(page.getWindow().getDecorView(), R.id.username));
        assertEquals(View.GONE, page.findViewById(R.id.toolbar_other).getVisibility());
        page.findViewById(R.id.like).performClick();
        Screens.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // A like is stored as a Reply; with three replies expected, the like is the last one, sent
        // from the admin to the post's author, with type and visible both TRUE.
        List<Reply> replies = Records.replies();
        assertEquals(3, replies.size());
        Reply like = replies.get(2);
        assertEquals(me.getObjectId(), like.getRecipient().getObjectId());
        assertEquals(admin.getObjectId(), like.getAuthor().getObjectId());
        assertEquals(post.getObjectId(), like.getPost().getObjectId());
        assertEquals(Boolean.TRUE, like.getType());
        assertEquals(Boolean.TRUE, like.getVisible());

        // Logged in again as the author, the same page shows the edit entry, and tapping it starts
        // UpdateActivity with the same post_id.
        Screens.login(Screens.USER);
        page = openPost(post);
        View edit = page.findViewById(R.id.toolbar_other);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Activity next = Screens.follow(page);
        assertEquals(UpdateActivity.class, next.getClass());
        assertEquals(post.getObjectId(), next.getIntent().getStringExtra("post_id"));
    }

    @Test
    public void authorChangesTextSwitchesAndPhotoAndSavesThem() throws Exception {
        Screens.login(Screens.USER);
        Post post = Records.post(Records.user(Screens.USER), "原来的内容", true, false);
        // The edit page opens filled from the stored post: its text, visible on and anonymous off.
        UpdateActivity edit = openEdit(post);
        TextView content = edit.findViewById(R.id.content);
        Switch visible = edit.findViewById(R.id.visible), anonymous = edit.findViewById(R.id.anonymous);
        assertEquals("原来的内容", content.getText().toString());
        assertTrue(visible.isChecked());
        assertFalse(anonymous.isChecked());

        content.setText("改过的内容");
        // Each switch tap flips it and changes its label, so visible now reads 仅自己可见 and anonymous
        // reads 匿名.
        visible.performClick();
        anonymous.performClick();
        assertEquals("仅自己可见", visible.getText().toString());
        assertEquals("匿名", anonymous.getText().toString());
        // After a photo is picked, the pv label turns to 删除图片, offering removal on the next tap.
        pickPhoto(edit);
        assertEquals("删除图片", text(edit.getWindow().getDecorView(), R.id.pv));
        edit.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();

        assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
        // The saved record is read back: the text and both flags must match the edits, the photo
        // URL's path must be a file that exists, and the author must be unchanged.
        Post saved = Records.post(post.getObjectId());
        assertEquals("改过的内容", saved.getContent());
        assertEquals(Boolean.FALSE, saved.getVisible());
        assertEquals(Boolean.TRUE, saved.getAnonymous());
        assertTrue(new File(Uri.parse(saved.getPhoto().getUrl()).getPath()).isFile());
        assertEquals(post.getAuthor().getObjectId(), saved.getAuthor().getObjectId());
    }

    @Test
    public void aPhotoRemovedBeforeSavingIsNotUploaded() throws Exception {
        Screens.login(Screens.USER);
        Post post = Records.post(Records.user(Screens.USER), "带图的帖子", true, false);
        UpdateActivity edit = openEdit(post);
        pickPhoto(edit);
        // A second tap on choose_photo, while the label reads 删除图片, drops the picked photo and
        // turns the label back to 添加图片, so the save leaves the post with no photo.
        edit.findViewById(R.id.choose_photo).performClick();
        assertEquals("添加图片", text(edit.getWindow().getDecorView(), R.id.pv));
        edit.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();

        assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
        assertNull(Records.post(post.getObjectId()).getPhoto());
    }

    @Test
    public void aFailedPhotoUploadClosesTheLoadingDialog() throws Exception {
        Screens.login(Screens.USER);
        UpdateActivity edit = openEdit(Records.post(Records.user(Screens.USER), "带图的帖子", true, false));
        pickPhoto(edit);
        // Deleting the picked PNG after the pick makes the upload fail on save; the test then
        // expects the failure toast and the loading dialog closed rather than left open.
        assertTrue(new File(edit.getCacheDir(), "photo.png").delete());
        edit.findViewById(R.id.toolbar_other).performClick();
        Screens.settle();

        assertEquals("图片上传失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Searches the main screen's fragments for the forum one and fails the test if that tab is not
     * attached.
     */
    private static ForumFragment forum(FragmentActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForumFragment) return (ForumFragment) f;
        }
        throw new AssertionError("the forum tab is not shown");
    }

    private static PostActivity openPost(Post post) {
        // PostActivity reads which post to show from the post_id extra, so only the objectId is
        // passed.
        return Screens.open(PostActivity.class, new Intent().putExtra("post_id", post.getObjectId()));
    }

    /** Goes from the author's post page through its edit entry. */
    private static UpdateActivity openEdit(Post post) throws Exception {
        // The edit entry only shows for the post's author, so the caller must be logged in as that
        // author first.
        PostActivity page = openPost(post);
        page.findViewById(R.id.toolbar_other).performClick();
        return (UpdateActivity) Screens.follow(page);
    }

    /** Taps 添加图片 and answers the gallery pick with a small PNG file. */
    private static void pickPhoto(UpdateActivity edit) throws Exception {
        // A 4×4 ARGB PNG written to the cache dir serves as the picked image; the failed-upload
        // test deletes this same file by its name.
        File png = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.choose_photo).performClick();
        // Robolectric records the activity the tap started for a result instead of running a
        // gallery; the helper checks that it is a pick request and answers it with RESULT_OK and
        // the file's Uri, as a gallery would.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Screens.settle();
    }

    private static String text(View root, int id) {
        // findViewById returns null for an id that is not in the tree, and the call then throws
        // NullPointerException, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
