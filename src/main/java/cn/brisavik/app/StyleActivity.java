/*
 * Provides a screen for adjusting and saving the text sizes of a set of labels and number keys,
 * plus the keyboard's weight, gravity and grid size, and applies those saved values to any
 * activity that uses the same view ids. onCreate finds the views and, on first run, seeds the
 * "setting" preferences from the layout's own sizes; initView then applies what is stored. Tapping
 * a text opens a seek-bar dialog for its size. Long-pressing a key opens a dialog for keyboard
 * weight, key text size and a one-hand mode that shrinks the grid to 75 percent and pins it
 * bottom-left or bottom-right. Edits stay only in the views until the save menu item, or the save
 * button of the back/up prompt, converts sizes to sp with px2sp and commits them; the askToSave
 * flag decides whether leaving asks first.
 */
package cn.brisavik.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

/**
 * 样式设置
 */

public class StyleActivity extends AppCompatActivity {
   /**
    * Views whose sizes are edited and saved; one to zero, sign and recall are the keyboard keys,
    * and sign is bound to R.id.negative, the same id initStyle pairs with the "sign" key.
    */
   private TextView
            titleText,//当前题目：
            countdownText,//剩余题目：
            titleCount,//title数量
            timeRemain,//剩余时间
            title,//题目
            result,//结果
            nextTitleText,//下一题：
            nextTitle,//下一题题目
            one,two,three,four,five,six,seven,eight,nine,sign,zero,recall;
    /**
     * True while on-screen changes may differ from the "setting" file. The edit dialogs and the
     * defaults item set it, the save menu item clears it, and back/up prompt only while it is
     * true.
     */
    private boolean askToSave=true;
    /**
     * The "setting" preferences. Assigned in onCreate before initView reads it, and written by
     * every save path.
     */
    private SharedPreferences shared;
    /**
     * Keyboard container whose gravity and LinearLayout weight are saved. Its measured size is
     * also the reference for the grid's full and 75 percent sizes.
     */
    private LinearLayout keyboard;
    /**
     * Grid of keys inside the keyboard. Its measured pixel width and height are saved as
     * keyboardWidth and keyboardHeight.
     */
    private GridLayout gridLayout1;
    /**
     * 按退回键
     */
    @Override
    public void onBackPressed() {
        // With unsaved changes, leaving goes through a dialog; otherwise the screen closes at
        // once.
        if(askToSave){
            // The save button writes the same keys as the save menu item, then closes the screen.
            // The other button closes without writing, so the next onCreate reloads the last saved
            // values.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("你未保存，是否保存？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //按钮一：逻辑
                    int titleText=px2sp(StyleActivity.this.titleText.getTextSize());
                    // Each view reports its size in pixels; px2sp turns it back into sp, so stored
                    // numbers match the sp unit that setTextSize uses in initView and initStyle.
                    int countdownText=px2sp(StyleActivity.this.countdownText.getTextSize());
                    int titleCount=px2sp(StyleActivity.this.titleCount.getTextSize());
                    int remain=px2sp(timeRemain.getTextSize());
                    int title=px2sp(StyleActivity.this.title.getTextSize());
                    int result=px2sp(StyleActivity.this.result.getTextSize());
                    int nextTitleText=px2sp(StyleActivity.this.nextTitleText.getTextSize());
                    int nextTitle=px2sp(StyleActivity.this.nextTitle.getTextSize());
                    int one=px2sp(StyleActivity.this.one.getTextSize());
                    int two=px2sp(StyleActivity.this.two.getTextSize());
                    int three=px2sp(StyleActivity.this.three.getTextSize());
                    int four=px2sp(StyleActivity.this.four.getTextSize());
                    int five=px2sp(StyleActivity.this.five.getTextSize());
                    int six=px2sp(StyleActivity.this.six.getTextSize());
                    int seven=px2sp(StyleActivity.this.seven.getTextSize());
                    int eight=px2sp(StyleActivity.this.eight.getTextSize());
                    int nine=px2sp(StyleActivity.this.nine.getTextSize());
                    int zero=px2sp(StyleActivity.this.zero.getTextSize());
                    int recall=px2sp(StyleActivity.this.recall.getTextSize());
                    int sign=px2sp(StyleActivity.this.sign.getTextSize());
                    // The cast requires the keyboard's parent to be a LinearLayout, since the
                    // weight lives only in LinearLayout.LayoutParams.
                    LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
                    SharedPreferences.Editor shared=StyleActivity.this.shared.edit();
                    shared.putInt("titleText",titleText);
                    shared.putInt("countdownText",countdownText);
                    shared.putInt("titleCount",titleCount);
                    shared.putInt("timeRemain",remain);
                    shared.putInt("title",title);
                    shared.putInt("result",result);
                    shared.putInt("nextTitleText",nextTitleText);
                    shared.putInt("nextTitle",nextTitle);
                    shared.putInt("one",one);
                    shared.putInt("two",two);
                    shared.putInt("three",three);
                    shared.putInt("four",four);
                    shared.putInt("five",five);
                    shared.putInt("six",six);
                    shared.putInt("seven",seven);
                    shared.putInt("eight",eight);
                    shared.putInt("nine",nine);
                    shared.putInt("zero",zero);
                    shared.putInt("recall",recall);
                    shared.putInt("sign",sign);
                    // The float weight is truncated to an int, so 2.7 would be stored as 2.
                    shared.putInt("keyboardWeight", (int)layoutParams.weight);
                    shared.putInt("keyboardGravity",keyboard.getGravity());
                    // Height and width are the grid's measured pixel sizes, unlike the text sizes,
                    // which are stored in sp.
                    shared.putInt("keyboardHeight",gridLayout1.getHeight());
                    shared.putInt("keyboardWidth",gridLayout1.getWidth());
                    // commit writes synchronously, so the file is updated before the toast and
                    // finish run.
                    shared.commit();
                    Toast.makeText(StyleActivity.this,"设置已经保存",Toast.LENGTH_SHORT).show();
                    StyleActivity.this.finish();
                }
            }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                // Closes without saving; the views' edited sizes are discarded with the activity.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //按钮二：逻辑
                    StyleActivity.this.finish();
                }
            });
            //显示对话框
            builder.create();
            // Non-cancelable, so tapping outside cannot dismiss the prompt and leave the user on
            // the screen without a choice.
            builder.setCancelable(false);
            builder.show();
        }else{
            // Nothing unsaved, so the screen closes without asking.
            StyleActivity.this.finish();
        }

    }


    /**
     * 功能菜单生成
     *
     * @param menu 菜单
     * @return 是否生成菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_set, whose keep, instructions and Default items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_set, menu);
        return true;
    }

    /**
     * 功能菜单选择
     *
     * @param item 菜单项目
     * @return 是否选择菜单
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow enabled in onCreate gets the same save-or-discard prompt as the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            if(askToSave){
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("你未保存，是否保存？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //按钮一：逻辑
                        int titleText=px2sp(StyleActivity.this.titleText.getTextSize());
                        int countdownText=px2sp(StyleActivity.this.countdownText.getTextSize());
                        int titleCount=px2sp(StyleActivity.this.titleCount.getTextSize());
                        int remain=px2sp(timeRemain.getTextSize());
                        int title=px2sp(StyleActivity.this.title.getTextSize());
                        int result=px2sp(StyleActivity.this.result.getTextSize());
                        int nextTitleText=px2sp(StyleActivity.this.nextTitleText.getTextSize());
                        int nextTitle=px2sp(StyleActivity.this.nextTitle.getTextSize());
                        int one=px2sp(StyleActivity.this.one.getTextSize());
                        int two=px2sp(StyleActivity.this.two.getTextSize());
                        int three=px2sp(StyleActivity.this.three.getTextSize());
                        int four=px2sp(StyleActivity.this.four.getTextSize());
                        int five=px2sp(StyleActivity.this.five.getTextSize());
                        int six=px2sp(StyleActivity.this.six.getTextSize());
                        int seven=px2sp(StyleActivity.this.seven.getTextSize());
                        int eight=px2sp(StyleActivity.this.eight.getTextSize());
                        int nine=px2sp(StyleActivity.this.nine.getTextSize());
                        int zero=px2sp(StyleActivity.this.zero.getTextSize());
                        int recall=px2sp(StyleActivity.this.recall.getTextSize());
                        int sign=px2sp(StyleActivity.this.sign.getTextSize());
                        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
                        SharedPreferences.Editor shared=StyleActivity.this.shared.edit();
                        shared.putInt("titleText",titleText);
                        shared.putInt("countdownText",countdownText);
                        shared.putInt("titleCount",titleCount);
                        shared.putInt("timeRemain",remain);
                        shared.putInt("title",title);
                        shared.putInt("result",result);
                        shared.putInt("nextTitleText",nextTitleText);
                        shared.putInt("nextTitle",nextTitle);
                        shared.putInt("one",one);
                        shared.putInt("two",two);
                        shared.putInt("three",three);
                        shared.putInt("four",four);
                        shared.putInt("five",five);
                        shared.putInt("six",six);
                        shared.putInt("seven",seven);
                        shared.putInt("eight",eight);
                        shared.putInt("nine",nine);
                        shared.putInt("zero",zero);
                        shared.putInt("recall",recall);
                        shared.putInt("sign",sign);
                        shared.putInt("keyboardWeight", (int)layoutParams.weight);
                        shared.putInt("keyboardGravity",keyboard.getGravity());
                        shared.putInt("keyboardHeight",gridLayout1.getHeight());
                        shared.putInt("keyboardWidth",gridLayout1.getWidth());
                        shared.commit();
                        Toast.makeText(StyleActivity.this,"设置已经保存",Toast.LENGTH_SHORT).show();
                        StyleActivity.this.finish();
                    }
                }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //按钮二：逻辑
                        StyleActivity.this.finish();
                    }
                });
                //显示对话框
                builder.create();
                builder.setCancelable(false);
                builder.show();
            }else{
                StyleActivity.this.finish();
            }

            // Returns true so the up press is consumed and not passed to the superclass.
            return true;
        } else {
            // Handles the remaining items, then falls through to the superclass call for all of
            // them.
            switch (item.getItemId()) {
                case R.id.keep://保存样式按钮
                        // Clearing askToSave lets a later back or up press exit without the prompt;
                        // any size dialog sets it again. The screen stays open after this save.
                        askToSave=false;
                    // Same conversion and keys as the back prompt's save, but the screen stays
                    // open and keeps its current state.
                    int titleText=px2sp(StyleActivity.this.titleText.getTextSize());
                    int countdownText=px2sp(StyleActivity.this.countdownText.getTextSize());
                    int titleCount=px2sp(StyleActivity.this.titleCount.getTextSize());
                    int remain=px2sp(timeRemain.getTextSize());
                    int title=px2sp(StyleActivity.this.title.getTextSize());
                    int result=px2sp(StyleActivity.this.result.getTextSize());
                    int nextTitleText=px2sp(StyleActivity.this.nextTitleText.getTextSize());
                    int nextTitle=px2sp(StyleActivity.this.nextTitle.getTextSize());
                    int one=px2sp(StyleActivity.this.one.getTextSize());
                    int two=px2sp(StyleActivity.this.two.getTextSize());
                    int three=px2sp(StyleActivity.this.three.getTextSize());
                    int four=px2sp(StyleActivity.this.four.getTextSize());
                    int five=px2sp(StyleActivity.this.five.getTextSize());
                    int six=px2sp(StyleActivity.this.six.getTextSize());
                    int seven=px2sp(StyleActivity.this.seven.getTextSize());
                    int eight=px2sp(StyleActivity.this.eight.getTextSize());
                    int nine=px2sp(StyleActivity.this.nine.getTextSize());
                    int zero=px2sp(StyleActivity.this.zero.getTextSize());
                    int recall=px2sp(StyleActivity.this.recall.getTextSize());
                    int sign=px2sp(StyleActivity.this.sign.getTextSize());
                    LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
                    SharedPreferences.Editor shared=StyleActivity.this.shared.edit();
                    shared.putInt("titleText",titleText);
                    shared.putInt("countdownText",countdownText);
                    shared.putInt("titleCount",titleCount);
                    shared.putInt("timeRemain",remain);
                    shared.putInt("title",title);
                    shared.putInt("result",result);
                    shared.putInt("nextTitleText",nextTitleText);
                    shared.putInt("nextTitle",nextTitle);
                    shared.putInt("one",one);
                    shared.putInt("two",two);
                    shared.putInt("three",three);
                    shared.putInt("four",four);
                    shared.putInt("five",five);
                    shared.putInt("six",six);
                    shared.putInt("seven",seven);
                    shared.putInt("eight",eight);
                    shared.putInt("nine",nine);
                    shared.putInt("zero",zero);
                    shared.putInt("recall",recall);
                    shared.putInt("sign",sign);
                    shared.putInt("keyboardWeight", (int)layoutParams.weight);
                    shared.putInt("keyboardGravity",keyboard.getGravity());
                    shared.putInt("keyboardHeight",gridLayout1.getHeight());
                    shared.putInt("keyboardWidth",gridLayout1.getWidth());
                    shared.commit();
                    Toast.makeText(StyleActivity.this,"设置已经保存",Toast.LENGTH_SHORT).show();
                    break;
                // Shows a one-button help dialog explaining tap-to-resize, long-press for the
                // keyboard, and saving before exit.
                case R.id.instructions://使用说明
                    AlertDialog.Builder builder= new AlertDialog.Builder(this)
                            .setTitle("使用说明")
                            .setMessage("点击控件文本可以调整文本尺寸\n" +
                                    "长按键盘任意键可以调整键盘尺寸\n"+
                                    "退出时记得保存！")
                            .setPositiveButton("明白", new DialogInterface.OnClickListener() {
                                // Empty handler; the button only dismisses the dialog.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                    builder.create();
                    builder.show();
                    break;
                // Restores built-in sizes by writing them to the separate "settingBackup" file and
                // applying them through backup. The "setting" file is not touched, so they persist
                // only after a save.
                case R.id.Default:
                    SharedPreferences backup=getSharedPreferences("settingBackup",MODE_PRIVATE);
                    SharedPreferences.Editor rebackup=backup.edit();
                    // Defaults in sp: 20 for the four top labels, 40 for title and result, 30 for
                    // the next-question pair, and 60 for every key. Keyboard weight defaults to 5.
                    rebackup.putInt("titleText",20);
                    rebackup.putInt("countdownText",20);
                    rebackup.putInt("titleCount",20);
                    rebackup.putInt("timeRemain",20);
                    rebackup.putInt("title",40);
                    rebackup.putInt("result",40);
                    rebackup.putInt("nextTitleText",30);
                    rebackup.putInt("nextTitle",30);
                    rebackup.putInt("one",60);
                    rebackup.putInt("two",60);
                    rebackup.putInt("three",60);
                    rebackup.putInt("four",60);
                    rebackup.putInt("five",60);
                    rebackup.putInt("six",60);
                    rebackup.putInt("seven",60);
                    rebackup.putInt("eight",60);
                    rebackup.putInt("nine",60);
                    rebackup.putInt("zero",60);
                    rebackup.putInt("recall",60);
                    rebackup.putInt("sign",60);
                    rebackup.putInt("keyboardWeight",5);
                    // The current gravity is written back unchanged, so resetting keeps the
                    // keyboard's alignment.
                    rebackup.putInt("keyboardGravity",keyboard.getGravity());
                    rebackup.commit();
                    // Applies the values just committed to the views and keyboard.
                    backup(backup);

                    // Resizes the grid to the keyboard's current measured pixel size, so it fills
                    // the keyboard again.
                    ViewGroup.LayoutParams lp=gridLayout1.getLayoutParams();
                    lp.height=keyboard.getHeight();
                    lp.width=keyboard.getWidth();
                    gridLayout1.setLayoutParams(lp);
                    // The restored look is not yet in "setting", so leaving must prompt again.
                    askToSave=true;
                    break;
            }
            // The superclass result is returned for keep, instructions, Default and any other
            // item.
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Reads the text sizes, keyboard weight and gravity from the given preferences, each
     * defaulting to 0 when absent, and applies them to the views. It does not touch the grid size.
     */
    private void backup(SharedPreferences backup) {
        int titleText=backup.getInt("titleText",0);
        int countdownText=backup.getInt("countdownText",0);
        int titleCount=backup.getInt("titleCount",0);
        int remain=backup.getInt("timeRemain",0);
        int title=backup.getInt("title",0);
        int result=backup.getInt("result",0);
        int nextTitleText=backup.getInt("nextTitleText",0);
        int nextTitle=backup.getInt("nextTitle",0);
        int one=backup.getInt("one",0);
        int two=backup.getInt("two",0);
        int three=backup.getInt("three",0);
        int four=backup.getInt("four",0);
        int five=backup.getInt("five",0);
        int six=backup.getInt("six",0);
        int seven=backup.getInt("seven",0);
        int eight=backup.getInt("eight",0);
        int nine=backup.getInt("nine",0);
        int zero=backup.getInt("zero",0);
        int sign=backup.getInt("sign",0);
        int recall=backup.getInt("recall",0);
        int weight=backup.getInt("keyboardWeight",0);
        int gravity=backup.getInt("keyboardGravity",0);
        // The int widens to float and setTextSize treats it as sp, the unit in which these values
        // were stored.
        this.titleText.setTextSize(titleText);
        this.countdownText.setTextSize(countdownText);
        this.titleCount.setTextSize(titleCount);
        this.timeRemain.setTextSize(remain);
        this.title.setTextSize(title);
        this.result.setTextSize(result);
        this.nextTitle.setTextSize(nextTitle);
        this.nextTitleText.setTextSize(nextTitleText);
        this.one.setTextSize(one);
        this.two.setTextSize(two);
        this.three.setTextSize(three);
        this.four.setTextSize(four);
        this.five.setTextSize(five);
        this.seven.setTextSize(seven);
        this.six.setTextSize(six);
        this.eight.setTextSize(eight);
        this.nine.setTextSize(nine);
        this.zero.setTextSize(zero);
        this.sign.setTextSize(sign);
        this.recall.setTextSize(recall);
        // Gravity is set on the keyboard, and the weight is written into its existing layout
        // params object.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
        keyboard.setGravity(gravity);
        layoutParams.weight=weight;
    }

    /**
     * 界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("setting", MODE_PRIVATE).getInt("themeColor",0);
        // Inflates the layout whose view ids initStyle also expects in another activity.
        setContentView(R.layout.activity_count);
        // Must be assigned before the first-run check and initView, which both use it.
        shared=getSharedPreferences("setting", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        keyboard=(LinearLayout)findViewById(R.id.keyboard);
        gridLayout1=(GridLayout)findViewById(R.id.grid);
        titleText= (TextView) findViewById(R.id.titleText);
        countdownText= (TextView) findViewById(R.id.countdownText);
        titleCount= (TextView) findViewById(R.id.titleCount);
        timeRemain= (TextView) findViewById(R.id.timeRemain);
        title= (TextView) findViewById(R.id.title);
        result= (TextView) findViewById(R.id.result);
        nextTitleText= (TextView) findViewById(R.id.nextTitleText);
        nextTitle= (TextView) findViewById(R.id.nextTitle);
        one= (TextView) findViewById(R.id.one);
        two= (TextView) findViewById(R.id.two);
        three= (TextView) findViewById(R.id.three);
        four= (TextView) findViewById(R.id.four);
        five= (TextView) findViewById(R.id.five);
        six= (TextView) findViewById(R.id.six);
        seven= (TextView) findViewById(R.id.seven);
        eight= (TextView) findViewById(R.id.eight);
        nine= (TextView) findViewById(R.id.nine);
        zero= (TextView) findViewById(R.id.zero);
        sign= (TextView) findViewById(R.id.negative);
        recall= (TextView) findViewById(R.id.recall);
        // One editor serves the first-run seeding below; nothing is written when the flag is
        // already set.
        final SharedPreferences.Editor shared=this.shared.edit();
        // On first run the file has no sizes, and initView would apply 0 to every view. The
        // layout's own sizes are stored first instead; for example, a 60 px label at scaledDensity
        // 3 is seeded as 20 sp.
        if (!this.shared.getBoolean("isInto", false)) {
            //如果没存标识，表示第一次使用，就存值
            shared.putBoolean("isInto", true);
            int titleText=px2sp(this.titleText.getTextSize());
            int countdownText=px2sp(this.countdownText.getTextSize());
            int titleCount=px2sp(this.titleCount.getTextSize());
            int remain=px2sp(timeRemain.getTextSize());
            int title=px2sp(this.title.getTextSize());
            int result=px2sp(this.result.getTextSize());
            int nextTitleText=px2sp(this.nextTitleText.getTextSize());
            int nextTitle=px2sp(this.nextTitle.getTextSize());
            int one=px2sp(this.one.getTextSize());
            int two=px2sp(this.two.getTextSize());
            int three=px2sp(this.three.getTextSize());
            int four=px2sp(this.four.getTextSize());
            int five=px2sp(this.five.getTextSize());
            int six=px2sp(this.six.getTextSize());
            int seven=px2sp(this.seven.getTextSize());
            int eight=px2sp(this.eight.getTextSize());
            int nine=px2sp(this.nine.getTextSize());
            int zero=px2sp(this.zero.getTextSize());
            int recall=px2sp(this.recall.getTextSize());
            int sign=px2sp(this.sign.getTextSize());
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
            shared.putInt("titleText",titleText);
            shared.putInt("countdownText",countdownText);
            shared.putInt("titleCount",titleCount);
            shared.putInt("timeRemain",remain);
            shared.putInt("title",title);
            shared.putInt("result",result);
            shared.putInt("nextTitleText",nextTitleText);
            shared.putInt("nextTitle",nextTitle);
            shared.putInt("one",one);
            shared.putInt("two",two);
            shared.putInt("three",three);
            shared.putInt("four",four);
            shared.putInt("five",five);
            shared.putInt("six",six);
            shared.putInt("seven",seven);
            shared.putInt("eight",eight);
            shared.putInt("nine",nine);
            shared.putInt("zero",zero);
            shared.putInt("recall",recall);
            shared.putInt("sign",sign);
            shared.putInt("keyboardWeight", (int)layoutParams.weight);
            shared.putInt("keyboardGravity",keyboard.getGravity());
            // The stored grid size starts out filling the keyboard.
            shared.putInt("keyboardHeight",ViewGroup.LayoutParams.MATCH_PARENT);
            shared.putInt("keyboardWidth",ViewGroup.LayoutParams.MATCH_PARENT);
            // Committed before initView runs, so its reads see the seeded values.
            shared.commit();

        }
        // Must run after the views are found and the preferences seeded; it applies the stored
        // sizes and grid dimensions.
        initView();
        // Fills the dynamic fields with sample text so each one is visible and sized while being
        // edited.
        titleCount.setText("X");
        timeRemain.setText("X");
        title.setText("当前题目：");
        result.setText("结果");
        nextTitle.setText("题目");
        // Labels can be set up to 50 sp through the size dialog, and keys up to 100 sp.
        titleText.setOnClickListener(new setTitleSize(titleText,50));
        countdownText.setOnClickListener(new setTitleSize(countdownText,50));
        titleCount.setOnClickListener(new setTitleSize(titleCount,50));
        timeRemain.setOnClickListener(new setTitleSize(timeRemain,50));
        title.setOnClickListener(new setTitleSize(title,50));
        result.setOnClickListener(new setTitleSize(result,50));
        nextTitleText.setOnClickListener(new setTitleSize(nextTitleText,50));
        nextTitle.setOnClickListener(new setTitleSize(nextTitle,50));
        one.setOnClickListener(new setTitleSize(one,100));
        two.setOnClickListener(new setTitleSize(two,100));
        three.setOnClickListener(new setTitleSize(three,100));
        four.setOnClickListener(new setTitleSize(four,100));
        five.setOnClickListener(new setTitleSize(five,100));
        six.setOnClickListener(new setTitleSize(six,100));
        seven.setOnClickListener(new setTitleSize(seven,100));
        eight.setOnClickListener(new setTitleSize(eight,100));
        nine.setOnClickListener(new setTitleSize(nine,100));
        zero.setOnClickListener(new setTitleSize(zero,100));
        sign.setOnClickListener(new setTitleSize(sign,100));
        recall.setOnClickListener(new setTitleSize(recall,100));
        // Each key gets its own setKeyboardSize instance, so its pending weight and text size
        // fields are separate per key.
        one.setOnLongClickListener(new setKeyboardSize());
        two.setOnLongClickListener(new setKeyboardSize());
        three.setOnLongClickListener(new setKeyboardSize());
        four.setOnLongClickListener(new setKeyboardSize());
        five.setOnLongClickListener(new setKeyboardSize());
        six.setOnLongClickListener(new setKeyboardSize());
        seven.setOnLongClickListener(new setKeyboardSize());
        eight.setOnLongClickListener(new setKeyboardSize());
        nine.setOnLongClickListener(new setKeyboardSize());
        zero.setOnLongClickListener(new setKeyboardSize());
        sign.setOnLongClickListener(new setKeyboardSize());
        recall.setOnLongClickListener(new setKeyboardSize());

    }

    /**
     * 设置各个控件
     */
    public void initView() {
        // Each value falls back to 0 when the key is missing.
        int titleText = shared.getInt("titleText", 0);
        int countdownText = shared.getInt("countdownText", 0);
        int titleCount = shared.getInt("titleCount", 0);
        int remain = shared.getInt("timeRemain", 0);
        int title = shared.getInt("title", 0);
        int result = shared.getInt("result", 0);
        int nextTitleText = shared.getInt("nextTitleText", 0);
        int nextTitle = shared.getInt("nextTitle", 0);
        int one = shared.getInt("one", 0);
        int two = shared.getInt("two", 0);
        int three = shared.getInt("three", 0);
        int four = shared.getInt("four", 0);
        int five = shared.getInt("five", 0);
        int six = shared.getInt("six", 0);
        int seven = shared.getInt("seven", 0);
        int eight = shared.getInt("eight", 0);
        int nine = shared.getInt("nine", 0);
        int zero = shared.getInt("zero", 0);
        int sign = shared.getInt("sign", 0);
        int recall = shared.getInt("recall", 0);
        int keyboardWeight=shared.getInt("keyboardWeight",0);
        int keyboardHeight=shared.getInt("keyboardHeight",0);
        int keyboardWidth=shared.getInt("keyboardWidth",0);
        int gravity=shared.getInt("keyboardGravity",0);
        this.titleText.setTextSize(titleText);
        this.countdownText.setTextSize(countdownText);
        this.titleCount.setTextSize(titleCount);
        timeRemain.setTextSize(remain);
        this.title.setTextSize(title);
        this.result.setTextSize(result);
        this.nextTitle.setTextSize(nextTitle);
        this.nextTitleText.setTextSize(nextTitleText);
        this.one.setTextSize(one);
        this.two.setTextSize(two);
        this.three.setTextSize(three);
        this.four.setTextSize(four);
        this.five.setTextSize(five);
        this.seven.setTextSize(seven);
        this.six.setTextSize(six);
        this.eight.setTextSize(eight);
        this.nine.setTextSize(nine);
        this.zero.setTextSize(zero);
        this.sign.setTextSize(sign);
        this.recall.setTextSize(recall);
        // The weight is written into the keyboard's existing params, and gravity is applied
        // directly.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)keyboard.getLayoutParams();
        keyboard.setGravity(gravity);
        layoutParams.weight=keyboardWeight;
        //第一次运行的时候调整大小用
        SharedPreferences sizeFlag=getSharedPreferences("isInto",MODE_PRIVATE);
        SharedPreferences.Editor sizeset=sizeFlag.edit();
        LinearLayout.LayoutParams keyboardSize=(LinearLayout.LayoutParams)gridLayout1.getLayoutParams();
        // First time here, the grid is set to fill the keyboard. Later runs use the stored height
        // and width, which is MATCH_PARENT from the seed in onCreate or a measured pixel size from
        // a save.
        if (!sizeFlag.getBoolean("isSize", false)) {
            //如果没存标识，表示第一次使用，就存值
            sizeset.putBoolean("isSize", true);
            sizeset.commit();
            keyboardSize.height=ViewGroup.LayoutParams.MATCH_PARENT;
            keyboardSize.width=ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            keyboardSize.height=keyboardHeight;
            keyboardSize.width=keyboardWidth;
        }
        // Reassigning the params makes the grid pick up the new height and width.
        gridLayout1.setLayoutParams(keyboardSize);

    }

    /**
     * 答题界面使用保存的样式（控件id与本界面相同），未保存过样式时保持布局原样
     *
     * @param activity 答题界面
     * @param shared   "setting" 样式文件
     */
    public static void initStyle(Activity activity, SharedPreferences shared) {
        // If "setting" was never seeded, the target activity keeps its layout's sizes rather than
        // receiving zeros.
        if (!shared.getBoolean("isInto", false)) {
            return;
        }
        // Parallel arrays: ids[i] is sized from keys[i], so both hold 20 entries in the same
        // order, and R.id.negative pairs with "sign" as in onCreate.
        int[] ids = {R.id.titleText, R.id.countdownText, R.id.titleCount, R.id.timeRemain, R.id.title, R.id.result,
                R.id.nextTitleText, R.id.nextTitle, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.negative, R.id.recall};
        String[] keys = {"titleText", "countdownText", "titleCount", "timeRemain", "title", "result",
                "nextTitleText", "nextTitle", "one", "two", "three", "four", "five", "six",
                "seven", "eight", "nine", "zero", "sign", "recall"};
        // Each id must name a TextView in the target activity. Stored values are sp, and a missing
        // key gives size 0.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setTextSize(shared.getInt(keys[i], 0));
        }
        LinearLayout keyboard = activity.findViewById(R.id.keyboard);
        // Gravity and weight default to 0 when absent.
        keyboard.setGravity(shared.getInt("keyboardGravity", 0));
        ((LinearLayout.LayoutParams) keyboard.getLayoutParams()).weight = shared.getInt("keyboardWeight", 0);
        GridLayout gridLayout1 = activity.findViewById(R.id.grid);
        LinearLayout.LayoutParams keyboardSize = (LinearLayout.LayoutParams) gridLayout1.getLayoutParams();
        // A missing grid size falls back to MATCH_PARENT, so the grid fills the keyboard.
        keyboardSize.height = shared.getInt("keyboardHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        keyboardSize.width = shared.getInt("keyboardWidth", ViewGroup.LayoutParams.MATCH_PARENT);
        gridLayout1.setLayoutParams(keyboardSize);
    }

    /**
     * 将获取的像素转换成sp
     *
     * @param pixelSize px像素值
     * @return sp值
     */
    public int px2sp( float pixelSize) {
        // scaledDensity includes the user's font scale, so the result reverses setTextSize's
        // sp-to-pixel conversion.
        float scale = getResources().getDisplayMetrics().scaledDensity;//得到字体缩放密度
        // Adding 0.5 before truncation rounds to the nearest sp. At scale 3, 61 px gives 20.83,
        // stored as 20, and 62 px gives 21.17, stored as 21.
        return (int)(pixelSize/scale+0.5f);
    }

    /**
     * 控件文本大小设置
     */
    class setTitleSize implements View.OnClickListener {
        /**
         * View whose size this listener edits.
         */
        private TextView textView;
        /**
         * Pending size in sp, changed by the seek bar and applied to textView only when the OK
         * button is pressed.
         */
        private int textSize;
        /**
         * Upper bound of the seek bar, also shown after the slash in the progress label.
         */
        private int maxSize;


        /**
         * @param textView 要调整的控件
         * @param maxSize  要调整的控件最大字号
         */
        public setTitleSize(TextView textView, int maxSize) {
            this.textView = textView;
            this.maxSize = maxSize;
        }

        public void onClick(View view) {
            // Marked unsaved as soon as the dialog opens, even if it is later cancelled.
            askToSave=true;
            AlertDialog.Builder builder = new AlertDialog.Builder(StyleActivity.this);
            View view1 = getLayoutInflater().inflate(R.layout.set_size, (ViewGroup) findViewById(R.id.groupLayout));
            builder.setView(view1);//设置对话框显示的View对象
            //找到自定义视图中的控件，设置初始值
            final TextView styleText = (TextView) view1.findViewById(R.id.styleText);
            // The preview copies the target's text and current size, so changes show without
            // altering the target.
            styleText.setText(textView.getText().toString());
            styleText.setTextSize(px2sp(textView.getTextSize()));
            final TextView progressText = view1.findViewById(R.id.progressText);
            // Starts from the current size, so pressing OK without dragging keeps it.
            textSize=px2sp(textView.getTextSize());
            final SeekBar seekBar = view1.findViewById(R.id.sizeSeekBar);
            // setProgress clamps to this max, so a size above it shows a clamped bar while
            // textSize keeps the real value.
            seekBar.setMax(maxSize);
            seekBar.setProgress(px2sp(textView.getTextSize()));
            progressText.setText(px2sp(textView.getTextSize()) + "/" + maxSize);
            // Attached after the initial setProgress, so setting the start value does not fire
            // this listener.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the preview and label update while dragging; the target view waits for
                    // OK.
                    styleText.setTextSize(progress);
                    progressText.setText(progress + "/" + maxSize);
                    textSize=progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // OK applies the pending size; cancel leaves the target unchanged.
            builder.setPositiveButton("设置", new ColorDialogOKListener());
            builder.setNegativeButton("取消", new ColorDialogCancelListener());
            builder.setTitle("字体大小设置");
            builder.create();
            builder.show();
        }

        /**
         * 取消按钮监听事件
         */
        class ColorDialogCancelListener implements DialogInterface.OnClickListener {

            /**
             * Does nothing, so the dialog closes and the pending size is dropped.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }

        /**
         * 确认按钮监听事件
         */
        class ColorDialogOKListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Applies the last seek-bar value, in sp, to the edited view.
                textView.setTextSize(textSize);
            }
        }
    }

    /**
     * 设置键盘大小
     */
    class setKeyboardSize implements View.OnLongClickListener {
        /**
         * Pending keyboard weight, reset from the keyboard's current weight each time the dialog
         * opens, and applied on OK.
         */
        private int weightHeight=5;
        /**
         * Pending key text size in sp, applied to all keys when the text-size bar is released.
         */
        private int textSize=60;

        @Override
        public boolean onLongClick(View view) {
            // Marked unsaved as soon as the dialog opens, whichever button is pressed.
            askToSave=true;
            AlertDialog.Builder builder=new AlertDialog.Builder(StyleActivity.this);
            builder.setTitle("键盘设置");
            View view1=getLayoutInflater().inflate(R.layout.set_keyboard_size, (ViewGroup) findViewById(R.id.groupLayout));
            builder.setView(view1);//设置对话框显示的View对象
            final SeekBar keyboardHeight=view1.findViewById(R.id.keyboardHeight);
            // This local SeekBar shadows the int field of the same name, which is why the
            // listeners use setKeyboardSize.this.textSize.
            final SeekBar textSize=view1.findViewById(R.id.textSize);
            final CheckBox singleMode=view1.findViewById(R.id.singleMode);
            final RadioGroup gravity=view1.findViewById(R.id.singleModeGroup);
            final RadioButton left=view1.findViewById(R.id.leftMode);
            final RadioButton right=view1.findViewById(R.id.rightMode);
            // The grid's own params object, captured so the radio listener and OK button can
            // change its size.
            final ViewGroup.LayoutParams lp=gridLayout1.getLayoutParams();
            // Checked before the group's listener is attached, so bottom-right becomes the default
            // selection without firing a change.
            right.setChecked(true);
            // The left/right choice is shown only while one-hand mode is checked.
            singleMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        gravity.setVisibility(View.VISIBLE);

                    }else if (!isChecked){
                        gravity.setVisibility(View.GONE);

                    }
                }
            });

           // A grid smaller than the keyboard in both directions is taken to mean one-hand mode is
           // on. The dialog then opens with it checked and the radio matching the keyboard's exact
           // gravity; any other gravity keeps the right default.
           if(gridLayout1.getHeight()<keyboard.getHeight() && gridLayout1.getWidth()<keyboard.getWidth() ){
               singleMode.setChecked(true);
               if(keyboard.getGravity()==Gravity.BOTTOM+Gravity.LEFT){
                   left.setChecked(true);
               }else if(keyboard.getGravity()==Gravity.BOTTOM+Gravity.RIGHT){
                   right.setChecked(true);
               }
               gravity.setVisibility(View.VISIBLE);
           }
            // Any new side choice first sets the grid params to 75 percent of the keyboard; for
            // example, a 1080 by 900 keyboard gives 810 by 675. Gravity moves only while one-hand
            // mode is checked.
            gravity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    lp.height=(int)(keyboard.getHeight()*0.75);
                    lp.width=(int)(keyboard.getWidth()*0.75);

                    if (singleMode.isChecked()) {

                        switch (i) {
                            case (R.id.leftMode):
                                keyboard.setGravity(Gravity.BOTTOM + Gravity.LEFT);
                                break;
                            case (R.id.rightMode):
                                keyboard.setGravity(Gravity.BOTTOM + Gravity.RIGHT);
                                break;
                        }
                    }
                }
            });
            final TextView height=view1.findViewById(R.id.heightProgress);
            final TextView size=view1.findViewById(R.id.sizeProgress);
            // Set before the listener is attached, so no callback fires and no key is resized.
            textSize.setProgress(60);
            // Both seek bars get their starting progress here, before their listeners are
            // attached, so no change callback fires. weightHeight starts from the current weight
            // and textSize keeps its initial 60 until the user drags a bar. Pressing 设置 without
            // touching the height bar therefore keeps the current weight.
            int weight=(int)((LinearLayout.LayoutParams)keyboard.getLayoutParams()).weight;
            weightHeight=weight;
            keyboardHeight.setProgress(weight);
            // Labels show the current weight and the fixed 60 against the values shown after the
            // slash.
            height.setText(weight+"/6");
            size.setText("60/100");

            // The label follows the drag, but the keys are resized only on release, all to the
            // same value.
            textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    setKeyboardSize.this.textSize=i;
                    size.setText(i+"/100");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The same size is applied to all twelve keys, so per-key sizes set through
                    // the tap dialog are overwritten.
                    one.setTextSize(setKeyboardSize.this.textSize);
                    two.setTextSize(setKeyboardSize.this.textSize);
                    three.setTextSize(setKeyboardSize.this.textSize);
                    four.setTextSize(setKeyboardSize.this.textSize);
                    five.setTextSize(setKeyboardSize.this.textSize);
                    six.setTextSize(setKeyboardSize.this.textSize);
                    seven.setTextSize(setKeyboardSize.this.textSize);
                    eight.setTextSize(setKeyboardSize.this.textSize);
                    nine.setTextSize(setKeyboardSize.this.textSize);
                    recall.setTextSize(setKeyboardSize.this.textSize);
                    sign.setTextSize(setKeyboardSize.this.textSize);
                    zero.setTextSize(setKeyboardSize.this.textSize);
                }
            });
            // Only records the weight and updates the label; the keyboard changes when OK is
            // pressed.
            keyboardHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    setKeyboardSize.this.weightHeight=i;
                    height.setText(i+"/6");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Cancel always restores bottom-right gravity and a key size of 60 rather than the
            // sizes held before the dialog opened.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Without one-hand mode the grid params take the keyboard's full measured
                    // size; with it they take 75 percent, for example 810 by 675 for a 1080 by 900
                    // keyboard.
                    if(!singleMode.isChecked()){
                        keyboard.setGravity(Gravity.BOTTOM+Gravity.RIGHT);
                        ViewGroup.LayoutParams gridLayoutParams = gridLayout1.getLayoutParams();
                        gridLayoutParams.height = keyboard.getHeight();
                        gridLayoutParams.width = keyboard.getWidth();
                    }else{
                        keyboard.setGravity(Gravity.BOTTOM+Gravity.RIGHT);
                        ViewGroup.LayoutParams gridLayoutParams = gridLayout1.getLayoutParams();
                        gridLayoutParams.height = (int)(keyboard.getHeight()*0.75);
                        gridLayoutParams.width = (int)(keyboard.getWidth()*0.75);
                    }
                    one.setTextSize(60);
                    two.setTextSize(60);
                    three.setTextSize(60);
                    four.setTextSize(60);
                    five.setTextSize(60);
                    six.setTextSize(60);
                    seven.setTextSize(60);
                    eight.setTextSize(60);
                    nine.setTextSize(60);
                    recall.setTextSize(60);
                    sign.setTextSize(60);
                    zero.setTextSize(60);
                }
            });
            // OK applies the pending weight and sets the grid size for the chosen mode.
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)keyboard.getLayoutParams();
                    layoutParams.weight=weightHeight;
                    // The 75 percent size is taken from the keyboard's current measured size,
                    // before the new weight is laid out. When single mode is off it is replaced
                    // straight away by MATCH_PARENT, so the grid fills the keyboard.
                    lp.height = (int)(keyboard.getHeight()*0.75);
                    lp.width = (int)(keyboard.getWidth()*0.75);
                    // Reassigning the keyboard's params makes the new weight take effect in the
                    // next layout.
                    keyboard.setLayoutParams(layoutParams);
                    // Without one-hand mode the 75 percent values just set are overridden by
                    // MATCH_PARENT.
                    if(!singleMode.isChecked()){
                        ViewGroup.LayoutParams gridLayoutParams1 = gridLayout1.getLayoutParams();
                        gridLayoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        gridLayoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            });
            // Non-cancelable, so the dialog ends only through its two buttons, each of which sets
            // the keyboard state.
            builder.setCancelable(false);
            builder.create();
            builder.show();
            // Returning true consumes the long press, so the key's click listener does not also
            // open the size dialog.
            return true;
        }
    }
}
