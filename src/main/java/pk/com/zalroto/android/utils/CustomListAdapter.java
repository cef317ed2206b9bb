/*
 * Binds a list of Vehicle objects to the rows of a list view. getView reuses recycled rows through
 * a ViewHolder stored as the view tag, then fills alias, landmark and reason. It shows speed and
 * record time only when they hold real values. The adapter keeps the list reference it was given
 * rather than a copy.
 */
package pk.com.zalroto.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

import pk.com.zalroto.android.R;

public class CustomListAdapter extends BaseAdapter {

	protected Activity activity;
	private ArrayList<Vehicle> vehiclesList;

	public CustomListAdapter(Activity activity, ArrayList<Vehicle> vehicles) {
		this.activity = activity;
		this.vehiclesList = vehicles;
	}

	private Activity getActivity() {
		return activity;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = getActivity().getLayoutInflater().inflate(R.layout.item_vehicleslist, null);

			ViewHolder holder = new ViewHolder();
			holder.alias = (TextView) view.findViewById(R.id.vehicle_alias);
			holder.landmark = (TextView) view.findViewById(R.id.vehicle_landmark);
			holder.reason = (TextView) view.findViewById(R.id.vehicle_reason);
			holder.speed = (TextView) view.findViewById(R.id.vehicle_speed);
			holder.recordDateTime = (TextView) view.findViewById(R.id.vehicle_datetime);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		Vehicle vehicle = vehiclesList.get(position);

		holder.alias.setText(vehicle.getAlias());
		holder.landmark.setText(vehicle.getLandMark());

		holder.reason.setText(vehicle.getReason());

		// Vehicle leaves speed at -1 when its JSON had no Speed key, and such rows hide the speed
		// field. Both branches set visibility because a recycled row may have been hidden or shown
		// by an earlier vehicle.
		if(vehicle.getSpeed() >= 0) {
			holder.speed.setVisibility(View.VISIBLE);
			holder.speed.setText("SPEED: " + vehicle.getSpeed() + " km/h");
		} else
			holder.speed.setVisibility(View.GONE);
		
		// recordDateTime is -1 by default and 0 when the JSON date could not be parsed, so only
		// positive values are shown.
		if(vehicle.getRecordDateTime() > 0) {
			holder.recordDateTime.setVisibility(View.VISIBLE);
			holder.recordDateTime.setText(vehicle.getRecordDateTimeString());
		} else
			holder.recordDateTime.setVisibility(View.GONE);

		return view;
	}

	@Override
	public int getCount() {
		return vehiclesList.size();
	}

	@Override
	public Object getItem(int position) {
		return vehiclesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView alias;
		public TextView landmark;
		public TextView reason;
		public TextView speed;
		public TextView recordDateTime;
	}
}
