/*
 * Lists the outcomes of a web request, each with a fixed user-facing message and an optional data
 * string. Each constant is one shared instance, so putData stores its string for every holder of
 * that constant until the next call overwrites it.
 */
package pk.com.zalroto.android.utils;

public enum Reason {
	SUCCESS 				("Response successful"),
	SESSION_EXPIRED 		("Session expired.. Go back and sign in again."),
	UNAUTHORIZED_USER 		("The username or password you entered is incorrect."),
	
	EMPTY_DATA				("No Data Found.."), 
	
	ERROR 					("Unable to retrieve response. Web Service may be down."), 
	JSON_EXCEPTION			("JSON Exception: Unable to parse response."), 
	IO_EXCEPTION			("IO Exception: Unable to retrieve response."), 
	CLIENT_PROTOCOL_EXCEPTION("Clinet Protocol Exception."),
	
	NO_NETWORK 				("No WiFi or Mobile Network Connection Available.");
	
	private String message;
	private String data;

	private Reason(String msg) {
		message = msg;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public String getMessage() {
		return message;
	}
	
	public void putData(String data) {
		this.data = data;
	}
	
	/**
	 * Returns an empty string when nothing has been stored.
	 */
	public String getData() {
		return this.data != null ? data : "";
	}
}
