/*
 * Replacement for the paged drag-and-drop grid library (not served by any registry here): the
 * adapter that gives the grid its pages of items and is told of each move.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

    int pageCount();

    int itemCountInPage(int pageNo);

    View view(int pageNo, int positionInPage);

    Object getItemAt(int pageNo, int positionInPage);

    int rowCount();

    int columnCount();

    int getPageWidth(int pageNo);

    void printLayout();

    void swapItems(int pageNo, int positionInPage1, int positionInPage2);

    void moveItemToNextPage(int pageNo, int positionInPage);

    void moveItemToPreviousPage(int pageNo, int positionInPage);

    void deleteItem(int pageNo, int positionInPage);

    int deleteDropZoneLocation();

    boolean showRemoveDropZone();

    boolean disableZoomAnimationsOnChangePage();
}
