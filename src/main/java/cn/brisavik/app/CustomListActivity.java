/*
 * Shows the signed-in user's saved practice settings of one type in a swipe-to-delete list, loaded
 * from Bmob. The type comes from the "title" intent extra and is matched against each record's
 * type field, together with the author id from UsreBasisUtil. Loaded records live in replys, which
 * the adapter, item clicks and swipe deletion all read by position. Each load clears and refills
 * replys and installs a fresh adapter. Tapping a row starts a counting activity with that record's
 * limits, and deleting a row removes it on the server and then reloads the list.
 */
package cn.brisavik.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.count.CustomCountActivity;
import cn.brisavik.app.count.PracticeCountActivity;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人自定义练习列表
 */
public class CustomListActivity extends AppCompatActivity {
    private SwipeMenuCreator creator;
    private SwipeMenuListView mreply_list;
    /**
     * Rows currently shown. List positions index straight into it, so it should only change
     * together with a new adapter, as getdata does.
     */
    List<Custom> replys = new ArrayList<Custom>();
    private String recipient_id;
    private String user_id;
    private String ship_id;
    private LinearLayout toolbar;
    private ImageButton toolbar_back;
    private ImageButton toolbar_other;
    private SmartRefreshLayout srlControl;
    private TextView toolbar_title;
    private String post_id = null;
    /**
     * Object id of the row whose swipe delete was pressed; it is set just before delete() reads
     * it.
     */
    private String reply_id;
    private String user_he_name;
    private String user_he_head;
    /**
     * Loading dialog built in initLister. It is shown while a delete is in flight and dismissed by
     * the delete callback whatever the outcome.
     */
    private AlertDialog dialog;
    /**
     * Record type to list, read from the "title" intent extra in onCreate before the first load is
     * queued; getdata uses it as the type filter.
     */
    private String title;

    private int t;

    /**
     * The Handler is created on the main thread, so getdata runs there whenever a message arrives,
     * whichever thread sent it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            getdata();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView for the layout to use it. Values outside
        // 0–3 keep the activity's default theme.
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
        setContentView(R.layout.activity_custom_list);
        title = getIntent().getStringExtra("title");
        // The first load is posted through the handler, so it runs on the main thread only after
        // onCreate returns. By then initUi and initLister have assigned srlControl and
        // mreply_list, which the query callback uses.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                handler.sendMessage(message);
            }
        }.start();
        initUi();
        initLister();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        srlControl = findViewById(R.id.srl_control);

    }


    private void initLister() {
        // The toolbar colour follows the same theme index as onCreate; any other value leaves the
        // layout's own background.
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


        // Pull to refresh re-runs the query. finishRefresh is called here at once and again by the
        // query callback, so the spinner stops before the network reply arrives.
        srlControl.setOnRefreshListener(refreshLayout -> {
            srlControl.setEnableRefresh(true);
            getdata();
            srlControl.finishRefresh();
        });
        View dialog1 = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null, false);
        //创建dialog
        dialog = new AlertDialog.Builder(this).setView(dialog1).create();
        //设置Dialog
        dialog.setCancelable(false);

        mreply_list = findViewById(R.id.view_reply_list);

        // set creator
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        CustomListActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        // set MenuCreator
        mreply_list.setMenuCreator(creator);

        // listener item click event
        mreply_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        dialog.show();
                        // Read before the request is sent; position indexes replys as it was when
                        // the menu was swiped.
                        reply_id = replys.get(position).getObjectId();
                        delete();
                        break;

                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });


        mreply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getType() must not be null here. "自定义" opens dialog(position), whose 开始 starts
                // CustomCountActivity; any other type opens PracticeCountActivity, with the same keys.
                if (replys.get(position).getType().equals("自定义")) {
                    dialog(position);
                } else {
                    Intent intent = new Intent(CustomListActivity.this, PracticeCountActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharArray("symbols", replys.get(position).getSymbol());
                    bundle.putCharArray("symbols", replys.get(position).getSymbol());
                    bundle.putInt("titleCount", replys.get(position).getQuestionnum());
                    bundle.putInt("timeRemain", replys.get(position).getTime());
                    bundle.putLong("oneUpLimit", replys.get(position).getOneup());
                    bundle.putLong("oneDownLimit", replys.get(position).getOnedown());
                    bundle.putLong("twoUpLimit", replys.get(position).getTwoup());
                    bundle.putLong("twoDownLimit", replys.get(position).getTwodown());
                    // Same keys and values as the 开始 button in dialog(), so both counting
                    // activities receive one format: operator chars, question count, time, and
                    // long bounds for the two operands.
                    bundle.putInt("select", 1);
                    bundle.putString("activity", "加减乘除");

                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        // 监听列表滑动
        mreply_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mreply_list != null && mreply_list.getChildCount() > 0) {
                    // 检查ListView的第一项是否可见
                    boolean firstItemVisible = mreply_list.getFirstVisiblePosition() == 0;
                    // 判断第一个item是否出现在最高处
                    boolean topOfFirstItemVisible = mreply_list.getChildAt(0).getTop() == 0;
                } else if (mreply_list != null) {
                    boolean noItem = mreply_list.getChildCount() == 0;
                }


            }
        });


    }

    /**
     * Deletes by object id alone: a fresh Custom with only reply_id set identifies the record. On
     * success the list is reloaded from the server rather than the row being removed locally. On
     * failure an error toast shows and the list stays as it was.
     */
    public void delete() {
        Custom reply = new Custom();
        reply.setObjectId(reply_id);
        reply.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                dialog.dismiss();
                if (e == null) {

                    getdata();
                } else {
                    Toasty.error(CustomListActivity.this, "出现错误", Toast.LENGTH_SHORT, true).show();

                }
            }
        });

    }

    /**
     * Converts dp to pixels using the screen density, truncating any fraction. For example, 90dp
     * at density 2.0 gives 180 px, and at 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Fetches the user's records whose type equals title. The author and type equality queries are
     * ANDed, sorted newest createdAt first and capped at 500. NETWORK_ELSE_CACHE asks the network
     * first and falls back to a cached result if that fails.
     */
    public void getdata() {
        //查询符合作者条件的数据
        BmobQuery<Custom> eq1 = new BmobQuery<Custom>();

        eq1.addWhereEqualTo("author", UsreBasisUtil.userobjectid);

        //查询符合类型条件的数据
        BmobQuery<Custom> eq2 = new BmobQuery<Custom>();
        eq2.addWhereEqualTo("type", title);
        List<BmobQuery<Custom>> andQuerys = new ArrayList<BmobQuery<Custom>>();
        andQuerys.add(eq1);

        andQuerys.add(eq2);

        //构造最终的查询条件
        //添加复合与查询
        BmobQuery<Custom> query = new BmobQuery<Custom>();
        query.and(andQuerys);

        //按创建时间降序排列
        query.order("-createdAt");
        query.setLimit(500);
        query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(new FindListener<Custom>() {

                              @Override
                              public void done(List<Custom> list, BmobException e) {

                                  // Ends the refresh animation on both success and failure.
                                  srlControl.finishRefresh();

                                  // On error nothing is shown and the old rows stay.
                                  if (e == null) {

                                      // Clearing and then refilling keeps the same list object
                                      // that the click handlers index; the new adapter makes the
                                      // view redraw from it.
                                      replys.clear();
                                      //从服务器拉过来的数据

                                      for (int a = 0; a < list.size(); a++) {

                                          replys.add(list.get(a));
                                      }
                                      mreply_list.setAdapter(new ItemListAdapter());

                                  }
                              }

                          }

        );

    }

    /**
     * Asks what to do with the 自定义 row at index i. 添加赛事 passes its object id to
     * AddChallengeActivity as custom_id, and 开始 launches CustomCountActivity. Both lambdas capture
     * i and read replys when the button is pressed.
     */
    private void dialog(int i) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请选择你的操作？");

        builder.setNegativeButton("添加赛事", (dialog, which) -> {
            Intent intent = new Intent(this, AddChallengeActivity.class);
            intent.putExtra("custom_id", replys.get(i).getObjectId());
            startActivity(intent);
        });

        builder.setPositiveButton("开始", (dialog, which) -> {

            Intent intent = new Intent(this, CustomCountActivity.class);
            Bundle bundle = new Bundle();

            bundle.putCharArray("symbols", replys.get(i).getSymbol());
            bundle.putInt("titleCount", replys.get(i).getQuestionnum());
            bundle.putInt("timeRemain", replys.get(i).getTime());
            bundle.putLong("oneUpLimit", replys.get(i).getOneup());
            bundle.putLong("oneDownLimit", replys.get(i).getOnedown());
            bundle.putLong("twoUpLimit", replys.get(i).getTwoup());
            bundle.putLong("twoDownLimit", replys.get(i).getTwodown());
            bundle.putInt("select", 1);
            bundle.putString("activity", "加减乘除");

            intent.putExtras(bundle);
            startActivity(intent);

        });

        builder.create();
        // Back presses and outside taps don't close the dialog; only the two buttons do.
        builder.setCancelable(false);

        builder.show();


    }

    /**
     * Binds replys to item_custom rows. It reads the outer list directly, so each new adapter sees
     * the contents getdata has just refilled.
     */
    class ItemListAdapter extends BaseAdapter {
        private Custom fenxiang;


        @Override
        public int getCount() {

            // An empty list yields 0 rows, so the view is blank.
            if (replys.size() > 0) {
                return replys.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return replys.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_custom, null);

                holder.symbol = view.findViewById(R.id.symbol);
                holder.remarks = view.findViewById(R.id.remarks);
                holder.one = view.findViewById(R.id.one);
                holder.time = view.findViewById(R.id.time);
                holder.two = view.findViewById(R.id.two);
                holder.question = view.findViewById(R.id.questionnum);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The field holds the last row bound and is only read within this call.
            fenxiang = replys.get(position);

            holder.time.setText("时间" + fenxiang.getTime());

            // Bounds show as a half-open interval; for example, onedown 1 and oneup 10 give
            // 第一个数区间(1,10].
            holder.one.setText("第一个数区间(" + fenxiang.getOnedown() + "," + fenxiang.getOneup() + "]");

            holder.two.setText("第二个数区间(" + fenxiang.getTwodown() + "," + fenxiang.getTwoup() + "]");

            // Arrays.toString formats the char array, so ['+','-'] shows as 运算法则[+, -].
            holder.symbol.setText("运算法则" + Arrays.toString(fenxiang.getSymbol()));

            holder.remarks.setText(fenxiang.getRemarks());

            return view;
        }

        /**
         * Cached child views of one item_custom row, filled once on inflate and reused while the
         * row is recycled.
         */
        public class ViewHolder {
            public LinearLayout linearLayout;
            public TextView symbol;

            public TextView remarks;
            public TextView one;
            public TextView question;

            public TextView two;
            public TextView time;

        }
    }
}
