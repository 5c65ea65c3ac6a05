/*
 * Holds a card's id, three texts and three image values, which never change after construction,
 * and a removed flag that is the only field that can be set later.
 */
package com.sm.android.Base;

/**
 * One card as a row of the set editor shows it; imageUrl is the back image.
 */
public class CardItemData {

    private final String cardId;
    private final String front;
    private final String back;
    private final String hint;
    private final String imageFront;
    private final String imageUrl;
    private final String imageHint;
    /**
     * Starts false; setting it back to false restores the card as it was, since no other field
     * changes.
     */
    private boolean isRemoved;

    public CardItemData(String cardId, String front, String back, String hint, String imageFront,
            String imageUrl, String imageHint, String lastModified) {
        this.cardId = cardId;
        this.front = front;
        this.back = back;
        this.hint = hint;
        this.imageFront = imageFront;
        this.imageUrl = imageUrl;
        this.imageHint = imageHint;
    }

    public String getCardId() {
        return cardId;
    }

    public String getFront() {
        return front;
    }

    public String getBack() {
        return back;
    }

    public String getHint() {
        return hint;
    }

    public String getImageFront() {
        return imageFront;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageHint() {
        return imageHint;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }
}
