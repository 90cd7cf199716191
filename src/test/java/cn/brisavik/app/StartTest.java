/*
 * Launches the app through the manifest's launcher entry and drives the splash screen's
 * three-second delay with Robolectric's main looper. flagUpdate sets the update flag on a fixed
 * Update row before launch, which makes the splash show the update dialog; otherwise the splash
 * starts Login2Activity, or MainActivity when a login was made before App.onCreate ran again. Each
 * route is checked on the intent that the splash started, or on the dialog it shows.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.application.App;
import cn.brisavik.app.bmob.Update;

/** The splash screen and its three routes (update dialog, login, main for a remembered user). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshStatics() {
        Screens.resetStatics();
    }

    @Test
    public void flaggedUpdateShowsDialogThenLaterGoesToLogin() throws Exception {
        // The flag is written before launch, so it is already in the store when the splash starts.
        flagUpdate("https://example.com/app.apk");
        Activity splash = launch();

        AlertDialog dialog = dialogAfterThreeSeconds(splash);
        assertEquals("版本更新", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The dialog hands the click on through the main looper, so the idle is needed before the
        // started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login2Activity.class, Screens.follow(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateButtonOpensTheDownloadLink() throws Exception {
        flagUpdate("https://example.com/app.apk");
        Activity splash = launch();

        // The positive button must start an ACTION_VIEW intent whose data is the url stored in the
        // Update row.
        dialogAfterThreeSeconds(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app.apk", view.getDataString());
    }

    @Test
    public void unflaggedOpensLoginOnlyAfterThreeSeconds() throws Exception {
        Activity splash = launch();

        // At 2900 ms nothing has started. The next 200 ms brings the total to 3100, past the 3000
        // ms delay, and with no flag set the delay starts the login screen and shows no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Login2Activity.class, Screens.follow(splash).getClass());
    }

    @Test
    public void leavingBeforeThreeSecondsOpensNothing() {
        // Built directly rather than through launch, so the controller can run the later lifecycle
        // steps.
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        splash.get().onBackPressed();
        // The screen is torn down before the delay ends, and idling 3 s afterwards must start
        // nothing, so leaving has to stop the pending start.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void rememberedUserOpensMain() throws Exception {
        Screens.login(Screens.USER);
        ((App) RuntimeEnvironment.getApplication()).onCreate(); // the next start of the app
        Screens.settle();
        // Statics are cleared after the restart, so the route to main rests on the remembered
        // login and not on values Screens.login left in memory.
        Screens.resetStatics();

        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class, Screens.follow(splash).getClass());
    }

    /** Marks the update notice row as flagged in the store, as an admin would. */
    private static void flagUpdate(String url) {
        Update update = new Update();
        update.setUpdate(true);
        update.setUrl(url);
        // update writes only the fields set above to the existing row with this fixed objectId; an
        // error in the callback fails the test.
        update.update("01f5bf34c6", new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) throw new AssertionError(e);
            }
        });
        Screens.settle();
    }

    /** Starts the app as the launcher does: the manifest's launcher activity. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first launcher match in the package. The assertion below makes any
        // manifest change that moves the launcher away from StartActivity fail here.
        String name = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(context, name);
        Activity splash = Screens.open(Class.forName(name).asSubclass(Activity.class), intent);
        assertEquals(StartActivity.class, splash.getClass());
        return splash;
    }

    private static AlertDialog dialogAfterThreeSeconds(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the full delay, a flagged start must show the dialog and start no activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
