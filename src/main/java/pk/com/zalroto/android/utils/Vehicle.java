/*
 * Holds one tracked vehicle's identity, status and last position, built from a service JSON object
 * or rebuilt from a Parcel. Fields start at sentinel values (-1 for numbers, "" for text, "0.0"
 * for coordinates) that stay when the JSON lacks a key. Record times are kept as epoch
 * milliseconds and turned into display strings by several helpers that treat 0 as no time.
 * writeToParcel and the Parcel constructor must write and read the eleven fields in the same
 * order.
 */
package pk.com.zalroto.android.utils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle implements Parcelable {

	private long unitMasterID = -1;
	private String unitID = "";
	private long parentID = -1;
	private String alias = "";
	private String reason = "";
	private String landMark = "";
	private String latitude = "0.0";
	private String longitude = "0.0";
	private long direction = -1;
	private long speed = -1;
	private long recordDateTime = -1;
	
	// No args
	public Vehicle() {
	}
	
	// For Parcelables
	private Vehicle(Parcel in) {
		// Reads in exactly the order writeToParcel writes; adding a field means changing both
		// places at the same position.
		setUnitMasterID(in.readLong());
		setUnitID(in.readString());
		setParentID(in.readLong());
		setAlias(in.readString());
		setReason(in.readString());
		setLandMark(in.readString());
		setLatitude(in.readString());
		setLongitude(in.readString());
		setDirection(in.readLong());
		setSpeed(in.readLong());
		setRecordDateTime(in.readLong());
	}
	
	// From a JSON object.
	public Vehicle(JSONObject vehicle) throws JSONException {
		// optLong and optString return the given fallback when a key is missing, keeping the same
		// sentinels as the field initializers.
		setUnitMasterID(vehicle.optLong("UnitMasterID", -1));
		setUnitID(vehicle.optString("UnitID", ""));
		setParentID(vehicle.optLong("ParentID", -1));
		setAlias(vehicle.optString("Alias", ""));
		setReason(vehicle.optString("Reason", ""));
		// Adds a space after each comma, so "Main Rd,City" becomes "Main Rd, City".
		setLandMark(vehicle.optString("LandMark", "").replaceAll(",", ", "));
		
		// Position fields are read only when the JSON object has a speed
		if(vehicle.optString("Speed", null) != null) {
			setLatitude(vehicle.optString("LAT", "0.0"));
			setLongitude(vehicle.optString("LON", "0.0"));
			setDirection(vehicle.optLong("Direction", -1));
			setSpeed(vehicle.optLong("Speed", -1));
			setRecordDateTime(getTimeInMillis(vehicle.optString("RecordDateTime", "")));
		}
	}
	
	// When DateTime is in this format - /Date(1403919806000)/
	private long getTimeInMillis(String jsonDate) {
		long time = 0;
		try {
			// Strips the wrapper, so "/Date(1403919806000)/" gives 1403919806000; any text that is
			// not then a plain number, such as a missing value, yields 0.
			time = Long.parseLong(jsonDate.replace("/Date(", "").replace(")/", "").trim());
		} catch(NumberFormatException nfe) {
			/* No need to handle this */
		}
		return time;
	}
	
	// Get calendar object.
	public Calendar getCalendarObject(long time) {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
	}
	
	public String getRecordDateTimeString () {
		String result;
        // Only 0 counts as no time; the default -1 is still formatted, as a moment just before the
        // epoch.
        if(recordDateTime == 0) {
        	result = "";
        } else {
        	Calendar calendar = getCalendarObject(recordDateTime);
        	result = getFormattedCalendarString(calendar);
        }
        return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFormattedCalendarString (Calendar c) {
		DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
    	// The zone is fixed at GMT+5, so the text is the same whatever the device's time zone. The
    	// Calendar and Date helpers below use the device zone instead.
    	DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+5"));
    	String formattedDateString = DATE_FORMAT.format(c.getTime());
    	
    	return formattedDateString;
	}
	
	// Get date from calendar object.
	public String getDateFromCalendar() {
        String result;
        if(recordDateTime == 0) {
        	result = "";
        } else {
        	Calendar c = getCalendarObject(recordDateTime);
	        // Calendar months start at 0, hence the +1; the parts are not zero-padded.
	        result = c.get(Calendar.YEAR) 		+ "-" + 
	        		(c.get(Calendar.MONTH) + 1) + "-" + 
	        		c.get(Calendar.DAY_OF_MONTH);
        }
        return result;
	}
	
	// Get time from calendar object.
	public String getTimeFromCalendar() {
        String result;
        if(recordDateTime == 0) {
        	result = "";
        } else {
        	Calendar c = getCalendarObject(recordDateTime);
	        // Not zero-padded: hour 9, minute 5 and second 3 give "9:5:3".
	        result = c.get(Calendar.HOUR_OF_DAY) 	+ ":" + 
					c.get(Calendar.MINUTE) 			+ ":" + 
					c.get(Calendar.SECOND);
        }
        return result;
	}
	
	// Get date object.
	public Date getDateObject(long time) {
		return new Date(time);
	}
	
	// Get date from date object.
	@SuppressWarnings("deprecation")
	public String getDateFromDate() {
        String result;
        if(recordDateTime == 0) {
        	result = "";
        } else {
        	Date d = getDateObject(recordDateTime);
	        // Date.getYear counts from 1900 and getMonth from 0, hence the offsets.
	        result = (d.getYear() + 1900) 	+ "-" + 
	        		(d.getMonth() + 1)		+ "-" + 
					d.getDate();
        }
        return result;
	}

	// Get time from date object.
	@SuppressWarnings("deprecation")
	public String getTimeFromDate() {
        String result;
        if(recordDateTime == 0) {
        	result = "";
        } else {
        	Date d = getDateObject(recordDateTime);
	        result = d.getHours() 		+ ":" + 
					d.getMinutes() 		+ ":" + 
					d.getSeconds();
        }
        return result;
	}
	
	// Convert given JSON date and time to calendar object.
	public static Calendar jsonDateToDate (String jsonDate) {
		// Unlike getTimeInMillis, this neither trims nor catches, so malformed text throws
		// NumberFormatException.
		Calendar calendar = Calendar.getInstance();
		String jsonDateSubString = jsonDate.replace("/Date(", "").replace(")/", "");
		Long time = Long.valueOf(jsonDateSubString);
		calendar.setTimeInMillis(time);
		return calendar;
	}

	public long getUnitMasterID() {
		return unitMasterID;
	}

	public void setUnitMasterID(long unitMasterID) {
		this.unitMasterID = unitMasterID;
	}

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public long getParentID() {
		return parentID;
	}

	public void setParentID(long parentID) {
		this.parentID = parentID;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLandMark() {
		return landMark;
	}

	public void setLandMark(String landMark) {
		this.landMark = landMark;
	}

	public String getLatitude() {
		return latitude;
	}
	
	public LatLng getLatLng() {
		// The "0.0" defaults give position 0,0; text that is not a number throws
		// NumberFormatException.
		return new LatLng(
				Double.valueOf(getLatitude()),
				Double.valueOf(getLongitude()));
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

	public long getDirection() {
		return direction;
	}

	public void setDirection(long direction) {
		this.direction = direction;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public long getRecordDateTime() {
		return recordDateTime;
	}

	public void setRecordDateTime(long recordDateTime) {
		this.recordDateTime = recordDateTime;
	}
	
	/**
	 * Required by Parcelable; the system uses it to rebuild a Vehicle from a Parcel through the
	 * private constructor.
	 */
	public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
		
		@Override
		public Vehicle createFromParcel(Parcel in) {
			return new Vehicle(in);
		}

		@Override
		public Vehicle[] newArray(int size) {
			return new Vehicle[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getUnitMasterID());
		dest.writeString(getUnitID());
		dest.writeLong(getParentID());
		dest.writeString(getAlias());
		dest.writeString(getReason());
		dest.writeString(getLandMark());
		dest.writeString(getLatitude());
		dest.writeString(getLongitude());
		dest.writeLong(getDirection());
		dest.writeLong(getSpeed());
		dest.writeLong(getRecordDateTime());
	}
}
