package cn.brisavik.app.model;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.brisavik.app.R;
import cn.brisavik.app.count.CustomCountActivity;

/**
 * Setup screen for a custom drill: the practice setup plus a time limit in seconds. It starts a
 * round in CustomCountActivity and saves the settings as a "自定义" record.
 */
public class CustomActivity extends PracticeActivity {
    //限时（秒）
    private EditText customTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customTime = findViewById(R.id.customTime);
    }

    @Override
    protected int layout() { return R.layout.activity_custom; }

    @Override
    protected String type() { return "自定义"; }

    @Override
    protected int time() { return Integer.parseInt(customTime.getText().toString()); }

    @Override
    protected boolean empty() { return super.empty() || "".equals(customTime.getText().toString()); }

    // The same keys CustomListActivity passes to CustomCountActivity, timeRemain included.
    @Override
    protected void begin(Bundle bundle) {
        bundle.putInt("timeRemain", time());
        startActivity(new Intent(this, CustomCountActivity.class).putExtras(bundle));
    }
}
