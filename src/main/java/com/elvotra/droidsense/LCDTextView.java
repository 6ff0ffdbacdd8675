package com.elvotra.droidsense;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** @category This class sets port terminal based digit font to a TextView in XML UI.
 * 
 * 
 *
 */
public class LCDTextView extends TextView {
	
	/** This constructor loads the font from the app's assets and sets it
	 * as the typeface of this view.
	 * 
	 * @param context
	 * @param attrs
	 */
	public LCDTextView(Context context, AttributeSet attrs) {
		
		super(context,attrs);
		// The asset name must match the file in assets exactly. The font is loaded each time a
		// view is constructed.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "LCD2U___.TTF");
		setTypeface(font);
	}
}
