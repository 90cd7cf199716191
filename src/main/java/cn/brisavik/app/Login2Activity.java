/*
 * Runs the login screen: it applies the theme chosen by the shared app_theme_value, wires the
 * views, and opens the user agreement dialog as soon as the screen is created. A login tap checks
 * the inputs in order and then signs in with Bmob while a loading dialog is shown. On success,
 * processA hands control to UsreBasisUtil.methodfirst. The onAComplete callback from that utility
 * dismisses the loading dialog and opens MainActivity. A failed sign-in instead dismisses the
 * dialog and shows an error toast.
 */
package cn.brisavik.app;

import static cn.brisavik.app.utils.UsreBasisUtil.app_theme_value;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

/**
 * Implements OnACompleteListener so that processA can register this activity to receive the
 * utility's completion result.
 */
public class Login2Activity extends AppCompatActivity implements UsreBasisUtil.OnACompleteListener{

    private LinearLayout toolbar;
    private ImageButton toolbar_back, toolbar_other;
    private TextView toolbar_title;

    private EditText telephone, password;
    private RadioButton radioButton;
    private TextView forget;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView, or the layout inflates with the old theme.
        // Values outside 0–3 skip setTheme and keep the activity's declared theme.
        switch (app_theme_value) {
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
            default:
                break;
        }

        setContentView(R.layout.activity_login2);
        // initUi must run before initListener, because initListener dereferences the view fields
        // that initUi assigns.
        initUi();
        initListener();
    }

    private void initUi() {
        telephone = findViewById(R.id.telephone);
        password = findViewById(R.id.password);

        radioButton = findViewById(R.id.radioButton);
        forget = findViewById(R.id.forget);
        login = findViewById(R.id.login);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);

    }

    private void initListener() {
        // Colors the toolbar to match the theme picked in onCreate. Any other value leaves the
        // toolbar color from the layout.
        if (app_theme_value == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The user agreement dialog pops up every time the activity is created. Its buttons set
        // the radio button's checked state, which the login check depends on.
        agreement("用户协议", getString(R.string.UserAgreement));

        radioButton.setText(getClickableSpan());
        // Without LinkMovementMethod, the ClickableSpans set by getClickableSpan would receive no
        // taps.
        radioButton.setMovementMethod(LinkMovementMethod.getInstance());

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and only the first failure shows a toast. For example,
                // a 10-character phone entry with the box ticked gets the account format warning,
                // and the password is not checked. The phone length must be exactly 11 characters,
                // and the password length must be 6 or more.
                if(!radioButton.isChecked()){
                    Toasty.warning(Login2Activity.this, "请勾选同意用户协议", Toast.LENGTH_SHORT, true).show();
                } else if (telephone.getText().toString().length() != 11) {
                    Toasty.warning(Login2Activity.this, "账号格式不对", Toast.LENGTH_LONG, true).show();
                } else if (password.getText().toString().length() < 6) {
                    Toasty.warning(Login2Activity.this, "密码最低六位", Toast.LENGTH_LONG, true).show();
                } else {
                    // The loading dialog stays up across the asynchronous call. It is dismissed
                    // either in login's failure branch or in onAComplete.
                    DialogUtil.dialogloadingshow(Login2Activity.this);
                    login(telephone.getText().toString(), password.getText().toString());
                }
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Login2Activity.this, RePassWordActivity.class);
                startActivity(intent);
            }
        });


    }

    private void login(String username, String password) {
        BmobUser.loginByAccount(username, password, new LogInListener<_User>() {

            @Override
            public void done(_User user, BmobException e) {
                // Success needs both a non-null user and no exception. Every other outcome shows
                // the same wrong-credentials message, whatever the cause.
                if (user != null && e == null) {
                    // The loading dialog is left open here, because onAComplete dismisses it once
                    // the utility finishes.
                    processA();
                } else {
                    DialogUtil.dialogloadingdismiss();
                    Toasty.error(Login2Activity.this, "账号或密码错误", Toast.LENGTH_LONG, true).show();
                }
            }
        });
    }

    private void agreement(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, the back key or an outside tap cannot close it.
        // Only one of the two buttons can.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                radioButton.setChecked(false);
            }
        });

        builder.setPositiveButton("我已知晓并同意该协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                radioButton.setChecked(true);
            }
        });

        builder.show();
    }

    private SpannableString getClickableSpan() {
        // The indices below depend on this exact sentence. Characters 7 to 10 (end index 11,
        // exclusive) are the first link text, and 12 to 15 (end index 16) are the second.
        // Character 11 is the separator between them. If the sentence is edited, both ranges must
        // be recomputed.
        SpannableString spanableInfo = new SpannableString("我已阅读并同意用户协议、隐私政策。");
        int start = 7;
        int end = 11;
        // Each range gets three spans: an underline, a click handler that reopens the matching
        // dialog, and a blue foreground color.
        spanableInfo.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                agreement("用户协议", getString(R.string.UserAgreement));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = 12;
        int end2 = 16;
        spanableInfo.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                agreement("隐私政策", getString(R.string.PrivacyPolicy));
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    /**
     * A new utility is created on every call. The listener is registered before methodfirst runs
     * so the completion reaches onAComplete.
     */
    public void processA() {
        UsreBasisUtil util = new UsreBasisUtil();
        util.setOnACompleteListener(this);
        util.methodfirst();
    }

    @Override
    public void onAComplete(Boolean result) {
        // A true result dismisses the loading dialog and starts MainActivity. finish() then
        // removes this screen, so pressing back does not return to login.
        if (result) {
            DialogUtil.dialogloadingdismiss();
            Intent intent = new Intent(Login2Activity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
