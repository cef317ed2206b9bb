/*
 * Stand-in for HoloEverywhere 2.x's Activity, which no registry serves: a support-v4
 * FragmentActivity with the members this app calls.
 */
package org.holoeverywhere.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

import org.holoeverywhere.preference.SharedPreferences;

public class Activity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return SharedPreferences.Wrapper.wrap(super.getSharedPreferences(name, mode));
	}
}
