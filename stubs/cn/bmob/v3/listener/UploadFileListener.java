// Stand-in for the Bmob SDK's UploadFileListener: answers a BmobFile upload, with its progress in percent.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    public void onProgress(Integer value) {
    }
}
