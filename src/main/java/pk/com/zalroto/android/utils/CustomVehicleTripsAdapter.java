/*
 * Shows a day's trips in a list whose first row is a summary and whose remaining rows are
 * individual trips. The trip list is reversed in place whenever it is supplied, so callers see
 * their own list reordered. getItemViewType sends position 0 to getAllDayView and every other
 * position to the trip layout, each with its own holder class kept in the view tag. clearList and
 * populateList change the held list and then call notifyDataSetChanged so the list view redraws.
 */
package pk.com.zalroto.android.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

import pk.com.zalroto.android.R;

/**
 * The lint suppression covers the toUpperCase calls without an explicit locale in getAllDayView.
 */
@SuppressLint("DefaultLocale")
public class CustomVehicleTripsAdapter extends BaseAdapter {

	private static final int TYPE_TRIP = 0;
	private static final int TYPE_ALL_DAY = 1;
	private static final int TYPE_MAX_COUNT = TYPE_ALL_DAY + 1;

	protected Activity activity;
	private ArrayList<VehicleTrip> vehicleTripsList;

	/**
	 * Reverses the caller's list itself, not a copy: for example, trips [A, B, C] become [C, B,
	 * A], so C feeds the summary row.
	 */
	public CustomVehicleTripsAdapter(Activity activity, ArrayList<VehicleTrip> vehicleTrips) {
		if(vehicleTrips != null)
			Collections.reverse(vehicleTrips);
		this.activity = activity;
		this.vehicleTripsList = vehicleTrips;
	}

	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		
		switch (type) {
		
		case TYPE_ALL_DAY:
            view = getAllDayView(position, view);
            break;
            
		default:
			// Only the trip layout can arrive here, because getViewTypeCount reports two types and
			// the list view recycles rows within their own type.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.layout_vehicletripitem, null);
	
				ViewHolder holder = new ViewHolder();
				
				holder.index = (TextView) view.findViewById(R.id.trip_index);
				holder.startTime = (TextView) view.findViewById(R.id.trip_start_time);
				holder.endTime = (TextView) view.findViewById(R.id.trip_end_time);
				holder.mileage = (TextView) view.findViewById(R.id.trip_mileage);
				view.setTag(holder);
			}
	
			ViewHolder holder = (ViewHolder) view.getTag();
			VehicleTrip vehicleTrip = vehicleTripsList.get(position);
	
			// The printed index is the row position; position 0 is the summary row, so trip rows
			// are numbered from 1.
			holder.index.setText(String.valueOf(position));
			holder.startTime.setText(vehicleTrip.getStartTimeString());
			holder.endTime.setText(vehicleTrip.getEndTimeString());
			holder.mileage.setText(vehicleTrip.getMileageString());
			break;
		}

		return view;
	}
	
	// The first row shows the day summary of the listed trips.
	private View getAllDayView(int position, View view) {
		if (view == null) {
			view = getActivity().getLayoutInflater().inflate(R.layout.item_trips_allday, null);
			
			ViewHolderAllDay holder = new ViewHolderAllDay();
			
			holder.dayOfWeek = (TextView) view.findViewById(R.id.date_dayofweek);
			holder.month = (TextView) view.findViewById(R.id.date_month);
			holder.dayOfMonth = (TextView) view.findViewById(R.id.date_dayofmonth);
			holder.mileage = (TextView) view.findViewById(R.id.date_mileage);
			view.setTag(holder);
		}
		
		ViewHolderAllDay holder = (ViewHolderAllDay) view.getTag();
		VehicleTrip vehicleTrip = vehicleTripsList.get(position);
		
		// All three labels come from the start time of the element at position 0; only the weekday
		// and month are upper-cased.
		String dayOfTheWeek = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "EEEE");
		String month = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "MMM");
		String dayOfMonth = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "d");

		holder.dayOfWeek.setText(dayOfTheWeek.toUpperCase());
		holder.month.setText(month.toUpperCase());
		holder.dayOfMonth.setText(dayOfMonth);
		holder.mileage.setText(vehicleTrip.getMileageString());
		return view;
	}
	
	public void clearList() {
		if (vehicleTripsList != null) {
			vehicleTripsList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * A null list is accepted and makes getCount return 0; the new list is reversed in place, as
	 * in the constructor.
	 */
	public void populateList(ArrayList<VehicleTrip> vehicleTrips) {
		if(vehicleTrips != null)
			Collections.reverse(vehicleTrips);
		this.vehicleTripsList = vehicleTrips;
		notifyDataSetChanged();
	}

	@Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ALL_DAY : TYPE_TRIP;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
	
	@Override
	public int getCount() {
		return vehicleTripsList != null ? vehicleTripsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return vehicleTripsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView index, startTime, endTime, mileage;
	}
	
	static class ViewHolderAllDay {
		public TextView dayOfWeek, month, dayOfMonth, mileage;
	}

}
