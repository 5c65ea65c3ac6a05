/*
 * Loads Open Sans typefaces from the app's assets by a numeric style code and applies them to text
 * views, reading the code from a view's XML attributes when one is given. Codes 0 to 9 each map to
 * one asset file, and any other code falls back to the regular face.
 */
package com.sm.android.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontHelper {

	public static final int TF_BOLD = 0;
	public static final int TF_BOLD_ITALIC = 1;
	public static final int TF_EXTRA_BOLD = 2;
	public static final int TF_EXTRA_BOLD_ITALIC = 3;
	public static final int TF_ITALIC = 4;
	public static final int TF_LIGHT = 5;
	public static final int TF_LIGHT_ITALIC = 6;
	public static final int TF_REGULAR = 7;
	public static final int TF_SEMIBOLD = 8;
	public static final int TF_SEMIBOLD_ITALIC = 9;

	/**
	 * Each call reads the asset again and creates a new Typeface; nothing is cached.
	 */
	public static Typeface getOpenSansFont(Context context, int typeface) {
		switch (typeface) {
		case TF_BOLD:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		case TF_BOLD_ITALIC:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-BoldItalic.ttf");
		case TF_EXTRA_BOLD:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold.ttf");
		case TF_EXTRA_BOLD_ITALIC:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBoldItalic.ttf");
		case TF_ITALIC:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
		case TF_LIGHT:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
		case TF_LIGHT_ITALIC:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-LightItalic.ttf");
		case TF_REGULAR:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		case TF_SEMIBOLD:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		case TF_SEMIBOLD_ITALIC:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
			
		default:
			return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		}
	}
	
	/**
	 * attrName is the styleable array and enumTypeface is the index of the style attribute within
	 * it; a null attribute set or an absent attribute gives the regular face, and the TypedArray
	 * is recycled once it has been read.
	 */
	public static void initTypeFace(TextView target, Context context, AttributeSet attrs, int[] attrName, int enumTypeface) {
		Typeface typeface = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, attrName);
			if ( a.hasValue(enumTypeface)) {
				// A stored value outside 0 to 9 still reaches the default branch and gives the
				// regular face.
				typeface = FontHelper.getOpenSansFont(context, a.getInt(enumTypeface, FontHelper.TF_REGULAR));
			}
			else {
				typeface = FontHelper.getOpenSansFont(context, FontHelper.TF_REGULAR);
			}
			a.recycle();
		}
		else {
			typeface = FontHelper.getOpenSansFont(context, FontHelper.TF_REGULAR);
		}
		setTypeface(target, typeface);
	}
	
	public static void setTypeface(TextView target, Typeface typeface)
	{
	    // The flags are ORed into the existing ones, so other paint flags stay set.
	    target.setPaintFlags(target.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
	            | Paint.ANTI_ALIAS_FLAG);
	    
	    
	    target.setTypeface(typeface);
	}
}
