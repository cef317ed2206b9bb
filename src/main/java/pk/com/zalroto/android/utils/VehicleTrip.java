/*
 * Holds one trip of a unit, filled either from a JSON object, whose date strings are reduced to
 * epoch milliseconds, or from a Parcel, and turns the stored numbers into display strings.
 * Timestamps are formatted in a fixed GMT+5 zone, travel time as an HH:mm:ss duration and mileage
 * as metres or kilometres. writeToParcel and the private Parcel constructor must list the ten
 * fields in the same order, since a Parcel carries only values and no field names.
 */
package pk.com.zalroto.android.utils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTrip implements Parcelable{
	
	private String unitID;
	/**
	 * The -1 defaults hold only until a constructor runs; the JSON constructor stores 0, not -1,
	 * for unparsable dates and for missing travel time or mileage.
	 */
	private int id = -1;
	private long startDateTime = -1;
	private long endDateTime = -1;
	private long travelTime = -1;
	private long mileage = -1;
	private double startPointLatitude = 0;
	private double startPointLongitude = 0;
	private double endPointLatitude = 0;
	private double endPointLongitude = 0;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
	 * means changing both methods in step.
	 */
	private VehicleTrip(Parcel in) {
		this.setUnitID(in.readString());
		this.setId(in.readInt());
		this.setStartDateTime(in.readLong());
		this.setEndDateTime(in.readLong());
		this.setTravelTime(in.readLong());
		this.setMileage(in.readLong());
		this.setStartPointLatitude(in.readDouble());
		this.setStartPointLongitude(in.readDouble());
		this.setEndPointLatitude(in.readDouble());
		this.setEndPointLongitude(in.readDouble());		
	}

	/**
	 * getString and getJSONObject throw JSONException when StartDateTime, EndDateTime, StartPoint
	 * or EndPoint is absent, while ID, TravelTime, Mileage and the coordinates fall back to their
	 * defaults.
	 */
	public VehicleTrip(String unitID, JSONObject vehicleTrip) throws JSONException{
		this.setUnitID(unitID);
		this.setId(vehicleTrip.optInt("ID", -1));
		this.setStartDateTime(this.getTimeInMillis(vehicleTrip.getString("StartDateTime")));
		this.setEndDateTime(this.getTimeInMillis(vehicleTrip.getString("EndDateTime")));
		this.setTravelTime(vehicleTrip.optLong("TravelTime", 0));
		this.setMileage(vehicleTrip.optLong("Mileage", 0));
		
		JSONObject startPoint = vehicleTrip.getJSONObject("StartPoint"); 
		this.setStartPointLatitude(startPoint.optDouble("Latitude", 0));
		this.setStartPointLongitude(startPoint.optDouble("Longitude", 0));
		
		JSONObject endPoint = vehicleTrip.getJSONObject("EndPoint"); 
		this.setEndPointLatitude(endPoint.optDouble("Latitude", 0));
		this.setEndPointLongitude(endPoint.optDouble("Longitude", 0));
	}
	
	/**
	 * Strips the /Date( and )/ wrapper and parses what is left as epoch milliseconds, so
	 * "/Date(1500000000000)/" gives 1500000000000; if anything else remains, such as a suffix
	 * after the digits, parsing fails and the result is 0.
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
	
	public Calendar getCalendarObject(long dateTime){
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(dateTime);
    	return calendar;
    }
	
	@SuppressLint("SimpleDateFormat")
	public String getFormattedDateTimeString(long dateTime, String dateTimeFormat){
		String formattedDateString = "";
		
		// -1 is the unset marker from the field defaults; an empty pattern also yields an empty
		// string instead of formatting.
		if(dateTime == -1 || dateTimeFormat.equals(null) || dateTimeFormat.length() == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(dateTime);
		DateFormat DATE_FORMAT = new SimpleDateFormat(dateTimeFormat);
		// The fixed GMT+5 offset is applied regardless of the device zone, because only the
		// instant from c.getTime() is formatted.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		formattedDateString = DATE_FORMAT.format(c.getTime());

		return formattedDateString;
	}
	
	public String getStartTimeString(){
		String formattedDateString = "";
		
		// 0 is what the JSON constructor stores for an unparsable date, so such a trip shows an
		// empty string here rather than the epoch.
		if(startDateTime == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(startDateTime);
		formattedDateString = this.getFormattedTimeString(c);
		return formattedDateString;
	}

	public String getEndTimeString(){
		String formattedDateString = "";
		
		if(endDateTime == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(endDateTime);
		formattedDateString = this.getFormattedTimeString(c);
		return formattedDateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getTravelTimeString(){
		String formattedDateString = "";
		
		if(travelTime == 0)
			return formattedDateString;
		
		// Travel time is taken as seconds; formatting the milliseconds as a UTC instant with
		// HH:mm:ss turns 3725 into 01:02:05, and since HH is the hour of the day, 90000 seconds
		// (25 hours) shows as 01:00:00.
		long dv = travelTime*1000;// its need to be in millisecond
		String interval = null;
		final String DATE_FORMAT = "HH:mm:ss";
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		df.setTimeZone(tz);
		interval = df.format(new Date(dv));
		formattedDateString = interval;
		return formattedDateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFormattedTimeString(Calendar c){			
		String formattedDateString = "";
		// Month abbreviation, unpadded day and 24-hour time with no year, used by the start and
		// end time strings.
		DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, HH:mm:ss");
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		formattedDateString = DATE_FORMAT.format(c.getTime());
		return formattedDateString;
	}
	
	public String getStartDateString(){
		String formattedDateString = "";
		
		if(startDateTime == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(startDateTime);
		formattedDateString = this.getFormattedCalendarString(c);
		return formattedDateString;
	}

	public String getEndDateString(){
		String formattedDateString = "";
		
		if(endDateTime == 0)
			return formattedDateString;
		
		Calendar c = getCalendarObject(endDateTime);
		formattedDateString = this.getFormattedCalendarString(c);
		return formattedDateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFormattedCalendarString(Calendar c){			
		String formattedDateString = "";
		// Full date with year, used by the start and end date strings; both this and the time
		// format use the same GMT+5 offset.
		DateFormat DATE_FORMAT = new SimpleDateFormat("y-MM-dd HH:mm:ss");
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		formattedDateString = DATE_FORMAT.format(c.getTime());
		return formattedDateString;
	}
	
	public String getMileageString(){
		String mileageString = "";
		// A negative value, such as the -1 default, gives an empty string; 0 passes and shows as
		// "0 m".
		if(mileage < 0)
			return mileageString;
		
		double doubleMileage = Double.parseDouble(String.valueOf(mileage));
		
		// Below 1000 the value is shown in metres; from 1000 up it is kilometres, whole when
		// divisible by 1000 (2000 gives "2 km") and otherwise rounded to one decimal (1234 gives
		// "1.2 km").
		if(mileage < 1000)
			mileageString = mileage + " m";			
		else {
			if(doubleMileage%1000 != 0)
				mileageString = round((doubleMileage/1000), 1, BigDecimal.ROUND_HALF_EVEN) +" km";
			else 
				mileageString = (mileage/1000) + " km";
		}
		return mileageString;
	}
	
	/**
	 * BigDecimal(double) keeps the exact binary value of the double, so halfway cases depend on
	 * how it is stored; 1.25 is exact and half-even rounds it to 1.2, so 1250 shows as "1.2 km".
	 */
	private static double round (double unrounded, int precision, int roundingMode)
	{
	    BigDecimal bd = new BigDecimal (unrounded);
	    BigDecimal rounded = bd.setScale (precision, roundingMode);
	    return rounded.doubleValue ();
	}
	
	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(long endDateTime) {
		this.endDateTime = endDateTime;
	}

	public long getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(long travelTime) {
		this.travelTime = travelTime;
	}

	public long getMileage() {
		return mileage;
	}

	public void setMileage(long mileage) {
		this.mileage = mileage;
	}

	public double getStartPointLatitude() {
		return startPointLatitude;
	}

	public void setStartPointLatitude(double startPointLatitude) {
		this.startPointLatitude = startPointLatitude;
	}

	public double getStartPointLongitude() {
		return startPointLongitude;
	}

	public void setStartPointLongitude(double startPointLongitude) {
		this.startPointLongitude = startPointLongitude;
	}

	public double getEndPointLatitude() {
		return endPointLatitude;
	}

	public void setEndPointLatitude(double endPointLatitude) {
		this.endPointLatitude = endPointLatitude;
	}

	public double getEndPointLongitude() {
		return endPointLongitude;
	}

	public void setEndPointLongitude(double endPointLongitude) {
		this.endPointLongitude = endPointLongitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the private Parcel constructor.
		dest.writeString(this.getUnitID());
		dest.writeInt(this.getId());
		dest.writeLong(this.getStartDateTime());
		dest.writeLong(this.getEndDateTime());
		dest.writeLong(this.getTravelTime());
		dest.writeLong(this.getMileage());
		dest.writeDouble(this.getStartPointLatitude());
		dest.writeDouble(this.getStartPointLongitude());
		dest.writeDouble(this.getEndPointLatitude());
		dest.writeDouble(this.getEndPointLongitude());		
	}
	
	/**
	 * Android uses this to rebuild trips from a Parcel through the private constructor and to size
	 * arrays of them.
	 */
	public static final Parcelable.Creator<VehicleTrip> CREATOR = new Parcelable.Creator<VehicleTrip>() {
        public VehicleTrip createFromParcel(Parcel in) {
            return new VehicleTrip(in); 
        }
        public VehicleTrip[] newArray(int size) {
            return new VehicleTrip[size];
        }
    };
	
}
