/*
 * Replacement for the paged drag-and-drop grid library: told when another page is shown.
 */
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
