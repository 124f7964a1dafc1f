// Stand-in for the app's backend: hotel search. The tag lists (getTagJson), "guess you like"
// (getGuessYouLike), keyword suggestions (searchHotelListJsont), the hotel list pages
// (getHotelsJsont, getAroundHotelsJsont) and, on the HotelInquires header API, the hotel counts
// (answered in the response headers getCurrentHotelCounts / getAroundHotelCounts) and a city's areas.
// Lists are filtered (city, area, tag or place, keyword, class, price, kind), sorted (price, grade,
// distance) and paged from the request; prices are the lowest room price free for the dates.
package com.solravik.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class HotelApi {

	/** Radius (km) of "near a place" (a tag) and of the around search when the request names none. */
	static final double NEAR_KM = 3.0, AROUND_KM = 6.0;

	private HotelApi() {
	}

	public static void register(Router r) {
		r.asmx("getTagJson", HotelApi::tags);
		r.asmx("getGuessYouLike", HotelApi::guess);
		r.asmx("searchHotelListJsont", HotelApi::suggest);
		r.asmx("AutoSearch", HotelApi::suggest);
		r.asmx("getHotelsJsont", HotelApi::list);
		r.asmx("getAroundHotelsJsont", HotelApi::list);
		r.on("/HotelInquires", "getCurrentHotelCounts", HotelApi::cityCount);
		r.on("/HotelInquires", "getAroundHotelCounts", HotelApi::aroundCount);
		r.on("/HotelInquires", "getCityAreas", HotelApi::areas);
	}

	// ---------------------------------------------------------------- tags and suggestions

	/** Places of a city by kind: "" hot places, 2 sights, 3 business districts, 4 districts, 5 stations. */
	static Reply tags(Request req, Store store) {
		Map<String, Object> city = store.city(req.param("cityId", ""));
		String type = req.param("type", "").trim();
		List<Object> out = new ArrayList<>();
		if (city != null) {
			for (Map<String, Object> t : places(city)) {
				boolean hit = type.isEmpty() ? Store.bool(t, "Hot") : Store.str(t, "Type").equals(type);
				if (hit) {
					out.add(Store.obj("TagName", t.get("TagName"), "TagID", t.get("TagID"), "Lng", t.get("Lng"),
							"Lat", t.get("Lat"), "Type", t.get("Type")));
				}
			}
		}
		return Reply.json(out);
	}

	/** The tags of a city and its districts (as tags of type 4, TagID = the district's Id). */
	static List<Map<String, Object>> places(Map<String, Object> city) {
		List<Map<String, Object>> out = new ArrayList<>(Store.maps(city.get("Tags")));
		for (Map<String, Object> a : Store.maps(city.get("Areas"))) {
			out.add(Store.obj("TagName", a.get("AreaName"), "TagID", a.get("Id"), "Lng", a.get("Lng"), "Lat", a.get("Lat"),
					"Type", "4", "Hot", a.get("Hot")));
		}
		return out;
	}

	/** Hotels of the city nearest to the point of a tab (six at most). */
	static Reply guess(Request req, Store store) {
		String sdate = req.param("sDate", Store.today()), edate = req.param("eDate", "");
		Map<String, Object> member = store.member(req.param("restCard", ""));
		double[] p = point(req.param("lat"), req.param("lng"), store.city(req.param("city", "")));
		List<Map<String, Object>> hotels = store.findAll("hotels", "CityId", req.param("city", ""));
		hotels.sort(Comparator.comparingDouble(h -> Store.distanceKm(p[0], p[1], Store.lat(h), Store.lng(h))));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> h : hotels.subList(0, Math.min(6, hotels.size()))) {
			out.add(Store.obj("hotelID", h.get("HotelId"), "hotelName", h.get("Hotelname"), "avgcomment", Store.avgComment(h),
					"commentCount", Store.commentCount(h), "address", h.get("Address"),
					"price", String.valueOf(price(store, h, sdate, edate)), "hotelLogo", h.get("HotelBiglogo"),
					"IsCollect", isFavourite(member, h) ? 1 : 0));
		}
		return Reply.json(out);
	}

	/** Hotels, places and districts of the city whose name holds the typed text. */
	static Reply suggest(Request req, Store store) {
		String keys = req.param("keys", req.param("keywords", "")).trim();
		String cityId = req.param("city", req.param("cityId", ""));
		List<Object> out = new ArrayList<>();
		Map<String, Object> city = store.city(cityId);
		if (keys.isEmpty() || city == null) {
			return Reply.json(out);
		}
		for (Map<String, Object> h : store.findAll("hotels", "CityId", cityId)) {
			if (Store.str(h, "Hotelname").contains(keys) || Store.str(h, "Address").contains(keys)) {
				out.add(Store.obj("hname", h.get("Hotelname"), "Datatype", "hotel", "hid", h.get("HotelId"),
						"lng", String.valueOf(Store.lng(h)), "lat", String.valueOf(Store.lat(h))));
			}
		}
		for (Map<String, Object> t : places(city)) {
			if (Store.str(t, "TagName").contains(keys)) {
				out.add(Store.obj("hname", t.get("TagName"), "Datatype", "4".equals(t.get("Type")) ? "area" : "tag",
						"hid", Store.str(t, "TagID"), "lng", Store.str(t, "Lng"), "lat", Store.str(t, "Lat")));
			}
		}
		return Reply.json(out.size() > 10 ? out.subList(0, 10) : out);
	}

	// ---------------------------------------------------------------- lists and counts

	/**
	 * A page of hotels. tagid "-2" (or the around path) lists hotels within the radius of lat/lon
	 * (across cities when cityId is empty or 0), another tagid those near that place, areaId those in
	 * the district. Sorting: sortBy 1 price, 2 grade, 3 distance, otherwise recommended first; sortDir 1
	 * reverses. An empty page is sent as "[ ]": the list reader takes two bytes or fewer as a failure.
	 */
	static Reply list(Request req, Store store) {
		boolean around = req.path.endsWith("getAroundHotelsJsont") || "-2".equals(req.param("tagid", "").trim());
		Filter f = new Filter(req, store, around);
		double[] p = point(req.param("lat"), req.param("lon"), store.city(f.cityId));
		f.lat = p[0];
		f.lng = p[1];
		double radius = req.doubleParam("raidus", req.doubleParam("radius", AROUND_KM * 1000)) / 1000;
		f.radiusKm = around ? radius : 0;
		List<Map<String, Object>> hits = f.apply();
		int sortBy = req.intParam("sortBy", around ? 3 : -1);
		Comparator<Map<String, Object>> order;
		if (sortBy == 1) {
			order = Comparator.comparingInt(h -> price(store, h, f.sdate, f.edate));
		} else if (sortBy == 2) {
			order = Comparator.comparingInt(Store::avgComment);
		} else if (sortBy == 3) {
			order = Comparator.comparingDouble(h -> Store.distanceKm(f.lat, f.lng, Store.lat(h), Store.lng(h)));
		} else {
			order = Comparator.<Map<String, Object>, Boolean>comparing(h -> Store.str(h, "HotelAD").isEmpty())
					.thenComparing(Comparator.comparingInt(Store::avgComment).reversed());
		}
		if (req.intParam("sortDir", 0) == 1) {
			order = order.reversed();
		}
		hits.sort(order);
		int size = Math.max(1, req.intParam("pagesize", 20));
		int page = Math.max(1, req.intParam("pageindex", 1));
		int from = Math.min(hits.size(), (page - 1) * size);
		Map<String, Object> member = store.member(req.param("restCard", ""));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> h : hits.subList(from, Math.min(hits.size(), from + size))) {
			out.add(row(store, h, f.sdate, f.edate, member));
		}
		return out.isEmpty() ? Reply.text("[ ]", "application/json; charset=utf-8") : Reply.json(out);
	}

	/** A hotel as the lists show it. */
	static Map<String, Object> row(Store store, Map<String, Object> h, String sdate, String edate, Map<String, Object> member) {
		return Store.obj("HotelId", h.get("HotelId"), "Hotelname", h.get("Hotelname"), "HotelBiglogo", h.get("HotelBiglogo"),
				"Avgcomment", Store.avgComment(h), "CommentCount", Store.commentCount(h), "HotelAD", h.get("HotelAD"),
				"HotelClassName", h.get("HotelClassName"), "Address", h.get("Address"),
				"NearestTagInfo", nearestPlace(store, h), "Price", String.valueOf(price(store, h, sdate, edate)),
				"Coord", h.get("Coord"), "Ensure", Store.integer(h, "Ensure", 0), "ReturnCash", Store.integer(h, "ReturnCash", 0),
				"IsYeXiao", Store.integer(h, "IsYeXiao", 0), "Impress", h.get("Impress"), "IsCollect", isFavourite(member, h) ? 1 : 0,
				"IsYiYuan", Store.bool(h, "IsYiYuan"), "Activity", Store.str(h, "Activity"));
	}

	static Reply cityCount(Request req, Store store) {
		Filter f = new Filter(req, store, false);
		return Reply.empty().header("getCurrentHotelCounts", f.apply().size());
	}

	static Reply aroundCount(Request req, Store store) {
		Filter f = new Filter(req, store, true);
		double[] p = point(req.header("InquiresHotel-Lat"), req.header("InquiresHotel-Lon"), null);
		f.lat = p[0];
		f.lng = p[1];
		f.radiusKm = Store.number(Store.obj("r", req.header("InquiresHotel-Radius")), "r", AROUND_KM * 1000) / 1000;
		return Reply.empty().header("getAroundHotelCounts", f.apply().size());
	}

	static Reply areas(Request req, Store store) {
		List<Object> out = new ArrayList<>();
		Map<String, Object> city = store.city(req.header("InquiresHotel-CityId", ""));
		if (city != null) {
			for (Map<String, Object> a : Store.maps(city.get("Areas"))) {
				out.add(Store.obj("AreaName", a.get("AreaName"), "Id", a.get("Id")));
			}
		}
		return Reply.jsonEncoded(out);
	}

	// ---------------------------------------------------------------- shared

	/** The filter of the list and count requests, read from query parameters or InquiresHotel-* headers. */
	static final class Filter {
		final Store store;
		String cityId, areaId, tagId, keys, hotelClass, kind, sdate, edate;
		int minPrice, maxPrice;
		double lat, lng, radiusKm;

		Filter(Request req, Store store, boolean around) {
			this.store = store;
			boolean headers = req.header("InquiresHotel-Action") != null;
			cityId = headers ? req.header("InquiresHotel-CityId", "") : req.param("cityId", "");
			areaId = headers ? req.header("InquiresHotel-AreaId", "") : req.param("areaId", "");
			tagId = headers ? "" : req.param("tagid", "").trim();
			// the count sends the keyword encoded twice, the list once (already decoded here)
			keys = headers ? Request.decode(Request.decode(req.header("InquiresHotel-KeyWords", ""))) : req.param("keys", "");
			hotelClass = headers ? req.header("InquiresHotel-Hotelclass", "") : req.param("hotelclass", "");
			kind = headers ? "" : req.param("queryHotelType", "");
			sdate = headers ? req.header("InquiresHotel-CheckInTime", "") : req.param("sdate", "");
			edate = headers ? req.header("InquiresHotel-DepartureTime", "") : req.param("edate", "");
			minPrice = req.intParam("minprice", 0);
			maxPrice = req.intParam("maxprice", 0);
			if (around && ("0".equals(cityId.trim()))) {
				cityId = "";
			}
		}

		List<Map<String, Object>> apply() {
			List<Map<String, Object>> out = new ArrayList<>();
			Map<String, Object> city = store.city(cityId);
			Map<String, Object> tag = null;
			if (!tagId.isEmpty() && !"-2".equals(tagId) && city != null) {
				for (Map<String, Object> t : places(city)) {
					if (Store.str(t, "TagID").equals(tagId)) {
						tag = t;
					}
				}
			}
			String k = keys.trim();
			for (Map<String, Object> h : store.list("hotels")) {
				if (!cityId.trim().isEmpty() && !Store.str(h, "CityId").equals(cityId.trim())) {
					continue;
				}
				if (!areaId.trim().isEmpty() && !"0".equals(areaId.trim()) && !Store.str(h, "AreaId").equals(areaId.trim())) {
					continue;
				}
				if (tag != null && !near(h, tag)) {
					continue;
				}
				if (radiusKm > 0 && Store.distanceKm(lat, lng, Store.lat(h), Store.lng(h)) > radiusKm) {
					continue;
				}
				if (!k.isEmpty() && !matches(h, k, city)) {
					continue;
				}
				if (!hotelClass.trim().isEmpty() && !Store.str(h, "Hotelclassid").equals(hotelClass.trim())) {
					continue;
				}
				if ("1".equals(kind) && Store.str(h, "HotelAD").isEmpty()
						|| "2".equals(kind) && Store.rooms(h, true).isEmpty()
						|| "3".equals(kind) && Store.integer(h, "Ensure", 0) != 1) {
					continue;
				}
				int p = price(store, h, sdate, edate);
				if (p < minPrice || maxPrice > 0 && maxPrice < 9999 && p > maxPrice) {
					continue;
				}
				out.add(h);
			}
			return out;
		}

		/** The keyword names the hotel, its address, its district or a place near it. */
		private boolean matches(Map<String, Object> h, String k, Map<String, Object> city) {
			if (Store.str(h, "Hotelname").contains(k) || Store.str(h, "Address").contains(k) || Store.str(h, "HotelAD").contains(k)) {
				return true;
			}
			Map<String, Object> c = city != null ? city : store.city(Store.str(h, "CityId"));
			for (Map<String, Object> t : c == null ? new ArrayList<Map<String, Object>>() : places(c)) {
				if (Store.str(t, "TagName").contains(k) && near(h, t)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Is the hotel near the place (in the district, for a district)? */
	static boolean near(Map<String, Object> h, Map<String, Object> place) {
		if ("4".equals(Store.str(place, "Type"))) {
			return Store.str(h, "AreaId").equals(Store.str(place, "TagID"));
		}
		return Store.distanceKm(Store.lat(h), Store.lng(h), Store.number(place, "Lat", 0), Store.number(place, "Lng", 0)) <= NEAR_KM;
	}

	/** "距国贸0.8公里": the nearest place (sight, business district, station) of the hotel's city. */
	static String nearestPlace(Store store, Map<String, Object> h) {
		Map<String, Object> city = store.city(Store.str(h, "CityId"));
		String best = "";
		double bestKm = Double.MAX_VALUE;
		for (Map<String, Object> t : city == null ? new ArrayList<Map<String, Object>>() : Store.maps(city.get("Tags"))) {
			double km = Store.distanceKm(Store.lat(h), Store.lng(h), Store.number(t, "Lat", 0), Store.number(t, "Lng", 0));
			if (km < bestKm) {
				bestKm = km;
				best = "距" + Store.str(t, "TagName") + String.format("%.1f", km) + "公里";
			}
		}
		return best;
	}

	/** The lowest nightly price among the hotel's rooms free for the stay (of all rooms when none is). */
	static int price(Store store, Map<String, Object> h, String sdate, String edate) {
		int low = 0;
		for (Map<String, Object> room : Store.rooms(h, false)) {
			int p = Store.integer(room, "Price", 0);
			if (store.roomsLeft(h, room, sdate, edate) > 0 && (low == 0 || p < low)) {
				low = p;
			}
		}
		return low == 0 ? Store.lowestPrice(h) : low;
	}

	static boolean isFavourite(Map<String, Object> member, Map<String, Object> h) {
		return member != null && Store.items(member, "Favourites").contains(Store.str(h, "HotelId"));
	}

	/**
	 * A latitude/longitude pair from text; when the two come swapped (the app sends the longitude as
	 * "lat" on some around requests) they are put back. Missing, zero or bad values give the city's
	 * centre (or 0,0 without a city).
	 */
	static double[] point(String lat, String lng, Map<String, Object> city) {
		double a = Store.number(Store.obj("v", lat), "v", 0), b = Store.number(Store.obj("v", lng), "v", 0);
		if (Math.abs(a) > 90 && Math.abs(b) <= 90) {
			double t = a;
			a = b;
			b = t;
		}
		if (a == 0 && b == 0 && city != null) {
			return new double[] { Store.number(city, "Lat", 0), Store.number(city, "Lng", 0) };
		}
		return new double[] { a, b };
	}
}
