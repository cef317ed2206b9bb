/*
 * Stand-in for HoloEverywhere 2.x's Toast, which no registry serves: Android's own toast, whose
 * makeText it inherits.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}
}
