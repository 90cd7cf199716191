/*
 * Edits an existing challenge record, chosen by the "custom_id" extra, and then publishes a
 * home-feed entry that points to it. The user taps the image area to pick a poster from the
 * gallery (request 1000), fills four text fields and an open switch, then taps the toolbar action.
 * That action validates the input and calls update(), which uploads the image through Bmob, then
 * updates the Custom row, then calls add() to save a Home row. photoPath is the shared state: null
 * means no poster is chosen, and it decides both what the image tap does and whether saving may
 * start. The loading dialog opened in update() stays up until the last callback in that chain, or
 * until a step fails.
 */
package cn.brisavik.app;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;
import cn.brisavik.app.bmob.Custom;
import cn.brisavik.app.bmob.Home;
import cn.brisavik.app.utils.DialogUtil;
import cn.brisavik.app.utils.RealPathFromUriUtils;
import cn.brisavik.app.utils.UsreBasisUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;

//添加挑战
public class AddChallengeActivity extends AppCompatActivity {

    private LinearLayout toolbar;
    private ImageButton toolbar_back;
    private TextView toolbar_other;
    /**
     * Local file path of the chosen poster, or null when none is chosen. onActivityResult sets it,
     * a second tap on the image clears it, and validation requires it before update() builds a
     * File from it.
     */
    private String photoPath = null;
    private ImageView photo;
    private TextView pv;
    private EditText title, rule, reward, precautions;
    private Switch begin;
    private Button add_challenge;
    /**
     * objectId of the Custom row this screen edits; update() writes to it and add() links the new
     * Home row to the same id.
     */
    private String custom_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views pick it up; a value
        // outside 0–3 keeps the manifest's default theme.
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
        setContentView(R.layout.activity_addchallenge);
        Intent intent = getIntent();
        custom_id = intent.getStringExtra("custom_id");
        initUI();
        initListener();
    }

    private void initUI() {
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        add_challenge = (Button) findViewById(R.id.add_challenge);
        // Colors the toolbar and the submit button to match the theme index used in onCreate, so
        // theme 2, for example, gives both the fen color.
        if (UsreBasisUtil.app_theme_value == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
            add_challenge.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (UsreBasisUtil.app_theme_value == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.red));
            add_challenge.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (UsreBasisUtil.app_theme_value == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.fen));
            add_challenge.setBackgroundColor(getResources().getColor(R.color.fen));
        } else if (UsreBasisUtil.app_theme_value == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
            add_challenge.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        toolbar_back = (ImageButton) findViewById(R.id.toolbar_back);
        toolbar_other = (TextView) findViewById(R.id.toolbar_other);
        photo = (ImageView) findViewById(R.id.photo);
        pv = (TextView) findViewById(R.id.pv);
        title = (EditText) findViewById(R.id.title);
        rule = (EditText) findViewById(R.id.rule);
        reward = (EditText) findViewById(R.id.reward);
        precautions = (EditText) findViewById(R.id.precautions);
        begin = (Switch) findViewById(R.id.begin);
    }

    private void initListener() {
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap toggles. With no poster it opens the gallery picker under request code
                // 1000, which onActivityResult checks; with a poster it clears the path, the
                // preview and the label, so the next tap picks again.
                if (photoPath == null) {
                    Intent getAlbum = new Intent(Intent.ACTION_PICK);
                    getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(getAlbum, 1000);

                } else {
                    photoPath = null;
                    photo.setImageBitmap(null);
                    pv.setText("添加海报");
                }

            }
        });
        toolbar_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failing field gets a warning.
                // length() < 1 rejects only empty text, so a field of spaces passes. The poster is
                // checked last.
                if (title.getText().toString().length() < 1) {
                    Toasty.warning(AddChallengeActivity.this, "标题不能为空", Toast.LENGTH_SHORT, true).show();
                } else if (rule.getText().toString().length() < 1) {
                    Toasty.warning(AddChallengeActivity.this, "规则不能为空", Toast.LENGTH_SHORT, true).show();
                } else if (reward.getText().toString().length() < 1) {
                    Toasty.warning(AddChallengeActivity.this, "奖励不能为空", Toast.LENGTH_SHORT, true).show();
                } else if (precautions.getText().toString().length() < 1) {
                    Toasty.warning(AddChallengeActivity.this, "注意事项不能为空", Toast.LENGTH_SHORT, true).show();
                } else if (photoPath == null) {
                    Toasty.warning(AddChallengeActivity.this, "海报不能为空", Toast.LENGTH_SHORT, true).show();
                } else {
                    update();
                }
            }
        });
    }

    /**
     * Three network steps run in sequence, upload, then update, then add(), and each one starts
     * only inside the success callback of the one before. Every failure branch dismisses the
     * dialog. On a successful update the dialog stays open so that add() can close it.
     */
    private void update() {
        DialogUtil.dialogloadingshow(this);
        // photoPath is non-null here because the click handler only calls update() after the
        // poster check passes.
        final BmobFile bmobFile = new BmobFile(new File(photoPath));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    // A fresh Custom carries only the edited fields, which are then applied to the
                    // existing row named by custom_id.
                    Custom custom = new Custom();
                    // bmobFile now refers to the uploaded file, so the record stores that
                    // reference.
                    custom.setPhoto(bmobFile);
                    custom.setRemarks(title.getText().toString());
                    custom.setRule(rule.getText().toString());
                    custom.setReward(reward.getText().toString());
                    custom.setPrecautions(precautions.getText().toString());
                    custom.setOpen(begin.isChecked());
                    custom.update(custom_id, new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // The edit-success toast appears before add() runs, so a user can
                                // see "edit succeeded" followed by "publish failed".
                                Toasty.success(AddChallengeActivity.this, "编辑成功！", Toast.LENGTH_SHORT, true).show();
                                add();
                            } else {
                                DialogUtil.dialogloadingdismiss();
                                Toasty.error(AddChallengeActivity.this, "编辑失败！", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                } else {
                    Toasty.error(AddChallengeActivity.this, "图片添加失败", Toast.LENGTH_SHORT, true).show();
                    DialogUtil.dialogloadingdismiss();
                }
            }

            // Upload progress is not shown; only the loading dialog indicates work.
            @Override
            public void onProgress(Integer integer) {

            }
        });
    }

    //添加到活动；
    private void add() {
        // The Home entry copies the current title text and points to the challenge through a
        // Custom whose only field is the objectId. It is filed under the "赛事" category with show
        // set to true.
        Home home = new Home();
        home.setTitle(title.getText().toString());
        Custom custom = new Custom();
        custom.setObjectId(custom_id);
        home.setCustom(custom);
        home.setCategory("赛事");
        home.setShow(true);
        home.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                // The dialog is dismissed before the result is checked, so it closes on success
                // and on failure.
                DialogUtil.dialogloadingdismiss();
                if (e == null) {
                    Toasty.success(AddChallengeActivity.this, "发布成功", Toast.LENGTH_SHORT, true).show();

                } else {
                    Toasty.error(AddChallengeActivity.this, "发布失败", Toast.LENGTH_SHORT, true).show();

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick from this screen's picker is handled; a cancel leaves photoPath
        // and the preview as they were. The content Uri is turned into a file path because
        // update() needs a java.io.File.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            photoPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            photo.setImageBitmap(bitmap);
            pv.setText("删除海报");
        }
        // This runs after every activity result, including cancelled picks and other request
        // codes.
        requestWritePermission();
    }

    //存储
    private void requestWritePermission() {
        // The write permission is requested under code 1, and only when it is not already granted.
        if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
