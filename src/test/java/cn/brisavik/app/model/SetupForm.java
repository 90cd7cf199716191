package cn.brisavik.app.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.brisavik.app.R;

/** Test helper for the practice/custom setup form: fills its fields and ticks its operators. */
final class SetupForm {
    private SetupForm() {
    }

    /** Fields in screen order: first number upper, lower; second number upper, lower; question count. */
    static void fill(Activity setup, String oneUp, String oneDown, String twoUp, String twoDown, String count) {
        set(setup, R.id.oneRange1, oneUp);
        set(setup, R.id.oneRange2, oneDown);
        set(setup, R.id.twoRange1, twoUp);
        set(setup, R.id.twoRange2, twoDown);
        set(setup, R.id.customTitle, count);
    }

    static void set(Activity setup, int id, String text) {
        ((EditText) setup.findViewById(id)).setText(text);
    }

    /** Sets the four operator boxes (+ - × ÷) to exactly the ones named, e.g. "+÷". */
    static void operators(Activity setup, String which) {
        int[] ids = {R.id.twoAdd, R.id.twoSub, R.id.twoRide, R.id.twoExcept};
        String all = "+-×÷";
        for (int i = 0; i < 4; i++) {
            CheckBox box = setup.findViewById(ids[i]);
            if (box.isChecked() != (which.indexOf(all.charAt(i)) >= 0)) box.performClick();
        }
    }

    static void click(Activity setup, int id) {
        setup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
