/*
 * Splash screen that applies the saved theme, starts the update-information request, and after
 * three seconds either shows an update dialog or routes the user onward. A background thread only
 * posts an empty message, and the Handler then calls UsreBasisUtil.getUpdate_information on the
 * main thread. When the timer finishes it checks UsreBasisUtil.updateupdate and either opens
 * DialogUtil's update dialog or calls getuser.
 */
package cn.brisavik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.brisavik.app.application.App;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

public class StartActivity extends AppCompatActivity {

    private boolean update=false;
    private String cancel,content,promise,title,url;
    private ProgressDialog prodialog;
    Animation topAnim,bottomAnim;
    ImageView app_icon;
    private CountDownTimer timer;

    //关于更新处理
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsreBasisUtil.getUpdate_information(StartActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        setContentView(R.layout.activity_start);

        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }.start();

        // A 3000 ms countdown with 10 ms ticks. The ticks do nothing and only onFinish acts,
        // reading the update flag as it stands at that moment.
        timer=new CountDownTimer(3000,10){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (UsreBasisUtil.updateupdate){
                    DialogUtil.dialog_update_information(StartActivity.this, UsreBasisUtil.updatetitle, UsreBasisUtil.updatecontent);
                }else {
                    getuser();
                }
            }
        }.start();

    }

    //离开启动页时停止计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening a dialog or starting an activity after this
        // screen is gone.
        timer.cancel();
    }

    //自动登录
    public void getuser(){
        // A null App.userInfo sends the user to Login2Activity, otherwise to MainActivity. Both
        // paths finish the splash so Back does not return to it.
        if(App.userInfo==null){
            startActivity(new Intent(StartActivity.this,Login2Activity.class));
            finish();
        }else {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
    }
}
