/*
 * Holds one recorded point of a unit's trip, with time, position, speed, direction, landmark text
 * and reason, built from a JSON object or a Parcel. Coordinates stay as strings and are parsed
 * into a LatLng only when getLatLng is called, while the record time is shown in a fixed GMT+5
 * zone. The private Parcel constructor reads the nine fields in the order writeToParcel writes
 * them.
 */
package pk.com.zalroto.android.utils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTripStep implements Parcelable{
	
	private String unitID = "";
	private long recordDateTime = 0;
	/**
	 * Double.valueOf accepts a trailing D, so the "0.0D" default parses to 0.0 in getLatLng.
	 */
	private String latitude = "0.0D";
	private String longitude = "0.0D";
	private long speed = 0;
	private String landmark = "";
	private int index = -1;
	private long direction = 0;
	private String reason = "";
	
	private VehicleTripStep(Parcel in) {
		this.setUnitID(in.readString());
		this.setRecordDateTime(in.readLong());
		this.setLatitude(in.readString());
		this.setLongitude(in.readString());
		this.setSpeed(in.readLong());
		this.setLandmark(in.readString());
		this.setIndex(in.readInt());
		this.setDirection(in.readLong());
		this.setReason(in.readString());
	}

	public VehicleTripStep() {

	}
	
	/**
	 * Every key is read with an opt method and a default, and the index comes from the caller, not
	 * from the JSON.
	 */
	public VehicleTripStep(String unitID, JSONObject vehicleTripStep, int index) throws JSONException{
		this.setUnitID(unitID);
		// The "0L" default does not parse as a long, so a missing RecordDateTime ends as 0 through
		// getTimeInMillis.
		this.setRecordDateTime(this.getTimeInMillis(vehicleTripStep.optString("RecordDateTime", "0L")));
		this.setLatitude(vehicleTripStep.optString("LAT", "0.0D"));
		this.setLongitude(vehicleTripStep.optString("LON", "0.0D"));
		this.setSpeed(vehicleTripStep.optLong("Speed", 0));
		// Puts a space after every comma, so "Mall,Road" becomes "Mall, Road"; a comma already
		// followed by a space gets a second one.
		this.setLandmark(vehicleTripStep.optString("LandMark", "").replaceAll(",", ", "));
		this.setIndex(index);
		this.setDirection(vehicleTripStep.optLong("Direction", 0));
		this.setReason(vehicleTripStep.optString("Reason", ""));
	}
	
	public String getRecordDateTimeString(){
		String formattedDateString = "";
		
		// 0 marks a missing or unparsable time and gives an empty string.
		if(recordDateTime == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(recordDateTime);
		formattedDateString = this.getFormattedCalendarString(c);
		return formattedDateString;
	}
	
	public Calendar getCalendarObject(long dateTime){
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(dateTime);
    	return calendar;
    }
	
	@SuppressLint("SimpleDateFormat")
	private String getFormattedCalendarString(Calendar c){			
		String formattedDateString = "";
		// dd pads the day to two digits, unlike the d used for trip times.
		DateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, HH:mm:ss");
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		formattedDateString = DATE_FORMAT.format(c.getTime());
		return formattedDateString;
	}
	
	/**
	 * Strips the /Date( and )/ wrapper and parses the rest as epoch milliseconds; any leftover
	 * text makes parsing fail and leaves 0.
	 */
	private long getTimeInMillis(String jsonDate){		
	
	    long l = 0;
	    try{
	    	l = Long.parseLong(jsonDate.replace("/Date(", "").replace(")/", "").trim());
	    }
	    catch(NumberFormatException nfe){
	    	// unparsable dates stay 0
	    }
	    return l;
	}
	
	public int getIndex() {
		return index;
	}

	/**
	 * Private, so the index is set only by the JSON constructor or when reading from a Parcel.
	 */
	private void setIndex(int index) {
		this.index = index;
	}

	public long getDirection() {
		return direction;
	}

	public void setDirection(long direction) {
		this.direction = direction;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public long getRecordDateTime() {
		return recordDateTime;
	}

	public void setRecordDateTime(long recordDateTime) {
		this.recordDateTime = recordDateTime;
	}

	/**
	 * Parses the stored strings on each call, so a non-numeric latitude or longitude makes
	 * Double.valueOf throw NumberFormatException.
	 */
	public LatLng getLatLng(){
		double latitude = Double.valueOf(this.getLatitude());
		double longitude = Double.valueOf(this.getLongitude());
		return new LatLng(latitude, longitude);
	}
	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the private Parcel constructor.
		dest.writeString(this.getUnitID());
		dest.writeLong(this.getRecordDateTime());
		dest.writeString(this.getLatitude());
		dest.writeString(this.getLongitude());
		dest.writeLong(this.getSpeed());
		dest.writeString(this.getLandmark());
		dest.writeInt(this.getIndex());
		dest.writeLong(this.getDirection());
		dest.writeString(this.getReason());
	}
	
	/**
	 * Android uses this to rebuild steps from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<VehicleTripStep> CREATOR = new Parcelable.Creator<VehicleTripStep>() {
        public VehicleTripStep createFromParcel(Parcel in) {
            return new VehicleTripStep(in); 
        }
        public VehicleTripStep[] newArray(int size) {
            return new VehicleTripStep[size];
        }
    };

}
