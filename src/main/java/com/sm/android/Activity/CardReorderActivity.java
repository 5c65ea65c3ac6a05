/*
 * Lets the user drag the cards of the set being edited into a new order on a paged grid with eight
 * slots per page, then stores that order. onCreate reads the set id from SharedPrefs, loads that
 * set's cards into a CardOrderUiAdapter shown by a PagedDragDropGrid, and builds a custom action
 * bar with a front/back switch, Cancel and Done. Done runs saveOrderToDb, which reads the pages
 * back from that same adapter, so it writes the order produced by dragging.
 */
package com.sm.android.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.NavUtils;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.sm.android.Adapter.CardOrderUiAdapter;
import com.sm.android.Base.Page;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbXml;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.View.ActionBarSwitchView;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.List;

public class CardReorderActivity extends Activity
{
	/**
	 * Holds the cards and their paged order; saveOrderToDb reads this same instance, which the
	 * grid edits.
	 */
	private CardOrderUiAdapter cardOrderUiAdapter;
	
	private PagedDragDropGrid gridView;
	
	private String setId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_reorder);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Only the custom view is shown, so the inflated layout fills the bar.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		LayoutInflater inflator = (LayoutInflater)getLayoutInflater();
		
		View v = inflator.inflate(R.layout.action_bar_card_reorder, null);
		
		// assign the view to the actionbar
		actionBar.setCustomView(v);
		
		ActionBarSwitchView actionBarSwitchView = (ActionBarSwitchView)v.findViewById(R.id.card_side_switch_view);
		// Each toggle tells the adapter which card side to show, then refreshes the grid so its
		// cells are redrawn for that side.
		actionBarSwitchView.setView(getString(R.string.common_fronts_str), getString(R.string.common_backs_str), new ActionBarSwitchView.OnClickListener()
		{
			@Override
			public void onClick(boolean isFront, int typeToggle)
			{
				cardOrderUiAdapter.switchSide(isFront);
				gridView.notifyDataSetChanged();
			}
		}, true, 0);
		
		OpenSansTextView cancel = (OpenSansTextView)v.findViewById(R.id.action_bar_reorder_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// GA
				GaTracker.sendEvent(R.string.cat_navigation, R.string.action_cancel, 1);

				// Cancel never calls saveOrderToDb, so any rearranging is dropped.
				NavUtils.navigateUpFromSameTask(CardReorderActivity.this);
			}
		});
		
		OpenSansTextView done = (OpenSansTextView)v.findViewById(R.id.action_bar_reorder_done_btn);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// GA
				GaTracker.sendEvent(R.string.cat_navigation, R.string.action_done, 1);

				saveOrderToDb();
			}
		});
		
		// Eight fixed position labels, one per grid slot; they are final so the page listener can
		// renumber them.
		final OpenSansTextView cardNum1 = (OpenSansTextView)findViewById(R.id.card_num_1);
		final OpenSansTextView cardNum2 = (OpenSansTextView)findViewById(R.id.card_num_2);
		final OpenSansTextView cardNum3 = (OpenSansTextView)findViewById(R.id.card_num_3);
		final OpenSansTextView cardNum4 = (OpenSansTextView)findViewById(R.id.card_num_4);
		final OpenSansTextView cardNum5 = (OpenSansTextView)findViewById(R.id.card_num_5);
		final OpenSansTextView cardNum6 = (OpenSansTextView)findViewById(R.id.card_num_6);
		final OpenSansTextView cardNum7 = (OpenSansTextView)findViewById(R.id.card_num_7);
		final OpenSansTextView cardNum8 = (OpenSansTextView)findViewById(R.id.card_num_8);
		
		setId = SharedPrefs.getInstance().getString(SharedPrefs.SET_ID_IN_EDIT, "");
		List<CardData> cardDatas = DatabaseHandler.getInstance(this).getAllCardDataBySetId(setId);
		
		gridView = (PagedDragDropGrid)findViewById(R.id.card_reorder_grid_view);
		cardOrderUiAdapter = new CardOrderUiAdapter(this, cardDatas);
		gridView.setAdapter(cardOrderUiAdapter);
		gridView.setOnPageChangedListener(new OnPageChangedListener()
		{	
			@Override
			public void onPageChanged(@SuppressWarnings("rawtypes") PagedDragDropGrid adapter, int pageIndex)
			{
				// 8 cards per page
				int base = pageIndex * 8;
				
				// Labels show 1-based positions: on page index 2 the base is 16, so they read 17
				// to 24. The factor 8 must match the one saveOrderToDb uses for stored positions.
				cardNum1.setText(String.valueOf(base + 1));
				cardNum2.setText(String.valueOf(base + 2));
				cardNum3.setText(String.valueOf(base + 3));
				cardNum4.setText(String.valueOf(base + 4));
				cardNum5.setText(String.valueOf(base + 5));
				cardNum6.setText(String.valueOf(base + 6));
				cardNum7.setText(String.valueOf(base + 7));
				cardNum8.setText(String.valueOf(base + 8));
			}
		});
		
		// GA
		GaTracker.sendScreenView(R.string.screen_reorder_cards);
	}

	private void saveOrderToDb()
	{
		// Each card's position is its page index times eight plus its index in the page. For
		// example, the fourth card (j = 3) on the second page (i = 1) gets 1 * 8 + 3 = 11, one
		// less than the label shown for that slot. A page with fewer than eight cards leaves gaps
		// in the numbers but keeps the order.
		List<Page> pages = cardOrderUiAdapter.getPages();
		
		for(int i = 0; i < pages.size(); i++)
		{
			List<CardData> cds = pages.get(i).getCardDatas();
			
			for(int j = 0; j < cds.size(); j++)
			{
				CardData cd = cds.get(j);
				DatabaseHandler.getInstance().updateCardOrder(cd.getCardKeyId(), i * 8 + j);
			}
		}
		
		// resetting SharedPrefs
		SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, 0);
		
		// update flag for the set
		DbXml.getInstance().putIsCardOrderOn(setId, true);
		
		// Leaves only after every card update and the set flag have been written.
		NavUtils.navigateUpFromSameTask(this);
	}

	/**
	 * These static accessors give outside code the private adapter, the grid and the save routine
	 * of a given instance. triggerSaveOrder does the same writes and navigation as tapping Done.
	 */
	public static CardOrderUiAdapter getCardOrderUiAdapter(CardReorderActivity cra)
	{
		return cra.cardOrderUiAdapter;
	}

	public static PagedDragDropGrid getGridView(CardReorderActivity cra)
	{
		return cra.gridView;
	}

	public static void triggerSaveOrder(CardReorderActivity cra)
	{
		cra.saveOrderToDb();
	}
}
