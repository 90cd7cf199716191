/*
 * Hosts four bottom-navigation pages as fragments, applies the stored theme, awards daily-login
 * experience, and offers an Alipay donation dialog. onCreate sets the theme before inflating the
 * layout, then a background thread posts an empty Message to handler, whose main-thread
 * handleMessage builds the fragments, wires the bottom bar and runs the daily check. For a
 * donation, dialog_reward sets rmb, its confirm button calls getdata to fetch payment settings
 * from Bmob and build an order string, and alipay runs the payment on a worker thread and posts
 * the result back to handler. rmb, numericDate, orderInfo and mLastFragmentTag are shared across
 * these steps.
 */
package cn.brisavik.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.brisavik.app.bmob.Alipay;
import cn.brisavik.app.fragment.ChartsFragment;
import cn.brisavik.app.fragment.ForumFragment;
import cn.brisavik.app.fragment.HomeFragment;
import cn.brisavik.app.fragment.MineFragment;
import cn.brisavik.app.utils.AlipayOrederInfo;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference key holding the last day experience was granted, stored as the month-day text
     * from getCurrentDate.
     */
    private static final String KEY_STRING = "Today";
    private static final String SHARED_PREFS_NAME = "my_shared_prefs";
    private String orderInfo;
    /**
     * Launch timestamp in yyyyMMddHHmmss form, 14 digits, set once in initListener; getdata
     * prefixes it to the phone number to form the order number.
     */
    private String numericDate;


    private NavigationView navigationView;
    private BottomNavigationView bottom;
    private HomeFragment mHomeFragment;
    /**
     * Index into mFragmentContainer of the page currently shown, from 0 to 3; the bottom-bar
     * listener compares against it to skip reselects.
     */
    public int mLastFragmentTag;
    private ForumFragment mForumFragment;
    private MineFragment mMineFragment;
    private ChartsFragment mChartsFragment;
    /**
     * Order is home, forum, charts, mine, and the indices 0 to 3 used in registerListener depend
     * on this order.
     */
    private Fragment[] mFragmentContainer;
    /**
     * Donation amount in yuan; the default of 2 matches the first tile, and the dialog tiles
     * overwrite it with 5, 10, 20, 50 or 100.
     */
    public int rmb = 2;
    /**
     * Created during activity construction on the main thread, so it binds to the main Looper and
     * handleMessage can safely touch views and fragments.
     */
    Handler handler = new Handler() { //消息机制
        @Override
        public void handleMessage(Message msg) {
            // loadData must come before registerListener so the fragment array exists before any
            // bottom-bar click can index into it.
            loadData();
            registerListener();
            getDate();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView so inflated views pick it up; a value
        // outside 0 to 3 keeps the theme declared for the activity.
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

        setContentView(R.layout.activity_main);
        // The posted message is handled on the main Looper only after onCreate returns, so initUi
        // has already assigned bottom by the time registerListener uses it.
        Thread t = new Thread() {//子线程发消息，由主线程加载页面
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        };
        t.start();
        initUi();
        initListener();

    }


    private void initUi() {

        bottom = findViewById(R.id.bottom);
    }

    private void initListener() {
        Date currentDate = new Date();
        // Uses the device default locale; the pattern yields digits only, such as year, month,
        // day, hour, minute and second run together.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        numericDate = dateFormat.format(currentDate);

    }

    //切换Fragment
    private void choseFragment(int last, int now) {
        // Hides the previous page and shows the new one instead of replacing it, so each fragment
        // keeps its state; a page is added to R.id.frame only the first time it is shown. For
        // example, last=0 and now=2 on first visit hides home, adds charts, then shows it.
        // commitNowAllowingStateLoss runs synchronously and does not throw after state is saved.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(mFragmentContainer[last]);
        if (!mFragmentContainer[now].isAdded()) {
            transaction.add(R.id.frame, mFragmentContainer[now]);
        }
        transaction.show(mFragmentContainer[now]).commitNowAllowingStateLoss();
    }

    private void loadData() {
        // Fresh instances are created on every call, and the array below is rebuilt to match.
        mHomeFragment = new HomeFragment();
        mForumFragment = new ForumFragment();
        mMineFragment = new MineFragment();
        mChartsFragment = new ChartsFragment();

        mFragmentContainer = new Fragment[]{mHomeFragment, mForumFragment, mChartsFragment, mMineFragment};
        mLastFragmentTag = 0;

        // Only the home page is put into the frame here; the other three are added lazily by
        // choseFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, mHomeFragment).show(mHomeFragment).commit();
    }


    private void registerListener() {
        // Maps menu ids to array indices: home 0, func 1 (forum), charts 2, mine 3. Each branch
        // returns true so the item shows as selected, and an unknown id returns false to leave the
        // selection unchanged.
        bottom.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    if (mLastFragmentTag != 0) {
                        choseFragment(mLastFragmentTag, 0);
                        mLastFragmentTag = 0;
                    }
                    return true;
                } else if (item.getItemId() == R.id.menu_func) {
                    if (mLastFragmentTag != 1) {
                        choseFragment(mLastFragmentTag, 1);
                        mLastFragmentTag = 1;
                    }
                    return true;
                } else if (item.getItemId() == R.id.menu_charts) {
                    if (mLastFragmentTag != 2) {
                        choseFragment(mLastFragmentTag, 2);
                        mLastFragmentTag = 2;
                    }
                    return true;
                } else if (item.getItemId() == R.id.menu_mine) {
                    if (mLastFragmentTag != 3) {
                        choseFragment(mLastFragmentTag, 3);
                        mLastFragmentTag = 3;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    //查询支付宝数据
    private void getdata() {
        BmobQuery<Alipay> bmobQuery = new BmobQuery<>();
        // Fetches one Alipay row by object id asynchronously; done runs later with either the row
        // or an exception.
        bmobQuery.getObject("91b55d683d", new QueryListener<Alipay>() {
            @Override
            public void done(Alipay object, BmobException e) {
                // On a query error nothing further happens and no payment starts.
                if (e == null) {
                    // 获取支付信息
                    try {
                        // Reads rmb when the query completes, not when the button was pressed.
                        // With rmb 5 the order number is the timestamp followed by the phone
                        // number, and the subject reads "用户" + phone + "捐赠5元". The key, Alipay
                        // public key, server URL, sign type and app id all come from the fetched
                        // row.
                        orderInfo = AlipayOrederInfo.addPay(numericDate + UsreBasisUtil.usermobilePhoneNumber, rmb, "用户" + UsreBasisUtil.usermobilePhoneNumber + "捐赠" + rmb + "元", "UICK_MSECURITY_PA", object.getPrivateKey(), object.getAlipayPublicKey(), object.getServerUrl(), object.getSignType(), object.getAppid());
                        //支付宝支付
                        alipay(orderInfo);
                    } catch (Exception a) {

                    }
                }
            }
        });
    }

    //支付宝捐赠弹窗
    private void dialog_reward() {
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_reward, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layoutView).create();
        // Not cancelable, so the dialog closes only through the confirm or cancel text views.
        dialog.setCancelable(false);
        TextView promise = layoutView.findViewById(R.id.promise);
        TextView cancel = layoutView.findViewById(R.id.cancel);
        LinearLayout llt_pay1 = layoutView.findViewById(R.id.layout1);
        LinearLayout llt_pay2 = layoutView.findViewById(R.id.layout2);
        LinearLayout llt_pay3 = layoutView.findViewById(R.id.layout3);
        LinearLayout llt_pay4 = layoutView.findViewById(R.id.layout4);
        LinearLayout llt_pay5 = layoutView.findViewById(R.id.layout5);
        LinearLayout llt_pay6 = layoutView.findViewById(R.id.layout6);
        TextView pay1 = layoutView.findViewById(R.id.pay1);
        TextView pay2 = layoutView.findViewById(R.id.pay2);
        TextView pay3 = layoutView.findViewById(R.id.pay3);
        TextView pay4 = layoutView.findViewById(R.id.pay4);
        TextView pay5 = layoutView.findViewById(R.id.pay5);
        TextView pay6 = layoutView.findViewById(R.id.pay6);
        TextView title = layoutView.findViewById(R.id.title);
        title.setText("捐赠打赏");
        // Each of the six tiles follows the same pattern: it sets rmb, updates the confirm text,
        // colours its own label with R.color.fen and turns the other five black. Tapping tile 4,
        // for example, gives rmb 20 and the text "捐赠20元".
        llt_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 2;
                promise.setText("捐赠" + rmb + "元");
                pay1.setTextColor(getResources().getColor(R.color.fen));
                pay2.setTextColor(getResources().getColor(R.color.black));
                pay3.setTextColor(getResources().getColor(R.color.black));
                pay4.setTextColor(getResources().getColor(R.color.black));
                pay5.setTextColor(getResources().getColor(R.color.black));
                pay6.setTextColor(getResources().getColor(R.color.black));
            }
        });
        llt_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 5;
                promise.setText("捐赠" + rmb + "元");
                pay2.setTextColor(getResources().getColor(R.color.fen));
                pay1.setTextColor(getResources().getColor(R.color.black));
                pay3.setTextColor(getResources().getColor(R.color.black));
                pay4.setTextColor(getResources().getColor(R.color.black));
                pay5.setTextColor(getResources().getColor(R.color.black));
                pay6.setTextColor(getResources().getColor(R.color.black));
            }
        });
        llt_pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 10;
                promise.setText("捐赠" + rmb + "元");
                pay3.setTextColor(getResources().getColor(R.color.fen));
                pay2.setTextColor(getResources().getColor(R.color.black));
                pay1.setTextColor(getResources().getColor(R.color.black));
                pay4.setTextColor(getResources().getColor(R.color.black));
                pay5.setTextColor(getResources().getColor(R.color.black));
                pay6.setTextColor(getResources().getColor(R.color.black));
            }
        });
        llt_pay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 20;
                promise.setText("捐赠" + rmb + "元");
                pay4.setTextColor(getResources().getColor(R.color.fen));
                pay2.setTextColor(getResources().getColor(R.color.black));
                pay3.setTextColor(getResources().getColor(R.color.black));
                pay1.setTextColor(getResources().getColor(R.color.black));
                pay5.setTextColor(getResources().getColor(R.color.black));
                pay6.setTextColor(getResources().getColor(R.color.black));
            }
        });
        llt_pay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 50;
                promise.setText("捐赠" + rmb + "元");
                pay5.setTextColor(getResources().getColor(R.color.fen));
                pay2.setTextColor(getResources().getColor(R.color.black));
                pay3.setTextColor(getResources().getColor(R.color.black));
                pay4.setTextColor(getResources().getColor(R.color.black));
                pay1.setTextColor(getResources().getColor(R.color.black));
                pay6.setTextColor(getResources().getColor(R.color.black));
            }
        });
        llt_pay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmb = 100;
                promise.setText("捐赠" + rmb + "元");
                pay6.setTextColor(getResources().getColor(R.color.fen));
                pay2.setTextColor(getResources().getColor(R.color.black));
                pay3.setTextColor(getResources().getColor(R.color.black));
                pay4.setTextColor(getResources().getColor(R.color.black));
                pay5.setTextColor(getResources().getColor(R.color.black));
                pay1.setTextColor(getResources().getColor(R.color.black));
            }
        });
        dialog.setView(layoutView);
        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        promise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getdata is asynchronous, so the dialog closes at once without waiting for the
                // query or the payment.
                getdata();
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }


        });
    }

    //执行支付
    private void alipay(final String info) {
        // PayTask.pay blocks while the Alipay flow runs, so it is called on a new worker thread
        // rather than the main thread.
        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainActivity.this);
                    // The second argument asks the SDK to show its loading indicator; the returned
                    // string is the raw payment result.
                    String payResult = alipay.pay(info, true);
                    Message msg = new Message();
                    msg.what = 10001;
                    msg.obj = payResult;
                    // The result goes back through the same handler used at startup, tagged with
                    // what 10001 and carrying the result string in obj.
                    handler.sendMessage(msg);
                }
            };
            new Thread(payRunnable).start();

        } catch (Exception e) {
        }
    }


    //弹窗
    private void agreement(String title, String message) {

        // 创建弹窗构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 设置弹窗图标
        builder.setIcon(R.drawable.ic_launcher_background);
        // 点击外部不可消失
        builder.setCancelable(false);
        // 设置弹窗标题
        builder.setTitle(title);

        // 设置弹窗内容
        builder.setMessage(message);

        // 设置取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // AlertDialog dismisses itself on any button click, so with empty bodies both buttons
            // only close the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // 设置确定按钮
        builder.setPositiveButton("我已知晓并同意该协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // 显示弹窗
        builder.show();
    }


    /**
     * Grants the daily-login reward at most once per stored day value. On first run the saved
     * value is "", which never equals a date, so the reward is granted and the day is saved.
     */
    private void getDate() {
        String currentDate = getCurrentDate();

        String savedDate = getStringFromSharedPreferences();
        if (!currentDate.equals(savedDate)) {
            saveStringToSharedPreferences(currentDate);
            // Adds 5 experience with the reason label "每日登录" through UsreBasisUtil.
            UsreBasisUtil.Addexperience(this, 5, "每日登录");
        }
    }


    private void saveStringToSharedPreferences(String value) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_STRING, value);
        // apply writes to disk asynchronously; the in-memory value is visible to the next read
        // straight away.
        editor.apply();
    }

    private String getStringFromSharedPreferences() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        // Returns "" when nothing has been saved yet, which getDate treats as a new day.
        return sharedPref.getString(KEY_STRING, "");
    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Month and day only, each two digits joined by a dash, in the default locale; getDate
        // compares this text with the saved one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return dateFormat.format(date);
    }
}
