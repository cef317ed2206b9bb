/*
 * Stand-in for HoloEverywhere 2.x's ListActivity, which no registry serves: an Activity whose
 * content holds a ListView with the id android.R.id.list.
 */
package org.holoeverywhere.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

public class ListActivity extends Activity {

	private ListView listView;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(listView, view, position, id);
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return listView.getAdapter();
	}
}
