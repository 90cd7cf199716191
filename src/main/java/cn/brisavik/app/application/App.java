package cn.brisavik.app.application;

import android.app.Application;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

/**
 * Starts Bmob and remembers the logged-in user; StartActivity opens main when userInfo is set.
 */
public class App extends Application {

    public static _User userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, "b5d4c3a2e1f0a9b8c7d6e5f4a3b2c1d0");
        userInfo = BmobUser.getCurrentUser(_User.class);
        //自动登录：载入用户信息和应用设置，主页的每日经验要用 userexperience
        if (userInfo != null) {
            UsreBasisUtil.getuserinfo();
            UsreBasisUtil.getAppSettingInformation();
        }
    }
}
