/*
 * Replacement for the FlipView widget library (not served by any registry here). It shows one
 * page of its adapter at a time; flipTo switches page at once and smoothFlipTo turns the view
 * over on its horizontal axis on the way. Pages are bound when the view is laid out, at its own
 * size, and the pages not shown stay laid out, so each has its real height from the start.
 */
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    private static final long FLIP_DURATION = 300;

    private ListAdapter adapter;
    private int currentPage;
    private boolean pagesBound;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPages();
        }
    };

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        currentPage = 0;
        showPages();
    }

    private void showPages() {
        pagesBound = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!pagesBound) {
            pagesBound = true;
            removeAllViewsInLayout();
            for (int i = 0; i < getPageCount(); i++) {
                View page = adapter.getView(i, null, this);
                page.setVisibility(i == currentPage ? VISIBLE : INVISIBLE);
                addViewInLayout(page, -1, page.getLayoutParams());
                page.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void flipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        currentPage = page;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentPage ? VISIBLE : INVISIBLE);
        }
    }

    public void smoothFlipTo(final int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        setRotationX(0);
        animate().rotationX(90).setDuration(FLIP_DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                setRotationX(-90);
                animate().rotationX(0).setDuration(FLIP_DURATION / 2).start();
            }
        }).start();
        flipTo(page);
    }
}
