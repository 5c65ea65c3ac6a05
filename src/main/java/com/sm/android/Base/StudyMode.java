/*
 * Holds two kinds of state. The first is settings the user picks, such as card order, which side
 * comes first and which differences answer checking considers. The second is the position in a
 * running round: the UI mode, the current card index, the progress counts and the typed input.
 * clearModeProcess resets only the round part, so the settings carry over to the next run. Every
 * field has an initializer, so a new object starts in default order, front side first, with
 * marking right or wrong on.
 */
package com.sm.android.Base;

/**
 * The settings and the progress of one study mode on one set, stored as JSON by StudyPrefs.
 * currentUImode: 0 not chosen yet, 1 mark right/wrong, 2 type the answer, 3 answer shown, 4 wrong answer, 5 gave
 * up, 6 typing; cardOrderMode: 0 default, 1 shuffle, 2 A-Z.
 */
public class StudyMode {

    /**
     * No setter here updates cardOrderMode or the other order flag, so callers change the order
     * settings together.
     */
    private boolean shuffleOn = false;
    private boolean defaultOrder = true;
    private boolean markRightWrong = true;
    private boolean frontSideFirst = true;
    private boolean caseCheck = false;
    private boolean punctuationCheck = false;
    private boolean spacesCheck = false;
    private boolean stuffParenthesesCheck = false;
    private boolean cardHintShown = false;
    /**
     * Empty, not null, at the start and after clearModeProcess, so readers can compare it without
     * a null check.
     */
    private String textInput = "";
    private String latestTextInput = "";
    /**
     * Holds one of the codes listed above; the setter accepts any int.
     */
    private int currentUImode = 0;
    private int cardOrderMode = 0;
    /**
     * Index into the round's cards; the setter does not check it against the card count.
     */
    private int currentCardIndex = 0;
    /**
     * Progress counts of the round: points moved through and points answered right. Both go back
     * to 0 in clearModeProcess.
     */
    private int progressViewCurrentPoint = 0;
    private int progressViewRightPoint = 0;

    /** Starts the round over: the settings stay. */
    public void clearModeProcess() {
        // Back to 0, the "not chosen yet" code.
        currentUImode = 0;
        currentCardIndex = 0;
        progressViewCurrentPoint = 0;
        progressViewRightPoint = 0;
        textInput = "";
        latestTextInput = "";
        // The hint is hidden again for the first card of the new round.
        cardHintShown = false;
    }

    public boolean isShuffleOn() {
        return shuffleOn;
    }

    public void setShuffleOn(boolean shuffleOn) {
        this.shuffleOn = shuffleOn;
    }

    public boolean isDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public boolean isMarkRightWrong() {
        return markRightWrong;
    }

    public void setMarkRightWrong(boolean markRightWrong) {
        this.markRightWrong = markRightWrong;
    }

    public boolean isFrontSideFirst() {
        return frontSideFirst;
    }

    public void setFrontSideFirst(boolean frontSideFirst) {
        this.frontSideFirst = frontSideFirst;
    }

    public boolean isCaseCheck() {
        return caseCheck;
    }

    public void setCaseCheck(boolean caseCheck) {
        this.caseCheck = caseCheck;
    }

    public boolean isPunctuationCheck() {
        return punctuationCheck;
    }

    public void setPunctuationCheck(boolean punctuationCheck) {
        this.punctuationCheck = punctuationCheck;
    }

    public boolean isSpacesCheck() {
        return spacesCheck;
    }

    public void setSpacesCheck(boolean spacesCheck) {
        this.spacesCheck = spacesCheck;
    }

    public boolean isStuffParenthesesCheck() {
        return stuffParenthesesCheck;
    }

    public void setStuffParenthesesCheck(boolean stuffParenthesesCheck) {
        this.stuffParenthesesCheck = stuffParenthesesCheck;
    }

    public boolean isCardHintShown() {
        return cardHintShown;
    }

    public void setCardHintShown(boolean cardHintShown) {
        this.cardHintShown = cardHintShown;
    }

    public String getTextInput() {
        return textInput;
    }

    public void setTextInput(String textInput) {
        this.textInput = textInput;
    }

    public String getLatestTextInput() {
        return latestTextInput;
    }

    public void setLatestTextInput(String latestTextInput) {
        this.latestTextInput = latestTextInput;
    }

    public int getCurrentUImode() {
        return currentUImode;
    }

    public void setCurrentUImode(int currentUImode) {
        this.currentUImode = currentUImode;
    }

    public int getCardOrderMode() {
        return cardOrderMode;
    }

    public void setCardOrderMode(int cardOrderMode) {
        this.cardOrderMode = cardOrderMode;
    }

    public int getCurrentCardIndex() {
        return currentCardIndex;
    }

    public void setCurrentCardIndex(int currentCardIndex) {
        this.currentCardIndex = currentCardIndex;
    }

    public int getProgressViewCurrentPoint() {
        return progressViewCurrentPoint;
    }

    public void setProgressViewCurrentPoint(int progressViewCurrentPoint) {
        this.progressViewCurrentPoint = progressViewCurrentPoint;
    }

    public int getProgressViewRightPoint() {
        return progressViewRightPoint;
    }

    public void setProgressViewRightPoint(int progressViewRightPoint) {
        this.progressViewRightPoint = progressViewRightPoint;
    }
}
