/*
 * Splits a flat list of cards into pages of eight (four rows by two columns) and serves them to a
 * paged drag-and-drop grid, which reads items and views by page and position and asks the adapter
 * to reorder them. Drags within a page swap two cards and record a slot in lastIndexInPage. Drags
 * across a page edge move that card to the neighbouring page and push one card back, so each page
 * keeps its card count. switchSide flips which face later view calls show.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.View;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.sm.android.Base.Page;
import com.sm.android.Data.CardData;
import com.sm.android.View.CardOrderView;

import java.util.ArrayList;
import java.util.List;

public class CardOrderUiAdapter implements PagedDragDropGridAdapter {
    public static final int ROW_COUNT = 4;
    public static final int COLUMN_COUNT = 2;
    /**
     * Built once by the constructor; every page except possibly the last holds exactly NUM_CARD
     * cards.
     */
    private List<Page> pages = new ArrayList<Page>();

    public static final int NUM_CARD = ROW_COUNT * COLUMN_COUNT;
    private boolean isFront = true;
    private Context context;
    private List<CardData> cardDatas;
    /**
     * Stays -1 until swapItems first runs; after that, both cross-page moves use it in place of
     * the position they are given.
     */
    private int lastIndexInPage = -1;

    public CardOrderUiAdapter(Context context, List<CardData> cardDatas) {
        super();
        this.context = context;
        this.cardDatas = cardDatas;
        setPages();
    }

    /**
     * Example: 19 cards give 19 / 8 = 2 full pages (cards 0 to 15) and, since 19 % 8 = 3, a third
     * page with cards 16 to 18. An empty list yields no pages.
     */
    private void setPages() {
        int numFullPage = cardDatas.size() / NUM_CARD;
        for (int i = 0; i < numFullPage; i++) {
            Page page = new Page();
            for (int j = 0; j < NUM_CARD; j++) {
                page.addCardData(cardDatas.get(i * NUM_CARD + j));
            }
            pages.add(page);
        }
        if(cardDatas.size() % NUM_CARD != 0) {
            Page page = new Page();
            for(int i = numFullPage * NUM_CARD ; i < cardDatas.size(); i++) {
                page.addCardData(cardDatas.get(i));
            }
            pages.add(page);
        }
    }

    @Override
    public void printLayout() {
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    @Override
    public int getPageWidth(int pageNo) {
        return 0;
    }

    @Override
    public int columnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public void deleteItem(int pageNo, int positionInPageNo) {

    }

    @Override
    public int deleteDropZoneLocation() {
        return 0;
    }

    @Override
    public Object getItemAt(int pageNo, int positionInPage) {
        return pages.get(pageNo).getCardDatas().get(positionInPage);
    }

    @Override
    public boolean showRemoveDropZone() {
        return false;
    }

    @Override
    public int itemCountInPage(int pageNo) {
        // Page numbers past the end report zero items instead of throwing.
        if (pages.size() > pageNo) {
            return pages.get(pageNo).getCardDatas().size();
        } else {
            return 0;
        }
    }

    @Override
    public void moveItemToNextPage(int pageNo, int positionInPage) {
        if (lastIndexInPage != -1) {
            positionInPage = lastIndexInPage;
        }
        int nextPage = pageNo + 1;
        if (nextPage < pageCount()) {
            Page page = pages.get(pageNo);
            Page nextPageObj = pages.get(nextPage);
            // The card goes to the end of the next page, then that page's first card comes back to
            // the end of this one, so both page sizes stay unchanged.
            CardData elementToMove = page.removeCardData(positionInPage);
            nextPageObj.addCardData(elementToMove);
            CardData elementToMovePrev = nextPageObj.removeCardData(0);
            page.addCardData(elementToMovePrev);
        }
    }

    @Override
    public void moveItemToPreviousPage(int pageNo, int positionInPage) {
        if (lastIndexInPage != -1) {
            positionInPage = lastIndexInPage;
        }
        int prevPage = pageNo - 1;
        if (prevPage >= 0) {
            Page page = pages.get(pageNo);
            Page prevPageObj = pages.get(prevPage);
            CardData elementToMove = page.removeCardData(positionInPage);
            prevPageObj.addCardData(elementToMove);
            // The previous page is full before the move, so after the append it holds NUM_CARD + 1
            // cards and index NUM_CARD - 1 is its former last card. That card comes to this page,
            // and the swap below puts it in slot 0.
            CardData elementToMoveNext = prevPageObj.removeCardData(NUM_CARD - 1);
            page.addCardData(elementToMoveNext);
            page.swapCardDatas(0, page.getCardDatas().size() - 1);
        }
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    @Override
    public int rowCount() {
        return ROW_COUNT;
    }

    @Override
    public void swapItems(int pageNo, int positionInPage1, int positionInPage2) {
        pages.get(pageNo).swapCardDatas(positionInPage1, positionInPage2);
        // Records the first position given to the swap for the next cross-page move.
        lastIndexInPage = positionInPage1;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void switchSide(boolean frontSide) {
        isFront = frontSide;
    }

    @Override
    public View view(int pageNo, int positionInPage) {
        CardData data = pages.get(pageNo).getCardDatas().get(positionInPage);
        String textString;
        String thumbUrl;
        if (isFront) {
            textString = data.getFrontStr();
            thumbUrl = data.getImageFrontUrl();
        } else {
            textString = data.getBackStr();
            thumbUrl = data.getImageBackUrl();
        }
        // A new view is built on every call; its text and image come from the side chosen by
        // switchSide.
        CardOrderView view = new CardOrderView(context);
        view.setView(textString, thumbUrl, isFront);
        return view;
    }

}
