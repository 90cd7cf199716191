/*
 * Tests the login screen and the SMS password reset under Robolectric: the agreement dialog, the
 * order of the input checks, a failed and a working login, and a reset whose code is read from the
 * BmobSMS log. Each test starts with cleared statics. The helpers fill fields, tap a button and
 * settle, leaving the latest toast to be checked. A Setting row saved beforehand must reach the
 * UsreBasisUtil fields after login, and direct Bmob logins check which password works after a
 * reset.
 */
package cn.brisavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.brisavik.app.bmob.Setting;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

/** Login and password reset by SMS code, with the checks each screen makes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshStatics() {
        // The static fields of UsreBasisUtil outlive a test, so they are cleared first; otherwise
        // a login from an earlier test would show up here.
        Screens.resetStatics();
        UsreBasisUtil.username = null;
        UsreBasisUtil.usermobilePhoneNumber = null;
    }

    @Test
    public void loginRefusesWrongPasswordThenOpensMainWithUserAndSettings() {
        // The Setting row is saved before the login so that the asserts at the end can find theme
        // 2 and nonnegative on.
        saveThemeSetting(Screens.USER, 2);
        Login2Activity login = Screens.open(Login2Activity.class);
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((RadioButton) login.findViewById(R.id.radioButton)).isChecked());

        // A wrong password must show the error toast, close the loading dialog and start nothing.
        tapLogin(login, Screens.USER, "654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        tapLogin(login, Screens.USER, Screens.PASSWORD);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The right password starts MainActivity, finishes the login screen and puts the user's
        // name and phone into UsreBasisUtil.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("用户", UsreBasisUtil.username);
        assertEquals(Screens.USER, UsreBasisUtil.usermobilePhoneNumber);
        assertTrue(UsreBasisUtil.app_setting_type);
        assertEquals(2, UsreBasisUtil.app_theme_value);
        assertTrue(UsreBasisUtil.app_nonnegative_value);
    }

    @Test
    public void loginChecksRunInOrder() {
        Login2Activity login = Screens.open(Login2Activity.class);
        // Declining the agreement leaves the radio button unchecked, which the first check
        // catches.
        answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        RadioButton agree = login.findViewById(R.id.radioButton);
        assertFalse(agree.isChecked());

        // Each call fixes one more input so the next check shows: first the unchecked agreement,
        // then 1380000000, which has ten digits, as a bad account, then the five-character 12345
        // as under six.
        tapLogin(login, "1380000000", "12345");
        assertEquals("请勾选同意用户协议", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        tapLogin(login, "1380000000", "12345");
        assertEquals("账号格式不对", ShadowToast.getTextOfLatestToast());
        tapLogin(login, Screens.USER, "12345");
        assertEquals("密码最低六位", ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(login).getNextStartedActivity());
        // No check may get as far as a Bmob login, so there is no current user.
        assertNull(BmobUser.getCurrentUser(_User.class));
    }

    @Test
    public void resetBySmsCodeThenLoginWithNewPassword() throws Exception {
        Login2Activity login = Screens.open(Login2Activity.class);
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        login.findViewById(R.id.forget).performClick();
        Activity reset = Screens.follow(login);
        assertEquals(RePassWordActivity.class, reset.getClass());

        // requestCode returns the six-digit code from the BmobSMS log, and the send button then
        // shows a countdown ending in s后重新发送.
        String code = requestCode(reset, Screens.USER, "654321", "654321");
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) reset.findViewById(R.id.sendcode)).getText().toString().endsWith("s后重新发送"));
        tapReset(reset, code);
        assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Closing the reset screen returns to the same login screen, where only the new password
        // 654321 now works.
        reset.findViewById(R.id.toolbar_back).performClick();
        assertTrue(reset.isFinishing());
        tapLogin(login, Screens.USER, Screens.PASSWORD);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        tapLogin(login, Screens.USER, "654321");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetChecksRunInOrderBeforeAnyCodeIsSent() {
        Activity reset = Screens.open(RePassWordActivity.class);

        // Each call fixes the earlier field: a bad phone, then a short password, then two
        // passwords that differ; the BmobSMS log stays empty, so no code went out.
        requestCode(reset, "1380000000", "12345", "54321");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        requestCode(reset, Screens.USER, "12345", "54321");
        assertEquals("密码不能低于六位", ShadowToast.getTextOfLatestToast());
        requestCode(reset, Screens.USER, "654321", "654320");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("BmobSMS").isEmpty());
    }

    @Test
    public void wrongOrShortCodeLeavesPasswordAndCountdownBlocksResend() {
        Activity reset = Screens.open(RePassWordActivity.class);
        String code = requestCode(reset, Screens.USER, "654321", "654321");

        // A second request during the countdown must add no log entry.
        requestCode(reset, Screens.USER, "654321", "654321");
        assertEquals(1, ShadowLog.getLogsForTag("BmobSMS").size());

        // A five-digit code must show no toast at all; the code plus one, wrapped to six digits so
        // that 999999 becomes 000000, is always wrong and must fail the reset.
        tapReset(reset, code.substring(0, 5));
        assertNull(ShadowToast.getTextOfLatestToast());
        tapReset(reset, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals("密码重置失败～", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After both failures the old password still logs in and 654321 does not.
        assertLoginWorks(Screens.PASSWORD, true);
        assertLoginWorks("654321", false);

        // Idling 60 seconds runs out the countdown; the label returns to 发送验证码 and a new request
        // logs a second code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", ((TextView) reset.findViewById(R.id.sendcode)).getText().toString());
        requestCode(reset, Screens.USER, "654321", "654321");
        assertEquals(2, ShadowLog.getLogsForTag("BmobSMS").size());
    }

    /** Answers the agreement dialog the login screen shows on opening. */
    private static void answerAgreement(int button) {
        // The latest dialog is taken as the agreement, and its title is checked so that any other
        // dialog fails the test.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("用户协议", ((TextView) agreement.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        agreement.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isShowing());
    }

    private static void tapLogin(Activity login, String phone, String password) {
        // Toasts are reset so that getTextOfLatestToast reflects only this tap.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.telephone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Screens.settle();
    }

    /** Taps 发送验证码 with these fields; answers the newest code the SMS stand-in logged, or null. */
    private static String requestCode(Activity reset, String phone, String password, String password2) {
        ShadowToast.reset();
        ((EditText) reset.findViewById(R.id.telephone)).setText(phone);
        ((EditText) reset.findViewById(R.id.password)).setText(password);
        ((EditText) reset.findViewById(R.id.password2)).setText(password2);
        reset.findViewById(R.id.sendcode).performClick();
        Screens.settle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
        // No log entry means no code was sent; otherwise the last six characters of the newest
        // entry are taken, so repeated sends return the newest code.
        if (sms.isEmpty()) return null;
        String msg = sms.get(sms.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    private static void tapReset(Activity reset, String code) {
        ShadowToast.reset();
        ((EditText) reset.findViewById(R.id.smscode)).setText(code);
        reset.findViewById(R.id.promise).performClick();
        Screens.settle();
    }

    private static void assertLoginWorks(String password, boolean works) {
        // The listener only runs once settle drives the pending call, so the result is caught in a
        // one-slot array and read afterwards; a null error means the login worked.
        BmobException[] result = new BmobException[1];
        BmobUser.loginByAccount(Screens.USER, password, new cn.bmob.v3.listener.LogInListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
                result[0] = e;
            }
        });
        Screens.settle();
        assertEquals(works, result[0] == null);
    }

    /** Saves a Setting row with this theme and 减法结果不为负 on for the user with this phone, as the settings screen would. */
    private static void saveThemeSetting(String phone, int theme) {
        // Finds the user by phone and saves the Setting from inside the callback; users.get(0)
        // throws if no user has that phone.
        BmobQuery<_User> query = new BmobQuery<>();
        query.addWhereEqualTo("mobilePhoneNumber", phone);
        query.findObjects(new FindListener<_User>() {
            @Override
            public void done(List<_User> users, BmobException e) {
                Setting setting = new Setting();
                setting.setUser(users.get(0));
                setting.setTheme(theme);
                setting.setNonnegative(true);
                setting.save(new SaveListener<String>() {
                    @Override
                    public void done(String id, BmobException e) {
                        // A null id from the save fails the test.
                        assertNotNull(id);
                    }
                });
            }
        });
        Screens.settle();
    }
}
