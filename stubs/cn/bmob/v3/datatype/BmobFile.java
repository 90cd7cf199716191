// Stand-in for the Bmob SDK's BmobFile: uploadblock copies the file into the local store's folder and the
// url is that copy's file: URI. In a row it is kept as {"url": ...}.
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile {
    private transient File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        try {
            File dir = new File(BmobStore.folder(), "files");
            dir.mkdirs();
            File copy = new File(dir, UUID.randomUUID().toString().replace("-", "").substring(0, 10) + "_" + file.getName());
            Files.copy(file.toPath(), copy.toPath());
            url = Uri.fromFile(copy).toString();
        } catch (IOException e) {
            error = new BmobException(9015, "upload failed: " + e);
        }
        final BmobException result = error;
        BmobStore.post(() -> {
            if (result == null) {
                listener.onProgress(100);
            }
            listener.done(result);
        });
    }
}
