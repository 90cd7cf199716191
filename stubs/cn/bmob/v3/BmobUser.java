// Stand-in for the Bmob SDK's BmobUser: a row of table _User, login, the remembered current user and the
// SMS password reset, all kept by BmobStore.
package cn.bmob.v3;

import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** account is a username or a mobile phone number; on success the user is remembered as the current one. */
    public static <T> void loginByAccount(String account, String password, LogInListener<T> listener) {
        BmobStore.login(account, password, listener);
    }

    /** The remembered user read fresh from the store as the given class, or null when nobody is logged in. */
    public static <T> T getCurrentUser(Class<T> userClass) {
        return BmobStore.currentUser(userClass);
    }

    /** A column of the current user ("objectId", "username", ...), or null when nobody is logged in. */
    public static Object getObjectByKey(String key) {
        return BmobStore.currentUserValue(key);
    }

    /** Sets the password of the user whose phone was sent this code by BmobSMS.requestSMSCode. */
    public static void resetPasswordBySMSCode(String smsCode, String newPassword, UpdateListener listener) {
        BmobStore.resetPassword(smsCode, newPassword, listener);
    }
}
