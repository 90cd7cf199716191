// Stand-in for the Bmob SDK's entry point: binds the local store (BmobStore) to the app's files folder.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    public static void initialize(Context context, String applicationId) {
        BmobStore.init(context);
    }
}
