/*
 * Replacement for the paged drag-and-drop grid library (not served by any registry here). It shows
 * one page of the adapter's items in its rows and columns. A horizontal swipe shows the next or
 * previous page. A long press picks an item up; dropping it on another item swaps the two through
 * the adapter, and dropping it on the right or left edge moves it to the next or previous page.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the current page's items out row by row in equal cells, the view's width split by the
 * adapter's column count and its height by its row count, and rebuilds every child from the
 * adapter after each page change, drop or cancel. This stub never calls deleteItem,
 * deleteDropZoneLocation, showRemoveDropZone, disableZoomAnimationsOnChangePage, getPageWidth,
 * getItemAt or printLayout, so a drag can't delete an item, unlike the library, which can show a
 * drop zone for removing it.
 */
public class PagedDragDropGrid extends ViewGroup {

    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    private int currentPage;
    private int draggedPosition = -1;
    private float downX;
    private float downY;
    private final GestureDetector gestureDetector;

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                draggedPosition = positionAt(e.getX(), e.getY());
                if (draggedPosition >= 0) {
                    getChildAt(draggedPosition).setAlpha(0.5f);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (draggedPosition < 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPage(currentPage + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        currentPage = 0;
        notifyDataSetChanged();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        if (adapter != null && currentPage < adapter.pageCount()) {
            for (int i = 0; i < adapter.itemCountInPage(currentPage); i++) {
                addView(adapter.view(currentPage, i));
            }
        }
        requestLayout();
    }

    private void showPage(int page) {
        if (adapter != null && page >= 0 && page < adapter.pageCount() && page != currentPage) {
            currentPage = page;
            notifyDataSetChanged();
            if (pageChangedListener != null) {
                pageChangedListener.onPageChanged(this, page);
            }
        }
    }

    private int cellWidth() {
        return getWidth() / Math.max(1, adapter.columnCount());
    }

    private int cellHeight() {
        return getHeight() / Math.max(1, adapter.rowCount());
    }

    private int positionAt(float x, float y) {
        if (adapter == null || getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        int column = Math.min(adapter.columnCount() - 1, Math.max(0, (int) x / cellWidth()));
        int row = Math.min(adapter.rowCount() - 1, Math.max(0, (int) y / cellHeight()));
        int position = row * adapter.columnCount() + column;
        return position < getChildCount() ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedPosition >= 0) {
                    View dragged = getChildAt(draggedPosition);
                    dragged.setTranslationX(event.getX() - downX);
                    dragged.setTranslationY(event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (draggedPosition >= 0) {
                    drop(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = -1;
                notifyDataSetChanged();
                break;
        }
        return true;
    }

    private void drop(float x, float y) {
        int from = draggedPosition;
        draggedPosition = -1;
        // The adapter takes the dragged item's place from the first position of its last swap.
        adapter.swapItems(currentPage, from, from);
        int edge = cellWidth() / 4;
        if (x > getWidth() - edge && currentPage + 1 < adapter.pageCount()) {
            adapter.moveItemToNextPage(currentPage, from);
        } else if (x < edge && currentPage > 0) {
            adapter.moveItemToPreviousPage(currentPage, from);
        } else {
            int to = positionAt(x, y);
            if (to >= 0 && to != from) {
                adapter.swapItems(currentPage, from, to);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (adapter != null) {
            int cellWidth = width / Math.max(1, adapter.columnCount());
            int cellHeight = height / Math.max(1, adapter.rowCount());
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        int cellWidth = cellWidth();
        int cellHeight = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % adapter.columnCount()) * cellWidth;
            int top = (i / adapter.columnCount()) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
