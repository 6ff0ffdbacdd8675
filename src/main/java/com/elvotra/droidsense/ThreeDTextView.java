package com.elvotra.droidsense;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * 
 * This class add Android's font for TextView when they are default
 *
 */
public class ThreeDTextView extends TextView {
	/**
	 * 
	 * Constructor
	 * 
	 * @param context Activity or application context
	 * @param attrs attrs
	 */
	public ThreeDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every instance loads Android.ttf from assets in its constructor, so that file must be
		// present in assets.
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"Android.ttf");
		setTypeface(font);
	}
}
