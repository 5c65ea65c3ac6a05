/*
 * Two-button toggle: it inflates a layout holding a left and a right text button and tracks the
 * chosen side in a single flag. Only setView installs click handlers; it also sets the labels, the
 * chosen side and an integer type that is passed back to the listener. A tap on the unchosen side
 * flips the flag, repaints both buttons and reports the new side with the type. A tap on the
 * chosen side does nothing. setCurrentStatus changes the side without notifying anyone.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.studymode.Memorizar.R;

public class SwitchView extends LinearLayout {

    public interface OnClickListener {
        void onClick(boolean isLeft, int type);
    }

    private Context context;
    private OpenSansTextView leftBtn;
    private OpenSansTextView rightBtn;

    /**
     * True means the left button gets the on style. Nothing is painted from this value until
     * invalidateView first runs, so before that the layout's own look shows.
     */
    private boolean isLeftChosen = true;

    private final static String TEXT_COLOR_ON = "#ffffff";
    private final static String TEXT_COLOR_OFF = "#7a7f83";

    /**
     * Returned unchanged in every callback, so a listener shared by several switches can tell
     * which one changed.
     */
    private int typeToggle = 0;

    public SwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_switch, this);
        leftBtn = (OpenSansTextView) view.findViewById(R.id.left_btn);
        rightBtn = (OpenSansTextView) view.findViewById(R.id.right_btn);
    }

    /**
     * The repaint depends only on the flag. The chosen side gets its on drawable and white text,
     * and the other side gets its off drawable and grey text.
     */
    private void invalidateView() {
        if (isLeftChosen) {
            leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_on_btn));
            leftBtn.setTextColor(Color.parseColor(TEXT_COLOR_ON));
            rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_off_btn));
            rightBtn.setTextColor(Color.parseColor(TEXT_COLOR_OFF));
        } else {
            leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_off_btn));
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
     * Calling this again replaces both click handlers, so only the most recent listener is
     * notified.
     */
    public void setView(String leftBtnTxt, String rightBtnTxt, final OnClickListener listener, boolean isLeftChosen, int type) {
        this.isLeftChosen = isLeftChosen;
        this.typeToggle = type;
        leftBtn.setText(leftBtnTxt);
        rightBtn.setText(rightBtnTxt);
        invalidateView();
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops a tap on the already chosen side from repainting or notifying.
                // The flag is updated before the callback, so the listener receives the new side.
                if (!getLeftChosen(SwitchView.this)) {
                    setLeftChosen(SwitchView.this, true);
                    refreshView(SwitchView.this);
                    listener.onClick(getLeftChosen(SwitchView.this), getTypeToggle(SwitchView.this));
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getLeftChosen(SwitchView.this)) {
                    setLeftChosen(SwitchView.this, false);
                    refreshView(SwitchView.this);
                    listener.onClick(getLeftChosen(SwitchView.this), getTypeToggle(SwitchView.this));
                }
            }
        });
    }

    public static boolean getLeftChosen(SwitchView switchView) {
        return switchView.isLeftChosen;
    }

    /**
     * Returns the value just stored, which is always the argument.
     */
    public static boolean setLeftChosen(SwitchView switchView, boolean isLeftChosen) {
        switchView.isLeftChosen = isLeftChosen;
        return switchView.isLeftChosen;
    }

    public static void refreshView(SwitchView switchView) {
        switchView.invalidateView();
    }

    public static int getTypeToggle(SwitchView switchView) {
        return switchView.typeToggle;
    }
}
