/*
 * Shows one flash card page. Its front, back and hint text and images, plus whether the front
 * comes first, are read from the arguments, with missing strings becoming "" and the front-first
 * flag defaulting to true. These values go to a CardPageLayout. The layout's events are relayed to
 * the host activity, which must implement OnListener, and the public methods pass the host's
 * commands back down to the layout.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sm.android.View.CardPageLayout;
import com.studymode.Memorizar.R;

public class CardPageFragment extends Fragment{
    private CardPageLayout cardPageLayout;

    private String frontText;
    private String frontImage;
    private String backText;
    private String backImage;
    private String hintText;
    private String hintImage;
    private boolean isFrontFirst;

    private OnListener mListener;

    /**
     * Callbacks the hosting activity must provide. They receive flip, edit, text-to-speech replay,
     * hint visibility and expanded-view requests from the page.
     */
    public interface OnListener {
        void onFlipCard();
        void onEditCardRequest();
        void onTtsReplayRequest(boolean isHintTts);
        void onCardHintShown(boolean isShown);
        void onShowCardViewDialog(String imageUrl, String text);
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails as soon as the fragment attaches if the activity does not implement OnListener,
		// with a message naming the activity.
		try {
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_page, container, false);

        frontText = getArguments().getString(FragmentHandler.CARD_PAGE_FRONT_TEXT, "");
        frontImage = getArguments().getString(FragmentHandler.CARD_PAGE_FRONT_IMAGE, "");
        backText = getArguments().getString(FragmentHandler.CARD_PAGE_BACK_TEXT, "");
        backImage = getArguments().getString(FragmentHandler.CARD_PAGE_BACK_IMAGE, "");
        hintText = getArguments().getString(FragmentHandler.CARD_PAGE_HINT_TEXT, "");
        hintImage = getArguments().getString(FragmentHandler.CARD_PAGE_HINT_IMAGE, "");
        isFrontFirst = getArguments().getBoolean(FragmentHandler.CARD_PAGE_IS_FRONT_FIRST, true);
        
        cardPageLayout = (CardPageLayout) rootView.findViewById(R.id.fragment_card_page_layout);
        cardPageLayout.setView(frontText, frontImage, backText, backImage, hintText, hintImage, isFrontFirst);
        // Relays each layout event to the host. The layout's expand click reaches the host as
        // onShowCardViewDialog.
        cardPageLayout.setOnListener(new CardPageLayout.OnListener() {

        	@Override
        	public void onTtsReplayRequest(boolean isHintTts) {
        		mListener.onTtsReplayRequest(isHintTts);
        	}
        	
        	@Override
        	public void onFlipCard() {
        		// The replay button is hidden before the host hears about the flip.
        		setTtsBtnVisibility(false);
        		mListener.onFlipCard();
        	}
        	
        	@Override
        	public void onEditCardRequest() {
        		mListener.onEditCardRequest();
        	}

            @Override
            public void onExpandCarViewClick(String imageUrl, String text) {
                mListener.onShowCardViewDialog(imageUrl, text);
            }

            @Override
            public void onCardHintShown(boolean isShown) {
                mListener.onCardHintShown(isShown);
            }
        });
        
        return rootView;
	}

	/**
	 * The null check turns this call into a no-op before the view exists. resetState and
	 * isCardFlipped behave the same way, and isCardFlipped returns false in that case.
	 */
	public void setTtsBtnVisibility(boolean isVisible) {
		if (cardPageLayout != null){
			cardPageLayout.setTtsBtnVisibility(isVisible);
		}
	}

	public void resetState() {
		if (cardPageLayout != null){
			cardPageLayout.resetState();
		}
	}

	/**
	 * Unlike the methods above, this one and the handleInstant methods below have no null check,
	 * so they need onCreateView to have run first.
	 */
	public void handlePlayRequest() {
		cardPageLayout.handlePlayRequest();
	}

    public boolean isCardFlipped() {
        return cardPageLayout != null && cardPageLayout.isCardFlipped();
    }

    public void handleInstantShowHint() {
        cardPageLayout.handleInstantShowHint();
    }

    public void handleInstantCloseHint() {
        cardPageLayout.handleInstantCloseHint();
    }

    public void handleInstantFlip() {
        cardPageLayout.handleInstantFlip();
    }


}
