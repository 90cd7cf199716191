/*
 * Lets a user reset their account password by SMS: they enter a phone number and the new password
 * twice, request a code through Bmob, then submit the code together with the new password. The
 * send button and the submit button each check the fields on their own. The send button is also
 * gated by the times flag, which time() sets while a 60-second countdown runs and clears when the
 * countdown ends. Theme and toolbar colour both follow UsreBasisUtil.app_theme_value.
 */
package cn.brisavik.app;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

public class RePassWordActivity extends AppCompatActivity {
    private EditText telephone;
    private EditText password;
    private EditText password2;
    private EditText smscode;
    private TextView sendcode;
    /**
     * Send gate: 0 lets the send button request a code, and 1 holds while the countdown runs. Taps
     * made while it is 1 are ignored with no message.
     */
    private int times = 0;
    private Button promise;
    private AlertDialog dialog;
    private AlertDialog dialog2;
    private LinearLayout toolbar;
    private TextView toolbar_title;
    private ImageButton toolbar_back;
    private ImageButton toolbar_other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated views use the chosen theme; a value
        // outside 0 to 3 leaves the theme set elsewhere in place.
        if (UsreBasisUtil.app_theme_value == 0) {
            setTheme(R.style.Theme_超级速算_jdh);
        } else if (UsreBasisUtil.app_theme_value == 1) {
            setTheme(R.style.Theme_超级速算_ymh);
        } else if (UsreBasisUtil.app_theme_value == 2) {
            setTheme(R.style.Theme_超级速算_snf);
        } else if (UsreBasisUtil.app_theme_value == 3) {
            setTheme(R.style.Theme_超级速算_shl);
        }
        setContentView(R.layout.activity_repassword);
        // initUi must run first, because initListener dereferences toolbar, toolbar_back, sendcode
        // and promise.
        initUi();
        initListener();
    }

    private void initUi() {
        telephone = findViewById(R.id.telephone);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);
        smscode = findViewById(R.id.smscode);
        sendcode = findViewById(R.id.sendcode);
        promise = findViewById(R.id.promise);
        //标题栏
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);

    }

    private void initListener() {
        // The toolbar colour follows the same theme index as onCreate; with no match, the layout's
        // own background stays.
        if (UsreBasisUtil.app_theme_value == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one warning. The phone check counts characters only: any 11-character text
                // passes, whether or not it is digits.
                if (times == 0) {
                    if (telephone.getText().toString().length() != 11) {
                        Toasty.warning(RePassWordActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT, true).show();
                    } else if (password.getText().toString().length() < 6) {
                        Toasty.warning(RePassWordActivity.this, "密码不能低于六位", Toast.LENGTH_SHORT, true).show();
                    } else if (!password.getText().toString().equals(password2.getText().toString())) {
                        Toasty.warning(RePassWordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT, true).show();
                    } else {
                        // A code is requested only after all three checks pass, and the second
                        // argument is passed as given. time() runs only on success, so after a
                        // failed request the button can be tapped again at once.
                        BmobSMS.requestSMSCode(telephone.getText().toString(), "1", new QueryListener<Integer>() {
                            @Override
                            public void done(Integer integer, BmobException e) {
                                if (e == null) {
                                    time();
                                    Toasty.success(RePassWordActivity.this, "验证码发送成功", Toast.LENGTH_SHORT, true).show();
                                } else {
                                    Toasty.error(RePassWordActivity.this, "验证码发送失败", Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        promise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password checks of the send button run again here, since the fields may
                // have changed. Codes shorter than 6 characters do nothing, with no message.
                if (password.getText().toString().length() < 6) {
                    Toasty.warning(RePassWordActivity.this, "密码不能低于六位", Toast.LENGTH_SHORT, true).show();
                } else if (!password.getText().toString().equals(password2.getText().toString())) {
                    Toasty.warning(RePassWordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT, true).show();
                } else if (smscode.getText().toString().length() >= 6) {
                    // The loading dialog is shown before the request and dismissed in both
                    // branches of the callback.
                    DialogUtil.dialogloadingshow(RePassWordActivity.this);
                    // The new password is read from the field at tap time.
                    BmobUser.resetPasswordBySMSCode(smscode.getText().toString(), password.getText().toString(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                DialogUtil.dialogloadingdismiss();
                                Toasty.success(RePassWordActivity.this, "密码重置成功！", Toast.LENGTH_SHORT, true).show();
                            } else {
                                DialogUtil.dialogloadingdismiss();
                                Toasty.error(RePassWordActivity.this, "密码重置失败～", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                }
            }
        });
    }

    public void time() {
        // times is set before the timer starts, so a second tap during the countdown fails the
        // times == 0 check.
        times = 1;
        // Counts down 60000 ms with a 10 ms tick. The label is rewritten on every tick but changes
        // only once per second because l / 1000 is integer division; for example, l = 59995 shows
        // 59s and l = 999 shows 0s.
        new CountDownTimer(60000, 10) {
            @Override
            public void onTick(long l) {
                sendcode.setText(l / 1000 + "s后重新发送");
            }

            @Override
            public void onFinish() {
                // Reopens the send gate and restores the button label when the minute is up.
                times = 0;
                sendcode.setText("发送验证码");
            }
        }.start();
    }
}
