/*
 * A small working replacement of the vehicle web service (.../testmatrixservice/service.asmx/),
 * which can't be had here. It answers the five methods that the app calls, in the service's wire
 * format {"d": {"Data": "...", "Reason": n}}, computed from the request and data.json beside this
 * file. Times in data.json are local times of the service's zone, GMT+5.
 * Run: java -cp ... testmatrixservice.VehicleService [port]
 */
package testmatrixservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VehicleService implements HttpHandler {

	public static final String PATH = "/testmatrixservice/service.asmx/";
	public static final String DATA_FILE = "stubs/testmatrixservice/data.json";

	// Ordinals of the app's utils.Reason
	static final int SUCCESS = 0, SESSION_EXPIRED = 1, UNAUTHORIZED_USER = 2, EMPTY_DATA = 3, ERROR = 4;

	private final JsonObject data;
	private final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();

	public VehicleService(JsonObject data) {
		this.data = data;
	}

	/** Starts the service on loopback at the port (0: any free one) with the data of DATA_FILE. */
	public static HttpServer start(int port) throws IOException {
		JsonObject data = JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new VehicleService(data));
		server.start();
		return server;
	}

	public static String baseUrl(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Vehicle service at " + baseUrl(server));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(PATH.length());
		JsonObject answer = new JsonObject();
		try {
			JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
					StandardCharsets.UTF_8)).getAsJsonObject();
			if (method.equals("AuthenticateUser")) {
				authenticate(request, answer);
			} else {
				JsonObject user = users.get(string(request, "UserKey"));
				if (user == null) {
					reply(answer, SESSION_EXPIRED, "");
				} else if (method.equals("GetVehiclesByLogin")) {
					reply(answer, vehiclesOf(user, null));
				} else if (method.equals("GetVehicleDetailsByUnitID")) {
					reply(answer, vehiclesOf(user, string(request, "UnitID")));
				} else if (method.equals("GetVehicleTrips")) {
					trips(user, request, answer);
				} else if (method.equals("GetVehicleTripDetails")) {
					reply(answer, positions(user, string(request, "UnitID"), time(string(request, "StartDate")),
							time(string(request, "EndDate"))));
				} else {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
			}
		} catch (RuntimeException | ParseException e) {
			reply(answer, ERROR, String.valueOf(e.getMessage()));
		}
		JsonObject body = new JsonObject();
		body.add("d", answer);
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void authenticate(JsonObject request, JsonObject answer) {
		for (JsonElement element : data.getAsJsonArray("Users")) {
			JsonObject user = element.getAsJsonObject();
			if (string(user, "UserName").equals(string(request, "UserName"))
					&& string(user, "Password").equals(string(request, "Password"))) {
				String key = UUID.randomUUID().toString();
				users.put(key, user);
				reply(answer, SUCCESS, key);
				return;
			}
		}
		reply(answer, UNAUTHORIZED_USER, "");
	}

	/** The user's vehicles, or the one of them with that UnitMasterID, as the app reads them. */
	private JsonArray vehiclesOf(JsonObject user, String unitMasterId) throws ParseException {
		JsonArray result = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("Vehicles")) {
			JsonObject vehicle = element.getAsJsonObject().deepCopy();
			String id = string(vehicle, "UnitMasterID");
			if (user.getAsJsonArray("Vehicles").contains(vehicle.get("UnitMasterID"))
					&& (unitMasterId == null || unitMasterId.equals(id))) {
				vehicle.addProperty("RecordDateTime", jsonDate(time(string(vehicle, "RecordDateTime"))));
				result.add(vehicle);
			}
		}
		return result;
	}

	/** The unit's trips that start on the date, and a summary of them all. */
	private void trips(JsonObject user, JsonObject request, JsonObject answer) throws ParseException {
		String unitId = string(request, "UnitID");
		String day = format("yyyy-MM-dd", parse("y-MM-dd", string(request, "Date")));
		JsonArray trips = new JsonArray();
		JsonObject allDay = null;
		JsonArray unitTrips = ownsUnit(user, unitId) ? data.getAsJsonObject("Trips").getAsJsonArray(unitId) : null;
		for (JsonElement element : unitTrips == null ? new JsonArray() : unitTrips) {
			JsonObject trip = element.getAsJsonObject();
			long start = time(string(trip, "StartDateTime"));
			long end = time(string(trip, "EndDateTime"));
			if (!format("yyyy-MM-dd", start).equals(day)) {
				continue;
			}
			JsonArray steps = positions(user, unitId, start, end);
			JsonObject result = trip(trip.get("ID").getAsInt(), start, end, trip.get("Mileage").getAsLong(), steps);
			trips.add(result);
			if (allDay == null) {
				allDay = result.deepCopy();
				allDay.addProperty("ID", 0);
			} else {
				allDay.addProperty("EndDateTime", jsonDate(end));
				allDay.addProperty("TravelTime", allDay.get("TravelTime").getAsLong() + (end - start) / 1000);
				allDay.addProperty("Mileage", allDay.get("Mileage").getAsLong() + result.get("Mileage").getAsLong());
				allDay.add("EndPoint", result.get("EndPoint"));
			}
		}
		if (trips.size() == 0) {
			reply(answer, EMPTY_DATA, "");
			return;
		}
		JsonObject result = new JsonObject();
		result.add("TripData", trips);
		result.add("AllDayData", allDay);
		reply(answer, SUCCESS, result.toString());
	}

	private static JsonObject trip(int id, long start, long end, long mileage, JsonArray steps) {
		JsonObject trip = new JsonObject();
		trip.addProperty("ID", id);
		trip.addProperty("StartDateTime", jsonDate(start));
		trip.addProperty("EndDateTime", jsonDate(end));
		trip.addProperty("TravelTime", (end - start) / 1000);
		trip.addProperty("Mileage", mileage);
		trip.add("StartPoint", point(steps.size() > 0 ? steps.get(0).getAsJsonObject() : null));
		trip.add("EndPoint", point(steps.size() > 0 ? steps.get(steps.size() - 1).getAsJsonObject() : null));
		return trip;
	}

	private static JsonObject point(JsonObject step) {
		JsonObject point = new JsonObject();
		if (step != null) {
			point.addProperty("Latitude", Double.parseDouble(string(step, "LAT")));
			point.addProperty("Longitude", Double.parseDouble(string(step, "LON")));
		}
		return point;
	}

	/** The unit's recorded positions from start to end, in time order. */
	private JsonArray positions(JsonObject user, String unitId, long start, long end) throws ParseException {
		TreeMap<Long, JsonObject> found = new TreeMap<Long, JsonObject>();
		JsonArray positions = ownsUnit(user, unitId) ? data.getAsJsonObject("Positions").getAsJsonArray(unitId) : null;
		for (JsonElement element : positions == null ? new JsonArray() : positions) {
			JsonObject position = element.getAsJsonObject().deepCopy();
			long time = time(string(position, "RecordDateTime"));
			if (time >= start && time <= end) {
				position.addProperty("RecordDateTime", jsonDate(time));
				found.put(time, position);
			}
		}
		JsonArray result = new JsonArray();
		for (JsonObject position : found.values()) {
			result.add(position);
		}
		return result;
	}

	private boolean ownsUnit(JsonObject user, String unitId) {
		for (JsonElement element : data.getAsJsonArray("Vehicles")) {
			JsonObject vehicle = element.getAsJsonObject();
			if (string(vehicle, "UnitID").equals(unitId)
					&& user.getAsJsonArray("Vehicles").contains(vehicle.get("UnitMasterID"))) {
				return true;
			}
		}
		return false;
	}

	private static void reply(JsonObject answer, JsonArray found) {
		if (found.size() == 0) {
			reply(answer, EMPTY_DATA, "");
		} else {
			reply(answer, SUCCESS, found.toString());
		}
	}

	private static void reply(JsonObject answer, int reason, String data) {
		answer.addProperty("Data", data);
		answer.addProperty("Reason", reason);
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String jsonDate(long time) {
		return "/Date(" + time + ")/";
	}

	private static long time(String serviceTime) throws ParseException {
		return parse("y-MM-dd HH:mm:ss", serviceTime);
	}

	private static long parse(String pattern, String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		return format.parse(text).getTime();
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+5"));
		return format.format(time);
	}
}
