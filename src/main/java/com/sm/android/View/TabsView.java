/*
 * Four-tab menu bar: it inflates buttons for cards, memorize, cram and games plus an arrow image,
 * labels them from a string array, and highlights exactly one tab. The games tab is hidden at
 * start-up. A tap highlights its tab through invalidate and then passes that tab's constant to the
 * listener given to setView, so setView must run before the first tap. invalidate can also be
 * called directly to move the highlight without any callback.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.studymode.Memorizar.R;

public class TabsView extends LinearLayout {
    /**
     * Tab indices used by invalidate, the click handlers and the listener callback. The labels are
     * read from the string array in the same order.
     */
    public final static int CARDS = 0;
    public final static int MEMORIZE = 1;
    public final static int CRAM = 2;
    public final static int GAMES = 3;

    private OpenSansTextView cardsBtn;
    private OpenSansTextView memorizeBtn;
    private OpenSansTextView cramBtn;
    private OpenSansTextView gamesBtn;
    private ImageView arrowIv;

    private OnTabsListener onTabsListener;

    public interface OnTabsListener {
        void onClick(int num);
    }

    public TabsView(Context context) {
        super(context);
        init(context);
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tabs, this);
        cardsBtn = (OpenSansTextView) view.findViewById(R.id.menu_tabs_cards_btn);
        memorizeBtn = (OpenSansTextView) view.findViewById(R.id.menu_tabs_memorize_btn);
        cramBtn = (OpenSansTextView) view.findViewById(R.id.menu_tabs_cram_btn);
        gamesBtn = (OpenSansTextView) view.findViewById(R.id.menu_tabs_games_btn);
        arrowIv = (ImageView) view.findViewById(R.id.menu_tabs_arrow_iv);

        // The tab is hidden, but its label, handler and highlight are still set, so
        // invalidate(GAMES) highlights a tab that cannot be seen.
        gamesBtn.setVisibility(GONE);
        // The array needs at least four entries in tab order; a shorter one throws
        // ArrayIndexOutOfBoundsException here.
        String[] menuMenuTabsArray = context.getResources().getStringArray(R.array.menu_tabs_array);
        cardsBtn.setText(menuMenuTabsArray[0]);
        memorizeBtn.setText(menuMenuTabsArray[1]);
        cramBtn.setText(menuMenuTabsArray[2]);
        gamesBtn.setText(menuMenuTabsArray[3]);

        cardsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is highlighted before the listener is told, so the listener sees the bar
                // already updated. The listener is looked up at tap time, so a later setView
                // replaces it.
                invalidate(CARDS);
                getOnTabsListener(TabsView.this).onClick(CARDS);
            }
        });
        memorizeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidate(MEMORIZE);
                getOnTabsListener(TabsView.this).onClick(MEMORIZE);
            }
        });
        cramBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidate(CRAM);
                getOnTabsListener(TabsView.this).onClick(CRAM);
            }
        });
        gamesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidate(GAMES);
                getOnTabsListener(TabsView.this).onClick(GAMES);
            }
        });

        // Cards starts selected until setView chooses another tab.
        invalidate(CARDS);
    }

    /**
     * Every case sets all four backgrounds, so the result depends only on number and not on the
     * previous selection. The arrow uses its selected drawable only for CARDS. Any value outside 0
     * to 3 leaves everything unchanged.
     */
    public void invalidate(int number) {
        switch (number) {
            case CARDS:
                arrowIv.setImageResource(R.drawable.mzr_flashcard_drop_menuarrow_2x_v01_selected);
                cardsBtn.setBackgroundColor(getResources().getColor(R.color.tab_selected));
                memorizeBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                cramBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                gamesBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                break;
            case MEMORIZE:
                arrowIv.setImageResource(R.drawable.mzr_flashcard_drop_menuarrow_2x_v01);
                cardsBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                memorizeBtn.setBackgroundColor(getResources().getColor(R.color.tab_selected));
                cramBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                gamesBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                break;
            case CRAM:
                arrowIv.setImageResource(R.drawable.mzr_flashcard_drop_menuarrow_2x_v01);
                cardsBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                memorizeBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                cramBtn.setBackgroundColor(getResources().getColor(R.color.tab_selected));
                gamesBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                break;
            case GAMES:
                arrowIv.setImageResource(R.drawable.mzr_flashcard_drop_menuarrow_2x_v01);
                cardsBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                memorizeBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                cramBtn.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                gamesBtn.setBackgroundColor(getResources().getColor(R.color.tab_selected));
                break;
        }
    }

    /**
     * The initial tab is highlighted without firing a callback, so the starting selection is never
     * reported to the listener.
     */
    public void setView(int numExpand, OnTabsListener onTabsListener) {
        invalidate(numExpand);
        this.onTabsListener = onTabsListener;
    }

    /**
     * Used by the click handlers; it returns null until setView has stored a listener.
     */
    public static OnTabsListener getOnTabsListener(TabsView tabsView) {
        return tabsView.onTabsListener;
    }
}
