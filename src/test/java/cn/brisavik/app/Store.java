package cn.brisavik.app;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.brisavik.app.bmob.Custom;

/** Test helper: reads saved drills (Custom rows) through the app's own Bmob classes. */
public final class Store {
    private Store() {
    }

    /** The saved drills (Custom rows) of one type, of every author. */
    public static List<Custom> customs(String type) {
        List<Custom> found = new ArrayList<>();
        BmobQuery<Custom> query = new BmobQuery<>();
        query.addWhereEqualTo("type", type);
        query.findObjects(new FindListener<Custom>() {
            @Override
            public void done(List<Custom> list, BmobException e) {
                if (e != null) throw new AssertionError(e);
                found.addAll(list);
            }
        });
        Screens.settle();
        return found;
    }
}
