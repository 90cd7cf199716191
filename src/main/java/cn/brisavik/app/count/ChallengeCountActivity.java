/*
 * Runs one timed arithmetic challenge. Its settings (question count, seconds, operator symbols,
 * operand ranges and mode) arrive as intent extras and are copied back into the same extras
 * whenever a finishing dialog's 继续 button restarts the activity. After the start dialog, a
 * Timer-driven countdown, a text watcher on the answer view and, for select 1, a formula generator
 * run side by side. Keypad presses build inputStr, which is judged once it is as long as the
 * expected answer; a match loads the next pair from formulas and a mismatch ends the run. Exit
 * paths set the shared finished flag, which makes the timer cancel itself on its next tick, and a
 * count or time shown as "X" is hidden, with titleLeft or countDownLeft carrying the figure
 * instead.
 */
package cn.brisavik.app.count;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

public class ChallengeCountActivity extends AppCompatActivity {
    /**
     * Converts pixels to scaled pixels by dividing by the font scale and adding 0.5 before the int
     * cast, which rounds to nearest for positive input: 44 px at a scaled density of 3 gives 14.67
     * + 0.5, cast to 15.
     */
    public int px2sp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;

        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Operand bounds from the extras. The lower bounds are inclusive and the upper ones exclusive,
     * as passed to nextLong in AddSubProducer, and the summary dialog prints them as [down, up).
     */
    private long oneUpLimit;
    private long oneDownLimit;
    private long twoUpLimit;
    private long twoDownLimit;
    private long num;
    /**
     * symbols feeds the generator and the summary. symbols1 and symbols2 are read only for the
     * summary when select is 3, and are passed on in restarts.
     */
    private char[] symbols;
    private char[] symbols1;
    private char[] symbols2;
    /**
     * Question kind from the extras: 1 starts AddSubProducer, and the summary dialog lists
     * different settings for 1, 2 and any other value.
     */
    private int select;
    private TextView title,nextTitle,result;
    private TextView titleCountView, timeRemainView;
    /**
     * once is the question on screen and next the one previewed below it; both are read from even
     * and odd slots of formulas.
     */
    private MaxFormula next;
    private MaxFormula once;
    /**
     * After AddSubProducer's shift, formulas[2k] holds question k and formulas[2k+1] holds the
     * question after it.
     */
    private MaxFormula[] formulas;
    /**
     * The typed answer, mirrored into result after each change and reset to empty after a correct
     * answer that has a following question.
     */
    private String inputStr = "";
    /**
     * Questions left while the count view is hidden as "X"; Enter decrements it and Judge checks
     * it for 0.
     */
    private int titleLeft;
    /**
     * Seconds left while the time view is hidden as "X"; each timer tick decrements it.
     */
    private int countDownLeft;
    private LinearLayout keyboard;
    private GridLayout gridLayout1;
    private boolean keyboardMode;
    private TextView one, two, three, four, five, six, seven, eight, nine, zero, sign, recall;
    private TextView  titleText, countdownText, nextTitleText;
    /**
     * When true, new keys go in front of the typed text instead of after it.
     */
    private boolean prependInput;
    private int titleNum;
    /**
     * Stop signal shared by the UI thread and the timer thread; once true, the next tick cancels
     * the timer.
     */
    private boolean finished = false;
    /**
     * Stays true until the start button, so onStart and onRestart leave the time view alone before
     * a run.
     */
    private boolean notStarted = true;
    /**
     * Milliseconds from elapsedRealtime held as doubles, so elapsed seconds keep their fraction in
     * the summary.
     */
    private double startTime,endTime;
    /**
     * 1-based number of the question on screen; it indexes formulas and is compared with
     * titleCount to spot the last question.
     */
    private int titleIndex = 1;
    private long timeStart;
    /**
     * timeRemain and titleCount keep the configured totals that restarts pass on and the messages
     * print, while the running figures live in the views or in titleLeft and countDownLeft. time
     * holds the same value as timeRemain and is printed as the custom time.
     */
    private int timeRemain,titleCount,time;
    private String activity;
    private SharedPreferences shared;
    private Thread addSubThread,judgeThread,countDownThread;
    private LinearLayout toolbar;
    private TextView toolbar_title;
    private ImageButton toolbar_back;
    private ImageButton toolbar_other;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * any message only calls UsreBasisUtil.getcharts with the mode name in activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsreBasisUtil.getcharts(ChallengeCountActivity.this,activity);
        }
    };

    public static SoundPoolUtil instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView to take effect; values outside 0 to 3 keep
        // the activity's default theme.
        switch (UsreBasisUtil.app_theme_value) {
            case 0: {
                setTheme(R.style.Theme_超级速算_jdh);
                break;
            }
            case 1: {
                setTheme(R.style.Theme_超级速算_ymh);
                break;
            }
            case 2: {
                setTheme(R.style.Theme_超级速算_snf);
                break;
            }
            case 3: {
                setTheme(R.style.Theme_超级速算_shl);
                break;
            }
        }
        setContentView(R.layout.activity_count);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        // The same four theme values pick the toolbar colour; any other value leaves the layout's
        // colour.
        if (UsreBasisUtil.app_theme_value==0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value==1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value==2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value==3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        toolbar_back = findViewById(R.id.toolbar_back);
        // Sets finished before finish so a running timer stops on its next tick.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finished = true;
                finish();
            }
        });

        instance = SoundPoolUtil.getInstance(getApplicationContext());

        // Read once here; Enter uses it to choose between appending and prepending keys.
        prependInput = UsreBasisUtil.app_inputMethod_value;

        keyboard = findViewById(R.id.keyboard);
        gridLayout1 = findViewById(R.id.grid);
        titleText = findViewById(R.id.titleText);
        countdownText = findViewById(R.id.countdownText);
        nextTitleText = findViewById(R.id.nextTitleText);
        titleCountView = findViewById(R.id.titleCount);
        timeRemainView = findViewById(R.id.timeRemain);
        title = findViewById(R.id.title);
        result = findViewById(R.id.result);
        nextTitle = findViewById(R.id.nextTitle);

        if(UsreBasisUtil.app_schulte_value) {
            // 舒尔特模式：随机打乱1-9数字键
            final int GEN_NUMBER = 9;
            int offset;
            int rand;
            int[] ALL_NUMBER = new int[GEN_NUMBER];
            int[] numberArray = new int[GEN_NUMBER];
            Random random = new Random();
            boolean[] generated = new boolean[GEN_NUMBER];
            // Draws 1 to 9 and keeps a value only if it is unused; a repeat steps offset back by
            // one so the slot is drawn again. The result is a permutation of 1 to 9, reached after
            // some retries.
            for (offset = 0; offset < ALL_NUMBER.length; offset++) {
                rand = random.nextInt(GEN_NUMBER) + 1;
                if (!generated[rand - 1]) {
                    ALL_NUMBER[offset] = rand;
                    generated[rand - 1] = true;
                } else {
                    offset = offset - 1;
                }
            }
            // numberArray ends as an exact copy of ALL_NUMBER, and its nine entries become the
            // labels of keys one to nine in order.
            for (offset = 0; offset < numberArray.length; offset++) {
                numberArray[offset] = ALL_NUMBER[offset];
            }

            // These locals shadow the key fields, which are looked up again after both relabelling
            // steps.
            TextView one = findViewById(R.id.one);
            TextView two = findViewById(R.id.two);
            TextView three = findViewById(R.id.three);
            TextView four = findViewById(R.id.four);
            TextView five = findViewById(R.id.five);
            TextView six = findViewById(R.id.six);
            TextView seven = findViewById(R.id.seven);
            TextView eight = findViewById(R.id.eight);
            TextView nine = findViewById(R.id.nine);
            one.setText("" + numberArray[0]);
            two.setText("" + numberArray[1]);
            three.setText("" + numberArray[2]);
            four.setText("" + numberArray[3]);
            five.setText("" + numberArray[4]);
            six.setText("" + numberArray[5]);
            seven.setText("" + numberArray[6]);
            eight.setText("" + numberArray[7]);
            nine.setText("" + numberArray[8]);
        }

        // Keys one to three are labelled 7 to 9 and keys seven to nine 1 to 3. If schulte mode is
        // also on, the shuffled labels stay.
        if(UsreBasisUtil.app_keyboard_value && !UsreBasisUtil.app_schulte_value){
            // keyboardMode is only assigned here, so it stays false when the reversed keypad is
            // off or schulte mode is on.
            keyboardMode = UsreBasisUtil.app_keyboard_value;
            TextView one = findViewById(R.id.one);
            TextView two = findViewById(R.id.two);
            TextView three = findViewById(R.id.three);
            TextView  seven = findViewById(R.id.seven);
            TextView  eight = findViewById(R.id.eight);
            TextView  nine = findViewById(R.id.nine);
            one.setText("7");
            two.setText("8");
            three.setText("9");
            seven.setText("1");
            eight.setText("2");
            nine.setText("3");
        }
        // Writing "X" is the hidden-mode flag. Later code tests the view text for "X" to choose
        // between the view and titleLeft, and the count written below skips a view holding "X".
        if(UsreBasisUtil.app_question_value){
            titleCountView.setText("X");

        }

        if(UsreBasisUtil.app_countdown_value){
            timeRemainView.setText("X");
        }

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
        shared = getSharedPreferences("setting", MODE_PRIVATE);
        StyleActivity.initStyle(this, shared);

        // Every digit key shares Enter, which reads the label of the pressed view rather than its
        // id, so shuffled or swapped labels enter the digit the key shows.
        findViewById(R.id.one).setOnClickListener(new Enter());
        findViewById(R.id.two).setOnClickListener(new Enter());
        findViewById(R.id.three).setOnClickListener(new Enter());
        findViewById(R.id.four).setOnClickListener(new Enter());
        findViewById(R.id.five).setOnClickListener(new Enter());
        findViewById(R.id.six).setOnClickListener(new Enter());
        findViewById(R.id.seven).setOnClickListener(new Enter());
        findViewById(R.id.eight).setOnClickListener(new Enter());
        findViewById(R.id.nine).setOnClickListener(new Enter());
        findViewById(R.id.zero).setOnClickListener(new Enter());
        // The minus key also goes through Enter. The two edit keys share Clear, which tells them
        // apart by view id.
        findViewById(R.id.negative).setOnClickListener(new Enter());
        findViewById(R.id.recall).setOnClickListener(new Clear());
        findViewById(R.id.ce).setOnClickListener(new Clear());

        // All three question counters start from the titleCount extra and all three time fields
        // from the timeRemain extra.
        Intent intent =getIntent();
        Bundle bundle =intent.getExtras();
        titleCount = bundle.getInt("titleCount");
        titleLeft = bundle.getInt("titleCount");
        titleNum = bundle.getInt("titleCount");
        timeRemain = bundle.getInt("timeRemain");
        countDownLeft = bundle.getInt("timeRemain");
        time = bundle.getInt("timeRemain");
        select = bundle.getInt("select");
        activity = bundle.getString("activity");
        toolbar_title.setText(activity);
        symbols = bundle.getCharArray("symbols");
        symbols1 = bundle.getCharArray("symbols1");
        symbols2 = bundle.getCharArray("symbols2");
        oneUpLimit = bundle.getLong("oneUpLimit");
        oneDownLimit = bundle.getLong("oneDownLimit");
        twoUpLimit = bundle.getLong("twoUpLimit");
        twoDownLimit = bundle.getLong("twoDownLimit");
        // A one-off thread posts an empty message so that handler runs getcharts on the main
        // thread.
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                //使用handler发送消息
                handler.sendMessage(msg);
            }
        };

        thread.start();
        num = bundle.getLong("num");
        setTitle("自定义速算:"+ activity +"模式");
        // The count and time views are filled in only when they are not hidden as "X".
        if(!"X".equals(titleCountView.getText().toString()))
            titleCountView.setText(String.valueOf(titleCount));
        if(!"X".equals(timeRemainView.getText().toString()))
            timeRemainView.setText(String.valueOf(timeRemain));

        // The run starts only from this dialog. Because it is not cancelable, its two buttons are
        // the only way out, and 返回 closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChallengeCountActivity.this);
        builder.setTitle("提示");
        String schulte = "";
        if(UsreBasisUtil.app_schulte_value)
            schulte = "当前为舒尔特模式\n";
        builder.setMessage(schulte+"你准备好了吗？");
        builder.setNegativeButton("返回", (dialog, which) -> {
            finished = true;
            finish();
        });
        builder.setPositiveButton("开始", (dialog, which) -> {
            // Both start stamps take the same instant; CountDown resets startTime when its own
            // thread begins.
            timeStart = SystemClock.elapsedRealtime();
            startTime = SystemClock.elapsedRealtime();
            notStarted = false;

            // The countdown starts before the questions exist, so for select 1 the clock is
            // already running while the producer fills formulas.
            countDownThread = new Thread(new CountDown());
            countDownThread.start();
            // The Judge thread only attaches the watcher and then ends.
            judgeThread = new Thread(new Judge());
            judgeThread.start();

            // Only select 1 has a producer started here; it fills formulas and shows the first
            // pair when done.
            if(select==1) {
                addSubThread = new Thread(new AddSubProducer(symbols,oneUpLimit,oneDownLimit,twoUpLimit,twoDownLimit));
                addSubThread.start();
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This is the same resync as in onStart but measured from startTime, with the double
        // truncated to whole seconds. onStart runs right after onRestart and writes the view
        // again. Before the start button, or with the time hidden as "X", the view is left alone.
        if(notStarted || "X".equals(timeRemainView.getText().toString()))
            return;
        long gameTime = (long) (SystemClock.elapsedRealtime()-startTime)/1000;
        long remainingTime = timeRemain - gameTime;
        timeRemainView.setText(""+remainingTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before the start button, timeStart is still 0, so the view is left alone. For example,
        // with timeRemain 60 and 25.4 s since start, 25 is subtracted and 35 is shown. A hidden "X"
        // time stays hidden.
        if(!notStarted && !"X".equals(timeRemainView.getText().toString())){
            long gameTime = (SystemClock.elapsedRealtime()-timeStart)/1000;
            long remainingTime = timeRemain - gameTime;
            timeRemainView.setText(""+remainingTime);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out, a configuration change included, stops the countdown timer.
        finished = true;
    }

    @Override
    public void onBackPressed() {

        // Same as the toolbar back button: stop the timer, then close.
        finished = true;
        finish();
    }

    /**
     * Records the run in seconds. With UsreBasisUtil.istype set, a time below
     * UsreBasisUtil.achievement is written with updatecharts and earns 15 experience: against a 50
     * s record, a 42.3 s run is written and a 55 s run is not. Without istype, the time goes to
     * addcharts.
     */
    private void charts(){
        if(UsreBasisUtil.istype) {
            if (UsreBasisUtil.achievement > (endTime-startTime)/1000) {
                UsreBasisUtil.updatecharts(ChallengeCountActivity.this, (endTime-startTime)/1000,UsreBasisUtil.chartsobjectid);
                UsreBasisUtil.Addexperience(ChallengeCountActivity.this, 15,activity+"挑战成功破纪录");
            }
        } else {
            UsreBasisUtil.addcharts(ChallengeCountActivity.this, (endTime-startTime)/1000,activity);
        }
    }

    /**
     * Only registers a watcher. Each later change of result, from a key press or an edit key,
     * reruns the finish check on the UI thread.
     */
    class Judge implements Runnable {
        @Override
        public void run() {
            result.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UsreBasisUtil.app_custom_value.booleanValue();
                            Log.d("tNum", String.valueOf(titleLeft));
                            // With the count visible, success is the view reading "0"; with it
                            // hidden, success is titleLeft reaching 0.
                            if (!"X".equals(titleCountView.getText().toString())) {
                                if ("0".equals(titleCountView.getText().toString())) {
                                    // endTime is taken before charts and the dialog so both use
                                    // the same elapsed time, and finished stops the timer.
                                    endTime = SystemClock.elapsedRealtime();
                                    finished = true;
                                    charts();
                                    // Example: 20 questions in 36500 ms show 36.5 seconds and
                                    // 1.825 s per question. Select 3 lists both symbol sets, other
                                    // values list symbols. Select 1 lists both ranges, 2 lists the
                                    // first range and num, and any other value lists both ranges
                                    // under the mixed-operation labels.
                                    AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("通关考试挑战成功").setMessage((UsreBasisUtil.app_schulte_value ? "当前为舒尔特模式\n" : "")+"本次成绩" + (endTime-startTime) / 1000+"秒。\n平均每题:" + String.format("%.3f", ((endTime-startTime) / 1000 / titleCount)) + "s" + ((select == 3) ? ("\n一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2)) : "\n使用的符号:" + Arrays.toString(symbols)) + ((select == 1) ? "\n第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")\n第二个数的范围:[" + twoDownLimit + "," + twoUpLimit + ")" : ((select == 2) ? "\n第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")\n选择的第二个数:" + num : "\n加减乘除的第一个数范围:[" + oneDownLimit + "," + oneUpLimit + ")\n加减乘除的第二个数范围:[" + twoDownLimit + "," + twoUpLimit + ")")) + "\n自定义题数:" + titleCount + "\n自定义时间:" + time).setNegativeButton("返回", (dialog1, which) -> {
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setPositiveButton("继续", (dialog1, which) -> {
                                        Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("timeRemain", timeRemain);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity",activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("num", num);

                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                                    // Not cancelable, so the run ends only through 返回 or 继续.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            } else {
                                // Same success path as above, for a hidden count.
                                if (titleLeft == 0) {
                                    endTime = SystemClock.elapsedRealtime();
                                    finished = true;
                                    charts();
                                    AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("通关考试挑战成功").setMessage((UsreBasisUtil.app_schulte_value ? "当前为舒尔特模式\n" : "")+"本次成绩" + (endTime-startTime) / 1000+"秒。\n平均每题:" + String.format("%.3f", ((endTime-startTime) / 1000 / titleCount)) + "s" + ((select == 3) ? ("\n一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2)) : "\n使用的符号:" + Arrays.toString(symbols)) + ((select == 1) ? "\n第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")\n第二个数的范围:[" + twoDownLimit + "," + twoUpLimit + ")" : ((select == 2) ? "\n第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")\n选择的第二个数:" + num : "\n加减乘除的第一个数范围:[" + oneDownLimit + "," + oneUpLimit + ")\n加减乘除的第二个数范围:[" + twoDownLimit + "," + twoUpLimit + ")")) + "\n自定义题数:" + titleCount + "\n自定义时间:" + time).setNegativeButton("返回", (dialog12, which) -> {
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setPositiveButton("继续", (dialog12, which) -> {
                                        Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("timeRemain", timeRemain);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity",activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("num", num);

                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Ticks once a second until finished is set, lowering the remaining time by one each tick.
     */
    class CountDown implements Runnable {
        @Override
        public void run() {
            // Overwrites the stamp from the start button, so elapsed time is measured from when
            // this thread began.
            startTime = SystemClock.elapsedRealtime();
            Timer timer = new Timer();
            // The first tick fires one second from now, then every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Checked first so that a tick after any exit ends the timer without touching
                    // the views.
                    if (finished) {
                        timer.cancel();
                    } else {
                        Log.d("TEST", Thread.currentThread().getName() + finished);
                        int i;
                        // With the time visible, the view text is the counter: "60" gives i = 59,
                        // which is posted back to the view. When the time is hidden, countDownLeft
                        // is decremented instead.
                        if (!"X".equals(timeRemainView.getText().toString()))
                            i = Integer.parseInt(timeRemainView.getText().toString()) - 1;
                        else i = --countDownLeft;
                        Log.d("i", String.valueOf(i));
                        if (!"X".equals(timeRemainView.getText().toString()))
                            runOnUiThread(() -> {
                                timeRemainView.setText(String.valueOf(i));
                            });
                        // Only exactly 0 ends the run. The failure dialog is posted to the UI
                        // thread and finished is set right after, so the next tick cancels the
                        // timer.
                        if (i == 0) {
                            if (finished) {
                                timer.cancel();
                            } else {
                                runOnUiThread(() -> {
                                    if(UsreBasisUtil.app_shock_value) {//获取系统震动服务，震动100毫秒
                                        Vibrator vib = (Vibrator) ChallengeCountActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                        vib.vibrate(100);
                                    }
                                    // The unfinished count comes from the visible count view, or
                                    // from titleLeft when the count is hidden.
                                    AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("通关考试挑战失败").setMessage((UsreBasisUtil.app_schulte_value ? "当前为舒尔特模式\n" : "\n")+"时间超时" + timeRemain + "秒，挑战失败！\n还有" + (!"X".equals(titleCountView.getText().toString()) ? titleCountView.getText().toString() : titleLeft) + "题未完成。").setNegativeButton("返回", (dialog1, which) -> {
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setPositiveButton("继续", (dialog12, which) -> {
                                        Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("timeRemain", timeRemain);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity",activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("num", num);
                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                });
                                finished = true;
                            }
                        }
                    }
                }
            },new Date(System.currentTimeMillis()+1000),1000);
        }
    }

    /**
     * Builds all questions up front into formulas, then shows the first question and its preview.
     */
    class AddSubProducer implements Runnable {
        private char[] symbols;
        private long oneUpLimit;
        private long oneDownLimit;
        private long twoUpLimit;
        private long twoDownLimit;
        public AddSubProducer(char[] symbols,long oneUpLimit,long oneDownLimit,long twoUpLimit,long twoDownLimit) {
            this.symbols = symbols;
            this.oneUpLimit = oneUpLimit;
            this.oneDownLimit = oneDownLimit;
            this.twoUpLimit = twoUpLimit;
            this.twoDownLimit = twoDownLimit;
        }

        @Override
        public void run() {
            try {
                Random random = new Random();
                // Two slots per question. A titleCount of 0 gives an empty array, and the shift
                // below then has a negative length, throws, and ends in the warning dialog.
                formulas = new MaxFormula[titleCount * 2];
                for (int i = 0; i < formulas.length; i++) {
                        long value1,value2;
                        // nextLong throws when a lower bound is not below its upper bound; that
                        // also lands in the catch.
                        value1 = ThreadLocalRandom.current().nextLong(oneDownLimit, oneUpLimit);
                        value2 = ThreadLocalRandom.current().nextLong(twoDownLimit, twoUpLimit);
                        MaxFormula formula;
                        // Each question gets a randomly chosen symbol, and an empty symbols array
                        // throws here.
                        char symbol = symbols[random.nextInt(symbols.length)];
                        // For division the dividend is value1 times value2, so the quotient is the
                        // whole number value1: 7 and 4 give 28 ÷ 4. A zero divisor turns the
                        // question into value1 × 0 instead.
                        if (symbol == '÷') {
                            if (value2 != 0) {
                                formula = new MaxFormula(BigInteger.valueOf(value1).multiply(
                                        BigInteger.valueOf(value2)),
                                        BigInteger.valueOf(value2), symbol);
                            } else {
                                    formula = new MaxFormula(BigInteger.valueOf(value1),
                                            BigInteger.valueOf(value2), '×');
                            }
                        } else {
                            formula = new MaxFormula(BigInteger.valueOf(value1),
                                    BigInteger.valueOf(value2), symbol);
                        }

                        formulas[i] = formula;
                        // Every second slot copies the slot before it, so a titleCount of 3 gives
                        // [A, A, B, B, C, C].
                        if((i+1)%2==0) {
                            formulas[i]=formulas[i-1];
                        }
                }
                // 左移一位后，偶数位为当前题，奇数位为下一题
                System.arraycopy(formulas,1,formulas,0,formulas.length-2);
                // Shifting by one slot turns [A, A, B, B, C, C] into [A, B, B, C, C, C].
                // System.arraycopy handles the overlap, and the last two slots keep C. Slot 0 is
                // the first question and slot 1 its preview.
                once = formulas[0];
                next = formulas[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getMaxFormula());
                        nextTitle.setText(next.getMaxFormula());
                    }
                });
            } catch (Exception e) {
                // Any failure during generation stops the timer and shows the exception in a
                // warning dialog that offers exit or restart.
                finished = true;
                ChallengeCountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = "异常信息："+e;
                        AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("警告")
                                .setMessage(errorMessage)
                                .setNegativeButton("返回", (dialog1, which) -> {
                                    finished = true;
                                    ChallengeCountActivity.this.finish();
                                }).setPositiveButton("继续", (dialog1, which) -> {
                                    // Inside this class, symbols and the four bounds resolve to
                                    // the producer's own fields, which hold the values it was
                                    // given.
                                    Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("titleCount", titleCount);
                                    bundle.putInt("timeRemain", timeRemain);
                                    bundle.putInt("select", select);
                                    bundle.putString("activity",activity);
                                    bundle.putCharArray("symbols", symbols);
                                    bundle.putCharArray("symbols1", symbols1);
                                    bundle.putCharArray("symbols2", symbols2);
                                    bundle.putLong("oneUpLimit", oneUpLimit);
                                    bundle.putLong("oneDownLimit", oneDownLimit);
                                    bundle.putLong("twoUpLimit", twoUpLimit);
                                    bundle.putLong("twoDownLimit", twoDownLimit);
                                    bundle.putLong("num", num);
                                    intent.putExtras(bundle);
                                    finished = true;
                                    finish();
                                    startActivity(intent);
                                }).create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }

            Log.d("Test", "Test");
        }

    }

    /**
     * Handles digit and minus keys: it updates inputStr and judges it once its length matches the
     * answer.
     */
    class Enter implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fresh lookups of the nine keys, used only to relabel them in schulte mode.
            TextView one = findViewById(R.id.one);
            TextView two = findViewById(R.id.two);
            TextView three = findViewById(R.id.three);
            TextView four = findViewById(R.id.four);
            TextView five = findViewById(R.id.five);
            TextView six = findViewById(R.id.six);
            TextView seven = findViewById(R.id.seven);
            TextView eight = findViewById(R.id.eight);
            TextView nine = findViewById(R.id.nine);

            TextView tv = (TextView) v;
            if (UsreBasisUtil.app_soundeffect_value)
                SoundPoolUtil.play_click(1);
            // The minus key goes in only while nothing has been typed; with any input present, the
            // press is dropped.
            if(v.getId()==R.id.negative){
                if(!inputStr.equals("")&&(('-' == inputStr.charAt(0) &&"-".equals(tv.getText().toString()))||inputStr.equals(inputStr))){
                    return;
                }
            }
            String str = tv.getText().toString();
            // With prependInput each key goes in front, behind a leading minus, so digits are
            // entered right to left: pressing 2 then 1 gives "12", and -, 2, 1 gives "-12".
            if (!prependInput) {
                inputStr = inputStr + str;
            } else {
                inputStr = inputStr.startsWith("-") ? "-" + str + inputStr.substring(1) : str + inputStr;
            }
            result.setText(inputStr);

            try {
                // The answer is judged only when the typed text is as long as the expected result:
                // for -12 that is after three keys. Shorter input waits for more keys.
                if (result.getText().toString().length() == String.valueOf(once.getResult()).length()) {
                    // A lone "-" reaches here only when the answer has one character; it counts as
                    // wrong and ends the run.
                    if ("-".equals(result.getText().toString())) {
                        finished = true;
                        if(UsreBasisUtil.app_shock_value) {//获取系统震动服务，震动100毫秒
                            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(100);
                        }
                            // The message is the formula without its last character, then ≠ and
                            // the typed text, then the full formula followed by the correct
                            // result.
                            AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("提示").setMessage(once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr + "\n" + once.getMaxFormula() + once.getResult())
                                    .setNegativeButton("返回", (dialog1, which) -> {
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setPositiveButton("继续", (dialog12, which) -> {
                                        Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("timeRemain", timeRemain);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity",activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("num", num);
                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                            dialog.setCancelable(false);
                            dialog.show();
                    } else {
                        // Compared as strings with the result's text; any other string of the
                        // right length ends the run.
                        if (result.getText().toString().equals(once.getResult().toString())) {
                            // After each correct answer the keys are reshuffled with the same
                            // draw-and-retry scheme used in onCreate.
                            if(UsreBasisUtil.app_schulte_value) {
                                // 舒尔特模式：答对后重新打乱1-9数字键
                                int[] numbers = new int[9];
                                Random random = new Random();
                                boolean[] generated = new boolean[9];
                                for (int i = 0; i < numbers.length; i++) {
                                    int rand = random.nextInt(9) + 1;
                                    if (!generated[rand - 1]) {
                                        numbers[i] = rand;
                                        generated[rand - 1] = true;
                                    } else {
                                        i = i - 1;
                                    }
                                }
                                one.setText("" + numbers[0]);
                                two.setText("" + numbers[1]);
                                three.setText("" + numbers[2]);
                                four.setText("" + numbers[3]);
                                five.setText("" + numbers[4]);
                                six.setText("" + numbers[5]);
                                seven.setText("" + numbers[6]);
                                eight.setText("" + numbers[7]);
                                nine.setText("" + numbers[8]);
                            }

                            // The visible count is decremented in the view itself; parseInt relies
                            // on the view holding digits, which it does whenever it is not "X".
                            if (!"X".equals(titleCountView.getText().toString())) {
                                titleCountView.setText("" + (Integer.parseInt(titleCountView.getText().toString()) - 1));
                            } else titleLeft--;

                            Log.d("Test", ""+titleCount);
                            // Setting the text again fires the Judge watcher after the count has
                            // dropped, which is how the last correct answer reaches the success
                            // check; the earlier setText ran before the decrement.
                            result.setText(inputStr);
                            // Loads the next question from slots 2×titleIndex and 2×titleIndex+1.
                            // With titleCount 3, the first correct answer loads slots 2 and 3 and
                            // the second loads slots 4 and 5. After the third, nothing is loaded
                            // because titleIndex equals titleCount.
                            if (titleIndex != titleCount) {
                                inputStr = "";
                                result.setText(inputStr);
                                next = formulas[2 * titleIndex + 1];
                                nextTitle.setText(next.getMaxFormula());
                                once = formulas[2 * titleIndex];
                                title.setText(once.getMaxFormula());
                            }
                            titleIndex++;
                            // While the last question is on screen, the preview shows next through
                            // getMaxFormula(BigInteger.ZERO) instead of the plain formula.
                            if (titleIndex == titleCount) {
                                nextTitle.setText(next.getMaxFormula(BigInteger.ZERO));
                            }
                        } else {
                            // Wrong answer: the timer stops, an optional 100 ms vibration plays,
                            // and a dialog offers exit, copy or restart.
                            finished = true;
                            if(UsreBasisUtil.app_shock_value) {//获取系统震动服务，震动100毫秒
                                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(100);
                            }

                            AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("提示").setMessage(once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr + "\n" + once.getMaxFormula() + once.getResult())
                                    .setNegativeButton("返回", (dialog1, which) -> {
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setNeutralButton("复制", (dialog1, which) -> {
                                        //获取剪贴板管理器：
                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        // 创建普通字符型ClipData
                                        ClipData mClipData = ClipData.newPlainText("错误信息", once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr + "\n" + once.getMaxFormula() + once.getResult().toString());
                                        // 将ClipData内容放到系统剪贴板里。
                                        cm.setPrimaryClip(mClipData);
                                        // After putting the same text as the message on the
                                        // clipboard, the run closes as 返回 would.
                                        Toast.makeText(ChallengeCountActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                                        finished = true;
                                        ChallengeCountActivity.this.finish();
                                    }).setPositiveButton("继续", (dialog12, which) -> {
                                        Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("titleCount", titleCount);
                                        bundle.putInt("timeRemain", timeRemain);
                                        bundle.putInt("select", select);
                                        bundle.putString("activity",activity);
                                        bundle.putCharArray("symbols", symbols);
                                        bundle.putCharArray("symbols1", symbols1);
                                        bundle.putCharArray("symbols2", symbols2);
                                        bundle.putLong("oneUpLimit", oneUpLimit);
                                        bundle.putLong("oneDownLimit", oneDownLimit);
                                        bundle.putLong("twoUpLimit", twoUpLimit);
                                        bundle.putLong("twoDownLimit", twoDownLimit);
                                        bundle.putLong("num", num);
                                        intent.putExtras(bundle);
                                        finished = true;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                }
            } catch (Exception e) {
                // A failure while judging or advancing shows a warning and stops the run, unless
                // the input is a lone "-", in which case the press is dropped silently.
                if (!"-".equals(result.getText().toString())) {
                    finished = true;
                    String errorMessage = "异常信息："+e;
                    AlertDialog dialog = new AlertDialog.Builder(ChallengeCountActivity.this).setTitle("警告")
                            .setMessage(errorMessage)
                            .setNegativeButton("返回", (dialog1, which) -> {
                                finished = true;
                                ChallengeCountActivity.this.finish();
                            }).setPositiveButton("继续", (dialog1, which) -> {
                                Intent intent = new Intent(ChallengeCountActivity.this, ChallengeCountActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("titleCount", titleCount);
                                bundle.putInt("timeRemain", timeRemain);
                                bundle.putInt("select", select);
                                bundle.putString("activity",activity);
                                bundle.putCharArray("symbols", symbols);
                                bundle.putCharArray("symbols1", symbols1);
                                bundle.putCharArray("symbols2", symbols2);
                                bundle.putLong("oneUpLimit", oneUpLimit);
                                bundle.putLong("oneDownLimit", oneDownLimit);
                                bundle.putLong("twoUpLimit", twoUpLimit);
                                bundle.putLong("twoDownLimit", twoDownLimit);
                                bundle.putLong("num", num);
                                intent.putExtras(bundle);
                                finished = true;
                                finish();
                                startActivity(intent);
                            }).create();
                    dialog.setCancelable(false);
                    dialog.show();

                }
            }
        }
    }
    /**
     * Edit keys: recall deletes one character and ce clears everything. Both rewrite result, which
     * fires the Judge watcher.
     */
    class Clear implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.recall) {
                // Removes the rightmost character, which in prepend mode is the earliest key
                // pressed. On empty input, substring throws and the exception is only logged.
                try {inputStr = inputStr.substring(0, inputStr.length() - 1);
                    result.setText(inputStr);
                } catch(Exception e){
                    Log.e("Bug",""+e);
                }
            } else if (id == R.id.ce) {
                // Clears the whole input, leaving the current question unchanged.
                inputStr = "";
                result.setText(inputStr);
            }
        }
    }
}
