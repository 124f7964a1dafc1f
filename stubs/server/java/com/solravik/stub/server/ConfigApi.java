// Stand-in for the app's backend: the update and remote-configuration request (AppUpdate, read by
// net/UpdateChecker). Everything is answered in response headers, from the "config" part of the data
// and the cities marked hot:
//   version, versioncode, url, force, tips*, events, eventsinfo*, shareinfo*, payzerolimit, iconshow,
//   ondaypay, ondayhour, opencoupon, adimg, adurl, hoteladnew, hottitle*, hotjson*, indexad
// (* URL-encoded: the app URL-decodes these). hoteladnew and indexad are {"result":[ads]} built from
// config.homeAds and config.splashAds; an empty splashAds list sends indexad empty (no splash ad).
package com.solravik.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ConfigApi {

	private ConfigApi() {
	}

	public static void register(Router r) {
		r.on("/AppUpdate", ConfigApi::update);
	}

	static Reply update(Request req, Store store) {
		Map<String, Object> c = store.config();
		Reply reply = Reply.empty()
				.header("version", Store.str(c, "version"))
				.header("versioncode", Store.str(c, "versioncode"))
				.header("url", Store.str(c, "url"))
				.header("force", Store.str(c, "force"))
				.headerEncoded("tips", Store.str(c, "tips"))
				.header("events", Store.str(c, "events"))
				.headerEncoded("eventsinfo", Store.str(c, "eventsinfo"))
				.headerEncoded("shareinfo", Store.str(c, "shareinfo"));
		for (String optional : new String[] { "payzerolimit", "iconshow" }) {
			if (c.get(optional) != null) {
				reply.header(optional, Store.str(c, optional));
			}
		}
		reply.header("ondaypay", Store.str(c, "ondaypay"))
				.header("ondayhour", Store.str(c, "ondayhour"))
				.header("opencoupon", Store.str(c, "opencoupon"))
				.header("adimg", Store.str(c, "adimg"))
				.header("adurl", Store.str(c, "adurl"))
				.header("hoteladnew", ascii(Json.write(Store.obj("result", c.get("homeAds")))))
				.headerEncoded("hottitle", Store.str(c, "hottitle"))
				.headerEncoded("hotjson", Json.write(hotCities(store)));
		List<Map<String, Object>> splash = Store.maps(c.get("splashAds"));
		reply.header("indexad", splash.isEmpty() ? "" : ascii(Json.write(Store.obj("result", splash))));
		return reply;
	}

	/** The hot cities, as the home tab lists them: [{"cityname":..,"cityid":..,"provinceid":..}]. */
	static List<Object> hotCities(Store store) {
		List<Object> hot = new ArrayList<>();
		for (Map<String, Object> city : store.list("cities")) {
			if (Store.bool(city, "Hot")) {
				hot.add(Store.obj("cityname", Store.str(city, "CityName"), "cityid", Store.str(city, "CityId"),
						"provinceid", Store.str(city, "ProvinceId")));
			}
		}
		return hot;
	}

	/** JSON sent raw in a header: non-ASCII characters as \\u escapes (headers carry ASCII only). */
	static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char ch : json.toCharArray()) {
			if (ch < 0x80) {
				b.append(ch);
			} else {
				b.append(String.format("\\u%04x", (int) ch));
			}
		}
		return b.toString();
	}
}
