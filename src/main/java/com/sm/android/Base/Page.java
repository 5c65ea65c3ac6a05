/*
 * Keeps an ordered list of cards that can grow. getCardDatas returns the live list, so changes
 * made through it reach the page.
 */
package com.sm.android.Base;

import com.sm.android.Data.CardData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of cards in the reorder grid.
 */
public class Page {

    private final List<CardData> cardDatas = new ArrayList<CardData>();

    public void addCardData(CardData cardData) {
        cardDatas.add(cardData);
    }

    public List<CardData> getCardDatas() {
        return cardDatas;
    }

    public CardData removeCardData(int position) {
        return cardDatas.remove(position);
    }

    /**
     * Both indices must be inside the list, otherwise IndexOutOfBoundsException is thrown.
     */
    public void swapCardDatas(int first, int second) {
        Collections.swap(cardDatas, first, second);
    }
}
