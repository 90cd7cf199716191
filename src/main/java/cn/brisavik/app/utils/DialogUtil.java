package cn.brisavik.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.brisavik.app.R;
import cn.brisavik.app.StartActivity;

public class DialogUtil {

    // The loading dialog on screen; dialogloadingdismiss() takes no arguments, so it is kept here.
    private static Dialog loadingDialog;

    //加载弹窗，用户不能自行关闭，只能由dialogloadingdismiss()关闭
    public static void dialogloadingshow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        loadingDialog = new AlertDialog.Builder(context).setView(view).create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dialogloadingdismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // The update notice shown by the splash screen. 更新 opens the download link
    // (UsreBasisUtil.updateurl); 暂不更新 goes on to login or main through StartActivity.getuser().
    public static void dialog_update_information(Context context, String title, String content) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("更新", (d, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UsreBasisUtil.updateurl))))
                .setNegativeButton("暂不更新", (d, which) -> ((StartActivity) context).getuser())
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
