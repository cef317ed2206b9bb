/*
 * Stand-in for HoloEverywhere 2.x's DialogFragment, which no registry serves: a support-v4
 * DialogFragment that can be shown without a tag.
 */
package org.holoeverywhere.app;

import android.support.v4.app.FragmentManager;

public class DialogFragment extends android.support.v4.app.DialogFragment {

	public void show(FragmentManager manager) {
		show(manager, getClass().getName());
	}
}
