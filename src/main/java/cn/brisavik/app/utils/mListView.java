/*
 * ListView that takes all the height its rows need: onMeasure swaps the height spec for a very
 * large AT_MOST bound, so the parent's height does not clip it.
 */
package cn.brisavik.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class mListView extends ListView {
    public mListView(Context context) {
        super(context);
    }
    public mListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public mListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {//自适应
        // Shifted right by two because MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
