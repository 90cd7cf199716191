/*
 * Runs a custom, timed arithmetic drill whose settings arrive as intent extras. A dialog that
 * cannot be dismissed without a button waits for "开始", which starts three threads. CountDown
 * schedules a one-second Timer that lowers the remaining time and shows a failure dialog at zero.
 * Judge attaches a watcher to the answer view that shows the success dialog once the question
 * count reaches zero. AddSubProducer, started only when select is 1, builds the shared formulas
 * array and shows the first two questions; the Enter listener collects key presses, checks each
 * answer and steps through that array with titleIndex. All of them share the finished flag, which
 * stops the timer, and every "继续" button starts a new instance with the same settings.
 */
package cn.brisavik.app.count;

import android.content.ClipData;
import android.content.ClipboardManager;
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

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

public class CustomCountActivity extends AppCompatActivity {
    /**
     * titleCount keeps the configured number of questions for the array size, the average time and
     * the restart extras. tNum starts at the same value and is lowered on each correct answer, but
     * only while the counter label is hidden as "X".
     */
    private int titleCount, titleNum, tNum;
    /**
     * symbols feeds AddSubProducer and the success message; symbols1 and symbols2 are only shown
     * in the success message when select is 3.
     */
    private char[] symbols, symbols1, symbols2;
    private TextView tc, tr, title, nextTitle, result, toolbar_title, countdownText, titleText, nextTitleText;
    private ImageButton toolbar_back, toolbar_other;
    private LinearLayout keyboard,toolbar;
    /**
     * Operand ranges: each lower limit is included and each upper limit excluded, as
     * ThreadLocalRandom.nextLong uses them. num is only reported as the fixed second number when
     * select is 2.
     */
    private long oneUpLimit, oneDownLimit,num;
    private long twoUpLimit, twoDownLimit;
    /**
     * once is the question being answered and next is the one shown beneath it; both point into
     * formulas.
     */
    private MaxFormula once, next;
    /**
     * Only the value 1 starts AddSubProducer; 2 and 3 change which settings the success message
     * lists.
     */
    private int select;
    /**
     * Built by AddSubProducer with titleCount*2 slots; question k, counted from zero, is read as
     * once from slot 2k and as next from slot 2k+1.
     */
    private MaxFormula[] formulas;
    /**
     * finished true stops the countdown on its next tick and marks the round as over. notStarted
     * stays true until the start button is pressed.
     */
    private boolean finished = false, notStarted = true;
    private String activity;
    private Thread countDownThread, producerThread,judgeThread;
    /**
     * timeRemain keeps the configured seconds for the restart extras, the failure message, onStart
     * and onRestart. tCountDown counts down in place of the label while the time is hidden as "X",
     * and time is only shown in the success message.
     */
    private int timeRemain, time, tCountDown;
    private long timeStart;
    /**
     * Both timeStart and startTime are set when "开始" is pressed, and CountDown sets startTime once
     * more. The success time is endTime minus startTime, in milliseconds.
     */
    private double startTime, endTime;
    private SharedPreferences shared;
    private GridLayout gridLayout1;
    private String inputStr = "";
    /**
     * keyboardMode is set only when the calculator-style keypad is applied.
     */
    private boolean prependInput,keyboardMode;
    public static SoundPoolUtil instance;
    /**
     * Holds the 1-based number of the question on screen. It is read before it is raised, so it
     * also picks which pair of slots Enter loads next.
     */
    private int titleIndex = 1;
    private TextView one, two, three, four, five, six, seven, eight, nine, zero, sign, recall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView to reach the inflated views; a value
        // outside 0 to 3 keeps the activity's declared theme.
        switch (UsreBasisUtil.app_theme_value){
            case 0:
                this.setTheme(R.style.Theme_超级速算_jdh);
                break;
            case 1:
                this.setTheme(R.style.Theme_超级速算_ymh);
                break;
            case 2:
                this.setTheme(R.style.Theme_超级速算_snf);
                break;
            case 3:
                this.setTheme(R.style.Theme_超级速算_shl);
                break;
        }
        setContentView(R.layout.activity_count);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("自定义");

        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        // The toolbar colour follows the same theme value; any other value leaves the colour from
        // the layout.
        switch (UsreBasisUtil.app_theme_value) {
            case 0:
                toolbar.setBackgroundColor(getResources().getColor(R.color.black));
                break;
            case 1:
                toolbar.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 2:
                toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
                break;
            case 3:
                toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
        }
        toolbar_back = (ImageButton) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting finished lets the next Timer tick cancel the timer once the activity has
                // closed.
                finished = true;
                finish();
            }
        });
        //初始化声音资源
        instance = SoundPoolUtil.getInstance(getApplicationContext());
        //获取输入方向
        prependInput = UsreBasisUtil.app_inputMethod_value;
        keyboard = (LinearLayout) findViewById(R.id.keyboard);
        gridLayout1 = (GridLayout) findViewById(R.id.grid);
        //提示标题
        titleText = (TextView) findViewById(R.id.titleText);
        countdownText = (TextView) findViewById(R.id.countdownText);
        nextTitleText = (TextView) findViewById(R.id.nextTitleText);
        //剩余题数
        tc = (TextView) findViewById(R.id.titleCount);
        tr = (TextView)  findViewById(R.id.timeRemain);
        title = (TextView) findViewById(R.id.title);
        result = (TextView) findViewById(R.id.result);
        nextTitle = (TextView) findViewById(R.id.nextTitle);
        // In Schulte mode the nine digit keys get a shuffled arrangement. Enter types each key's
        // label, not its id, so the digit typed is always the one shown.
        boolean isSchulteModeActive =UsreBasisUtil.app_schulte_value;
        if (isSchulteModeActive) {
            int[] numbers = new int[9]; // 创建一个包含9个元素的int数组
            Random random = new Random(); // 创建一个Random对象，用于生成随机数
            boolean[] generated = new boolean[9]; // 用于跟踪已生成的数字

            // Each slot draws from 1 to 9 until it gets a digit not used yet, and i-- repeats the
            // slot after a repeated draw, so the nine keys end up holding a permutation of 1 to 9.
            // The last slot may need many draws, since only one digit is left for it.
            for (int i = 0; i < 9; i++) {
                int randomNum = random.nextInt(9) + 1; // 生成一个1到9之间的随机数
                if (!generated[randomNum - 1]) { // 检查数字是否已被生成
                    numbers[i] = randomNum; // 将随机数存入数组
                    generated[randomNum - 1] = true; // 标记数字为已生成
                } else { // 如果数字已被生成，再次生成数字
                    i--; // 减少循环计数，以便重试
                }
            }

            //九宫格
            TextView one1 = (TextView) findViewById(R.id.one);
            TextView two1 = (TextView) findViewById(R.id.two);
            TextView three1 = (TextView) findViewById(R.id.three);
            TextView four1 = (TextView) findViewById(R.id.four);
            TextView five1 = (TextView) findViewById(R.id.five);
            TextView six1 = (TextView) findViewById(R.id.six);
            TextView seven1 = (TextView) findViewById(R.id.seven);
            TextView eight1 = (TextView) findViewById(R.id.eight);
            TextView nine1 = (TextView) findViewById(R.id.nine);
            one1.setText(numbers[0] + "");
            two1.setText(numbers[1] + "");
            three1.setText(numbers[2] + "");
            four1.setText(numbers[3] + "");
            five1.setText(numbers[4] + "");
            six1.setText(numbers[5] + "");
            seven1.setText(numbers[6] + "");
            eight1.setText(numbers[7] + "");
            nine1.setText(numbers[8] + "");
        }
        //九宫格键盘（舒尔特模式下保留打乱的数字）
        if (UsreBasisUtil.app_keyboard_value && !isSchulteModeActive) {
            keyboardMode = UsreBasisUtil.app_keyboard_value;
            TextView one1 = (TextView) findViewById(R.id.one);
            TextView two1 = (TextView) findViewById(R.id.two);
            TextView three1 = (TextView) findViewById(R.id.three);
            TextView seven1 = (TextView) findViewById(R.id.seven);
            TextView eight1 = (TextView) findViewById(R.id.eight);
            TextView nine1 = (TextView) findViewById(R.id.nine);
            one1.setText("7");
            two1.setText("8");
            three1.setText("9");
            seven1.setText("1");
            eight1.setText("2");
            nine1.setText("3");
        }
        //题数模式和时间模式
        if (UsreBasisUtil.app_question_value) {
            tc.setText("X");
        }
        if (UsreBasisUtil.app_countdown_value) {
            tr.setText("X");
        }
        one = (TextView) findViewById(R.id.one);
        two = (TextView) findViewById(R.id.two);
        three = (TextView) findViewById(R.id.three);
        four = (TextView) findViewById(R.id.four);
        five = (TextView) findViewById(R.id.five);
        six = (TextView) findViewById(R.id.six);
        seven = (TextView) findViewById(R.id.seven);
        eight = (TextView) findViewById(R.id.eight);
        nine = (TextView) findViewById(R.id.nine);
        zero = (TextView) findViewById(R.id.zero);
        sign = (TextView) findViewById(R.id.negative);
        recall = (TextView) findViewById(R.id.recall);
        shared = getSharedPreferences("setting", MODE_PRIVATE);
        StyleActivity.initStyle(this, shared);
        // The ten digit keys and the minus key all go through Enter, and the "recall" and "ce"
        // keys through Clear.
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
        findViewById(R.id.negative).setOnClickListener(new Enter());
        findViewById(R.id.recall).setOnClickListener(new Clear());
        findViewById(R.id.ce).setOnClickListener(new Clear());
        // 接收信息
        Bundle extras = this.getIntent().getExtras();
        // One extra feeds three fields: titleCount stays fixed, tNum counts down while the counter
        // is hidden, and titleNum keeps the value as received.
        this.titleCount = extras.getInt("titleCount");
        this.tNum = extras.getInt("titleCount");
        this.titleNum = extras.getInt("titleCount");
        this.timeRemain = extras.getInt("timeRemain");
        this.tCountDown = extras.getInt("timeRemain");
        this.time = extras.getInt("timeRemain");
        this.select = extras.getInt("select");
        this.activity = extras.getString("activity");
        this.symbols = extras.getCharArray("symbols");
        this.symbols1 = extras.getCharArray("symbols1");
        this.symbols2 = extras.getCharArray("symbols2");
        this.oneUpLimit = extras.getLong("oneUpLimit");
        this.oneDownLimit = extras.getLong("oneDownLimit");
        this.twoUpLimit = extras.getLong("twoUpLimit");
        this.twoDownLimit = extras.getLong("twoDownLimit");
        this.num = extras.getLong("num");
        this.setTitle("自定义速算:" + activity + "模式");
        // Only a visible counter or time label shows the configured number; a hidden one keeps its
        // "X".
        if (!"X".equals(tc.getText().toString())) {
            tc.setText(String.valueOf(titleCount));
        }
        if (!"X".equals(tr.getText().toString())) {
            tr.setText(String.valueOf(timeRemain));
        }
        // Because the dialog cannot be cancelled, the only ways out are starting the game or
        // finishing the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        String message = "";
        if (UsreBasisUtil.app_schulte_value) {
            message = "当前为舒尔特模式\n";
        }
        message += "你准备好了吗？";
        builder.setMessage(message);
        builder.setNegativeButton("返回", (dialogInterface, i) -> {
            finished = true;
            finish();
        });
        builder.setPositiveButton("开始", (dialogInterface, i) -> {
            // Both start references are set before the threads begin. Clearing notStarted lets
            // onStart and onRestart begin correcting the time label.
            timeStart = SystemClock.elapsedRealtime();
            startTime = SystemClock.elapsedRealtime();
            notStarted = false;
            countDownThread = new Thread(new CountDown());
            countDownThread.start();
            judgeThread = new Thread(new Judge());
            judgeThread.start();
            // With any other select value no producer runs, so formulas, once and next stay unset.
            if (select == 1) {
                producerThread = new Thread(new AddSubProducer(symbols, oneUpLimit, oneDownLimit, twoUpLimit, twoDownLimit));
                producerThread.start();
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    class Clear implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // "ce" empties the input. "recall" drops the rightmost character whatever the input
            // direction, so with prependInput it removes the digit that was typed first.
            switch (v.getId()) {
                case R.id.ce:
                    inputStr = "";
                    result.setText(inputStr);
                    break;
                case R.id.recall:
                    // On empty input, substring(0, -1) throws StringIndexOutOfBoundsException; the
                    // catch logs it and the input stays empty.
                    try {
                        inputStr = inputStr.substring(0, inputStr.length() - 1);
                        result.setText(inputStr);
                    } catch (Exception e) {
                        Log.e("Bug", "" + e);
                    }
                    break;
            }
        }
    }

    class Enter implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // These are fresh lookups of the nine digit keys, used only to relabel them after a
            // correct answer in Schulte mode.
            TextView one = findViewById(R.id.one);
            TextView two = findViewById(R.id.two);
            TextView three = findViewById(R.id.three);
            TextView four = findViewById(R.id.four);
            TextView five = findViewById(R.id.five);
            TextView six = findViewById(R.id.six);
            TextView seven = findViewById(R.id.seven);
            TextView eight = findViewById(R.id.eight);
            TextView nine = findViewById(R.id.nine);
            TextView text = (TextView) v;
            if (UsreBasisUtil.app_soundeffect_value) {
                SoundPoolUtil.play_click(1);
            }
            // With any input already typed, the last part of this condition holds for every
            // string, so the minus key is ignored. It is accepted only as the first character of
            // an empty input.
            if (v.getId() == R.id.negative && !inputStr.equals("") && ('-' == inputStr.charAt(0) && "-".equals(text.getText().toString()) || inputStr.equals(inputStr))) {
                // 已有输入时忽略负号
            } else {
                // The key's label is what gets typed, so relabelled keys type what they show.
                String keyText = text.getText().toString();
                // With prependInput set, digits are prepended behind a leading minus, so pressing 3 then 4
                // gives "43", -, 3, 4 gives "-43", and answers are entered from the lowest digit up.
                if (!prependInput) {
                    inputStr = inputStr + keyText;
                } else {
                    inputStr = inputStr.startsWith("-") ? "-" + keyText + inputStr.substring(1) : keyText + inputStr;
                }
                result.setText(inputStr);
                try {
                    // The answer is checked only when the typed text has as many characters as the
                    // expected result, minus sign included: for 42 after two keys, for -7 after
                    // "-" and "7". There is no submit key, so a wrong value of the right length
                    // fails at once.
                    if (result.getText().toString().length() == String.valueOf(once.getResult()).length()) {
                        // A lone "-" reaches this point only when the expected result has one
                        // character, such as 5, and it then counts as a wrong answer.
                        if ("-".equals(result.getText().toString())) {
                            finished = true;
                            //震动
                            if (UsreBasisUtil.app_shock_value) {
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this);
                            builder.setTitle("提示");
                            // The message drops the last character of the formula text, adds "≠"
                            // and the typed input, then shows the full formula followed by the
                            // correct result on a second line.
                            String message = once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr+"\n"+once.getMaxFormula()+once.getResult();
                            builder.setMessage(message);
                            builder.setNegativeButton("返回", (dialogInterface, i) -> {
                                finished = true;
                                finish();
                            });
                            builder.setPositiveButton("继续", (dialogInterface, i) -> {
                                Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                                Bundle extras = new Bundle();
                                extras.putInt("titleCount", titleCount);
                                extras.putInt("timeRemain", timeRemain);
                                extras.putInt("select", select);
                                extras.putString("activity", activity);
                                extras.putCharArray("symbols", symbols);
                                extras.putCharArray("symbols1", symbols1);
                                extras.putCharArray("symbols2", symbols2);
                                extras.putLong("oneUpLimit", oneUpLimit);
                                extras.putLong("oneDownLimit", oneDownLimit);
                                extras.putLong("twoUpLimit", twoUpLimit);
                                extras.putLong("twoDownLimit", twoDownLimit);
                                extras.putLong("num", num);
                                intent.putExtras(extras);
                                finished=true;
                                finish();
                                // The new instance gets the original question count and time, not
                                // what was left. finished is set first so this instance's timer
                                // stops.
                                CustomCountActivity.this.startActivity(intent);
                            });
                            builder.create();
                            builder.setCancelable(false);
                            builder.show();
                        } else if (result.getText().toString().equals(once.getResult().toString())) {

                            // Each correct answer reshuffles the Schulte keys with the same
                            // draw-until-unused loop used in onCreate.
                            if (UsreBasisUtil.app_schulte_value) {
                                int[] numbers = new int[9]; // 创建一个包含9个元素的int数组
                                Random random = new Random(); // 创建一个Random对象，用于生成随机数
                                boolean[] generated = new boolean[9]; // 用于跟踪已生成的数字

                                for (int i = 0; i < 9; i++) {
                                    int randomNum = random.nextInt(9) + 1; // 生成一个1到9之间的随机数
                                    if (!generated[randomNum - 1]) { // 检查数字是否已被生成
                                        numbers[i] = randomNum; // 将随机数存入数组
                                        generated[randomNum - 1] = true; // 标记数字为已生成
                                    } else { // 如果数字已被生成，再次生成数字
                                        i--; // 减少循环计数，以便重试
                                    }
                                }

                                //九宫格
                                one.setText(numbers[0] + "");
                                two.setText(numbers[1] + "");
                                three.setText(numbers[2] + "");
                                four.setText(numbers[3] + "");
                                five.setText(numbers[4] + "");
                                six.setText(numbers[5] + "");
                                seven.setText(numbers[6] + "");
                                eight.setText(numbers[7] + "");
                                nine.setText(numbers[8] + "");
                            }
                            // The visible counter is read, lowered and written back as text; while
                            // it is hidden, tNum holds the count instead. Either value reaching 0
                            // is what Judge looks for.
                            if (!"X".equals(tc.getText().toString())) {
                                tc.setText((Integer.parseInt(tc.getText().toString()) - 1) + "");
                            } else {
                                tNum--;
                            }
                            Log.d("Test", titleCount + "");
                            // Setting the text again after the count has changed runs Judge's
                            // watcher with the new count; the setText above ran it before the
                            // decrement. On the last question this is the only call after the
                            // decrement, because the block below is skipped.
                            result.setText(inputStr);
                            // titleIndex is the index of the next question to load. For titleCount
                            // 3: after the first answer, it is 1 and slots 2 and 3 are loaded. After
                            // the second, it is 2 and slots 4 and 5 (both C) are loaded. After the
                            // third, it is 3, nothing is loaded and only the counter moves.
                            if (titleIndex != titleCount) {
                                // Clearing inputStr makes the next key press begin a new answer;
                                // on the last question the typed answer stays on screen.
                                inputStr = "";
                                result.setText(inputStr);
                                next = formulas[titleIndex * 2 + 1];
                                nextTitle.setText(next.getMaxFormula());
                                once = formulas[titleIndex * 2];
                                title.setText(once.getMaxFormula());
                            }
                            titleIndex++;
                            // For titleCount 1 this is never true: the only answer raises
                            // titleIndex from 1 to 2. For larger counts it holds once the last
                            // question is on screen, and the lower line then shows the text from
                            // next's getMaxFormula overload called with zero.
                            if (titleIndex == titleCount) {
                                nextTitle.setText(next.getMaxFormula(BigInteger.ZERO));
                            }
                        } else {
                            // Wrong answer: finished stops the timer, then a dialog offers to copy
                            // the mismatch, go back or start again.
                            finished = true;
                            //震动
                            if (UsreBasisUtil.app_shock_value) {
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this);
                            builder.setTitle("提示");
                            String message = once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr+"\n"+once.getMaxFormula()+once.getResult();
                            builder.setMessage(message);
                            // Copying puts the same text as the dialog message on the clipboard
                            // and then also closes the activity.
                            builder.setNeutralButton("复制", (dialogInterface, i) -> {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("错误信息", once.getMaxFormula().substring(0, once.getMaxFormula().length() - 1) + "≠" + inputStr+"\n"+once.getMaxFormula()+once.getResult().toString());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(CustomCountActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                                finished = true;
                                finish();
                            });
                            builder.setNegativeButton("返回", (dialogInterface, i) -> {
                                finished = true;
                                finish();
                            });
                            builder.setPositiveButton("继续", (dialogInterface, i) -> {
                                Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                                Bundle extras = new Bundle();
                                extras.putInt("titleCount", titleCount);
                                extras.putInt("timeRemain", timeRemain);
                                extras.putInt("select", select);
                                extras.putString("activity", activity);
                                extras.putCharArray("symbols", symbols);
                                extras.putCharArray("symbols1", symbols1);
                                extras.putCharArray("symbols2", symbols2);
                                extras.putLong("oneUpLimit", oneUpLimit);
                                extras.putLong("oneDownLimit", oneDownLimit);
                                extras.putLong("twoUpLimit", twoUpLimit);
                                extras.putLong("twoDownLimit", twoDownLimit);
                                extras.putLong("num", num);
                                intent.putExtras(extras);
                                finished=true;
                                finish();
                                CustomCountActivity.this.startActivity(intent);
                            });
                            builder.create();
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    // once is first set by AddSubProducer, so before it has run, or when select is
                    // not 1, once.getResult() throws and control lands here; any other exception
                    // during the check does the same. A lone "-" is exempt, so a minus typed
                    // before the questions exist shows no warning.
                    if (!"-".equals(result.getText().toString())) {
                        finished = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this);
                        builder.setTitle("警告");
                        String message = "异常信息：" + e;
                        builder.setMessage(message);
                        builder.setNegativeButton("返回", (dialogInterface, i) -> {
                            finished = true;
                            finish();
                        });
                        builder.setPositiveButton("继续", (dialogInterface, i) -> {
                            Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                            Bundle extras = new Bundle();
                            extras.putInt("titleCount", titleCount);
                            extras.putInt("timeRemain", timeRemain);
                            extras.putInt("select", select);
                            extras.putString("activity", activity);
                            extras.putCharArray("symbols", symbols);
                            extras.putCharArray("symbols1", symbols1);
                            extras.putCharArray("symbols2", symbols2);
                            extras.putLong("oneUpLimit", oneUpLimit);
                            extras.putLong("oneDownLimit", oneDownLimit);
                            extras.putLong("twoUpLimit", twoUpLimit);
                            extras.putLong("twoDownLimit", twoDownLimit);
                            extras.putLong("num", num);
                            intent.putExtras(extras);
                            finished=true;
                            finish();
                            CustomCountActivity.this.startActivity(intent);
                        });
                        builder.create();
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Schedules a java.util.Timer and returns. The timer keeps ticking independently of the
     * activity until finished becomes true.
     */
    class CountDown implements Runnable {
        @Override
        public void run() {
            // This resets startTime slightly after the button handler set it, and this later value
            // is the one the success time and onRestart use.
            startTime = SystemClock.elapsedRealtime();
            Timer timer = new Timer();
            // The first tick comes one second after scheduling, then one every second. The
            // TimerTask runs on the Timer's own thread, so view changes go through runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // finished is checked at the start of every tick, so a stop takes effect
                    // within about one second.
                    if (finished) {
                        timer.cancel();
                    } else {
                        //子线程
                        int i;
                        Log.d("TEST", (Thread.currentThread().getName() + finished));
                        // With the time shown, the new value is the label minus one. The label is
                        // written on the UI thread, so each tick reads what an earlier tick
                        // posted. For timeRemain 60 the ticks show 59, 58 and so on, and reach 0
                        // about 60 seconds after start.
                        if (!"X".equals(tr.getText().toString())) {
                            i = Integer.parseInt(tr.getText().toString()) - 1;
                        } else {
                            tCountDown--;
                            i = tCountDown;
                        }
                        Log.d("i", String.valueOf(i));
                        if (!"X".equals(tr.getText().toString())) {
                            runOnUiThread(() -> {
                                tr.setText(String.valueOf(i));
                            });
                        }
                        // At zero the failure dialog is posted to the UI thread and finished is
                        // set right after, so the next tick cancels the timer. The number of
                        // questions left comes from the counter label, or from tNum when it is
                        // hidden.
                        if (i == 0) {
                            if (finished) {
                                timer.cancel();
                            } else {
                                runOnUiThread(() -> {
                                    //震动
                                    if (UsreBasisUtil.app_shock_value) {
                                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                        vibrator.vibrate(100);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this);
                                    builder.setTitle("通关考试挑战失败");
                                    String message = "";
                                    if (UsreBasisUtil.app_schulte_value) {
                                        message += "当前为舒尔特模式" + "\n";
                                    } else {
                                        message += "\n";
                                    }
                                    message += "时间超时" + timeRemain + "秒，挑战失败！" + "\n还有" + (!tc.getText().toString().equals("X") ? tc.getText().toString() : tNum) + "题未完成。";
                                    builder.setMessage(message);
                                    builder.setNegativeButton("返回", (dialogInterface, i1) -> {
                                        finished = true;
                                        finish();
                                    });
                                    builder.setPositiveButton("继续", (dialogInterface, i2) -> {
                                        Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                                        Bundle extras = new Bundle();
                                        extras.putInt("titleCount", titleCount);
                                        extras.putInt("timeRemain", timeRemain);
                                        extras.putInt("select", select);
                                        extras.putString("activity", activity);
                                        extras.putCharArray("symbols", symbols);
                                        extras.putCharArray("symbols1", symbols1);
                                        extras.putCharArray("symbols2", symbols2);
                                        extras.putLong("oneUpLimit", oneUpLimit);
                                        extras.putLong("oneDownLimit", oneDownLimit);
                                        extras.putLong("twoUpLimit", twoUpLimit);
                                        extras.putLong("twoDownLimit", twoDownLimit);
                                        extras.putLong("num", num);
                                        intent.putExtras(extras);
                                        finished=true;
                                        finish();
                                        CustomCountActivity.this.startActivity(intent);
                                    });
                                    builder.create();
                                    builder.setCancelable(false);
                                    builder.show();
                                });
                                finished = true;
                            }
                        }
                    }
                }
            }, new Date(System.currentTimeMillis() + 1000), 1000);
        }
    }

    class Judge implements Runnable {
        /**
         * The thread only registers the watcher and then ends. Every check runs later, each time
         * result's text is set, including by Clear and by Enter.
         */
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
                    // The check and its dialog are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (UsreBasisUtil.app_custom_value) {
                            }
                            Log.d("tNum" , String.valueOf(tNum));
                            // Success is read from the counter: the visible label showing "0", or
                            // tNum reaching 0 while it is hidden. finished is set before the
                            // dialog so that the timer stops and no failure dialog follows.
                            if (!"X".equals(tc.getText().toString())) {
                                if ("0".equals(tc.getText().toString())) {
                                    endTime = SystemClock.elapsedRealtime();
                                    finished = true;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this).setTitle("通关考试挑战成功");
                                    String message = "";
                                    if (UsreBasisUtil.app_schulte_value) {
                                        message += "当前为舒尔特模式" + "\n";
                                    }
                                    // The score is (endTime - startTime) / 1000 seconds and the
                                    // average divides it by titleCount: 45,300 ms over 10
                                    // questions gives 45.3 and 4.530.
                                    message += "本次成绩" + (endTime - startTime) / 1000.0 + "秒。" + "\n" + "平均每题:" + String.format("%.3f", ((endTime - startTime) / 1000.0) / titleCount) + "s" + "\n";
                                    // select 3 lists both symbol arrays and every other value
                                    // lists symbols. The range lines differ for 1, 2 and all other
                                    // values, and each is written as [low, high), matching how the
                                    // operands are drawn.
                                    if (select == 3) {
                                        message += "一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2) + "\n";
                                    } else {
                                        message += "使用的符号:" + Arrays.toString(symbols) + "\n";
                                    }
                                    if (select == 1) {
                                        message += "第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n第二个数的范围:[" + twoDownLimit + "," + twoUpLimit + ")";
                                    } else if (select == 2) {
                                        message += "第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n选择的第二个数:" + num;
                                    } else {
                                        message += "加减乘除的第一个数范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n加减乘除的第二个数范围:[" + twoDownLimit + "," + twoUpLimit + ")";
                                    }
                                    message += "\n自定义题数:" + titleCount + "\n自定义时间:" + time;
                                    builder.setMessage(message);
                                    builder.setNegativeButton("返回", (dialogInterface, i) -> {
                                        finished = true;
                                        finish();
                                    });
                                    builder.setPositiveButton("继续", (dialogInterface, i) -> {
                                        Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                                        Bundle extras = new Bundle();
                                        extras.putInt("titleCount", titleCount);
                                        extras.putInt("timeRemain", timeRemain);
                                        extras.putInt("select", select);
                                        extras.putString("activity", activity);
                                        extras.putCharArray("symbols", symbols);
                                        extras.putCharArray("symbols1", symbols1);
                                        extras.putCharArray("symbols2", symbols2);
                                        extras.putLong("oneUpLimit", oneUpLimit);
                                        extras.putLong("oneDownLimit", oneDownLimit);
                                        extras.putLong("twoUpLimit", twoUpLimit);
                                        extras.putLong("twoDownLimit", twoDownLimit);
                                        extras.putLong("num", num);
                                        intent.putExtras(extras);
                                        finished=true;
                                        finish();
                                        CustomCountActivity.this.startActivity(intent);
                                    });
                                    builder.create();
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            } else {
                                // This is the same success dialog, built from tNum when the
                                // counter label is hidden.
                                if (tNum == 0) {
                                    endTime = SystemClock.elapsedRealtime();
                                    finished = true;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this).setTitle("通关考试挑战成功");
                                    String message = "";
                                    if (UsreBasisUtil.app_schulte_value) {
                                        message += "当前为舒尔特模式" + "\n";
                                    }
                                    message += "本次成绩" + (endTime - startTime) / 1000.0 + "秒。" + "\n" + "平均每题:" + String.format("%.3f", ((endTime - startTime) / 1000.0) / titleCount) + "s" + "\n";
                                    if (select == 3) {
                                        message += "一口清使用的符号:" + Arrays.toString(symbols1) + "\n加减乘除使用的符号" + Arrays.toString(symbols2) + "\n";
                                    } else {
                                        message += "使用的符号:" + Arrays.toString(symbols) + "\n";
                                    }
                                    if (select == 1) {
                                        message += "第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n第二个数的范围:[" + twoDownLimit + "," + twoUpLimit + ")";
                                    } else if (select == 2) {
                                        message += "第一个数的范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n选择的第二个数:" + num;
                                    } else {
                                        message += "加减乘除的第一个数范围:[" + oneDownLimit + "," + oneUpLimit + ")" + "\n加减乘除的第二个数范围:[" + twoDownLimit + "," + twoUpLimit + ")";
                                    }
                                    message += "\n自定义题数:" + titleCount + "\n自定义时间:" + time;
                                    builder.setMessage(message);
                                    builder.setNegativeButton("返回", (dialogInterface, i) -> {
                                        finished = true;
                                        finish();
                                    });
                                    builder.setPositiveButton("继续", (dialogInterface, i) -> {
                                        Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                                        Bundle extras = new Bundle();
                                        extras.putInt("titleCount", titleCount);
                                        extras.putInt("timeRemain", timeRemain);
                                        extras.putInt("select", select);
                                        extras.putString("activity", activity);
                                        extras.putCharArray("symbols", symbols);
                                        extras.putCharArray("symbols1", symbols1);
                                        extras.putCharArray("symbols2", symbols2);
                                        extras.putLong("oneUpLimit", oneUpLimit);
                                        extras.putLong("oneDownLimit", oneDownLimit);
                                        extras.putLong("twoUpLimit", twoUpLimit);
                                        extras.putLong("twoDownLimit", twoDownLimit);
                                        extras.putLong("num", num);
                                        intent.putExtras(extras);
                                        finished=true;
                                        finish();
                                        CustomCountActivity.this.startActivity(intent);
                                    });
                                    builder.create();
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    class AddSubProducer implements Runnable {
        /**
         * Keeps its own copies of the symbols and limits given at construction; inside this class
         * they shadow the activity's fields of the same names, including in the restart extras
         * below.
         */
        private char[] symbols;
        private long oneUpLimit, oneDownLimit;
        private long twoUpLimit, twoDownLimit;

        public AddSubProducer(char[] symbols, long oneUpLimit, long oneDownLimit, long twoUpLimit, long twoDownLimit) {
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
                // With titleCount 0 the array is empty, and the arraycopy below gets a negative
                // length and throws IndexOutOfBoundsException, which the catch handles.
                formulas = new MaxFormula[titleCount * 2];
                for (int i = 0; i < formulas.length; i++) {
                    // nextLong throws IllegalArgumentException when a lower limit is not below its
                    // upper limit, which also ends in the catch.
                    long a = ThreadLocalRandom.current().nextLong(oneDownLimit, oneUpLimit);
                    long b = ThreadLocalRandom.current().nextLong(twoDownLimit , twoUpLimit);
                    // The symbol is drawn uniformly from the list; an empty list makes nextInt(0)
                    // throw IllegalArgumentException.
                    char symbol = symbols[random.nextInt(symbols.length)];
                    MaxFormula formula;
                    // For ÷ the dividend is a×b, so the quotient is exactly a: with a 7 and b 3
                    // the question is 21 ÷ 3 with result 7. BigInteger keeps the product exact
                    // even beyond the long range.
                    if (symbol == '÷') {
                        // 除法用乘积作被除数保证整除，除数为0时改为乘法
                        if (b != 0) formula = new MaxFormula(BigInteger.valueOf(a).multiply(BigInteger.valueOf(b)), BigInteger.valueOf(b), symbol);
                        else formula = new MaxFormula(BigInteger.valueOf(a), BigInteger.valueOf(b), '×');
                    } else {
                        formula = new MaxFormula(BigInteger.valueOf(a), BigInteger.valueOf(b), symbol);
                    }
                    formulas[i] = formula;
                    // Every odd slot is overwritten with the formula just before it, so for
                    // titleCount 3 the array holds A, A, B, B, C, C; the formulas built for odd
                    // slots are dropped.
                    if ((i+1) % 2 == 0) {
                        formulas[i] = formulas[i - 1];
                    }
                }
                // Shifting length-2 elements left by one turns A, A, B, B, C, C into A, B, B, C,
                // C, C. Slots 0 and 1 then hold the first two questions, each later pair holds a
                // question and the one after it, and the last question ends up repeated.
                System.arraycopy(formulas, 1, formulas, 0, formulas.length-2);
                // once and next are set on this thread, and their text is posted to the UI thread.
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
                // Any failure while building stops the timer and offers the same choice between
                // going back and starting again.
                finished = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCountActivity.this);
                        builder.setTitle("警告");
                        String message = "异常信息：" + e;
                        builder.setMessage(message);
                        builder.setNegativeButton("返回", (dialogInterface, i) -> {
                            finished = true;
                            finish();
                        });
                        builder.setPositiveButton("继续", (dialogInterface, i) -> {
                            Intent intent = new Intent(CustomCountActivity.this, CustomCountActivity.class);
                            Bundle extras = new Bundle();
                            extras.putInt("titleCount", titleCount);
                            extras.putInt("timeRemain", timeRemain);
                            extras.putInt("select", select);
                            extras.putString("activity", activity);
                            extras.putCharArray("symbols", symbols);
                            extras.putCharArray("symbols1", symbols1);
                            extras.putCharArray("symbols2", symbols2);
                            extras.putLong("oneUpLimit", oneUpLimit);
                            extras.putLong("oneDownLimit", oneDownLimit);
                            extras.putLong("twoUpLimit", twoUpLimit);
                            extras.putLong("twoDownLimit", twoDownLimit);
                            extras.putLong("num", num);
                            intent.putExtras(extras);
                            finished=true;
                            finish();
                            CustomCountActivity.this.startActivity(intent);
                        });
                        builder.create();
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            }
            Log.d("Test", "Test");
        }
    }

    public int px2sp(float pxValue) {
        // Converts pixels to scaled pixels with rounding: 45 px at scaledDensity 2.0 gives 22.5 +
        // 0.5, which is 23.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart always runs after this, so once the game has started its value replaces the one
        // set here. Before "开始", or with the time hidden as "X", the label is left alone.
        if (notStarted || "X".equals(tr.getText().toString())) {
            return;
        }
        // Elapsed milliseconds since startTime are cut to whole seconds: 61,900 ms after start
        // with timeRemain 90 shows 90 - 61 = 29.
        double elapsedTime = SystemClock.elapsedRealtime() - startTime;
        long gameTime = (long) elapsedTime / 1000;
        long remainingTime = (timeRemain - gameTime);
        tr.setText(remainingTime + "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // notStarted stays true until "开始" is pressed, so the first onStart leaves the configured time
        // on screen. A hidden "X" time stays hidden.
        if (!notStarted && !"X".equals(tr.getText().toString())) {
            // This uses timeStart, not startTime, so it can differ slightly from onRestart's
            // value. The Timer's next tick goes on from the number written here.
            long gameTime = (SystemClock.elapsedRealtime() - timeStart) / 1000;
            long remainingTime = (timeRemain - gameTime);
            tr.setText(remainingTime + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out, a configuration change included, stops the Timer thread.
        finished = true;
    }

    @Override
    public void onBackPressed() {
        // Without finished the Timer thread would keep ticking after the activity is gone.
        finished = true;
        finish();
    }

}
