/*
 * Stand-in for HoloEverywhere 2.x's CheckBox, which no registry serves: Android's own widget.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
