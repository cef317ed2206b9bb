/*
 * Stand-in for HoloEverywhere 2.x's RadioButton, which no registry serves: Android's own widget.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton {

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
