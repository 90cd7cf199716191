/*
 * Keeps the signed-in user's profile, app settings, update notice and one chart record in public
 * static fields that other code reads directly. Each loader sends a Bmob query with the
 * NETWORK_ELSE_CACHE policy and fills the fields only inside its callback. Values therefore stay
 * null or at their defaults until that callback has run, and a failed query leaves earlier values
 * in place. methodfirst chains the user load and the settings load, and reports through a listener
 * that must be set on the instance beforehand. Addexperience and updatecharts push a change to the
 * backend and then reload the profile with getuserinfo, while saveAppSettingInformation writes to
 * local preferences instead.
 */
package cn.brisavik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.bmob.Charts;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.bmob.Reply;
import cn.brisavik.app.bmob.Setting;
import cn.brisavik.app.bmob.Update;
import cn.brisavik.app.bmob._User;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class UsreBasisUtil {
    /**
     * Profile of the signed-in user, copied from the _User row by getuserinfo and methodfirst;
     * null until one of them succeeds. userexperience is kept as a decimal string, which
     * Addexperience parses.
     */
    public static String username;
    public static String usermobilePhoneNumber;
    public static String userheadportrait;
    public static String usersex;
    public static String userage;
    public static String usersignature;
    public static String useraddress;
    public static String userexperience;
    public static String userobjectid;
    public static String usercreattime;
    /**
     * objectId of the Setting row last loaded, set only when a row is found.
     */
    public static String app_setting_objectid;
    public static String userbackground;
    /**
     * objectId of the newest Charts row found by getcharts.
     */
    public static String chartsobjectid;
    /**
     * Update notice fields, filled only by getUpdate_information.
     */
    public static String updateurl;
    public static String updatecontent;
    public static String updatetitle;
    public static Boolean useradmin=false;
    public static Boolean firstlogin=false;
    /**
     * App setting flags, false until a Setting row is loaded; schulte, custom and stopCountdown
     * are not assigned anywhere in this class.
     */
    public static Boolean app_shock_value=false;
    public static Boolean app_schulte_value=false;
    public static Boolean app_keyboard_value=false;
    public static Boolean app_question_value=false;
    public static Boolean app_countdown_value=false;
    public static Boolean app_custom_value=false;
    public static Boolean app_stopCountdown_value=false;
    public static Boolean app_inputMethod_value=false;
    /**
     * True when the signed-in user has a Setting row on the backend, false when the query returned
     * none; an error leaves it unchanged.
     */
    public static Boolean app_setting_type=false;
    public static Boolean app_soundeffect_value=false;
    public static Boolean app_nonnegative_value=false;
    /**
     * Theme index copied from the Setting row; 0 until loaded.
     */
    public static int app_theme_value=0;
    /**
     * Set by getcharts: true when at least one Charts row of the requested type exists for the
     * user.
     */
    public static Boolean istype=false;
    public static Boolean updateupdate=false;
    /**
     * Key prefix and preferences file name for local settings; keys come out as locality_theme,
     * locality_shock and so on.
     */
    private static final String KEY_STRING="locality";
    private static final String SHARED_PREFS_NAME="appsettinginformation";
    /**
     * Value from the newest matching Charts row found by getcharts, or Double.MAX_VALUE when the
     * user has none of that type.
     */
    public static Double achievement;
    /**
     * Stores the listener on this instance; set it before calling methodfirst, which is the only
     * method that invokes it.
     */
    public void setOnACompleteListener(OnACompleteListener listener) {
        this.listener = listener;
    }
    /**
     * Instance field, so the static methods cannot reach it.
     */
    private  OnACompleteListener listener;
    /**
     * onAComplete receives true once the settings query in methodfirst succeeds; no call is made
     * on any failure, so false is never passed.
     */
    public interface OnACompleteListener {
        public void onAComplete(Boolean result);
    }

    /**
     * Fetches a single Update row by a fixed objectId and copies its flag, title, content and url
     * into the static fields; on an error the fields keep their old values and a toast is shown on
     * context.
     */
    public static void getUpdate_information(final Context context){
        BmobQuery<Update> query=new BmobQuery<>();
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.getObject("01f5bf34c6", new QueryListener<Update>() {
            @Override
            public void done(Update object, BmobException e) {
                if (e==null){
                    updateupdate=object.getUpdate();
                    updatetitle=object.getTitle();
                    updatecontent=object.getContent();
                     updateurl=object.getUrl();
                }else {
                    Toasty.error(context,"数据加载失败",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
    }
    /**
     * Reloads the profile of the user whose objectId comes from the locally cached BmobUser
     * session. Errors are ignored and leave the fields as they were.
     */
    public static void getuserinfo(){
            BmobQuery<_User> bmobQuery=new BmobQuery<>();
            bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
            String objectId= (String) BmobUser.getObjectByKey("objectId");
            bmobQuery.getObject(objectId, new QueryListener<_User>() {
                @Override
                public void done(_User object,BmobException e) {
                    if (e == null) {
                        userobjectid=object.getObjectId();
                        username=object.getUsername();
                        userheadportrait=object.getHeadportrait();
                        usersex=object.getSex();
                        userage=object.getAge();
                        usersignature=object.getSignature();
                        useradmin=object.getAdmin();
                        useraddress=object.getAddress();
                        usermobilePhoneNumber=object.getMobilePhoneNumber();
                        userexperience=object.getExperience();
                        usercreattime=object.getCreatedAt();
                        userbackground=object.getBackground();
                    }
                }
            });
    }
    /**
     * Writes the given values to the private preferences file with apply, which commits
     * asynchronously. The parameters share names with the static fields and shadow them, so the
     * statics are not changed here, and inputMethod, soundeffect and nonnegative are not stored.
     * putBoolean unboxes each Boolean argument, so none may be null.
     */
    public static void saveAppSettingInformation(Context context,int app_theme_value,Boolean app_shock_value,
                                                 Boolean app_schulte_value,Boolean app_keyboard_value,
                                                 Boolean app_question_value,Boolean app_countdown_value,
                                                 Boolean app_custom_value,Boolean app_stopCountdown_value){
        SharedPreferences sharedpreferences = context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(KEY_STRING+"_theme",app_theme_value);
        editor.putBoolean(KEY_STRING+"_shock",app_shock_value);
        editor.putBoolean(KEY_STRING+"_schulte",app_schulte_value);
        editor.putBoolean(KEY_STRING+"_keyboard",app_keyboard_value);
        editor.putBoolean(KEY_STRING+"_question",app_question_value);
        editor.putBoolean(KEY_STRING+"_countdown",app_countdown_value);
        editor.putBoolean(KEY_STRING+"_custom",app_custom_value);
        editor.putBoolean(KEY_STRING+"_stopCountdown",app_stopCountdown_value);
        editor.apply();
    }
    /**
     * Maps experience points to a level by digit count, with each threshold one nine longer: above
     * 9 gives LV2, above 99 gives LV3, and so on. For example 12345 passes the >9999 test and
     * returns LV5, 10 returns LV2, and 0 or any negative returns LV1. Exactly 999999999 is checked
     * first and gives LV9+.
     */
    public static String experiencerank(int experience) {
        if (experience==999999999){
            return "LV9+";
        }else if (experience>99999999){
            return "LV9";
        }else if (experience>9999999){
            return "LV8";
        }else if (experience>999999){
            return "LV7";
        }else if (experience>99999){
            return "LV6";
        }else if (experience>9999){
            return "LV5";
        }else if (experience>999){
            return "LV4";
        }else if (experience>99){
            return "LV3";
        }else if (experience>9){
            return "LV2";
        }else {
            return "LV1";
        }
    }
    //初始化应用设置
    public static void getAppSettingInformation(){
        // Finds the signed-in user's newest Setting row; the descending createdAt order and limit
        // 1 leave zero or one entry. One entry sets app_setting_type and copies the flags, theme
        // and row id; zero clears app_setting_type but keeps the old flag values; an error changes
        // nothing.
        BmobQuery<Setting> bmobQuery=new BmobQuery<>();
        bmobQuery.addWhereEqualTo("user", BmobUser.getObjectByKey("objectId"));
        bmobQuery.order("-createdAt");
        bmobQuery.setLimit(1);
        bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        bmobQuery.findObjects(new FindListener<Setting>() {
            @Override
            public void done(final List<Setting> object,BmobException e) {
                if (e == null) {
                    if (object.size()==1){
                        app_setting_type=true;
                        app_shock_value=object.get(0).getShock();
                        app_keyboard_value=object.get(0).getKeyboard();
                        app_question_value=object.get(0).getQuestion();
                        app_countdown_value=object.get(0).getCountdown();
                        app_inputMethod_value=object.get(0).getInputMethod();
                        app_theme_value=object.get(0).getTheme();
                        app_setting_objectid=object.get(0).getObjectId();
                        app_soundeffect_value=object.get(0).getSoundEffect();
                        app_nonnegative_value=object.get(0).getNonnegative();
                    }else {
                        app_setting_type=false;
                    }
                }
            }
        });
    }
    /**
     * Loads the profile like getuserinfo and starts the settings load like
     * getAppSettingInformation only after that succeeds, so the settings fields are refreshed only
     * when both queries succeed.
     */
    public void methodfirst(){
        BmobQuery<_User> bmobQuery=new BmobQuery<>();
        bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        String objectId= (String) BmobUser.getObjectByKey("objectId");
        bmobQuery.getObject(objectId, new QueryListener<_User>() {
            @Override
            public void done(_User object,BmobException e) {
                if (e == null) {
                    userobjectid=object.getObjectId();
                    username=object.getUsername();
                    userheadportrait=object.getHeadportrait();
                    usersex=object.getSex();
                    userage=object.getAge();
                    usersignature=object.getSignature();
                    useradmin=object.getAdmin();
                    useraddress=object.getAddress();
                    usermobilePhoneNumber=object.getMobilePhoneNumber();
                    userexperience=object.getExperience();
                    usercreattime=object.getCreatedAt();
                    userbackground=object.getBackground();
                    // This inner query shadows the outer bmobQuery and object variables; it runs
                    // inside the user callback, so it starts only after the profile fields are
                    // copied.
                    BmobQuery<Setting> bmobQuery=new BmobQuery<>();
                    bmobQuery.addWhereEqualTo("user", BmobUser.getObjectByKey("objectId"));
                    bmobQuery.order("-createdAt");
                    bmobQuery.setLimit(1);
                    bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
                    bmobQuery.findObjects(new FindListener<Setting>() {
                        @Override
                        public void done(final List<Setting> object,BmobException e) {
                            if (e == null) {
                                // The listener is told before the settings fields below are
                                // assigned, so a listener that reads them at once still sees the
                                // earlier values.
                                if (listener!=null){
                                    listener.onAComplete(true);
                                }
                                if (object.size()==1){
                                    app_setting_type=true;
                                    app_shock_value=object.get(0).getShock();
                                    app_soundeffect_value=object.get(0).getSoundEffect();
                                    app_keyboard_value=object.get(0).getKeyboard();
                                    app_question_value=object.get(0).getQuestion();
                                    app_countdown_value=object.get(0).getCountdown();
                                    app_inputMethod_value=object.get(0).getInputMethod();
                                    app_theme_value=object.get(0).getTheme();
                                    app_setting_objectid=object.get(0).getObjectId();
                                    app_nonnegative_value=object.get(0).getNonnegative();
                                }else {
                                    app_setting_type=false;
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * recipientId is the recipient user and postId the liked post; both become pointer objects
     * carrying only an id.
     */
    public static void sendlike(String recipientId,String postId){
        // The author is the current user as cached by the Bmob session.
        final _User userinformation = _User.getCurrentUser(_User.class);
        _User messageUserInfo = new _User();
        messageUserInfo.setObjectId(recipientId);
        Post post=new Post();
        post.setObjectId(postId);
        Reply reply=new Reply();
        reply.setContent("元气满满地赞了你");
        reply.setPost(post);
        reply.setAuthor(userinformation);
        reply.setRecipient(messageUserInfo);
        // Type, news and visible are all set true for a like; the outcome is only logged and is
        // not reported to the caller.
        reply.setType(true);
        reply.setNews(true);
        reply.setVisible(true);
        reply.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    Log.d("QueryBasislnfoUtils", "点赞成功");
                } else {
                    Log.d("QueryBasislnfoUtils", "点赞失败");
                }

            }
        });
    }
    /**
     * Adds experiencevalue to userexperience and sends the sum as the only field of a _User update
     * on userobjectid. userexperience must already hold a decimal integer, so the profile must
     * have been loaded first; otherwise Integer.parseInt throws. Example: userexperience "120" and
     * experiencevalue 30 send "150", and on success the toast shows content followed by the +30
     * text.
     */
    public static void Addexperience(final Context context, final int experiencevalue, final String content){
        int experience=(Integer.parseInt(userexperience))+experiencevalue;
        userexperience=experience+"";// a second call made before this update completes adds to this value
        _User myUser = new _User();
        myUser.setExperience(experience+"");
        myUser.update(userobjectid, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // On success the profile is reloaded so the statics match the server.
                if (e == null) {
                    getuserinfo();
                    Toasty.success(context,content+"经验值+"+experiencevalue,Toasty.LENGTH_SHORT,true).show();
                }else {
                    Toasty.error(context,"经验值保存失败",Toasty.LENGTH_SHORT,true).show();
                }
            }

        });
    }
    public static void getcharts(final Context context,String type){
        // Two equality queries joined with and: rows belonging to this user whose type equals the
        // argument.
        BmobQuery<Charts> eq1 = new BmobQuery<Charts>();
        eq1.addWhereEqualTo("user", BmobUser.getCurrentUser(_User.class));
        BmobQuery<Charts> eq2 = new BmobQuery<Charts>();
        eq2.addWhereEqualTo("type", type);
        List<BmobQuery<Charts>> andQuery = new ArrayList<BmobQuery<Charts>>();
        andQuery.add(eq1);
        andQuery.add(eq2);
        BmobQuery<Charts> query = new BmobQuery<Charts>();
        query.and(andQuery);
        // include expands the user pointer into the full user object in each result.
        query.include("user");
        query.order("-createdAt");
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Charts>() {
            @Override
            public void done(final List<Charts> object,BmobException e) {
                if (e == null) {
                    // With several rows of this type, the newest one is used.
                    if (object.size()>=1){
                        istype=true;
                        achievement=object.get(0).getAchievement();
                        chartsobjectid=object.get(0).getObjectId();
                    }else {
                        istype=false;
                        achievement=Double.MAX_VALUE;// no record yet: any time is a new best
                    }
                } else {
                    Toasty.error(context,"网络连接失败！",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
    }
    /**
     * Creates a new Charts row with the given type and value for the current user; only a toast
     * reports the outcome, and nothing is returned to the caller.
     */
    public static void addcharts(final Context context,Double achievement,String type){
        Charts charts=new Charts();
        charts.setType(type);
        charts.setAchievement(achievement);
        charts.setUser(BmobUser.getCurrentUser(_User.class));
        charts.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    Toasty.success(context,"发布成功",Toasty.LENGTH_SHORT,true).show();
                } else {
                    Toasty.error(context,"发布失败",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
    }
    /**
     * Sends only the achievement field for the row with the given id. The parameter shadows the
     * static chartsobjectid, so the id used is always the argument. On success the profile statics
     * are reloaded through getuserinfo.
     */
    public static void updatecharts(final Context context, Double achievement, String chartsobjectid){
        Charts charts=new Charts();
        charts.setAchievement(achievement);
        charts.update(chartsobjectid, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    getuserinfo();
                    Toasty.success(context,"保存成功",Toasty.LENGTH_SHORT,true).show();
                }else {
                    Toasty.error(context,"保存失败",Toasty.LENGTH_SHORT,true).show();
                }
            }

        });
    }
}
