package com.sm.android.Base;

import com.sm.android.Utils.StrUtils;

/**
 * One side of a card as the card views show it: its text and image, with the hint's.
 */
public class CardViewData {

    private final String text;
    private final String imageUrl;
    private final String hint;
    private final String hintUrl;

    public CardViewData(String text, String imageUrl, String hint, String hintUrl) {
        this.text = text;
        this.imageUrl = imageUrl;
        this.hint = hint;
        this.hintUrl = hintUrl;
    }

    /** The audio of the side is played from the card itself, so the URLs are not kept here. */
    public CardViewData(String text, String imageUrl, String hint, String hintUrl, String audioUrl,
            String audioHintUrl) {
        this(text, imageUrl, hint, hintUrl);
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHint() {
        return hint;
    }

    public String getHintUrl() {
        return hintUrl;
    }

    public boolean isHasText() {
        return StrUtils.isValid(text);
    }

    public boolean isHasImage() {
        return StrUtils.isValid(imageUrl);
    }

    public boolean isHasHint() {
        return StrUtils.isValid(hint);
    }

    public boolean isHasHintImage() {
        return StrUtils.isValid(hintUrl);
    }
}
