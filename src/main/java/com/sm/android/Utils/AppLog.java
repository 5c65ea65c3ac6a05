/*
 * Debug logging helpers that route messages to fixed tags for general, response and job output;
 * the two-argument d and e have empty bodies, so nothing is written anywhere.
 */
package com.sm.android.Utils;

import com.sm.android.GsonWrapper.Card;

import java.util.List;

public class AppLog {

	private static final String TAG = "memorizar.debug";
	private static final String TAG_RESPONSE = "memorizar.debug.response";
    private static final String TAG_JOB = "memorizar.debug.job";

	/**
	 * Logs each non-empty text field and image URI of the card on its own line and skips fields
	 * that fail the StrUtils check.
	 */
	public static void dCard(Card card)
	{
		if (StrUtils.isValid(card.front))
		{
			d("Front Str: " + card.front);
		}

		if (StrUtils.isValid(card.back))
		{
			d("Back Str: " + card.back);
		}

		if (StrUtils.isValid(card.hint))
		{
			d("Hint Str: " + card.hint);
		}

		if (StrUtils.isValid(card.image_front))
		{
			d("Front Image Uri: " + card.image_front);
		}

		if (StrUtils.isValid(card.image_url))
		{
			d("Back Image Uri: " + card.image_url);
		}

		if (StrUtils.isValid(card.image_hint))
		{
			d("Hint Image Uri: " + card.image_hint);
		}
	}

	public static void dJob(String msg)
	{
		d(TAG_JOB, msg);
	}

	public static void dRes(String msg)
	{
		d(TAG_RESPONSE, msg);
	}

	// Logging is disabled: the following methods do nothing.
	public static void dArray(String str, int[] array)
	{
	}

	public static void dList(String str, List<Integer> list)
	{
	}

	public static void dListStr(String str, List<String> list)
	{
	}

	/**
	 * Routes to the general debug tag.
	 */
	public static void d(String msg)
	{
		d(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
	}

    public static void e(String tag, String msg)
    {
    }
}
