/*
 * Fills a Google Maps info window with details parsed from a marker's snippet JSON. The
 * constructor inflates one view and caches its text fields in a ViewHolder stored as the view tag.
 * Each time the map asks for contents, render decodes the snippet either as a trip step or as a
 * vehicle. It then overwrites every field of that single shared view.
 */
package pk.com.zalroto.android.utils;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

import pk.com.zalroto.android.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private View infoWindowView;
	private Activity activity;

	public CustomInfoWindowAdapter(Activity activity) {

		// This branch runs once per adapter, so every marker reuses the same view. render must
		// therefore set all five fields each time, or stale text from the previous marker would
		// remain.
		if (infoWindowView == null) {
			this.activity = activity;
			infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.infowindow, null);
			
			ViewHolder holder = new ViewHolder();
			
			holder.alias = (TextView) infoWindowView.findViewById(R.id.vehicle_alias);
			holder.landmark = (TextView) infoWindowView.findViewById(R.id.vehicle_landmark);
			holder.reason = (TextView) infoWindowView.findViewById(R.id.vehicle_reason);
			holder.speed = (TextView) infoWindowView.findViewById(R.id.vehicle_speed);
			holder.recordDateTime = (TextView) infoWindowView.findViewById(R.id.vehicle_datetime);
			
			infoWindowView.setTag(holder);
		}
	}
	
	private Activity getActivity() {
		return activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Use the default window frame; only the contents are customised.
		return null;
	}

	/**
	 * The map calls this because getInfoWindow returns null, and places the returned view inside
	 * the default frame.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		render(marker);
		return infoWindowView;
	}

	private void render(Marker marker) {
		ViewHolder holder = (ViewHolder) infoWindowView.getTag();
		
		// A marker titled exactly "Vehicle" carries a Vehicle snippet, any other one a trip step.
		if(!marker.getTitle().contains("Vehicle") || marker.getTitle().length() != "Vehicle".length()){
			VehicleTripStep tripStep = new Gson().fromJson(marker.getSnippet(), VehicleTripStep.class);
			String alias = "";
			
			if(tripStep.getIndex() == 0)
				alias = "START POINT";
			else
				alias = "STEP: " + tripStep.getIndex();
			
			holder.alias.setText(alias);
			holder.landmark.setText(tripStep.getLandmark());
			holder.reason.setText("Status - " + tripStep.getReason());
			holder.speed.setText("Speed - " + tripStep.getSpeed() + " km/h");
			holder.recordDateTime.setText("Record Time: " + tripStep.getRecordDateTimeString());
		} 
		else {
			Vehicle vehicle = new Gson().fromJson(marker.getSnippet(), Vehicle.class);
			holder.alias.setText(vehicle.getAlias());
			holder.landmark.setText(vehicle.getLandMark());
			holder.reason.setText("Status - " + vehicle.getReason());
			holder.speed.setText("Speed - " + vehicle.getSpeed() + " km/h");
			holder.recordDateTime.setText("Record Time: " + vehicle.getRecordDateTimeString());
		}
	}

	static class ViewHolder {
		public TextView alias;
		public TextView landmark;
		public TextView reason;
		public TextView speed;
		public TextView recordDateTime;
	}
}
