/*
 * Runs one timed mental-arithmetic practice round. The start dialog launches a producer thread and
 * a Judge thread. The producer fills the shared formulas array with question pairs, and Judge
 * attaches a watcher to the answer view. Digit keys go through Enter, which builds inputStr and
 * judges it once it is as long as the expected answer. Enter then counts mistakes and moves once
 * and next forward through formulas by titleIndex. The remaining-question and remaining-time
 * counts live in their labels, or, when a label shows "X", in remainingTitles and
 * remainingSeconds. The ending paths set finished and show a dialog that either closes the
 * activity or restarts it with a bundle of the round's settings.
 */
package cn.brisavik.app.count;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import cn.brisavik.app.R;
import cn.brisavik.app.StyleActivity;
import cn.brisavik.app.utils.MaxFormula;
import cn.brisavik.app.utils.SoundPoolUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The inner classes are non-static, so Enter, Clear, the producers, CountDown and Judge read and
 * write this activity's fields directly. The producers also keep their own copies of the limits
 * they were built with.
 */
public class PracticeCountActivity extends AppCompatActivity
{
    private ImageButton toolbar_back;//标题栏返回键
    private ImageButton toolbar_other;//标题栏其他按键
    private TextView toolbar_title;//标题栏标题文本
    /**
     * Picks which producer the start dialog runs and which symbols and ranges the summary prints.
     * Values 1 and 2 start AddSubProducer, and 3 makes the summary list symbols1 and symbols2.
     */
    private int select;//题目类型
    private TextView sign;//减号
    /**
     * Read by AddSubProducer and printed in the summary whenever select is not 3.
     */
    private char[] symbols;//用于存储所选符号数据
    private char[] symbols1;//一口清：运算符号数据
    private char[] symbols2;//加减乘除：运算符号数据
    private long oneUpLimit;//一口清和加减乘除用
    /**
     * Lower bounds are inclusive and upper bounds exclusive, because the producers pass them to
     * ThreadLocalRandom.nextLong(origin, bound). Each lower bound must be below its upper bound,
     * or that call throws IllegalArgumentException and the producer's catch dialog appears.
     */
    private long oneDownLimit;
    private long twoUpLimit;
    private long twoDownLimit;
    /**
     * The twoOne pair bounds the first operand of MixProducer's fixed-second-number questions.
     */
    private long twoOneUpLimit;
    private long twoOneDownLimit;
    /**
     * The question after once, shown in nextTitle and moved forward in step with once.
     */
    private MaxFormula next;
    private LinearLayout keyboard;//虚拟键盘（竖版）
    private GridLayout gridLayout1;//虚拟键盘（横版）
    /**
     * Their labels can be relabelled by Schulte shuffles and keyboard mode, and Enter types
     * whatever label a key currently shows.
     */
    private TextView one,two,three,four,five,six,seven,eight,nine,zero,recall;//虚拟键盘按键
    /**
     * Mode name from the extras, shown in the window title and passed on when the round restarts.
     */
    private String activity;
    private MaxFormula once;//出题容器
    /**
     * Holds 2·titleCount entries after the producer's shift. Entry 2k is question k (counting from
     * 0) and entry 2k+1 is the one after it, except the last pair, which repeats the final
     * question.
     */
    private MaxFormula[] formulas;//题库
    private boolean keyboardLayout;//键盘模式是否开启
    private boolean prependInput;//false：追加输入，true：前插输入
    private TextView result;//计算结果
    /**
     * Kept in step with result's text. Each setText on result fires Judge's watcher.
     */
    private String inputStr = "";//当前输入
    private TextView title, nextTitle, timeRemainText, titleCountText;//题目，下一题，剩余时间,剩余题数
    private TextView titleText, countdownText, nextTitleText;
    /**
     * titleCount stays fixed. remainingTitles is decremented only while the counter label shows
     * "X"; otherwise the label itself counts down.
     */
    private int titleCount, remainingTitles, titleNum;//自定义的题数，剩余题数
    /**
     * timeRemain stays fixed for the timeout message. remainingSeconds is decremented by CountDown
     * only while the time label shows "X".
     */
    private int timeRemain, remainingSeconds;//自定义的时间限制
    /**
     * titleIndex starts at 1 because formulas[0] and formulas[1] are on screen before the first
     * answer, so the first advance reads indices 1·2 and 1·2+1.
     */
    private int titleIndex = 1, wrongCount = 0;//当前题序号，错题数
    private SharedPreferences shared;
    private LinearLayout toolbar;
    /**
     * CountDown's timer task checks finished on each tick and cancels itself once it is true.
     * notStarted turns false only when the start button is pressed.
     */
    private boolean finished, notStarted = true;//finished:表示结束状态，如倒数计时为零、出现异常等
    private Thread producerThread;
    private Thread judgeThread;
    /**
     * Both hold SystemClock.elapsedRealtime() milliseconds. They are stored as double so (endTime
     * - startTime) / 1000 in the summary keeps fractions of a second.
     */
    private double startTime, endTime;//开始时间，结束时间
    /**
     * Static, so it is shared by every instance of this activity; each onCreate reassigns it from
     * SoundPoolUtil.getInstance.
     */
    public static SoundPoolUtil instance;
    /**
     * Set to elapsedRealtime when the start button is pressed, at the same moment as startTime.
     */
    private long timeStart;

    //px转换为sp
    public int px2sp(float pxValue)
    {
        // Divides by the font scale and adds 0.5 before the int cast truncates, which rounds
        // positive values to the nearest whole number. For example, 31 px at scaledDensity 2 gives
        // 15.5 + 0.5 = 16.0, so the result is 16.
        final float fontScale = this.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Theme values 0 to 3 each pick a style, and any other value keeps the activity's default
        // theme. setTheme is called before setContentView because a theme only affects views
        // inflated after it is set.
        switch (UsreBasisUtil.app_theme_value)
        {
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
        setContentView(R.layout.activity_practice_count);
        instance = SoundPoolUtil.getInstance(getApplicationContext());
        toolbar = (LinearLayout) findViewById(R.id.toolbar);//绑定标题
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);//绑定标题文本
        toolbar_title.setText("练习");
        //设置标题颜色
        if (UsreBasisUtil.app_theme_value == 0)
        {
            // The toolbar colour follows the same four theme values; any other value leaves the
            // layout's own background.
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1)
        {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2)
        {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3)
        {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        toolbar_back = (ImageButton) findViewById(R.id.toolbar_back);//绑定返回键按钮
        toolbar_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        prependInput = UsreBasisUtil.app_inputMethod_value;//false：append 模式，true：prepend模式
        keyboard = findViewById(R.id.keyboard);//虚拟键盘（竖版）
        gridLayout1 = findViewById(R.id.grid);//虚拟键盘（横版）
        titleText = findViewById(R.id.titleText);//题目容器名称
        countdownText = findViewById(R.id.countdownText);//倒数计时时间名称
        nextTitleText = findViewById(R.id.nextTitleText);//下一题名称
        titleCountText = findViewById(R.id.titleCount);//剩余题数
        timeRemainText = findViewById(R.id.timeRemain);//剩余时间
        title = findViewById(R.id.title);//当前题文本容器
        result = findViewById(R.id.result);//答案文本容器（用于存放答案）
        nextTitle = findViewById(R.id.nextTitle);//下一题文本容器

        //如果自定义界面开启了舒尔特模式
        if (UsreBasisUtil.app_schulte_value)
        {
            // Builds a random permutation of 1..9 by rejection sampling. Each slot draws a digit
            // from 1 to 9 and keeps it only if flag shows it unused. For example, draws of 4, 4, 7
            // fill arr[0]=4, reject the second 4, and fill arr[1]=7.
            int[] arr = new int[9];
            Random ran = new Random();
            boolean[] flag = new boolean[9];
            int temp = 0;
            for (int i = 0; i < arr.length; i++)
            {
                //生成(0~arr.length]的随机数
                temp = ran.nextInt(9) + 1;
                //index为下标
                int index = temp - 1;
                //判断标志位中是否填充过此随机数
                if (!flag[index])
                {
                    arr[i] = temp;
                    flag[index] = true;
                } else
                {
                    // Stepping i back cancels the loop's i++, so the same slot is drawn again
                    // until an unused digit comes up.
                    i--;
                }
            }
            // Keys one to nine receive arr[0] to arr[8] in that order; the zero key keeps its
            // label.
            TextView t1 = findViewById(R.id.one);//用于绑定按钮（舒尔特）
            TextView t2 = findViewById(R.id.two);
            TextView t3 = findViewById(R.id.three);
            TextView t4 = findViewById(R.id.four);
            TextView t5 = findViewById(R.id.five);
            TextView t6 = findViewById(R.id.six);
            TextView t7 = findViewById(R.id.seven);
            TextView t8 = findViewById(R.id.eight);
            TextView t9 = findViewById(R.id.nine);

            t1.setText(arr[0] + "");
            t2.setText(arr[1] + "");
            t3.setText(arr[2] + "");
            t4.setText(arr[3] + "");
            t5.setText(arr[4] + "");
            t6.setText(arr[5] + "");
            t7.setText(arr[6] + "");
            t8.setText(arr[7] + "");
            t9.setText(arr[8] + "");
        }
        //判断是否打开了键盘模式（舒尔特模式下保留打乱的数字）
        if (UsreBasisUtil.app_keyboard_value && !UsreBasisUtil.app_schulte_value)
        {
            // This is the only place keyboardLayout becomes true, so it stays false in Schulte
            // mode even when keyboard mode is on.
            keyboardLayout = UsreBasisUtil.app_keyboard_value;
            //获取所有按钮以赋数字
            TextView t1 = findViewById(R.id.one);
            TextView t2 = findViewById(R.id.two);
            TextView t3 = findViewById(R.id.three);
            TextView t4 = findViewById(R.id.seven);
            TextView t5 = findViewById(R.id.eight);
            TextView t6 = findViewById(R.id.nine);

            // Swaps the top and bottom rows: the keys with ids one/two/three show 7/8/9, and
            // seven/eight/nine show 1/2/3. Enter reads the label text, so each key types the digit
            // it shows. This runs after the Schulte shuffle and is skipped with it, so the
            // shuffled labels stay.
            t1.setText("7");
            t2.setText("8");
            t3.setText("9");
            t4.setText("1");
            t5.setText("2");
            t6.setText("3");
        }
        //判断是否打开了自定义模式（显示为"X"）
        if (UsreBasisUtil.app_question_value)
            titleCountText.setText("X");
        if (UsreBasisUtil.app_countdown_value)
        timeRemainText.setText("X");
        //绑定虚拟键盘上的所有按键
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        five = findViewById(R.id.five);
        six = findViewById(R.id.six);
        seven = findViewById(R.id.seven);
        eight = findViewById(R.id.eight);
        nine = findViewById(R.id.nine);
        zero = findViewById(R.id.zero);
        sign = findViewById(R.id.negative);
        recall = findViewById(R.id.recall);
        // The "setting" preferences are handed to StyleActivity.initStyle along with this
        // activity.
        shared = getSharedPreferences("setting", MODE_PRIVATE);
        StyleActivity.initStyle(this, shared);

        //设置所有按钮的按键监听
        one.setOnClickListener(new Enter());
        two.setOnClickListener(new Enter());
        three.setOnClickListener(new Enter());
        four.setOnClickListener(new Enter());
        five.setOnClickListener(new Enter());
        six.setOnClickListener(new Enter());
        seven.setOnClickListener(new Enter());
        eight.setOnClickListener(new Enter());
        nine.setOnClickListener(new Enter());
        zero.setOnClickListener(new Enter());
        sign.setOnClickListener(new Enter());
        //recall回退一位，ce清空输入
        recall.setOnClickListener(new Clear());
        findViewById(R.id.ce).setOnClickListener(new Clear());

        //获取出题界面传来的信息
        Bundle bd = this.getIntent().getExtras();
        //自定义的题数
        titleCount = bd.getInt("titleCount");
        // All three counts start from the same extra; only remainingTitles changes later, and only
        // in "X" mode.
        remainingTitles = bd.getInt("titleCount");
        titleNum = bd.getInt("titleCount");
        //自定义的时间（题目界面设定好的）
        remainingSeconds = bd.getInt("timeRemain");
        timeRemain = bd.getInt("timeRemain");
        select = bd.getInt("select");//题目类型
        activity = bd.getString("activity");//页面名称
        symbols = bd.getCharArray("symbols");//运算符号
        symbols1 = bd.getCharArray("symbols1");//一口清：运算符号数据
        symbols2 = bd.getCharArray("symbols2");//加减乘除：运算符号数据
        oneUpLimit = bd.getLong("oneUpLimit");
        oneDownLimit = bd.getLong("oneDownLimit");
        twoUpLimit = bd.getLong("twoUpLimit");
        twoDownLimit = bd.getLong("twoDownLimit");
        twoOneUpLimit = bd.getLong("twoOneUpLimit");
        twoOneDownLimit = bd.getLong("twoOneDownLimit");

        //修改界面的标题
        setTitle("自定义速算:" + activity + "模式");
        //判断自定义界面是否打开了自定义模式
        if (!"X".equals(titleCountText.getText().toString()))
            titleCountText.setText(String.valueOf(titleCount));
        if (!"X".equals(timeRemainText.getText().toString()))
            timeRemainText.setText("倒计时");
        //创建弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this);
        //弹窗，让用户选择开始
        builder.setTitle("提示");
        builder.setMessage(
                ((UsreBasisUtil.app_schulte_value == true) ? "当前为舒尔特模式\n" : "") +
                        "你准备好了吗？"
        );
        // Backing out here sets finished and closes without creating any thread.
        builder.setNegativeButton("返回", (dialog, which) -> {
            finished = true;
            finish();
        });
        builder.setPositiveButton("开始", (dialog, which) -> {
            // startTime is the origin for the summary's elapsed seconds.
            timeStart = SystemClock.elapsedRealtime();
            startTime = SystemClock.elapsedRealtime();
            notStarted = false;
            // The producer started here is always AddSubProducer, built from symbols and the
            // one/two limits, and only select 1 or 2 starts it. Judge only registers a text watcher.
            producerThread = new Thread(new AddSubProducer(symbols, oneUpLimit, oneDownLimit, twoUpLimit, twoDownLimit));//出题线程
            // Judge is started before any producer; its run only attaches a TextWatcher to result
            // and then ends.
            judgeThread = new Thread(new Judge());//阅卷线程
            judgeThread.start();
            // Case 1 replaces the producer thread built above with an identical new one before
            // starting it. Case 2 starts the one built above. Other values start neither.
            switch (select)
            {
                case 1:
                    producerThread = new Thread(new AddSubProducer(symbols, oneUpLimit, oneDownLimit, twoUpLimit, twoDownLimit));
                    producerThread.start();
                    break;
                case 2:
                    producerThread.start();
                    break;
            }
        });
        builder.create();
        // Not cancelable, so a back press or outside touch cannot dismiss the dialog and leave the
        // round unstarted.
        builder.setCancelable(false);
        builder.show();
    }

    //虚拟键盘按键监听器
    class Enter implements View.OnClickListener
    {
        /**
         * Updates inputStr from the pressed key. Once the input is as long as the expected answer,
         * it judges the input, moves to the next question and lowers the counter, and the
         * resulting setText on result lets Judge's watcher detect the end.
         */
        @Override
        public void onClick(View v)
        {
            // Looked up on each press so the Schulte branches below can relabel keys one to nine.
            TextView tv1 = findViewById(R.id.one);
            TextView tv2 = findViewById(R.id.two);
            TextView tv3 = findViewById(R.id.three);
            TextView tv4 = findViewById(R.id.four);
            TextView tv5 = findViewById(R.id.five);
            TextView tv6 = findViewById(R.id.six);
            TextView tv7 = findViewById(R.id.seven);
            TextView tv8 = findViewById(R.id.eight);
            TextView tv9 = findViewById(R.id.nine);
            TextView tv = (TextView) v;
            // The click sound is played only when the sound-effect setting is on.
            if (UsreBasisUtil.app_soundeffect_value)
                SoundPoolUtil.play_click(1);
            // For the minus key, when inputStr is non-empty the condition is true for any content,
            // so the press is ignored. A minus can only be the first character typed.
            if (v.getId() == R.id.negative)
            {
                if (inputStr.equals(""))
                {

                } else
                {
                    if (('-' == inputStr.charAt(0) && "-".equals(tv.getText().toString())) || inputStr.equals(inputStr))
                        return;
                }
            }
            // The label text is what gets typed, which is how shuffled or swapped labels change
            // the digit a key produces.
            String tempStr = tv.getText().toString();
            // Pressing 1 then 2 gives "12" in append mode and "21" in prepend mode, so in prepend
            // mode answers are typed from the last digit, behind a leading minus.
            if (prependInput == false)
            {
                inputStr = inputStr + tempStr;
            } else
            {
                inputStr = inputStr.startsWith("-") ? "-" + tempStr + inputStr.substring(1) : tempStr + inputStr;
            }
            result.setText(inputStr);
            try
            {
                // Judging happens automatically once the input reaches the answer's length; there
                // is no confirm key. For example, with an answer of 42 the second character
                // triggers the check, and with -7 the second character does, counting the minus.
                if (result.getText().toString().length() == String.valueOf(once.getResult()).length())
                {
                    // This case is reached when the answer has one character and the user pressed
                    // minus first: "-" has length 1, like "5". It ends the round at once instead
                    // of counting the answer as wrong.
                    if ("-".equals(result.getText().toString()))
                    {
                        finished = true;
                        if (UsreBasisUtil.app_shock_value)
                        {
                            //获取震动服务
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            //设置震动，时长100毫秒
                            vibrator.vibrate(100);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                                .setTitle("提示")
                                .setMessage(
                                        once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "\u2260" + inputStr + "\n" +
                                                once.getMaxFormula() + once.getResult()
                                )
                                .setNegativeButton("返回", (dialog, which) -> {
                                    finished = true;
                                    finish();
                                })
                                .setPositiveButton("继续", (dialog, which) -> {
                                    // "继续" relaunches this activity with a bundle rebuilt from the
                                    // current fields; the new instance shows its own start dialog.
                                    Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("titleCount", titleCount);
                                    bundle.putInt("select", select);
                                    bundle.putString("activity", activity);
                                    bundle.putCharArray("symbols", symbols);
                                    bundle.putCharArray("symbols1", symbols1);
                                    bundle.putCharArray("symbols2", symbols2);
                                    bundle.putLong("oneUpLimit", oneUpLimit);
                                    bundle.putLong("oneDownLimit", oneDownLimit);
                                    bundle.putLong("twoUpLimit", twoUpLimit);
                                    bundle.putLong("twoDownLimit", twoDownLimit);
                                    bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                    bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                    intent.putExtras(bundle);
                                    // finished is set before finish() and startActivity so that a
                                    // running countdown belonging to this instance cancels on its
                                    // next tick.
                                    finished = true;
                                    finish();
                                    startActivity(intent);
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else if (!result.getText().toString().equals(once.getResult().toString()))
                    {
                        // The keys are reshuffled after every judged answer in both branches, so
                        // key positions change between questions.
                        if (UsreBasisUtil.app_schulte_value)
                        {
                            int[] arr = new int[9];
                            Random ran = new Random();
                            boolean[] flag = new boolean[9];
                            int temp = 0;
                            for (int i = 0; i < arr.length; i++)
                            {
                                //生成(0~arr.length]的随机数
                                temp = ran.nextInt(9) + 1;
                                //index为下标
                                int index = temp - 1;
                                //判断标志位中是否填充过此随机数
                                if (!flag[index])
                                {
                                    arr[i] = temp;
                                    flag[index] = true;
                                } else
                                {
                                    i--;
                                }
                            }

                            tv1.setText("" + arr[0]);
                            tv2.setText("" + arr[1]);
                            tv3.setText("" + arr[2]);
                            tv4.setText("" + arr[3]);
                            tv5.setText("" + arr[4]);
                            tv6.setText("" + arr[5]);
                            tv7.setText("" + arr[6]);
                            tv8.setText("" + arr[7]);
                            tv9.setText("" + arr[8]);
                        }
                        // Lowers whichever counter is active: the visible label, or
                        // remainingTitles when the label shows "X".
                        if (!"X".equals(titleCountText.getText().toString()))
                        {
                            titleCountText.setText("" + (Integer.parseInt(titleCountText.getText().toString()) - 1));
                        } else remainingTitles--;
                        Log.d("Test", titleCount + "");
                        // This setText fires Judge's watcher after the counter has been lowered,
                        // so on the last question the watcher sees zero and shows the summary. On
                        // earlier questions the input is cleared just below.
                        result.setText(inputStr);
                        // On the last question the advance is skipped, because formulas has no
                        // pair beyond index 2·titleCount-1.
                        if (titleIndex != titleCount)
                        {
                            inputStr = "";
                            result.setText(inputStr);
                            // With titleCount 3 and questions A, B, C, the array is [A,B,B,C,C,C].
                            // The first answer moves to once=formulas[2]=B and next=formulas[3]=C;
                            // the second moves to once=C and next=C.
                            next = formulas[titleIndex * 2 + 1];
                            nextTitle.setText(next.getMaxFormula());
                            once = formulas[titleIndex * 2];
                            title.setText(once.getMaxFormula());
                        }
                        titleIndex++;
                        // After the second-to-last answer, titleIndex equals titleCount, and
                        // nextTitle switches to the getMaxFormula(BigInteger.ZERO) form of next.
                        if (titleIndex == titleCount)
                        {
                            nextTitle.setText(next.getMaxFormula(BigInteger.ZERO));
                        }
                        // Only wrong answers raise wrongCount; the summary prints it as the error
                        // count.
                        wrongCount++;
                        Toasty.error(PracticeCountActivity.this, "计算出错", Toast.LENGTH_SHORT, true).show();
                    } else
                    {
                        if (UsreBasisUtil.app_schulte_value)
                        {
                            int[] arr = new int[9];
                            Random ran = new Random();
                            boolean[] flag = new boolean[9];
                            int temp = 0;
                            for (int i = 0; i < arr.length; i++)
                            {
                                //生成(0~arr.length]的随机数
                                temp = ran.nextInt(9) + 1;
                                //index为下标
                                int index = temp - 1;
                                //判断标志位中是否填充过此随机数
                                if (!flag[index])
                                {
                                    arr[i] = temp;
                                    flag[index] = true;
                                } else
                                {
                                    i--;
                                }
                            }

                            tv1.setText("" + arr[0]);
                            tv2.setText("" + arr[1]);
                            tv3.setText("" + arr[2]);
                            tv4.setText("" + arr[3]);
                            tv5.setText("" + arr[4]);
                            tv6.setText("" + arr[5]);
                            tv7.setText("" + arr[6]);
                            tv8.setText("" + arr[7]);
                            tv9.setText("" + arr[8]);
                        }
                        {
                            if (!"X".equals(titleCountText.getText().toString()))
                            {
                                titleCountText.setText("" + (Integer.parseInt(titleCountText.getText().toString()) - 1));
                            } else remainingTitles--;
                            Log.d("Test", titleCount + "");
                            result.setText(inputStr);
                            if (titleIndex != titleCount)
                            {
                                inputStr = "";
                                result.setText(inputStr);
                                next = formulas[titleIndex * 2 + 1];
                                nextTitle.setText(next.getMaxFormula());
                                once = formulas[titleIndex * 2];
                                title.setText(once.getMaxFormula());
                            }
                            titleIndex++;
                            if (titleIndex == titleCount)
                            {
                                nextTitle.setText(next.getMaxFormula(BigInteger.ZERO));
                            }
                        }
                    }
                }
            } catch (Exception e)
            {
                if (!"-".equals(result.getText().toString()))
                {
                    finished = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                            .setTitle("警告")
                            .setMessage("异常信息：" + e)
                            .setNegativeButton("返回", (dialog, which) -> {
                                finished = true;
                                finish();
                            })
                            .setPositiveButton("继续", (dialog, which) -> {
                                Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("titleCount", titleCount);
                                bundle.putInt("select", select);
                                bundle.putString("activity", activity);
                                bundle.putCharArray("symbols", symbols);
                                bundle.putCharArray("symbols1", symbols1);
                                bundle.putCharArray("symbols2", symbols2);
                                bundle.putLong("oneUpLimit", oneUpLimit);
                                bundle.putLong("oneDownLimit", oneDownLimit);
                                bundle.putLong("twoUpLimit", twoUpLimit);
                                bundle.putLong("twoDownLimit", twoDownLimit);
                                bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                intent.putExtras(bundle);
                                finished = true;
                                finish();
                                startActivity(intent);
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

    //清除和回退键的监听器
    class Clear implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Neither branch runs Enter's length check. A shortened input is judged only when a
            // later Enter press brings it back to the answer's length.
            int id = v.getId();
            if (id == R.id.recall)
            {
                try
                {
                    // Removes the last character whatever the input mode. In prepend mode, typing
                    // 1 then 2 gives "21", and recall leaves "2", which removes the earliest typed
                    // digit. On empty input, substring(0, -1) throws and the press only logs.
                    inputStr = inputStr.substring(0, inputStr.length() - 1);
                    result.setText(inputStr);
                } catch (Exception e)
                {
                    Log.e("Bug", "" + e);
                }
            } else if (id == R.id.ce)
            {
                inputStr = "";
                result.setText(inputStr);
            }
        }
    }

    //出题线程
    class AddSubProducer implements Runnable
    {
        /**
         * Copies of the settings taken at construction; inside run they shadow the activity fields
         * of the same names.
         */
        private char[] symbols;
        private long oneUpLimit;
        private long oneDownLimit;
        private long twoUpLimit;
        private long twoDownLimit;

        public AddSubProducer(char[] symbols, long oneUpLimit, long oneDownLimit, long twoUpLimit, long twoDownLimit)
        {
            this.symbols = symbols;
            this.oneUpLimit = oneUpLimit;
            this.oneDownLimit = oneDownLimit;
            this.twoUpLimit = twoUpLimit;
            this.twoDownLimit = twoDownLimit;
        }

        @Override
        public void run()
        {
            try
            {
                MaxFormula maxFormula;
                BigInteger bigInteger1;
                BigInteger bigInteger2;
                Random random = new Random();
                // Allocates 2·titleCount slots. A titleCount of 0 gives an empty array, and the
                // arraycopy below then throws on a length of -2, which lands in the catch.
                formulas = new MaxFormula[titleCount * 2];
                long tempOneOperand;
                long tempTwoOperand;
                char tempSymbol;
                for (int i = 0; i < formulas.length; i++)
                {
                    // Draws from [oneDownLimit, oneUpLimit) and [twoDownLimit, twoUpLimit). Equal
                    // or reversed bounds throw IllegalArgumentException here.
                    tempOneOperand = ThreadLocalRandom.current().nextLong(oneDownLimit, oneUpLimit);
                    tempTwoOperand = ThreadLocalRandom.current().nextLong(twoDownLimit, twoUpLimit);
                    // An empty symbol array makes nextInt(0) throw, which also ends in the catch
                    // dialog.
                    tempSymbol = symbols[random.nextInt(symbols.length)];
                    // Division questions are built as (a·b) ÷ b so the answer is always the whole
                    // number a. For example, draws of 7 and 6 become 42 ÷ 6 with answer 7.
                    // BigInteger keeps the product from overflowing a long.
                    if (tempSymbol == '÷')
                    {
                        if (tempTwoOperand != 0)
                        {
                            bigInteger1 = BigInteger.valueOf(tempOneOperand);
                            bigInteger1 = bigInteger1.multiply(BigInteger.valueOf(tempTwoOperand));
                            bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                            maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                            formulas[i] = maxFormula;
                            // Every odd slot copies the even slot before it, so the array fills as
                            // pairs [A,A,B,B,…] before the shift below.
                            if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                        } else
                        {
                            // A zero divisor turns the question into multiplication, so no
                            // division by zero is generated.
                            bigInteger1 = BigInteger.valueOf(tempOneOperand);
                            bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                            maxFormula = new MaxFormula(bigInteger1, bigInteger2, '×');
                            formulas[i] = maxFormula;
                            if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                        }
                    } else
                    {
                        bigInteger1 = BigInteger.valueOf(tempOneOperand);
                        bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                        maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                        formulas[i] = maxFormula;
                        if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                    }
                }
                // Shifts the first length-2 entries left by one. For titleCount 3, [A,A,B,B,C,C]
                // becomes [A,B,B,C,C,C], so entry 2k is the current question and 2k+1 the next
                // one.
                System.arraycopy(formulas, 1, formulas, 0, formulas.length - 2);
                // once and next are written from this worker thread; only the label updates are
                // posted to the UI thread, because views may only be changed there.
                once = formulas[0];
                next = formulas[1];
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        title.setText(once.getMaxFormula());
                        nextTitle.setText(next.getMaxFormula());
                    }
                });
            } catch (Exception e)
            {
                // Setting finished stops any countdown; the dialog itself has to be shown from the
                // UI thread, hence runOnUiThread.
                finished = true;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息：" + e)
                                .setNegativeButton("返回", (dialog, which) -> {
                                    finished = true;
                                    finish();
                                })
                                .setPositiveButton("继续", (dialog, which) -> {
                                    Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("titleCount", titleCount);
                                    bundle.putInt("select", select);
                                    bundle.putString("activity", activity);
                                    // Inside this producer, symbols resolves to its own field,
                                    // which holds the array it was built with.
                                    bundle.putCharArray("symbols", symbols);
                                    bundle.putCharArray("symbols1", symbols1);
                                    bundle.putCharArray("symbols2", symbols2);
                                    bundle.putLong("oneUpLimit", oneUpLimit);
                                    bundle.putLong("oneDownLimit", oneDownLimit);
                                    bundle.putLong("twoUpLimit", twoUpLimit);
                                    bundle.putLong("twoDownLimit", twoDownLimit);
                                    bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                    bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                    intent.putExtras(bundle);
                                    finished = true;
                                    finish();
                                    startActivity(intent);
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
            Log.d("Test", "Test");
        }
    }

    //一口清出题线程
    class OneBiteClearProducer implements Runnable
    {
        /**
         * symbols, oneUpLimit and oneDownLimit shadow the activity fields, while symbols1,
         * symbols2 and the other limits used in run still refer to the activity.
         */
        private char[] symbols;
        private long oneUpLimit;
        private long oneDownLimit;
        private long num;//固定的第二个数

        public OneBiteClearProducer(char[] symbols, long oneUpLimit, long oneDownLimit, long num)
        {
            this.symbols = symbols;
            this.oneUpLimit = oneUpLimit;
            this.oneDownLimit = oneDownLimit;
            this.num = num;
        }

        @Override
        public void run()
        {
            try
            {
                MaxFormula maxFormula;
                BigInteger bigInteger1;
                BigInteger bigInteger2;
                Random random = new Random();
                formulas = new MaxFormula[titleCount * 2];
                long tempOneOperand;
                char tempSymbol;
                for (int i = 0; i < formulas.length; i++)
                {
                    // Only the first operand is random; every question uses num as its second
                    // number.
                    tempOneOperand = ThreadLocalRandom.current().nextLong(oneDownLimit, oneUpLimit);
                    tempSymbol = symbols[random.nextInt(symbols.length)];
                    if (tempSymbol == '÷')
                    {
                        bigInteger1 = BigInteger.valueOf(tempOneOperand);
                        // Same exact-division construction as AddSubProducer, with num as the
                        // divisor. For example, 9 with num 4 becomes 36 ÷ 4 with answer 9.
                        bigInteger1 = bigInteger1.multiply(BigInteger.valueOf(num));
                        bigInteger2 = BigInteger.valueOf(num);
                        maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                        formulas[i] = maxFormula;
                        if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                    } else
                    {
                        bigInteger1 = BigInteger.valueOf(tempOneOperand);
                        bigInteger2 = BigInteger.valueOf(num);
                        maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                        formulas[i] = maxFormula;
                        if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                    }
                }
                System.arraycopy(formulas, 1, formulas, 0, formulas.length - 2);
                once = formulas[0];
                next = formulas[1];
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        title.setText(once.getMaxFormula());
                        nextTitle.setText(next.getMaxFormula());
                    }
                });
            } catch (Exception e)
            {
                finished = true;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息：" + e)
                                .setNegativeButton("返回", (dialog, which) -> {
                                    finished = true;
                                    finish();
                                })
                                .setPositiveButton("继续", (dialog, which) -> {
                                    Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("titleCount", titleCount);
                                    bundle.putInt("select", select);
                                    bundle.putString("activity", activity);
                                    bundle.putCharArray("symbols", symbols);
                                    bundle.putCharArray("symbols1", symbols1);
                                    bundle.putCharArray("symbols2", symbols2);
                                    bundle.putLong("oneUpLimit", oneUpLimit);
                                    bundle.putLong("oneDownLimit", oneDownLimit);
                                    bundle.putLong("twoUpLimit", twoUpLimit);
                                    bundle.putLong("twoDownLimit", twoDownLimit);
                                    bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                    bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                    // The relaunch bundle also carries num, which the other
                                    // restart bundles do not add.
                                    bundle.putLong("num", num);
                                    intent.putExtras(bundle);
                                    finished = true;
                                    finish();
                                    startActivity(intent);
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
            Log.d("Test", "Test");
        }
    }

    //混合（一口清与加减乘除）出题线程
    class MixProducer implements Runnable
    {
        private char[] symbols1;
        private char[] symbols2;
        private long oneUpLimit;
        private long oneDownLimit;
        private long twoUpLimit;
        private long twoDownLimit;
        private long twoOneUpLimit;
        private long twoOneDownLimit;
        private long num;//一口清固定的第二个数

        /**
         * The parameters list the twoOne bounds before the one and two bounds, unlike the field
         * order, so callers must pass them in this order.
         */
        public MixProducer(char[] symbols1, char[] symbols2, long twoOneUpLimit, long twoOneDownLimit, long oneUpLimit, long oneDownLimit, long twoUpLimit, long twoDownLimit, long num)
        {
            this.symbols1 = symbols1;
            this.symbols2 = symbols2;
            this.oneUpLimit = oneUpLimit;
            this.oneDownLimit = oneDownLimit;
            this.twoUpLimit = twoUpLimit;
            this.twoDownLimit = twoDownLimit;
            this.twoOneUpLimit = twoOneUpLimit;
            this.twoOneDownLimit = twoOneDownLimit;
            this.num = num;
        }

        @Override
        public void run()
        {
            try
            {
                MaxFormula maxFormula;
                BigInteger bigInteger1;
                BigInteger bigInteger2;
                Random random = new Random();
                formulas = new MaxFormula[titleCount * 2];
                long tempOneOperand;
                long tempTwoOperand;
                char tempSymbol;
                for (int i = 0; i < formulas.length; i++)
                {
                    // nextBoolean chooses each slot's style with about even odds: a fixed-num
                    // question with symbols1 or a two-random-operand question with symbols2.
                    if (random.nextBoolean())
                    {
                        // Fixed-num questions draw their first operand from the twoOne bounds, not
                        // from the one bounds.
                        tempOneOperand = ThreadLocalRandom.current().nextLong(twoOneDownLimit, twoOneUpLimit);
                        tempSymbol = symbols1[random.nextInt(symbols1.length)];
                        if (tempSymbol == '÷')
                        {
                            bigInteger1 = BigInteger.valueOf(tempOneOperand);
                            bigInteger1 = bigInteger1.multiply(BigInteger.valueOf(num));
                            bigInteger2 = BigInteger.valueOf(num);
                            maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                            formulas[i] = maxFormula;
                            if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                        } else
                        {
                            bigInteger1 = BigInteger.valueOf(tempOneOperand);
                            bigInteger2 = BigInteger.valueOf(num);
                            maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                            formulas[i] = maxFormula;
                            if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                        }
                    } else
                    {
                        tempOneOperand = ThreadLocalRandom.current().nextLong(oneDownLimit, oneUpLimit);
                        tempTwoOperand = ThreadLocalRandom.current().nextLong(twoDownLimit, twoUpLimit);
                        // This half repeats AddSubProducer's logic, including the switch to × when
                        // the drawn divisor is 0.
                        tempSymbol = symbols2[random.nextInt(symbols2.length)];
                        if (tempSymbol == '÷')
                        {
                            if (tempTwoOperand != 0)
                            {
                                bigInteger1 = BigInteger.valueOf(tempOneOperand);
                                bigInteger1 = bigInteger1.multiply(BigInteger.valueOf(tempTwoOperand));
                                bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                                maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                                formulas[i] = maxFormula;
                                if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                            } else
                            {
                                bigInteger1 = BigInteger.valueOf(tempOneOperand);
                                bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                                maxFormula = new MaxFormula(bigInteger1, bigInteger2, '×');
                                formulas[i] = maxFormula;
                                if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                            }
                        } else
                        {
                            bigInteger1 = BigInteger.valueOf(tempOneOperand);
                            bigInteger2 = BigInteger.valueOf(tempTwoOperand);
                            maxFormula = new MaxFormula(bigInteger1, bigInteger2, tempSymbol);
                            formulas[i] = maxFormula;
                            if ((i + 1) % 2 == 0) formulas[i] = formulas[i - 1];
                        }
                    }
                }
                System.arraycopy(formulas, 1, formulas, 0, formulas.length - 2);
                once = formulas[0];
                next = formulas[1];
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        title.setText(once.getMaxFormula());
                        nextTitle.setText(next.getMaxFormula());
                    }
                });
            } catch (Exception e)
            {
                finished = true;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息：" + e)
                                .setNegativeButton("返回", (dialog, which) -> {
                                    finished = true;
                                    finish();
                                })
                                .setPositiveButton("继续", (dialog, which) -> {
                                    Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("titleCount", titleCount);
                                    bundle.putInt("select", select);
                                    bundle.putString("activity", activity);
                                    // MixProducer has no symbols field, so this puts the
                                    // activity's symbols, while symbols1, symbols2 and the limits
                                    // come from this producer's own fields.
                                    bundle.putCharArray("symbols", symbols);
                                    bundle.putCharArray("symbols1", symbols1);
                                    bundle.putCharArray("symbols2", symbols2);
                                    bundle.putLong("oneUpLimit", oneUpLimit);
                                    bundle.putLong("oneDownLimit", oneDownLimit);
                                    bundle.putLong("twoUpLimit", twoUpLimit);
                                    bundle.putLong("twoDownLimit", twoDownLimit);
                                    bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                    bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                    bundle.putLong("num", num);
                                    intent.putExtras(bundle);
                                    finished = true;
                                    finish();
                                    startActivity(intent);
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
        }
    }

    //倒数计时并在规定时间结束后弹出超时提示
    class CountDown implements Runnable
    {
        @Override
        public void run()
        {
            // Resets startTime to the moment the countdown begins.
            startTime = SystemClock.elapsedRealtime();
            // The timer task runs on the Timer's own background thread, so every view change and
            // dialog below is posted through runOnUiThread.
            Timer timer = new Timer();
            // First run one second from now, then every 1000 ms after the previous run, so each
            // tick takes one second off the count.
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // A round ended by any path cancels the timer here on the next tick.
                    if (finished)
                    {
                        timer.cancel();
                        return;
                    }
                    Log.d("TEST", Thread.currentThread().getName() + finished);
                    int i;
                    // The next count is the shown number minus one, or, in "X" mode,
                    // remainingSeconds after its decrement. For example, remainingSeconds 3 gives
                    // 2, 1 and 0 at the first three ticks.
                    if (!"X".equals(timeRemainText.getText().toString()))
                    {
                        i = Integer.parseInt(timeRemainText.getText().toString()) - 1;
                    } else
                    {
                        remainingSeconds--;
                        i = remainingSeconds;
                    }
                    Log.d("i", String.valueOf(i));
                    if (!"X".equals(timeRemainText.getText().toString()))
                    {
                        // cnt is an effectively final copy of i so the posted lambda can capture
                        // it.
                        int cnt = i;
                        runOnUiThread(()->{
                            timeRemainText.setText(String.valueOf(cnt));
                        });
                    }
                    // The failure fires only when the count lands exactly on 0; in "X" mode a
                    // starting value of 0 or less goes negative and never matches.
                    if (i == 0)
                    {
                        // Checked again in case the round ended between the first check and
                        // reaching zero.
                        if (finished)
                        {
                            timer.cancel();
                            return;
                        }
                        runOnUiThread(() -> {
                            if (UsreBasisUtil.app_shock_value)
                            {
                                //获取震动服务
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                //设置震动，时长100毫秒
                                vibrator.vibrate(100);
                            }
                            // Reports the fixed timeRemain and the questions left, taken from the
                            // label or from remainingTitles in "X" mode.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this)
                                    .setTitle("通关考试挑战失败")
                                    .setMessage(
                                            ((UsreBasisUtil.app_schulte_value == true) ? "当前为舒尔特模式\n" : "\n") +
                                                    "时间超时" + timeRemain + "秒，挑战失败！\n" +
                                                    "还有" + (
                                                    !titleCountText.getText().toString().equals("X") ?
                                                            titleCountText.getText().toString() : remainingTitles
                                            )
                                                    + "题未完成。"
                                    ).setNegativeButton("返回", (dialog, which) -> {
                                        finished = true;
                                        finish();
                                    })
                                    .setPositiveButton("继续", (dialog, which) -> {
                                        Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity", activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("twoOneUpLimit", twoOneUpLimit);
                                        bundle.putLong("twoOneDownLimit", twoOneDownLimit);
                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        });
                        // Set right after posting the dialog so the following tick cancels the
                        // timer instead of posting again.
                        finished = true;
                    }
                }
            }, new Date(System.currentTimeMillis() + 1000), 1000);
        }
    }

    //阅卷线程
    class Judge implements Runnable
    {
        @Override
        public void run()
        {
            // The watcher fires on every change to result, including each typed character and each
            // clear; the end check only passes once the counter has reached zero.
            result.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // afterTextChanged is called on the UI thread, so runOnUiThread runs this
                    // block immediately.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UsreBasisUtil.app_custom_value.booleanValue();

                            Log.d("tNum", String.valueOf(remainingTitles));
                            // The label counter is used unless it shows "X", in which case
                            // remainingTitles is tested instead.
                            if (!"X".equals(titleCountText.getText().toString()))
                            {
                                if ("0".equals(titleCountText.getText().toString()))
                                {
                                    // endTime pairs with startTime for the elapsed time printed
                                    // below.
                                    endTime = SystemClock.elapsedRealtime();
                                    finished = true;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this).setTitle("练习结束");
                                    // Elapsed seconds are the millisecond difference over 1000,
                                    // and the per-question average divides that again by
                                    // titleCount with three decimals. For example, 12500 ms over 5
                                    // questions prints 12.5 seconds and 2.500 s. The symbol and
                                    // range lines depend on select: 1 prints both ranges, 2 the
                                    // first range, and other values the mixed wording.
                                    builder.setMessage(
                                            ((UsreBasisUtil.app_schulte_value == true) ? "当前为舒尔特模式\n" : "")
                                                    + "本次成绩" + (endTime - startTime) / 1000 + "秒。"
                                                    + "\n平均每题:" + String.format("%.3f", (endTime - startTime) / 1000 / titleCount) + "s"
                                                    + ((select == 3) ?
                                                    ("\n一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2)) :
                                                    ("\n使用的符号:" + Arrays.toString(symbols)))
                                                    + ((select == 1) ?
                                                    ("\n第一个数的范围:[" + oneDownLimit + ',' + oneUpLimit + ")"
                                                            + "\n第二个数的范围:[" + twoDownLimit + ',' + twoUpLimit + ")") :
                                                    ((select == 2) ?
                                                            ("\n第一个数的范围:[" + oneDownLimit + ',' + oneUpLimit + ")") :
                                                            ("\n加减乘除的第一个数范围:[" + oneDownLimit + ',' + oneUpLimit + ")"
                                                                    + "\n加减乘除的第二个数范围:[" + twoDownLimit + ',' + twoUpLimit + ")")))
                                                    + "\n自定义题数:" + titleCount
                                                    + "\n错题数:" + wrongCount
                                    ).setNegativeButton("返回", (dialog, which) -> {
                                        finished = true;
                                        finish();
                                    })
                                            .setPositiveButton("继续", (dialog, which) -> {
                                                Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("titleCount", titleCount);
                                                bundle.putInt("select", select);
                                                bundle.putString("activity", activity);
                                                bundle.putCharArray("symbols", symbols);
                                                bundle.putCharArray("symbols1", symbols1);
                                                bundle.putCharArray("symbols2", symbols2);
                                                bundle.putLong("oneUpLimit", oneUpLimit);
                                                bundle.putLong("oneDownLimit", oneDownLimit);
                                                bundle.putLong("twoUpLimit", twoUpLimit);
                                                bundle.putLong("twoDownLimit", twoDownLimit);
                                                intent.putExtras(bundle);
                                                finished = true;
                                                finish();
                                                startActivity(intent);
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            } else if (remainingTitles == 0)
                            {
                                endTime = SystemClock.elapsedRealtime();
                                finished = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(PracticeCountActivity.this).setTitle("练习结束");
                                builder.setMessage(
                                        ((UsreBasisUtil.app_schulte_value == true) ? "当前为舒尔特模式\n" : "")
                                                + "本次成绩" + (endTime - startTime) / 1000 + "秒。"
                                                + "\n平均每题:" + String.format("%.3f", (endTime - startTime) / 1000 / titleCount) + "s"
                                                + ((select == 3) ?
                                                ("\n一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2)) :
                                                ("\n使用的符号:" + Arrays.toString(symbols)))
                                                + ((select == 1) ?
                                                ("\n第一个数的范围:[" + oneDownLimit + ',' + oneUpLimit + ")"
                                                        + "\n第二个数的范围:[" + twoDownLimit + ',' + twoUpLimit + ")") :
                                                ((select == 2) ?
                                                        ("\n第一个数的范围:[" + oneDownLimit + ',' + oneUpLimit + ")") :
                                                        ("\n加减乘除的第一个数范围:[" + oneDownLimit + ',' + oneUpLimit + ")"
                                                                + "\n加减乘除的第二个数范围:[" + twoDownLimit + ',' + twoUpLimit + ")")))
                                                + "\n自定义题数:" + titleCount
                                                + "\n错题数:" + wrongCount
                                ).setNegativeButton("返回", (dialog, which) -> {
                                    finished = true;
                                    finish();
                                })
                                        .setPositiveButton("继续", (dialog, which) -> {
                                            Intent intent = new Intent(PracticeCountActivity.this, PracticeCountActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("titleCount", titleCount);
                                            bundle.putInt("select", select);
                                            bundle.putString("activity", activity);
                                            bundle.putCharArray("symbols", symbols);
                                            bundle.putCharArray("symbols1", symbols1);
                                            bundle.putCharArray("symbols2", symbols2);
                                            bundle.putLong("oneUpLimit", oneUpLimit);
                                            bundle.putLong("oneDownLimit", oneDownLimit);
                                            bundle.putLong("twoUpLimit", twoUpLimit);
                                            bundle.putLong("twoDownLimit", twoDownLimit);
                                            intent.putExtras(bundle);
                                            finished = true;
                                            finish();
                                            startActivity(intent);
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    //点击返回键结束练习
    @Override
    public void onBackPressed()
    {
        // Sets finished before closing so a running countdown cancels on its next tick instead of
        // posting a dialog for a closed screen.
        finished = true;
        finish();
    }

    //切回到最小化的应用
    @Override
    protected void onRestart()
    {
        super.onRestart();
        SystemClock.elapsedRealtime();
    }

    //界面重新可见
    @Override
    protected void onStart()
    {
        super.onStart();
        // notStarted is false only after the start button was pressed.
        if (!notStarted)
        {
            SystemClock.elapsedRealtime();
        }
    }
}
