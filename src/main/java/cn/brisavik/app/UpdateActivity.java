/*
 * Edits an existing post whose id arrives in the "post_id" intent extra. A background thread posts
 * a message whose handler runs getpost on the main thread, filling the form from the stored post.
 * Submitting shows a loading dialog and either updates the post's fields directly or first uploads
 * a newly picked image and then updates with that file. The loading dialog is dismissed on every
 * outcome. Picking or clearing an image goes through choose_photo and onActivityResult, which
 * share photoPath. The banner and web switches are shown only to admins.
 */
package cn.brisavik.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;
import cn.brisavik.app.bmob.Post;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.RealPathFromUriUtils;
import cn.brisavik.app.utils.UsreBasisUtil;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class UpdateActivity extends AppCompatActivity {

    private EditText content; //文本编辑框
    private Switch visible,web;         //可见性开关
    private Switch anonymous;   //匿名开关
    private ImageView photo;    //图片预览
    private LinearLayout choose_photo;  //选择照片/删除按钮
    private Switch banner;      //推荐开关
    private TextView toolbar_title;     //标题
    private LinearLayout toolbar;       //状态栏
    private ImageButton toolbar_back;   //返回
    private TextView toolbar_other;     //完成
    /**
     * Local file path of an image picked in this session. null means no new image, and submit then
     * updates without touching the photo field.
     */
    private String photoPath;            //照片路径
    private EditText url;               //链接
    private TextView pv;               //按钮
    /**
     * Used by both getpost and the submit update, so both address the post passed in by the
     * caller.
     */
    private String post_id;             //需要编辑的ID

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

        setContentView(R.layout.activity_add);
        post_id=getIntent().getStringExtra("post_id");

        // The handler field is set up during construction, so it already exists here even though
        // it is declared further down.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }.start();


        // The posted message is handled on the main looper only after onCreate returns, so these
        // views are found before getpost fills them.
        initUi();

        initListener();

    }


    private void initUi() {
        content=findViewById(R.id.content);
        visible=findViewById(R.id.visible);
        anonymous=findViewById(R.id.anonymous);
        photo=findViewById(R.id.photo);
        choose_photo=findViewById(R.id.choose_photo);
        banner=findViewById(R.id.banner);
        toolbar=findViewById(R.id.toolbar);
        toolbar_back=findViewById(R.id.toolbar_back);
        toolbar_other=findViewById(R.id.toolbar_other);
        web=findViewById(R.id.web);
        url=findViewById(R.id.url);
        pv=findViewById(R.id.pv);
    }

    private void initListener() {

        //初始化主题
        if(UsreBasisUtil.app_theme_value==0){
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(UsreBasisUtil.app_theme_value==1){
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(UsreBasisUtil.app_theme_value==2){
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
        }else if(UsreBasisUtil.app_theme_value==3){
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        //返回事件
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提交事件
        toolbar_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialogloadingshow(UpdateActivity.this);
                // No new image was picked, so the post is updated straight away without a photo
                // field.
                if(photoPath==null){
                    Post post =new Post();
                    post.setContent(content.getText().toString());
                    post.setAnonymous(anonymous.isChecked());
                    post.setVisible(visible.isChecked());
                    post.setWeb(web.isChecked());
                    post.setUrl(url.getText().toString());
                    post.setBanner(banner.isChecked());
                    post.update(post_id, new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            DialogUtil.dialogloadingdismiss();
                            if(e==null){
                                Toasty.success(UpdateActivity.this,"编辑成功！",Toasty.LENGTH_SHORT,true).show();
                                // On success only the text box is cleared and the activity stays
                                // open.
                                content.setText(null);
                            }else {
                                Toasty.error(UpdateActivity.this,"编辑失败！",Toasty.LENGTH_SHORT,true).show();
                            }
                        }
                    });
                }else {
                    // Image branch: the file is uploaded first, and only after a successful upload
                    // is the post updated with it attached.
                    BmobFile bmobFile=new BmobFile(new File(photoPath));
                    bmobFile.uploadblock(new UploadFileListener() {
                        @Override
                        public void done(BmobException e) {
                            if(e==null){
                                Post post =new Post();
                                post.setContent(content.getText().toString());
                                post.setAnonymous(anonymous.isChecked());
                                post.setVisible(visible.isChecked());
                                post.setPhoto(bmobFile);
                                post.setWeb(web.isChecked());
                                post.setUrl(url.getText().toString());
                                post.setBanner(banner.isChecked());
                                post.update(post_id, new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        DialogUtil.dialogloadingdismiss();
                                        if(e==null){
                                            Toasty.success(UpdateActivity.this,"编辑成功！",Toasty.LENGTH_SHORT,true).show();
                                            content.setText(null);
                                        }else {
                                            Toasty.error(UpdateActivity.this,"编辑失败！",Toasty.LENGTH_SHORT,true).show();
                                        }
                                    }
                                });
                            }else {
                                // Dismissed here as well, because after a failed upload the update
                                // callback never runs.
                                DialogUtil.dialogloadingdismiss();
                                Toasty.error(UpdateActivity.this,"图片上传失败！",Toasty.LENGTH_SHORT,true).show();
                            }
                        }

                        @Override
                        public void onProgress(Integer value) {

                        }
                    });
                }
            }

        });

        //管理员权限
        if(UsreBasisUtil.useradmin){
            // Only admins see these switches, but their checked state is sent on every submit
            // either way.
            banner.setVisibility(View.VISIBLE);
            web.setVisibility(View.VISIBLE);
        }

        //删除/选择图片
        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: it picks an image when none is held, otherwise it clears the
                // local choice. Clearing does not remove an image already stored on the post.
                if(photoPath==null){
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
                    choosePictureIntent.setType("image/*");
                    // Request code 1000 must match the check in onActivityResult.
                    startActivityForResult(choosePictureIntent, 1000);
                }else {
                    photoPath=null;
                    photo.setImageBitmap(null);
                    pv.setText("添加图片");
                }
            }
        });

        //动态切换
        visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    visible.setText("所有人可见");
                }else {
                    visible.setText("仅自己可见");
                }
            }
        });
        anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    anonymous.setText("匿名");
                }else {
                    anonymous.setText("不匿名");
                }
            }
        });
    }

    //加载待编辑的帖子
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getpost();
        }
    };

    /**
     * Copies every stored field into the form. A photo already on the post is only displayed;
     * photoPath stays null, so submitting does not upload it again.
     */
    private void getpost(){
        BmobQuery<Post> bmobQuery=new BmobQuery<Post>();
        // Tries the network first and falls back to the local cache if the request fails.
        bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        bmobQuery.getObject(post_id, new QueryListener<Post>() {
            @Override
            public void done(Post post, BmobException e) {
                if(e==null){
                    content.setText(post.getContent());
                    visible.setChecked(post.getVisible());
                    anonymous.setChecked(post.getAnonymous());
                    web.setChecked(post.getWeb());
                    url.setText(post.getUrl());
                    banner.setChecked(post.getBanner());
                    if(post.getPhoto()!=null){
                        Glide.with(UpdateActivity.this)
                                .load(post.getPhoto().getUrl())
                                .crossFade(200)
                                .into(photo);
                    }
                }
                else {
                    Toasty.error(UpdateActivity.this,"数据加载失败", Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {  //ActivityForResult的第一个参数和onActivityResult的第一个参数对应
            Uri choosedImageUri = data.getData();
            // Turns the picker's content URI into a file path, because the upload builds a
            // BmobFile from a File.
            photoPath=RealPathFromUriUtils.getRealPathFromUri(this,choosedImageUri);
            //得到图片本地的地址
            Bitmap bm = BitmapFactory.decodeFile(photoPath);
            photo.setImageBitmap(bm);
            pv.setText("删除图片");
        }
        // Runs after every result, including a cancelled pick, and asks for storage permission
        // only when it has not been granted.
        requestWritePermission();  //请求读写SD卡权限
    }


    //请求读写SD卡权限
    private void requestWritePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 has no result handler in this class.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }
    }

}
