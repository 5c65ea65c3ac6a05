/*
 * A two-segment toggle for an action bar. init inflates the layout and finds the two text buttons;
 * setView labels them, records the chosen side and a caller-supplied type code, and attaches the
 * click handlers. A tap on the unselected side flips isLeftChosen, repaints both segments through
 * invalidateView and reports the new state with the type code, while a tap on the already-selected
 * side does nothing. setCurrentStatus changes the selection without notifying anyone, and no click
 * does anything until setView has run, because init attaches no handlers.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.studymode.Memorizar.R;

public class ActionBarSwitchView extends LinearLayout {

    /**
     * Both colours are parsed again on every repaint: the chosen side gets TEXT_COLOR_ON and the
     * other side gets TEXT_COLOR_OFF.
     */
    private static final String TEXT_COLOR_ON = "#ffffff";
    private static final String TEXT_COLOR_OFF = "#7a7f83";
    private Context context;
    private OpenSansTextView leftBtn;
    private OpenSansTextView rightBtn;

    /**
     * Left is chosen and the type code is 0 until setView or setCurrentStatus changes them.
     */
    private boolean isLeftChosen = true;
    private int typeToggle = 0;

    public ActionBarSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public ActionBarSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ActionBarSwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this view as its root, so it is attached directly, and both
        // casts require left_btn and right_btn in view_switch to be OpenSansTextView.
        View view = inflater.inflate(R.layout.view_switch, this);
        leftBtn = (OpenSansTextView) view.findViewById(R.id.left_btn);
        rightBtn = (OpenSansTextView) view.findViewById(R.id.right_btn);
    }

    /**
     * Both branches set the background and text colour of both buttons, so exactly one side looks
     * selected and no styling from the previous state is left behind.
     */
    private void invalidateView() {
        if (isLeftChosen) {
            leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_on_btn));
            leftBtn.setTextColor(Color.parseColor(TEXT_COLOR_ON));
            rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_off_btn_green));
            rightBtn.setTextColor(Color.parseColor(TEXT_COLOR_OFF));

        } else {
            leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_off_btn_green));
            leftBtn.setTextColor(Color.parseColor(TEXT_COLOR_OFF));
            rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_on_btn));
            rightBtn.setTextColor(Color.parseColor(TEXT_COLOR_ON));
        }
    }

    public void setCurrentStatus(boolean isLeftChosen) {
        this.isLeftChosen = isLeftChosen;
        invalidateView();
    }

    /**
     * typeToggle is handed back unchanged with every click, so one listener shared by several
     * switches can tell which switch fired.
     */
    public void setView(String leftText, String rightText, final OnClickListener listener, boolean isLeftChosen, int typeToggle) {
        this.isLeftChosen = isLeftChosen;
        this.typeToggle = typeToggle;
        leftBtn.setText(leftText);
        rightBtn.setText(rightText);
        invalidateView();

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard makes a repeated tap on the active side a no-op, so the listener only
                // hears real changes.
                if (!ActionBarSwitchView.this.isLeftChosen) {
                    ActionBarSwitchView.this.isLeftChosen = true;
                    invalidateView();
                    listener.onClick(ActionBarSwitchView.this.isLeftChosen, ActionBarSwitchView.this.typeToggle);
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActionBarSwitchView.this.isLeftChosen) {
                    ActionBarSwitchView.this.isLeftChosen = false;
                    invalidateView();
                    listener.onClick(ActionBarSwitchView.this.isLeftChosen, ActionBarSwitchView.this.typeToggle);
                }
            }
        });
    }

    /**
     * This interface has the same simple name as View.OnClickListener, which is why the handlers
     * above have to name View.OnClickListener in full.
     */
    public interface OnClickListener {
        void onClick(boolean status, int typeToggle);
    }
}
