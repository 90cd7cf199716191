package cn.brisavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

/** Test helpers: run the app's worker threads and callbacks, log in a seeded user, open screens. */
public final class Screens {
    public static final String ADMIN = "13800000001", USER = "13800000002", PASSWORD = "123456";

    private Screens() {
    }

    /** Lets worker threads post to the main looper and runs what they posted, several rounds. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the static settings back to a fresh start's values, since statics outlive a test. */
    public static void resetStatics() {
        UsreBasisUtil.app_theme_value = 0;
        UsreBasisUtil.app_shock_value = false;
        UsreBasisUtil.app_keyboard_value = false;
        UsreBasisUtil.app_question_value = false;
        UsreBasisUtil.app_countdown_value = false;
        UsreBasisUtil.app_inputMethod_value = false;
        UsreBasisUtil.app_soundeffect_value = false;
        UsreBasisUtil.app_nonnegative_value = false;
        UsreBasisUtil.app_setting_type = false;
        UsreBasisUtil.updateupdate = false;
        UsreBasisUtil.istype = false;
        UsreBasisUtil.achievement = null;
    }

    /** Logs a seeded account in through the stand-in and loads its fields and settings as App does. */
    public static void login(String phone) {
        resetStatics();
        BmobUser.loginByAccount(phone, PASSWORD, new LogInListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
            }
        });
        settle();
        UsreBasisUtil.getuserinfo();
        UsreBasisUtil.getAppSettingInformation();
        settle();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** Opens the screen that the given one started last, with the intent it was started with. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
