/*
 * Lets the user change app preferences through a row of switches and a four-colour theme picker,
 * and stores every change in a remote Setting record. Before inflating, onCreate applies the theme
 * whose index is held in UsreBasisUtil.app_theme_value, and initListener then seeds each switch
 * from the matching static UsreBasisUtil value. Any click calls savesettinginfomation, which sends
 * the whole current state, not just the control that changed. While UsreBasisUtil.app_setting_type
 * is false it creates a new record for the current user. After that record has saved, the flag and
 * its object id are stored, so later saves update it in place.
 */
package cn.brisavik.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.bmob.Setting;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    private LinearLayout theme;                 //主题切换
    private Switch inputMethod;                 //倒序输入法
    private Switch shock;                       //震动开关
    private Switch soundeffect;                 //音效开关
    private Switch keyboard;                    //键盘显示
    private Switch question;                    //接待提示
    private Switch countdown;                   //倒计时开关
    private ImageView imagetheme;               //主题背景
    private Switch nonnegative;                 //负数开关
    private LinearLayout toolbar;               //状态栏颜色
    private ImageButton toolbar_back;           //返回键
    /**
     * Index from 0 to 3 into the colors array in initListener. The constructor seeds it, only the
     * theme dialog changes it, and every save sends it, so toggling any switch also resends the
     * theme.
     */
    private int themevalue;                     //选择的主题颜色

    public SettingsActivity(){
        // Read when the activity object is built, before onCreate, so it picks up whatever theme
        // value the static holder has at that moment.
        themevalue=UsreBasisUtil.app_theme_value;
    }//主题颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView so the inflated views take the theme's
        // attributes. An index outside 0–3 matches no case and leaves the theme the activity
        // already had.
        switch (UsreBasisUtil.app_theme_value) {
            case 0:
                setTheme(R.style.Theme_超级速算_jdh);
                break;
            case 1:
                setTheme(R.style.Theme_超级速算_ymh);
                break;
            case 2:
                setTheme(R.style.Theme_超级速算_snf);
                break;
            case 3:
                setTheme(R.style.Theme_超级速算_shl);
                break;
        }

        setContentView(R.layout.activity_settings);
        initUi();
        initListener();
    }

    private void initUi() {
        theme=findViewById(R.id.theme);
        inputMethod = findViewById(R.id.inputMethod);
        shock=findViewById(R.id.shock);
        soundeffect=findViewById(R.id.soundeffect);
        keyboard=findViewById(R.id.keyboard);
        question=findViewById(R.id.question);
        countdown=findViewById(R.id.countdown);
        imagetheme=findViewById(R.id.imagetheme);
        nonnegative=findViewById(R.id.nonnegative);
        toolbar=findViewById(R.id.toolbar);
        toolbar_back=findViewById(R.id.toolbar_back);
    }

    private void initListener() {
        // Uses the same index-to-colour mapping as the colors array below, so the toolbar matches
        // the swatch shown for the saved theme.
        if(UsreBasisUtil.app_theme_value==0){
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(UsreBasisUtil.app_theme_value==1){
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(UsreBasisUtil.app_theme_value==2){
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        }else if(UsreBasisUtil.app_theme_value==3){
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //主题颜色
        final int[] colors = {
                R.color.black, R.color.red, R.color.fen, R.color.blue
        };
        final String[] names = {
                "经典黑", "姨妈红", "哔哩粉", "深海蓝"
        };
        // Builds one map per theme, pairing colour and name by position. The bound 4 matches the
        // length of both arrays.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", colors[i]);
            item.put("title", names[i]);
            items.add(item);
        }

        // SimpleAdapter treats an Integer bound to an ImageView as a drawable resource id, so each
        // row's image shows its colour resource beside the name.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.item_theme,
                new String[]{"title", "image"},
                new int[]{R.id.title, R.id.image});
        // themevalue must be 0–3 here, otherwise the array index throws.
        imagetheme.setBackgroundColor(getResources().getColor(colors[themevalue]));
        // Switches are set from the cached values before any listener exists. Because saves hang
        // off OnClickListener and not OnCheckedChangeListener, these programmatic setChecked calls
        // never trigger a save.
        shock.setChecked(UsreBasisUtil.app_shock_value);
        soundeffect.setChecked(UsreBasisUtil.app_soundeffect_value);
        keyboard.setChecked(UsreBasisUtil.app_keyboard_value);
        question.setChecked(UsreBasisUtil.app_question_value);
        countdown.setChecked(UsreBasisUtil.app_countdown_value);
        nonnegative.setChecked(UsreBasisUtil.app_nonnegative_value);
        inputMethod.setChecked(UsreBasisUtil.app_inputMethod_value);

        // Every switch uses the same handler, which reads all switches again. The state saved is
        // therefore the whole screen after the click has toggled the switch.
        soundeffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        shock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        nonnegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savesettinginfomation();
            }
        });
        inputMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the switch has already toggled, so isChecked is the new
                // state that the label and the save both reflect.
                if(inputMethod.isChecked()){
                    inputMethod.setText("正序输入");
                }else {
                    inputMethod.setText("倒序输入");
                }
                savesettinginfomation();
            }
        });
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reuses the adapter, so the clicked position `which` is the same index
                // used in colors and names.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("主题选择")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Recolours only this screen's views right away. The warning toast
                                // tells the user that other screens need a restart to pick up the
                                // new theme.
                                themevalue = which;
                                imagetheme.setBackgroundColor(getResources().getColor(colors[themevalue]));
                                getWindow().setStatusBarColor(getResources().getColor(colors[themevalue]));
                                toolbar.setBackgroundColor(getResources().getColor(colors[themevalue]));
                                shock.setThumbTintList(getColorStateList(colors[themevalue]));
                                shock.setTrackTintList(getColorStateList(colors[themevalue]));
                                soundeffect.setThumbTintList(getColorStateList(colors[themevalue]));
                                soundeffect.setTrackTintList(getColorStateList(colors[themevalue]));
                                keyboard.setThumbTintList(getColorStateList(colors[themevalue]));
                                keyboard.setTrackTintList(getColorStateList(colors[themevalue]));
                                question.setThumbTintList(getColorStateList(colors[themevalue]));
                                question.setTrackTintList(getColorStateList(colors[themevalue]));
                                countdown.setThumbTintList(getColorStateList(colors[themevalue]));
                                countdown.setTrackTintList(getColorStateList(colors[themevalue]));
                                nonnegative.setThumbTintList(getColorStateList(colors[themevalue]));
                                nonnegative.setTrackTintList(getColorStateList(colors[themevalue]));
                                Toasty.warning(SettingsActivity.this, "更改主题后需要重启应用才能生效", Toasty.LENGTH_SHORT, true).show();
                                // Saves the new theme index together with the current switch
                                // states.
                                savesettinginfomation();
                            }
                        });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Chooses between updating and creating from UsreBasisUtil.app_setting_type. Both branches
     * fill a fresh Setting with the same eight fields read from the views.
     */
    private void savesettinginfomation(){
        if (UsreBasisUtil.app_setting_type){
            Setting setting = new Setting();
            setting.setShock(shock.isChecked());
            setting.setTheme(themevalue);
            setting.setSoundEffect(soundeffect.isChecked());
            setting.setKeyboard(keyboard.isChecked());
            setting.setQuestion(question.isChecked());
            setting.setCountdown(countdown.isChecked());
            setting.setInputMethod(inputMethod.isChecked());
            setting.setNonnegative(nonnegative.isChecked());

            // Updates the existing record by the object id held in UsreBasisUtil. On success it
            // calls UsreBasisUtil.getAppSettingInformation and shows a success toast; on failure
            // it shows an error toast.
            setting.update(UsreBasisUtil.app_setting_objectid, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        UsreBasisUtil.getAppSettingInformation();
                       Toasty.success(SettingsActivity.this,"保存成功",Toasty.LENGTH_SHORT,true).show();
                    } else {
                        Toasty.error(SettingsActivity.this,"保存失败",Toasty.LENGTH_SHORT,true).show();
                    }
                }
            });

        }else {
            Setting setting = new Setting();
            setting.setShock(shock.isChecked());
            setting.setTheme(themevalue);
            setting.setSoundEffect(soundeffect.isChecked());
            setting.setKeyboard(keyboard.isChecked());
            setting.setQuestion(question.isChecked());
            setting.setCountdown(countdown.isChecked());
            setting.setInputMethod(inputMethod.isChecked());
            setting.setNonnegative(nonnegative.isChecked());
            // A record created here is linked to the logged-in user.
            setting.setUser(BmobUser.getCurrentUser(_User.class));
            setting.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if(e==null){
                        // Storing the new id and setting the flag sends every later save through
                        // the update branch. Until this callback runs, further clicks still take
                        // the create branch.
                        UsreBasisUtil.app_setting_objectid=objectId;
                        UsreBasisUtil.app_setting_type=true;
                        UsreBasisUtil.getAppSettingInformation();
                        Toasty.success(SettingsActivity.this,"保存成功",Toasty.LENGTH_SHORT,true).show();
                    }else{
                        Toasty.error(SettingsActivity.this,"保存失败",Toasty.LENGTH_SHORT,true).show();
                    }
                }
            });

        }
    }
}
