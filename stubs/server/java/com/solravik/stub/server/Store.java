// Stand-in for the app's backend (hotel/order/member server): the server's data. It starts from
// stubs/server/data.json (cities, hotels with rooms and comments, coupons, members, the remote
// configuration) and keeps whatever the requests change (members, favourites, coupons, balances,
// check-ins, orders) in memory while the server runs. The data is a tree of plain JDK types
// (Map/List/String/Long/Double/Boolean), so that tests in any class loader see the same data.
//
// Strings of the form "@today+N" / "@today-N" in data.json become dates (yyyy-MM-dd) at load time.
package com.solravik.stub.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class Store {

	private final Map<String, Object> root;

	public Store(Map<String, Object> root) {
		this.root = root;
	}

	/** The whole data tree (live: changes show in the server's answers). */
	public Map<String, Object> root() {
		return root;
	}

	/** The lock every request holds while its handler runs. */
	public Object lock() {
		return root;
	}

	/** Reads data.json afresh into this store (tests call it through BackendServer.reset()). */
	public void reload() {
		Map<String, Object> fresh = load();
		synchronized (root) {
			root.clear();
			root.putAll(fresh);
		}
	}

	static Map<String, Object> load() {
		File f = BackendServer.locate("data.json");
		try {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			return (Map<String, Object>) resolveDates(Json.parse(text));
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: cannot read " + f + ": " + e, e);
		}
	}

	private static Object resolveDates(Object v) {
		if (v instanceof String && ((String) v).startsWith("@today")) {
			String s = (String) v;
			int days = s.length() > 6 ? Integer.parseInt(s.substring(s.charAt(6) == '+' ? 7 : 6)) : 0;
			return LocalDate.now().plusDays(days).toString();
		}
		if (v instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				e.setValue(resolveDates(e.getValue()));
			}
		} else if (v instanceof List) {
			List<Object> l = (List<Object>) v;
			for (int k = 0; k < l.size(); k++) {
				l.set(k, resolveDates(l.get(k)));
			}
		}
		return v;
	}

	// ---------------------------------------------------------------- collections

	/** The remote configuration answered by AppUpdate (tests may change its values). */
	public Map<String, Object> config() {
		return map(root, "config");
	}

	/** A top-level list (cities, hotels, members, coupons, orders, ...), created empty if missing. */
	public List<Map<String, Object>> list(String name) {
		Object l = root.get(name);
		if (l == null) {
			l = new ArrayList<Object>();
			root.put(name, l);
		}
		return (List<Map<String, Object>>) l;
	}

	/** The first element of a top-level list whose key equals value (compared as text), or null. */
	public Map<String, Object> find(String list, String key, Object value) {
		for (Map<String, Object> m : list(list)) {
			if (str(m, key).equals(String.valueOf(value))) {
				return m;
			}
		}
		return null;
	}

	/** Every element of a top-level list whose key equals value (compared as text). */
	public List<Map<String, Object>> findAll(String list, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : list(list)) {
			if (str(m, key).equals(String.valueOf(value))) {
				out.add(m);
			}
		}
		return out;
	}

	public Map<String, Object> city(String cityId) {
		return find("cities", "CityId", cityId);
	}

	public Map<String, Object> hotel(String hotelId) {
		return find("hotels", "HotelId", hotelId);
	}

	/** A member by card number (Restcard), or null. */
	public Map<String, Object> member(String restcard) {
		return restcard == null || restcard.isEmpty() ? null : find("members", "Restcard", restcard);
	}

	/** A new id: prefix + today's date + a running number (e.g. H202405010001). */
	public String nextId(String prefix) {
		Map<String, Object> counters = map(root, "_counters");
		long n = counters.get(prefix) instanceof Number ? ((Number) counters.get(prefix)).longValue() + 1 : 1;
		counters.put(prefix, n);
		return prefix + LocalDate.now().toString().replace("-", "") + String.format("%04d", n);
	}

	// ---------------------------------------------------------------- hotels

	/** The rooms of a hotel: hourly ones (with "Hours") or the others. */
	public static List<Map<String, Object>> rooms(Map<String, Object> hotel, boolean hourly) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> room : maps(hotel.get("Rooms"))) {
			if (room.containsKey("Hours") == hourly) {
				out.add(room);
			}
		}
		return out;
	}

	public static Map<String, Object> room(Map<String, Object> hotel, String roomCode) {
		for (Map<String, Object> room : maps(hotel.get("Rooms"))) {
			if (str(room, "RoomCode").equals(roomCode)) {
				return room;
			}
		}
		return null;
	}

	/** The lowest nightly price of the hotel's (non-hourly) rooms. */
	public static int lowestPrice(Map<String, Object> hotel) {
		int low = 0;
		for (Map<String, Object> room : rooms(hotel, false)) {
			int p = integer(room, "Price", 0);
			if (low == 0 || p < low) {
				low = p;
			}
		}
		return low;
	}

	public static int commentCount(Map<String, Object> hotel) {
		return maps(hotel.get("Comments")).size();
	}

	/** The mean comment score (0..10, rounded), 0 without comments. */
	public static int avgComment(Map<String, Object> hotel) {
		List<Map<String, Object>> cs = maps(hotel.get("Comments"));
		if (cs.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Map<String, Object> c : cs) {
			sum += number(c, "Score", 0);
		}
		return (int) Math.round(sum / cs.size());
	}

	public static double lat(Map<String, Object> hotel) {
		String[] c = str(hotel, "Coord").split(",");
		return c.length == 2 ? Double.parseDouble(c[1]) : 0;
	}

	public static double lng(Map<String, Object> hotel) {
		String[] c = str(hotel, "Coord").split(",");
		return c.length == 2 ? Double.parseDouble(c[0]) : 0;
	}

	/**
	 * Rooms of a type still free on every night from sdate to edate: the type's Stock less the rooms
	 * of orders (not cancelled) that share a night with the stay. An hourly room counts its day.
	 */
	public int roomsLeft(Map<String, Object> hotel, Map<String, Object> room, String sdate, String edate) {
		LocalDate in = date(sdate, LocalDate.now());
		LocalDate out = date(edate, in.plusDays(1));
		if (!out.isAfter(in)) {
			out = in.plusDays(1);
		}
		int stock = integer(room, "Stock", 0);
		int left = stock;
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			int used = 0;
			for (Map<String, Object> o : list("orders")) {
				if (!str(o, "Hotelid").equals(str(hotel, "HotelId")) || !str(o, "RoomCode").equals(str(room, "RoomCode"))
						|| integer(o, "OrderStatus", 0) == -1) {
					continue;
				}
				LocalDate oin = date(str(o, "Sdate1"), null), oout = date(str(o, "Edate1"), null);
				if (oin == null || oout == null) {
					continue;
				}
				if (!oout.isAfter(oin)) {
					oout = oin.plusDays(1);
				}
				if (!d.isBefore(oin) && d.isBefore(oout)) {
					used += integer(o, "RoomCount", 1);
				}
			}
			left = Math.min(left, stock - used);
		}
		return Math.max(left, 0);
	}

	// ---------------------------------------------------------------- values

	/** A value as text: "" for null or missing; whole numbers without ".0". */
	public static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v == null) {
			return "";
		}
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	public static int integer(Map<String, Object> m, String key, int def) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double number(Map<String, Object> m, String key, double def) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean bool(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v)) || "1".equals(String.valueOf(v));
	}

	/** A map inside a map, created empty if missing. */
	public static Map<String, Object> map(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (!(v instanceof Map)) {
			v = new LinkedHashMap<String, Object>();
			m.put(key, v);
		}
		return (Map<String, Object>) v;
	}

	/** A list inside a map, created empty if missing. */
	public static List<Object> items(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			m.put(key, v);
		}
		return (List<Object>) v;
	}

	/** A list value as a list of maps (empty for null). */
	public static List<Map<String, Object>> maps(Object list) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	/** An ordered map from key/value pairs: obj("Result", true, "ErrorMsg", ""). */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put(String.valueOf(kv[k]), kv[k + 1]);
		}
		return m;
	}

	/** A one-element array holding obj(kv): the shape most replies take. */
	public static List<Object> arr(Object... kv) {
		List<Object> l = new ArrayList<>();
		l.add(obj(kv));
		return l;
	}

	/** A deep copy of a data tree. */
	public static Object copy(Object v) {
		return Json.parse(Json.write(v));
	}

	// ---------------------------------------------------------------- dates and places

	/** yyyy-MM-dd (a longer text is cut to its date), or def. */
	public static LocalDate date(String s, LocalDate def) {
		try {
			return LocalDate.parse(s.trim().length() > 10 ? s.trim().substring(0, 10) : s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Nights between two dates, at least 1. */
	public static int nights(String sdate, String edate) {
		LocalDate in = date(sdate, LocalDate.now());
		LocalDate out = date(edate, in.plusDays(1));
		return (int) Math.max(1, ChronoUnit.DAYS.between(in, out));
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	/** Great-circle distance in km. */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
