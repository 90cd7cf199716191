/*
 * Runs one timed round of mental arithmetic. It reads the round settings from the launching intent
 * and sets up the keypad. After the start dialog it launches a timer thread that counts down or
 * up, a Judge that watches the answer field, and a producer that fills the formulas array for the
 * chosen question type. Key presses in Enter build the typed answer, check it once it is as long
 * as the expected result, and then either load the next question pair or end the round with a
 * dialog. The flags finished, judging and ended are shared by these threads and dialogs: each exit
 * sets finished so the timer task cancels itself, and judging gates the completion checks. Each
 * dialog's continue button relaunches the activity with the same extras, and a successful round
 * updates experience and records through UsreBasisUtil.
 */
package cn.brisavik.app.count;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import cn.brisavik.app.utils.Formula;
import cn.brisavik.app.utils.SoundPoolUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all round state in fields shared by the UI thread, the timer thread and the producer
 * thread, so several fields are written on one thread and read on another.
 */
public class CountActivity extends AppCompatActivity {
    //TAG参数用于log
    private static final String TAG="CountActivity";
    private int titleCount;//题量
    private int timeRemain;//计时、计时
    private int digit;    //位数下标
    /**
     * Fixed second operand for OneBiteClearProducer: its products use it as the multiplier and its
     * quotients as the divisor. It is passed on again to every relaunched round.
     */
    private int num;
    private int select;      //题型分类
    private String activity;//标题
    /**
     * Keys one to nine are TextViews whose text, not their id, gives the digit entered. This is
     * what lets the Schulte shuffle and the swapped layout relabel them without changing Enter.
     */
    private TextView one,two,three,four,five,six,seven,eight,nine,zero,sign,
            recall,tc,tr,title,result,countdownText,
            nextTitle,titleText,nextTitleText;
    private LinearLayout ce;
    private GridLayout gridLayout1;
    private LinearLayout keyboard;
    private LinearLayout toolbar;
    private ImageButton back;
    private ImageButton toolbar_other;
    private TextView toolbar_title;
    /**
     * Question list of length titleCount*2, filled by the producer thread in a pair layout and
     * read by Enter through titleIndex. It stays null until a producer has run.
     */
    private Formula[] formulas;
    /**
     * once is the question being answered and next the one previewed below it. Enter compares the
     * typed input with once.getResult().
     */
    private Formula once,next;
    private SharedPreferences shared;
    /**
     * tNum and titleNum start as the question count, and tCountDown and time start as the time
     * limit. tNum counts correct answers down while the count label shows X, and tCountDown counts
     * seconds down while the time label shows X. titleNum and time only feed the custom-settings
     * result text.
     */
    private int tNum,tCountDown,time,titleNum;
    /**
     * finished stops the timers, judging allows completion checks, and ended is true once the round
     * has ended.
     */
    private boolean finished=false,judging=true,notStarted=true,
            ended=false,keyboardLayout,prependInput;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, held as doubles so the divisions by 1000 keep
     * their fractions: 12345 ms gives 12.345 s rather than 12.
     */
    private double startTime,endTime;
    /**
     * A round starts either countDownThread or countUpThread, never both, chosen by the count-up
     * setting when the start button is pressed.
     */
    private Thread countDownThread,producerThread,judgeThread,countUpThread;
    /**
     * Click-sound helper, assigned in initListener from SoundPoolUtil.getInstance with the
     * application context and used statically by Enter.
     */
    public static SoundPoolUtil instance;
    /**
     * The typed answer. result is set to it after each accepted key press, and it is compared with
     * once only when the lengths match.
     */
    private String inputStr="";//没有输入内容时默认为空串
    /**
     * Grows by one for each correct answer and is never reset within an instance; each new round
     * runs in a new activity instance, so it starts again at 1.
     */
    private int titleIndex=1;

    /**
     * The activity is built on the main thread, so this handler is created there too and
     * handleMessage runs there. Its only message is the empty one sent from onCreate, which calls
     * getcharts for this round's title.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsreBasisUtil.getcharts(CountActivity.this, activity);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView inflates the layout. Values 0 to 3 pick one
        // of four themes, and any other value leaves the activity's existing theme.
        switch (UsreBasisUtil.app_theme_value){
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

        setContentView(R.layout.activity_count);
        // Integer extras that are missing read as 0. The question count and the time limit are
        // each copied into three fields that later take different roles.
        Intent intent=getIntent();
        titleCount=intent.getIntExtra("titleCount",0);
        tNum=intent.getIntExtra("titleCount",0);
        titleNum=intent.getIntExtra("titleCount",0);
        timeRemain=intent.getIntExtra("timeRemain",0);
        tCountDown=intent.getIntExtra("timeRemain",0);
        time=intent.getIntExtra("timeRemain",0);
        digit=intent.getIntExtra("digit",0);
        select=intent.getIntExtra("select",0);
        activity=intent.getStringExtra("activity");
        num=intent.getIntExtra("num",0);

        // Only sends the message from a background thread. The getcharts call itself runs in
        // handleMessage on the main thread, after onCreate has returned.
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        };
        thread.start();
        // initUi must run first, because initListener uses the views it looks up.
        initUi();
        initListener();
    }

    private void initUi(){
        toolbar=findViewById(R.id.toolbar);
        toolbar_title=findViewById(R.id.toolbar_title);
        back=findViewById(R.id.toolbar_back);
        keyboard=findViewById(R.id.keyboard);
        gridLayout1=findViewById(R.id.grid);
        titleText=findViewById(R.id.titleText);
        countdownText=findViewById(R.id.countdownText);
        nextTitleText=findViewById(R.id.nextTitleText);
        tc=findViewById(R.id.titleCount);
        tr=findViewById(R.id.timeRemain);
        title=findViewById(R.id.title);
        result=findViewById(R.id.result);
        nextTitle=findViewById(R.id.nextTitle);
        one=findViewById(R.id.one);
        two=findViewById(R.id.two);
        three=findViewById(R.id.three);
        four=findViewById(R.id.four);
        five=findViewById(R.id.five);
        six=findViewById(R.id.six);
        seven=findViewById(R.id.seven);
        eight=findViewById(R.id.eight);
        nine=findViewById(R.id.nine);
        zero=findViewById(R.id.zero);
        sign=findViewById(R.id.negative);
        recall=findViewById(R.id.recall);
        ce=findViewById(R.id.ce);
        // Reads the private setting preferences and hands them to StyleActivity.initStyle together
        // with this activity.
        shared=getSharedPreferences("setting",MODE_PRIVATE);
        StyleActivity.initStyle(this,shared);
    }

    private void initListener(){
        toolbar_title.setText(activity);
        // Colors the toolbar with the same four theme values that onCreate used to pick the theme;
        // any other value leaves the toolbar color unchanged.
        if (UsreBasisUtil.app_theme_value==0){
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(UsreBasisUtil.app_theme_value==1){
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        }else if (UsreBasisUtil.app_theme_value==2){
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        }else if(UsreBasisUtil.app_theme_value==3){
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        instance=SoundPoolUtil.getInstance(getApplicationContext());
        // Leaving by the toolbar arrow sets finished, so the timer task cancels on its next tick,
        // and clears judging, so the watcher stops checking. The activity then closes with no
        // result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finished=true;
                judging=false;
                finish();
            }
        });
        prependInput=UsreBasisUtil.app_inputMethod_value;
        if(UsreBasisUtil.app_schulte_value){
            // Rejection sampling: a draw from 1 to 9 that is already used is retried by stepping i
            // back. nums therefore ends as a permutation of 1 to 9, so every digit appears on
            // exactly one key. The last slot can take many draws, since only one value is still
            // free.
            int[] nums = new int[9];
            // 创建随机数对象
            Random rand = new Random();
            // 用于记录数字是否已经被选中
            boolean[] used = new boolean[nums.length + 1];
            // 遍历数组，随机选择不重复的数字
            for (int i = 0; i < nums.length; i++) {
                // 生成一个随机数
                int num = rand.nextInt(9) + 1;
                // 如果这个数字没有被选中，就将它添加到数组中
                if (!used[num - 1]) {
                    nums[i] = num;
                    used[num - 1] = true;
                } else {
                    // 如果这个数字已经被选中，就重新生成直到找到一个没有被选中的数字为止
                    i--;
                }
            }
            one.setText(nums[0]+"");
            two.setText(nums[1]+"");
            three.setText(nums[2]+"");
            four.setText(nums[3]+"");
            five.setText(nums[4]+"");
            six.setText(nums[5]+"");
            seven.setText(nums[6]+"");
            eight.setText(nums[7]+"");
            nine.setText(nums[8]+"");
        }
        // Runs after the Schulte shuffle and is skipped with it, so the shuffled keys keep one
        // digit each.
        if (UsreBasisUtil.app_keyboard_value&&!UsreBasisUtil.app_schulte_value){
            // keyboardLayout records the setting. The relabelling puts 7, 8, 9 on the keys named
            // one to three and 1, 2, 3 on the keys named seven to nine, and leaves four to six as
            // they are.
            keyboardLayout=UsreBasisUtil.app_keyboard_value;
            one.setText("7");
            two.setText("8");
            three.setText("9");
            seven.setText("1");
            eight.setText("2");
            nine.setText("3");
        }
        //设置无限模式
        if (UsreBasisUtil.app_question_value){
            tc.setText("X");
        }
        // With X here, CountDown counts the limit down in tCountDown and never shows it.
        if (UsreBasisUtil.app_countdown_value){
            tr.setText("X");
        }

        //如果不是X，更新剩余题量
        if (!"X".equals(tc.getText().toString())){
            tc.setText(String.valueOf(titleCount));
        }

        //根据正向计时、倒数计时更换上方标题
        if (UsreBasisUtil.app_stopCountdown_value){
            countdownText.setText("已用时间");
            tr.setText("0");
        }

        //如果不是X，更新剩余时间
        if (!"X".equals(tr.getText().toString())){
            if (!UsreBasisUtil.app_stopCountdown_value){
                //倒数模式对剩余时间操作
                tr.setText(String.valueOf(timeRemain));
            }
        }
        // All digit keys and the sign key share the Enter logic, which reads the text of the
        // pressed key.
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
        //控制退格键
        recall.setOnClickListener(new Clear());
        // ce clears the whole input and recall deletes one character; Clear handles both.
        ce.setOnClickListener(new Clear());
        //开始页提示框
        AlertDialog.Builder builder=new AlertDialog.Builder(CountActivity.this);
        builder.setTitle("提示");
        String str ="";
        // The Schulte notice is prepended so the player knows the keys are shuffled.
        if (UsreBasisUtil.app_schulte_value){
            str ="当前为舒尔特模式"+"\n";
        }
        builder.setMessage(str+"你准备好了吗？"+"\n");
        builder.setNegativeButton("返回", (dialog, which) -> {
            finished=true;
            judging=false;
            finish();
        });
        builder.setPositiveButton("开始",(dialog, which) -> {
            // notStarted=false marks the round as started for onRestart. CountDown records startTime
            // itself when its thread runs, while count-up mode records it here.
            if (!UsreBasisUtil.app_stopCountdown_value){
                notStarted=false;
                countDownThread=new Thread(new CountDown());
                countDownThread.start();
            }else {
                startTime = SystemClock.elapsedRealtime();
                notStarted=false;
                countUpThread=new Thread(new CurrentTime());
                countUpThread.start();
            }
            judgeThread=new Thread(new Judge());
            judgeThread.start();
            // Picks the producer by select. 1 gives addition and subtraction, using the
            // non-negative variant under the nonnegative setting. 2 gives MultiplyDivideProducer,
            // 3 OneBiteClearProducer and 4 MixOneBiteClearProducer. Any other value starts no
            // producer.
            switch (select) {
                case 1:
                    if (UsreBasisUtil.app_nonnegative_value) {
                        producerThread = new Thread(new AddSubtractProducer2());
                        producerThread.start();
                    } else {
                        producerThread = new Thread(new AddSubtractProducer1());
                        producerThread.start();
                    }
                    break;
                case 2:
                    producerThread=new Thread(new MultiplyDivideProducer());
                    producerThread.start();
                    break;
                case 3:
                    producerThread=new Thread(new OneBiteClearProducer());
                    producerThread.start();
                    break;
                case 4:
                    producerThread=new Thread(new MixOneBiteClearProducer());
                    producerThread.start();
                    break;
            }
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!notStarted) {
            // Recomputes the shown value from elapsed realtime, because the display may have
            // fallen behind while the activity was stopped. For example, with startTime 10000 ms
            // and now 25400 ms, 15 s have passed, so a 60 s countdown shows 45. This runs only
            // after the start button was pressed (notStarted false), and leaves a hidden "X" limit alone.
            long currT=(long)(SystemClock.elapsedRealtime()-startTime)/1000;
            if (!UsreBasisUtil.app_stopCountdown_value){
                long countdown=timeRemain-currT;
                if (!"X".equals(tr.getText().toString())){
                    tr.setText(""+countdown);
                }
            }else{
                tr.setText(""+currT);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Both flags are set even when the round has already ended, so leaving the app stops the
        // timer and the watcher in every case.
        finished=true;
        judging=false;


        // ended is true once the round has ended by success, failure or a wrong answer. Only an
        // unfinished round is discarded when the user leaves; a finished one keeps its result
        // dialog.
        if (!ended){
            finish();
            Toast.makeText(this, "退到后台，本次成绩无效", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timers on every way out, a configuration change included.
        finished=true;
    }

    @Override
    public void onBackPressed() {
        // Sets the stop flags before finishing, so the timer and the watcher stop at once instead
        // of waiting for onDestroy.
        finished=true;
        judging=false;
        finish();
    }

    /**
     * Called only from the two success branches of Judge. It adds experience by exact title match,
     * from 6 to 10 points for the listed titles; any other title gains none here. Then, if
     * UsreBasisUtil.istype is set, a time in seconds below UsreBasisUtil.achievement updates the
     * stored record under chartsobjectid and adds 15 more points. Otherwise the time is added as a
     * new entry. Example: 12345 ms elapsed with achievement 15 gives 12.345 < 15, so the record is
     * updated.
     */
    private void charts(){
        if (activity.equals("1位数加减")){
            UsreBasisUtil.Addexperience(this,6, activity+"挑战成功");
        }else if (activity.equals("2位数加减")){
            UsreBasisUtil.Addexperience(this,7, activity+"挑战成功");
        }else if (activity.equals("3位数加减")){
            UsreBasisUtil.Addexperience(this,8, activity+"挑战成功");
        }else if (activity.equals("4位数加减")){
            UsreBasisUtil.Addexperience(this,9, activity+"挑战成功");
        }else if (activity.equals("5位数加减")){
            UsreBasisUtil.Addexperience(this,10, activity+"挑战成功");
        }else if (activity.equals("1位数乘除")){
            UsreBasisUtil.Addexperience(this,7, activity+"挑战成功");
        }else if (activity.equals("2位数乘除")){
            UsreBasisUtil.Addexperience(this,8, activity+"挑战成功");
        }else if (activity.equals("3位数乘除")){
            UsreBasisUtil.Addexperience(this,9, activity+"挑战成功");
        }else if (activity.equals("4位数乘除")){
            UsreBasisUtil.Addexperience(this,10, activity+"挑战成功");
        }

        // Times are passed in seconds with fractions, since startTime and endTime are doubles.
        if (UsreBasisUtil.istype){
            if (UsreBasisUtil.achievement>((endTime-startTime)/1000)){
                UsreBasisUtil.updatecharts(this,(endTime-startTime)/1000,UsreBasisUtil.chartsobjectid);
        UsreBasisUtil.Addexperience(this,15,activity+"挑战成功破纪录");
        }}else {
            UsreBasisUtil.addcharts(this,(endTime-startTime)/1000,activity);
        }
    }

    //生产者，子线程出题并显示在界面上
    class OneBiteClearProducer implements Runnable{

        @Override
        public void run() {
            // Every failure inside generation, including bad settings, is caught below and turned
            // into a warning dialog instead of ending the thread silently.
            try{
                char[] operators={
                        '×','÷',
                };
                Random random=new Random();
                // With titleCount 0 the array is empty and the copy length below becomes -2, which
                // throws and lands in the catch. With titleCount 1 the array ends as A,A, so next
                // equals once.
                formulas=new Formula[titleCount*2];
                for (int i = 0; i < formulas.length;) {
                    // first is drawn from 0 to digit-1, and num is the fixed second operand.
                    int first = random.nextInt(digit);
                    char operator = operators[random.nextInt(operators.length)];
                    Formula formula;
                    // Division is built backwards as (first*num)÷num, so the quotient is exactly
                    // first: first 4 and num 7 give 28÷7 = 4.
                    if (operator=='÷'){
                        formula=new Formula((first*num),num,operator);
                    }else {
                        formula = new Formula(first, num, operator);
                    }
                    formulas[i]=formula;
                    // Odd slots copy the slot before them, so for titleCount 3 the array reads
                    // A,A,B,B,C,C. The arraycopy below shifts slots 1 to 4 left by one, giving
                    // A,B,B,C,C,C. Slot 2i is then question i, slot 2i+1 previews the next
                    // question, and the final pair repeats the last question.
                    if((i+1)%2==0){
                        formulas[i]=formulas[i-1];
                    }
                    i++;
                }
                //整体前移一位
                System.arraycopy(formulas, 1, formulas,
                        0, formulas.length-2);
                //记录当前题
                once = formulas[0];
                //记录下一题
                next = formulas[1];

                // The labels are set through runOnUiThread because this code runs on the producer
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getFormula());
                        nextTitle.setText(next.getFormula());
                    }
                });
            }catch (Exception e){
                // finished stops the timers while the error dialog is shown.
                finished=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息："+String.valueOf(e))
                                .setNegativeButton("返回",(dialog, which) -> {
                                    finished=true;
                                    judging=false;
                                    finish();
                                })
                                .setPositiveButton("继续",(dialog, which) -> {
                                    // Restarts with the same extras so the new round keeps its
                                    // settings. finished and judging are set first so this instance's
                                    // timer and watcher stop.
                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("titleCount",titleCount);
                                    bundle.putInt("timeRemain",timeRemain);
                                    bundle.putInt("digit",digit);
                                    bundle.putInt("num",num);
                                    bundle.putInt("select",select);
                                    bundle.putString("activity",activity);
                                    intent.putExtras(bundle);
                                    finished=true;
                                    judging=false;
                                    finish();
                                    startActivity(intent);

                                }).create();
                        builder.setCancelable(false);
                        builder.show();

                    }
                });
            }
            Log.d("Test","Test");
        }

    }

    //生产者，乘除法
    class MixOneBiteClearProducer implements Runnable{

        @Override
        public void run() {
            try{
                char[] operators={
                        '×','÷',
                };
                Random random=new Random();
                formulas=new Formula[titleCount*2];
                for (int i = 0; i < formulas.length;) {
                    int first = random.nextInt(digit);
                    char operator = operators[random.nextInt(operators.length)];
                    // The divisor is drawn from 2 to 9. For × a separate draw from the same range
                    // becomes the multiplier, so second is used only for ÷.
                    int second=random.nextInt(8)+2;//2到9的随机数
                    Formula formula;
                    if (operator=='÷'){
                        // As in the other producers, the dividend is first*second, so the division
                        // comes out exact: 6 and 3 give 18÷3 = 6.
                        formula=new Formula((first*second),second,operator);
                    }else {
                        formula = new Formula(first, random.nextInt(8)+2, operator);
                    }
                    formulas[i]=formula;
                    if((i+1)%2==0){
                        formulas[i]=formulas[i-1];
                    }
                    i++;
                }
                //整体前移一位
                System.arraycopy(formulas, 1, formulas,
                        0, formulas.length-2);
                //记录当前题
                once = formulas[0];
                //记录下一题
                next = formulas[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getFormula());
                        nextTitle.setText(next.getFormula());
                    }
                });
            }catch (Exception e){
                // Same warning and restart handling as the other producers: finished stops the
                // timer, and continue relaunches with the same extras.
                finished=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息："+String.valueOf(e))
                                .setNegativeButton("返回",(dialog, which) -> {
                                    finished=true;
                                    judging=false;
                                    finish();
                                })
                                .setPositiveButton("继续",(dialog, which) -> {
                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("titleCount",titleCount);
                                    bundle.putInt("timeRemain",timeRemain);
                                    bundle.putInt("digit",digit);
                                    bundle.putInt("num",num);
                                    bundle.putInt("select",select);
                                    bundle.putString("activity",activity);
                                    intent.putExtras(bundle);
                                    finished=true;
                                    judging=false;
                                    finish();
                                    startActivity(intent);

                                }).create();
                        builder.setCancelable(false);
                        builder.show();

                    }
                });
            }
        }

    }

    //生产者，乘除法
    class MultiplyDivideProducer implements Runnable{

        @Override
        public void run() {
            try{
                char[] operators={
                        '×','÷',
                };
                Random random=new Random();
                formulas=new Formula[titleCount*2];
                for (int i = 0; i < formulas.length;) {
                    // Both operands range from 1 to digit-1. A digit below 2 makes nextInt throw,
                    // which opens the warning dialog in the catch.
                    int first = random.nextInt(digit-1)+1;
                    int second = random.nextInt(digit-1)+1;
                    char operator = operators[random.nextInt(operators.length)];
                    Formula formula;
                    if (operator=='÷'){
                        // The dividend is first*second, so the quotient is first: digit 10, first
                        // 8 and second 6 give 48÷6 = 8.
                        formula=new Formula((first*second),second,operator);
                    }else {
                        formula = new Formula(first, second, operator);
                    }
                    formulas[i]=formula;
                    if((i+1)%2==0){
                        formulas[i]=formulas[i-1];
                    }
                    i++;
                }
                //整体前移一位
                System.arraycopy(formulas, 1, formulas,
                        0, formulas.length-2);
                //记录当前题
                once = formulas[0];
                //记录下一题
                next = formulas[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getFormula());
                        nextTitle.setText(next.getFormula());
                    }
                });
            }catch (Exception e){
                finished=true;
                // Same warning dialog as the other producers, written with lambdas; the exception
                // text is shown through its toString.
                runOnUiThread(() -> {
                    AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                            .setTitle("警告")
                            .setMessage("异常信息："+ e)
                            .setNegativeButton("返回",(dialog, which) -> {
                                finished=true;
                                judging=false;
                                finish();
                            })
                            .setPositiveButton("继续",(dialog, which) -> {
                                Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putInt("titleCount",titleCount);
                                bundle.putInt("timeRemain",timeRemain);
                                bundle.putInt("digit",digit);
                                bundle.putInt("num",num);
                                bundle.putInt("select",select);
                                bundle.putString("activity",activity);
                                intent.putExtras(bundle);
                                finished=true;
                                judging=false;
                                finish();
                                startActivity(intent);

                            }).create();
                    builder.setCancelable(false);
                    builder.show();

                });
            }
            Log.d("Test","Test");
        }

    }


    //生产者，加减法
    class AddSubtractProducer1 implements Runnable{

        @Override
        public void run() {
            try{
                char[] operators={
                        '+','-',
                };
                Random random=new Random();
                formulas=new Formula[titleCount*2];
                for (int i = 0; i < formulas.length;) {
                    // Both operands range from 0 to digit-1 and the operator is random, so
                    // subtraction can give a negative answer. Enter accepts it when it is typed
                    // with a leading minus, as in -5 for 3-8.
                    int first = random.nextInt(digit);
                    int second = random.nextInt(digit);
                    char operator = operators[random.nextInt(operators.length)];
                    // Operands are used as drawn, with no ordering imposed.
                    Formula formula = new Formula(first, second, operator);
                    formulas[i]=formula;
                    if((i+1)%2==0){
                        formulas[i]=formulas[i-1];
                    }
                    i++;
                }
                //整体前移一位
                System.arraycopy(formulas, 1, formulas,
                        0, formulas.length-2);
                //记录当前题
                once = formulas[0];
                //记录下一题
                next = formulas[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getFormula());
                        nextTitle.setText(next.getFormula());
                    }
                });
            }catch (Exception e){
                finished=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息："+String.valueOf(e))
                                .setNegativeButton("返回",(dialog, which) -> {
                                    finished=true;
                                    judging=false;
                                    finish();
                                })
                                .setPositiveButton("继续",(dialog, which) -> {
                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("titleCount",titleCount);
                                    bundle.putInt("timeRemain",timeRemain);
                                    bundle.putInt("digit",digit);
                                    bundle.putInt("num",num);
                                    bundle.putInt("select",select);
                                    bundle.putString("activity",activity);
                                    intent.putExtras(bundle);
                                    finished=true;
                                    judging=false;
                                    finish();
                                    startActivity(intent);

                                }).create();
                        builder.setCancelable(false);
                        builder.show();

                    }
                });
            }
            Log.d("Test","Test");
        }
    }

    //生产者，加减法，非负
    class AddSubtractProducer2 implements Runnable{
        @Override
        public void run() {
            try{
                char[] operators={
                        '+','-',
                };
                Random random=new Random();

                // The array follows the same pair layout and shift as the other producers.
                formulas=new Formula[titleCount*2];
                for (int i = 0; i < formulas.length;) {
                    int first = 0,second=0;
                    char operator;
                    if (i%2==1){
                        first=random.nextInt(digit);
                        second=random.nextInt(first+1);
                        operator='-';
                    }else {
                        first=random.nextInt(digit);
                        second=random.nextInt(digit);
                        // The swap makes first the larger operand, so first-second is never
                        // negative: 3 and 8 become 8-3 = 5.
                        if(first<second){
                            int temp=first;
                            first=second;
                            second=temp;
                        }
                        operator = operators[random.nextInt(operators.length)];
                    }

                    Formula formula = new Formula(first, second, operator);
                    formulas[i]=formula;
                    if((i+1)%2==0){
                        formulas[i]=formulas[i-1];
                    }
                    i++;
                }
                //整体前移一位
                System.arraycopy(formulas, 1, formulas,
                        0, formulas.length-2);
                //记录当前题
                once = formulas[0];
                //记录下一题
                next = formulas[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(once.getFormula());
                        nextTitle.setText(next.getFormula());
                    }
                });
            }catch (Exception e){
                // Failures here get the same warning and restart dialog as the other producers.
                finished=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息："+String.valueOf(e))
                                .setNegativeButton("返回",(dialog, which) -> {
                                    finished=true;
                                    judging=false;
                                    finish();
                                })
                                .setPositiveButton("继续",(dialog, which) -> {
                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("titleCount",titleCount);
                                    bundle.putInt("timeRemain",timeRemain);
                                    bundle.putInt("digit",digit);
                                    bundle.putInt("num",num);
                                    bundle.putInt("select",select);
                                    bundle.putString("activity",activity);
                                    intent.putExtras(bundle);
                                    finished=true;
                                    judging=false;
                                    finish();
                                    startActivity(intent);

                                }).create();
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            }
            Log.d("Test","Test");
        }
    }

    class Judge implements Runnable{
        @Override
        public void run() {
            // The thread only attaches this watcher. The checks then run from afterTextChanged
            // each time result's text is set, and they are posted to the UI thread.
            result.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // judging turns false once the round is left or given up, after which text
                    // changes no longer check for completion.
                    if (judging){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean flag=UsreBasisUtil.app_custom_value;
                                Log.d("tNum",String.valueOf(tNum));

                                // With a visible count, success is the label reading 0 after
                                // Enter's decrement. The average divides seconds by titleCount:
                                // 25000 ms over 10 questions gives 2.500 s.
                                if (!"X".equals(tc.getText().toString())){
                                    if ("0".equals(tc.getText().toString())){//剩余题量为0时挑战成功
                                        endTime = SystemClock.elapsedRealtime();
                                        finished=true;
                                        ended=true;
                                        charts();
                                        // The best-time line shows this round's seconds when they
                                        // are below UsreBasisUtil.achievement, and the stored
                                        // value otherwise; charts() has already run by then.
                                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                                .setTitle("通关考试挑战成功")
                                                .setMessage((UsreBasisUtil.app_schulte_value?"当前为舒尔特模式\n":"")+"本次成绩"+(endTime-startTime)/1000+"秒。"+"\n平均每题:"+String.format("%.3f",(((endTime-startTime)/1000)/titleCount))+"s"+((UsreBasisUtil.achievement>((endTime-startTime)/1000))?"\n最佳成绩:"+((endTime-startTime)/1000):"\n最佳成绩:"+UsreBasisUtil.achievement))
                                                .setNegativeButton("返回",(dialog, which) -> {
                                                    finished=true;
                                                    judging=false;
                                                    finish();
                                                })
                                                .setPositiveButton("继续",(dialog, which) -> {

                                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                                    Bundle bundle=new Bundle();
                                                    bundle.putInt("titleCount",titleCount);
                                                    bundle.putInt("timeRemain",timeRemain);
                                                    bundle.putInt("digit",digit);
                                                    bundle.putInt("num",num);
                                                    bundle.putInt("select",select);
                                                    bundle.putString("activity",activity);
                                                    intent.putExtras(bundle);
                                                    finished=true;
                                                    judging=false;
                                                    finish();
                                                    startActivity(intent);
                                                }).create();
                                        builder.setCancelable(false);
                                        builder.show();
                                    }

                                }else if (tNum ==0){
                                        // Unlimited-question mode finishes when tNum, decremented
                                        // per correct answer, reaches 0. finished stops the timers,
                                        // and ended marks the round as over so leaving the app no
                                        // longer discards it.
                                        endTime = SystemClock.elapsedRealtime();
                                        charts();
                                        finished=true;
                                        ended=true;
                                        AlertDialog.Builder builder=new AlertDialog.Builder(CountActivity.this);
                                        builder.setTitle("通关考试挑战成功");
                                        String str ="";
                                        String str3 ="\n最佳成绩:";
                                        if (UsreBasisUtil.app_schulte_value){
                                            str ="当前为舒尔特模式"+"\n";
                                        }
                                        // With the custom setting on, the last line shows the
                                        // question count and time limit read from the intent
                                        // instead of a best time.
                                        if (flag){
                                            str3 ="\n自定义题数:"+titleNum+
                                                    "\n自定义时间:"+time;
                                        }else {
                                            if (UsreBasisUtil.app_stopCountdown_value){

                                            }
                                        }

                                        // The average still divides by titleCount, the count
                                        // passed in the intent, which tNum also started from.
                                        builder.setMessage(str+"本次成绩"+(endTime-startTime)/1000+"秒。"+"\n平均每题:"+String.format("%.3f",(((endTime-startTime)/1000)/titleCount))+"s"+str3);
                                        builder.setNegativeButton("返回", (dialog, which) -> {
                                            finished=true;
                                            judging=false;
                                            finish();
                                        });
                                        builder.setPositiveButton("继续",(dialog, which) -> {

                                            Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                            Bundle bundle=new Bundle();
                                            bundle.putInt("titleCount",titleCount);
                                            bundle.putInt("timeRemain",timeRemain);
                                            bundle.putInt("digit",digit);
                                            bundle.putInt("num",num);
                                            bundle.putInt("select",select);
                                            bundle.putString("activity",activity);
                                            intent.putExtras(bundle);
                                            finished=true;
                                            judging=false;
                                            finish();
                                            startActivity(intent);

                                        });
                                        builder.create();
                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                }


                        });
                    }
                }
            });

        }
    }

    class Enter implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Local views with the same names as the fields are looked up again here; the Schulte
            // reshuffle below writes through them.
            TextView one=(TextView)findViewById(R.id.one);
            TextView two=findViewById(R.id.two);
            TextView three=findViewById(R.id.three);
            TextView four=findViewById(R.id.four);
            TextView five=findViewById(R.id.five);
            TextView six=findViewById(R.id.six);
            TextView seven=findViewById(R.id.seven);
            TextView eight=findViewById(R.id.eight);
            TextView nine=findViewById(R.id.nine);
            TextView textView=(TextView)v;
            // The click sound plays for every key, including a sign press that the rule below
            // ignores.
            if (UsreBasisUtil.app_soundeffect_value){
                SoundPoolUtil.play_click(1);
            }

            // The sign key is ignored once anything has been typed. The grouped test ends in
            // inputStr.equals(inputStr), which is always true, so only the first two conditions
            // decide. A minus can therefore only be the first character.
            if(v.getId()==R.id.negative&&!inputStr.equals("")&&(('-'==inputStr.charAt(0)&&("-".equals(textView.getText().toString()))||inputStr.equals(inputStr)))){

            }else{

                String numText=textView.getText().toString();
                // prependInput holds the input-method setting. When it is false, each key text is
                // appended. When it is true, each key text is prepended behind a leading minus, so
                // pressing 2 then 1 gives "12", and -, 2, 1 gives "-12".
                if (!prependInput){
                    inputStr=inputStr+numText;
                }else{
                    inputStr=inputStr.startsWith("-")?"-"+numText+inputStr.substring(1):numText+inputStr;
                }
                // Setting the text fires the Judge watcher, but with questions still left it finds
                // no completion.
                result.setText(inputStr);

                try {
                    // There is no submit key. The answer is judged as soon as the input is as long
                    // as the expected result in decimal, so for 56 nothing happens after the first
                    // digit and the check runs on the second. A wrong answer of that length fails
                    // at once.
                    if (result.getText().toString().length() == String.valueOf(once.getResult()).length()) {
                        // A lone minus reaches this point only when the expected result is one
                        // character long, that is 0 to 9, and it is judged wrong.
                        if ("-".equals(result.getText().toString())) {
                            finished=true;
                            ended=true;
                            // Under the shock setting the phone vibrates for 100 ms on a wrong
                            // answer.
                            if (UsreBasisUtil.app_shock_value){
                                Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                            // The message drops the last character of the formula text, adds ≠ and
                            // the typed input, and then repeats the full formula with the expected
                            // result on a second line.
                            AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                    .setTitle("提示")
                                    .setMessage((once.getFormula()).substring(0, once.getFormula().length() - 1)+"≠"+inputStr+"\n"+once.getFormula()+once.getResult())
                                    .setNegativeButton("返回",(dialog, which) -> {
                                        finished=true;
                                        judging=false;
                                        finish();
                                    })
                                    .setPositiveButton("继续",(dialog, which) -> {

                                        Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("titleCount",titleCount);
                                        bundle.putInt("timeRemain",timeRemain);
                                        bundle.putInt("digit",digit);
                                        bundle.putInt("num",num);
                                        bundle.putInt("select",select);
                                        bundle.putString("activity",activity);
                                        intent.putExtras(bundle);
                                        finished=true;
                                        judging=false;
                                        finish();
                                        startActivity(intent);

                                    }).create();
                            builder.setCancelable(false);
                            builder.show();

                        }else if(Integer.parseInt(result.getText().toString())==once.getResult()){
                            //设置舒尔特
                            if (UsreBasisUtil.app_schulte_value){
                                int[] nums = new int[9];
                                // 创建随机数对象
                                Random rand = new Random();
                                // 用于记录数字是否已经被选中
                                boolean[] used = new boolean[nums.length + 1];
                                // 遍历数组，随机选择不重复的数字
                                for (int i = 0; i < nums.length; i++) {
                                    // 生成一个随机数
                                    int num = rand.nextInt(9) + 1;
                                    // 如果这个数字没有被选中，就将它添加到数组中
                                    if (!used[num - 1]) {
                                        nums[i] = num;
                                        used[num - 1] = true;
                                    } else {
                                        // 如果这个数字已经被选中，就重新生成直到找到一个没有被选中的数字为止
                                        i--;
                                    }
                                }
                                one.setText(nums[0]+"");
                                two.setText(nums[1]+"");
                                three.setText(nums[2]+"");
                                four.setText(nums[3]+"");
                                five.setText(nums[4]+"");
                                six.setText(nums[5]+"");
                                seven.setText(nums[6]+"");
                                eight.setText(nums[7]+"");
                                nine.setText(nums[8]+"");
                            }
                            // The decrement comes before the setText calls below, so when they
                            // fire the Judge watcher the count already includes this answer. On
                            // the last question the label reaches 0 and the watcher shows the
                            // success dialog. With X, tNum is decremented instead.
                            if(!"X".equals(tc.getText().toString())){//不等X，进入分支
                                tc.setText((Integer.parseInt(tc.getText().toString())-1)+"");
                            }
                            else{
                                tNum--;
                            }
                            Log.d("Test",titleCount+"");

                            // Writing the answer back fires the watcher even on the last question,
                            // where the branch below is skipped.
                            result.setText(inputStr);

                            // Loads the next pair only while questions remain. On the last
                            // question the correct input stays on screen.
                            if (titleIndex!=titleCount){
                                inputStr="";
                                result.setText(inputStr);

                                inputStr="";
                                // titleIndex is the index of the question to load next; it starts at 1
                                // because question 0 was loaded by the producer. With the pair
                                // layout, slot 2i is question i and slot 2i+1 is its successor.
                                // With titleCount=3, the first correct answer loads slots 2 and 3,
                                // and the second loads slots 4 and 5.
                                next=formulas[titleIndex*2+1];
                                nextTitle.setText(next.getFormula());
                                once=formulas[titleIndex*2];
                                title.setText(once.getFormula());
                            }
                            titleIndex++;

                            // Once titleIndex reaches titleCount, the question on screen is the last one,
                            // so the preview switches to the getFormula(0) text of next.
                            if(titleIndex==titleCount){
                                nextTitle.setText(next.getFormula(0));
                            }

                        } else {
                            // A wrong answer of full length ends the round at once: finished stops
                            // the timer, and ended keeps onUserLeaveHint from discarding the
                            // result.
                            finished=true;
                            ended=true;
                            if (UsreBasisUtil.app_shock_value){
                                Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                            AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                    .setTitle("提示")
                                    .setMessage(once.getFormula().substring(0,once.getFormula().length()-1)+"≠"+inputStr+"\n"+once.getFormula()+once.getResult())
                                    .setNeutralButton("复制",(dialog, which) -> {
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clipData = ClipData.newPlainText("错误信息", once.getFormula().substring(0,once.getFormula().length()-1)+"≠"+inputStr+"\n"+once.getFormula()+once.getResult());
                                        clipboardManager.setPrimaryClip(clipData);
                                        Toast.makeText(CountActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                                        finished=true;
                                        judging=false;
                                        finish();
                                    }).setNegativeButton("返回",(dialog, which) -> {
                                        finished=true;
                                        judging=false;
                                        finish();
                                    })
                                    .setPositiveButton("继续",(dialog, which) -> {
                                        Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("titleCount",titleCount);
                                        bundle.putInt("timeRemain",timeRemain);
                                        bundle.putInt("digit",digit);
                                        bundle.putInt("num",num);
                                        bundle.putInt("select",select);
                                        bundle.putString("activity",activity);
                                        intent.putExtras(bundle);
                                        finished=true;
                                        judging=false;
                                        finish();
                                        startActivity(intent);

                                    }).create();
                            builder.setCancelable(false);
                            builder.show();

                        }
                    }
                }catch (Exception e){
                    // Any exception from the length check or the parsing lands here and shows its
                    // text in a warning dialog. When the input is a lone minus, no dialog appears
                    // and typing can go on.
                    if (!"-".equals(result.getText().toString())){
                        finished=true;
                        AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                .setTitle("警告")
                                .setMessage("异常信息："+e)
                                .setNegativeButton("返回",(dialog, which) -> {
                                    finished=true;
                                    judging=false;
                                    finish();
                                })
                                .setPositiveButton("继续",(dialog, which) -> {
                                    Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("titleCount",titleCount);
                                    bundle.putInt("timeRemain",timeRemain);
                                    bundle.putInt("digit",digit);
                                    bundle.putInt("num",num);
                                    bundle.putInt("select",select);
                                    bundle.putString("activity",activity);
                                    intent.putExtras(bundle);
                                    finished=true;
                                    judging=false;
                                    finish();
                                    startActivity(intent);

                                }).create();
                        builder.setCancelable(false);
                        builder.show();
                    }

                }
            }

        }
    }

    //倒计时
    class CountDown implements Runnable{
        @Override
        public void run() {
            // The first tick comes one second after scheduling and then repeats every 1000 ms.
            startTime = SystemClock.elapsedRealtime();
            Timer timer=new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The timer is only stopped from inside its own task, by polling finished each
                    // tick. Every exit path sets finished for this reason.
                    if (finished){
                        timer.cancel();
                        return;
                    }
                    Log.d("TEST",Thread.currentThread().getName()+finished);
                    // In countdown mode the label is both display and state: each tick parses it
                    // and writes back one less, so 60 becomes 59 after the first second. With X,
                    // the hidden tCountDown counts down instead.
                    int secondsLeft;
                    if (!"X".equals(tr.getText().toString())){//如果不等于X(有倒计时)
                        secondsLeft = Integer.parseInt(tr.getText().toString())-1;
                    }else {
                        tCountDown-=1;
                        secondsLeft=tCountDown;
                    }
                    Log.d(TAG,String.valueOf(secondsLeft));
                    if (!"X".equals(tr.getText().toString())){//再一层
                        int finalSecondsLeft = secondsLeft;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tr.setText(String.valueOf(finalSecondsLeft));
                            }
                        });
                    }
                    // Only exactly 0 ends the round; the counter keeps going below zero only if
                    // finished never gets set.
                    if(secondsLeft ==0){
                        if (finished){
                            timer.cancel();
                            return;
                        }
                        // The failure dialog is built on the UI thread. judging=false keeps later
                        // text changes from reporting success, and ended stops onUserLeaveHint
                        // from discarding the result. The message gives the unanswered count from
                        // tc or, with X, from tNum.
                        runOnUiThread(() -> {
                            judging=false;
                            ended=true;
                            AlertDialog builder=new AlertDialog.Builder(CountActivity.this)
                                    .setTitle("通关考试挑战失败")
                                    .setMessage((UsreBasisUtil.app_schulte_value?"当前为舒尔特模式\n":"")+"时间超时"+timeRemain +"秒，挑战失败！\n还有"+((!tc.getText().toString().equals("X"))?tc.getText().toString():tNum)+"题未完成。")
                                    .setNegativeButton("返回",(dialog, which) -> {
                                        finished=true;
                                        judging=false;
                                        finish();
                                    })
                                    .setPositiveButton("继续",(dialog, which) -> {

                                        Intent intent=new Intent(CountActivity.this,CountActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("titleCount",titleCount);
                                        bundle.putInt("timeRemain",timeRemain);
                                        bundle.putInt("digit",digit);
                                        bundle.putInt("num",num);
                                        bundle.putInt("select",select);
                                        bundle.putString("activity",activity);
                                        intent.putExtras(bundle);
                                        finished=true;
                                        judging=false;
                                        finish();
                                        startActivity(intent);
                                    }).create();
                            builder.setCancelable(false);
                            builder.show();

                        });
                        // Set on the timer thread right after the dialog is posted, so the next
                        // tick cancels the timer.
                        finished=true;
                    }

                }
            },new Date(System.currentTimeMillis() +1000),1000);
        }
    }


    //正向计时
    class CurrentTime implements Runnable{
        @Override
        public void run() {
            Timer timer=new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Count-up mode keeps its state in the tr label: each tick parses it and
                    // writes back one more. The label must hold a number, which initListener
                    // ensures by writing 0. No time limit ends the round here; startTime was
                    // recorded by the start button.
                    int elapsed=Integer.parseInt(tr.getText().toString());
                    if (finished){
                        timer.cancel();
                        return;
                    }
                    elapsed++;
                    int finalElapsed = elapsed;
                    runOnUiThread(() -> tr.setText(String.valueOf(finalElapsed)));
                }
            },new Date(System.currentTimeMillis() +1000),1000);
        }

    }

    //清空与退格
    class Clear implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Both changes go through result.setText, which also fires the Judge watcher.
            if(v.getId()==R.id.ce){
                inputStr="";
                result.setText(inputStr);
            }else if(v.getId()==R.id.recall){
                //删除输入的最后一位
                try {
                    // On empty input substring(0,-1) throws and the exception is only logged, so
                    // backspace does nothing. In prepend mode the removed character is the first
                    // one typed: 2 then 1 shows 12, and backspace leaves 1.
                    inputStr=inputStr.substring(0,inputStr.length()-1);
                    result.setText(inputStr);
                }catch (Exception e){
                    Log.e("Bug",""+e);
                }

            }
        }
    }
}
