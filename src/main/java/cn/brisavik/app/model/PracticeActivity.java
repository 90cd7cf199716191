/*
 * Lets the user configure a practice round: two number ranges, a question count and which of the
 * four operators to use, then either starts the round or saves the settings as a Custom record
 * through Bmob. onCreate applies one of four themes from UsreBasisUtil.app_theme_value before
 * inflating layout(), finds the views and wires the toolbar and the two buttons. The start handler
 * and addcustom validate in the same order: empty() first, then each upper limit strictly above
 * its lower, then at least one operator. Both then collect the checked operators into a char array
 * in the fixed order + - × ÷. The protected hooks at the end supply the layout, record type, time,
 * empty check and the launched round.
 */
package cn.brisavik.app.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.brisavik.app.CustomListActivity;
import cn.brisavik.app.R;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob._User;
import cn.brisavik.app.count.PracticeCountActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends AppCompatActivity {
    //运算符号
    private CheckBox oneRide,oneExcept,twoAdd,twoRide,twoSub,twoExcept;
    //文字
    private TextView oneText,twoText;
    //输入框
    private EditText title,oneRange1,oneRange2,twoRange1,twoRange2,twoOneRange1,twoOneRange2,customTitle;
    //布局
    private LinearLayout addSubLayout,oneBiteClearLayout,toolbar;
    //按钮
    private Button start,saveConfig;
    //spinner数组
    private String [] ctype;

    //SharedPreferences记录
    SharedPreferences customConfig;
    private SharedPreferences shared;
    //选择框
    private Spinner spinner;

    /**
     * toolbar_back closes this screen; toolbar_other opens the list of saved configurations.
     */
    private ImageButton toolbar_back,toolbar_other;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView below, or the inflated views would not
        // pick it up; any value outside 0 to 3 keeps the default theme and also skips the colour
        // block further down.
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
        // Every findViewById call below needs these ids to exist in whichever layout the layout()
        // hook returns.
        setContentView(layout());
        //获得符号 2位加减乘除
        toolbar=findViewById(R.id.toolbar);
        toolbar_other=findViewById(R.id.toolbar_other);
        twoAdd = findViewById(R.id.twoAdd);
        twoRide = findViewById(R.id.twoRide);
        twoSub = findViewById(R.id.twoSub);
        twoExcept = findViewById(R.id.twoExcept);
        //标题
        title=findViewById(R.id.title);
        //分割数据比如 0-100
        oneRange1 =findViewById(R.id.oneRange1);
        oneRange2 =findViewById(R.id.oneRange2);
        twoRange1 =findViewById(R.id.twoRange1);
        twoRange2 =findViewById(R.id.twoRange2);
        //自定义题目数量
        customTitle=findViewById(R.id.customTitle);
        //Btn
        start=findViewById(R.id.start);
        saveConfig=findViewById(R.id.saveConfig);

        toolbar=findViewById(R.id.toolbar);
        // Paints the toolbar and both buttons with the colour that matches the theme chosen above,
        // using the same 0 to 3 index.
        if (UsreBasisUtil.app_theme_value==0){
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
            start.setBackgroundColor(getResources().getColor(R.color.black));
            saveConfig.setBackgroundColor(getResources().getColor(R.color.black));
        }else if (UsreBasisUtil.app_theme_value==1){
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
            start.setBackgroundColor(getResources().getColor(R.color.red));
            saveConfig.setBackgroundColor(getResources().getColor(R.color.red));
        }else if (UsreBasisUtil.app_theme_value==2){
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
            start.setBackgroundColor(getResources().getColor(R.color.fen));
            saveConfig.setBackgroundColor(getResources().getColor(R.color.fen));
        }else if (UsreBasisUtil.app_theme_value==3){
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
            start.setBackgroundColor(getResources().getColor(R.color.blue));
            saveConfig.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        toolbar_back=findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PracticeActivity.this.finish();
            }
        });
        // Only the title is checked here; addcustom checks the remaining fields itself before
        // saving.
        saveConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (title.getText().toString().length()<1){
                   Toasty.warning(PracticeActivity.this, "标题不能为空", Toast.LENGTH_SHORT, true).show();
               }else {
                   addcustom(title.getText().toString());
               }
            }
        });

        toolbar_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra under the "title" key is type(), the same value that addcustom stores
                // on the record with setType.
                Intent intent=new Intent(PracticeActivity.this, CustomListActivity.class);
                intent.putExtra("title",type());
                startActivity(intent);
            }
        });

        //开启游戏 进入Count
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // empty() must run first so that the parseLong calls in the next branch never
                // receive empty text.
                if (empty()) {
                    Toasty.warning(PracticeActivity.this, "自定义值不能为空", Toast.LENGTH_SHORT, true).show();
                } else if (Long.parseLong(oneRange1.getText().toString()) <= Long.parseLong(oneRange2.getText().toString()) || Long.parseLong(twoRange1.getText().toString()) <= Long.parseLong(twoRange2.getText().toString())) {
                    Toasty.warning(PracticeActivity.this, "你输入的下限大于或等于上限", Toast.LENGTH_SHORT, true).show();
                } else if (!twoAdd.isChecked() && !twoSub.isChecked() && !twoRide.isChecked() && !twoExcept.isChecked()) {
                    Toasty.warning(PracticeActivity.this, "运算符号不能为空", Toast.LENGTH_SHORT, true).show();
                } else {
                    //获取选中的运算符号
                    CheckBox[] boxs = {twoAdd, twoSub, twoRide, twoExcept};
                    // boxs and data are parallel arrays: the box at index i selects the symbol at
                    // index i, which fixes the output order.
                    char[] data = {'+', '-', '×', '÷'};
                    List<Character> list = new ArrayList<>();// 创建列表对象，此列表只存放Character类型的字符
                    int sum = 0;// sum变量表示出现的符号变量的个数
                    for (int i = 0; i < 4; i++) {// 循环符号变量的数组
                        if (boxs[i].isChecked()) {// 判断CheckBox变量是否选中
                            // 选中
                            sum += 1;// 统计CheckBox选中符号变量的个数
                            list.add(data[i]);// 向列表对象添加元素
                        }
                    }
                    // c1 is sized to the number of checked boxes, so with only subtraction and
                    // division checked, sum is 2 and c1 becomes {'-', '÷'}.
                    char[] c1 = new char[sum];// 声明符号变量类型的数组，并且数组的长度等于选中符号变量的个数
                    for (int i = 0; i < list.size(); i++) {// 循环列表对象
                        c1[i] = list.get(i);// 获得列表的每个角标对应的元素，并将该元素存放到声明的符号变量类型的数组中
                    }
                    //防止只选择除法 而且上下限包含0 造成除0异常
                    if (sum == 1 && c1[0] == '÷' && oneRange2.getText().toString().equals("0") && twoRange2.getText().toString().equals("0")) {
                        new AlertDialog.Builder(PracticeActivity.this).setTitle("提示")//设置对话框标题
                                .setMessage("注意你只选择了÷号，两个数的下限包含0。\n可能会出现0÷0的情况。如果出现这种情况，是否转换成×号？")//设置显示的内容
                                .setPositiveButton("是的，开始", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                        // Builds exactly the same bundle as the else branch below;
                                        // the two sets of keys must stay identical so that both
                                        // paths start the round with the same data.
                                        Bundle bundle = new Bundle();
                                        bundle.putCharArray("symbols", c1);
                                        bundle.putInt("titleCount", Integer.parseInt(customTitle.getText().toString()));
                                        bundle.putLong("oneUpLimit", Long.parseLong(oneRange1.getText().toString()));
                                        bundle.putLong("oneDownLimit", Long.parseLong(oneRange2.getText().toString()));
                                        bundle.putLong("twoUpLimit", Long.parseLong(twoRange1.getText().toString()));
                                        bundle.putLong("twoDownLimit", Long.parseLong(twoRange2.getText().toString()));
                                        // The same mode value 1 is what addcustom stores on a
                                        // saved record with setSelect.
                                        bundle.putInt("select", 1);//模式
                                        bundle.putString("activity", "加减乘除");
                                        begin(bundle);
                                    }

                                }).setNegativeButton("不，重新选择", new DialogInterface.OnClickListener() {//添加返回按钮
                            // Choosing this button only dismisses the dialog and leaves every
                            // input as it was.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                            }

                        }).create().show();//在按键响应事件中显示此对话框


                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putCharArray("symbols", c1);
                        bundle.putInt("titleCount", Integer.parseInt(customTitle.getText().toString()));
                        bundle.putLong("oneUpLimit", Long.parseLong(oneRange1.getText().toString()));
                        bundle.putLong("oneDownLimit", Long.parseLong(oneRange2.getText().toString()));
                        bundle.putLong("twoUpLimit", Long.parseLong(twoRange1.getText().toString()));
                        bundle.putLong("twoDownLimit", Long.parseLong(twoRange2.getText().toString()));
                        bundle.putInt("select", 1);//模式
                        bundle.putString("activity", "加减乘除");
                        begin(bundle);
                    }
                }
            }
        });
    }
    //加入到收藏
    private void addcustom(String title){
        //空值无法转换成数字
        if (empty()) {
            // Returning here keeps Integer.parseInt below from getting empty text. The limit order
            // and the operators are checked as in the start handler.
            Toasty.warning(this, "自定义值不能为空", Toast.LENGTH_SHORT, true).show();
            // Without this return, Integer.parseInt further down would be called on empty text.
            return;
        } else if (Long.parseLong(oneRange1.getText().toString()) <= Long.parseLong(oneRange2.getText().toString()) || Long.parseLong(twoRange1.getText().toString()) <= Long.parseLong(twoRange2.getText().toString())) {
            Toasty.warning(this, "你输入的下限大于或等于上限", Toast.LENGTH_SHORT, true).show();
            return;
        } else if (!twoAdd.isChecked() && !twoSub.isChecked() && !twoRide.isChecked() && !twoExcept.isChecked()) {
            Toasty.warning(this, "运算符号不能为空", Toast.LENGTH_SHORT, true).show();
            return;
        }
        //获取选中的运算符号
        CheckBox []boxs={twoAdd,twoSub,twoRide,twoExcept};
        // Uses the same operator order as the start handler, so a saved symbol array matches one
        // sent to a round.
        char data[]={'+','-','×','÷'};
        List<Character> list = new ArrayList<Character>();// 创建列表对象，此列表只存放Character类型的字符
        int sum = 0;// sum变量表示出现的符号变量的个数
        for (int i = 0; i < 4; i++) {// 循环符号变量的数组
            if (boxs[i].isChecked()) {// 判断CheckBox变量是否选中
                // 选中
                sum += 1;// 统计CheckBox选中符号变量的个数
                list.add(data[i]);// 向列表对象添加元素
            }
        }
        char[]c1 = new char[sum];// 声明符号变量类型的数组，并且数组的长度等于选中符号变量的个数
        for (int i = 0; i < list.size(); i++) {// 循环列表对象
            c1[i] =  list.get(i);// 获得列表的每个角标对应的元素，并将该元素存放到声明的符号变量类型的数组中
            // This toast is inside the loop, so it appears once per checked symbol and shows the
            // array as filled so far. With + and ÷ checked, the first toast shows "+" followed by
            // a still-unset char.
            Toasty.success(this, "数据"+String.valueOf(c1), Toast.LENGTH_SHORT, true).show();
        }
            // The record is built from the same fields as the round bundle, but it parses them as
            // int rather than long, so a value that passes the long comparison above but exceeds
            // the int range throws here.
            Custom custom = new Custom();
            custom.setRemarks(title);
            custom.setSymbol(c1);
            // The record is tied to whichever Bmob user is currently logged in.
            custom.setAuthor(BmobUser.getCurrentUser(_User.class));
            custom.setOneup(Integer.parseInt(oneRange1.getText().toString()));
            custom.setOnedown(Integer.parseInt(oneRange2.getText().toString()));
            custom.setTwoup(Integer.parseInt(twoRange1.getText().toString()));
            custom.setTwodown(Integer.parseInt(twoRange2.getText().toString()));
            custom.setSelect(1);
            custom.setQuestionnum(Integer.parseInt(customTitle.getText().toString()));
            custom.setTime(time());
            custom.setType(type());
            // The save runs asynchronously; done is called afterwards, and a null exception means
            // the record was stored.
            custom.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null) {
                        Toasty.success(PracticeActivity.this, "保存成功", Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(PracticeActivity.this, "保存失败", Toast.LENGTH_SHORT, true).show();
                    }

                }
            });
    }

    // What model.CustomActivity changes: the layout, the record type, the time limit, the empty
    // fields checked and the round that starts.
    protected int layout() { return R.layout.activity_practice; }
    /**
     * The value saved as the record type and passed to CustomListActivity.
     */
    protected String type() { return "练习"; }
    /**
     * Stored on the saved record through setTime; the round bundle carries no time value.
     */
    protected int time() { return 999; }
    /**
     * Returns true if any of the four range fields or the question count is blank; the title field
     * is not checked here.
     */
    protected boolean empty() {
        return "".equals(oneRange1.getText().toString()) || "".equals(oneRange2.getText().toString()) || "".equals(twoRange1.getText().toString()) ||
                "".equals(twoRange2.getText().toString()) || "".equals(customTitle.getText().toString());
    }
    /**
     * Passes every key from the bundle to PracticeCountActivity as intent extras.
     */
    protected void begin(Bundle bundle) {
        startActivity(new Intent(this, PracticeCountActivity.class).putExtras(bundle));
    }
}
