/*
 * RecyclerView that takes all the height its items need: onMeasure replaces the height spec with a
 * very large AT_MOST bound, so the parent's height does not clip it.
 */
package cn.brisavik.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class mRecyclerView extends RecyclerView {
    public mRecyclerView(Context context) {
        super(context);
    }
    public mRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public mRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {//自适应
        // Shifted right by two so the size fits below the two mode bits of a MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
