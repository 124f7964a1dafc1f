// Stand-in for the app's backend: hotel details. getHotelInfo, getHotelBigImgClassifyJson and
// getHotelRoomsPricesJson (queryRoomType=1: the hourly rooms) on the asmx paths, and on the
// HotelDetails header API (http and https) getHotelRoomsPrices, getHotelImages and getHotelComments.
// Room prices are per night ("428/晚") or per hourly stay ("168/4小时"); RoomState is 1 while a room
// of the type is free on every night of the stay (stock less the rooms of overlapping orders), else 0,
// and RoomNums is the number still free (at most 10). RedFreeFee and CommentFreeFee are the room's
// (absent: 0 and 5).
package com.solravik.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DetailsApi {

	private DetailsApi() {
	}

	public static void register(Router r) {
		r.asmx("getHotelInfo", DetailsApi::info);
		r.asmx("getHotelBigImgClassifyJson", DetailsApi::imageGroups);
		r.asmx("getHotelRoomsPricesJson", DetailsApi::roomPrices);
		r.on("/HotelDetails", "getHotelRoomsPrices", DetailsApi::roomPricesByHeaders);
		r.on("/HotelDetails", "getHotelImages", DetailsApi::images);
		r.on("/HotelDetails", "getHotelComments", DetailsApi::comments);
	}

	static Reply info(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.param("hotelID", "").trim());
		if (h == null) {
			return Reply.json(Store.obj("RespCode", "1", "RespMsg", "酒店不存在", "Content", null));
		}
		return Reply.json(Store.obj("RespCode", "0", "RespMsg", "", "Content", Store.obj(
				"HotelId", h.get("HotelId"), "Hotelname", h.get("Hotelname"), "Address", h.get("Address"),
				"Description", h.get("Description"), "HotelAD", h.get("HotelAD"), "Jiaotong", h.get("Jiaotong"),
				"Avgcomment", Store.avgComment(h), "CommentCount", Store.commentCount(h), "HotelBiglogo", h.get("HotelBiglogo"),
				"Price", String.valueOf(Store.lowestPrice(h)), "Activity", Store.str(h, "Activity"), "Coord", h.get("Coord"),
				"ProvinceId", h.get("ProvinceId"), "CityId", h.get("CityId"), "Hotelclassid", h.get("Hotelclassid"),
				"HotelClassName", h.get("HotelClassName"), "HotelTel", h.get("HotelTel"),
				"Ensure", Store.integer(h, "Ensure", 0), "ReturnCash", Store.integer(h, "ReturnCash", 0))));
	}

	static Reply imageGroups(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.param("hotelid", "").trim());
		List<Map<String, Object>> groups = h == null ? new ArrayList<>() : Store.maps(h.get("Images"));
		int count = 0;
		for (Map<String, Object> g : groups) {
			count += Store.maps(g.get("HotelImgs")).size();
		}
		return Reply.json(Store.obj("Count", count, "List", groups));
	}

	static Reply images(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.header("GetHotelImages-HotelId", "").trim());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> g : h == null ? new ArrayList<Map<String, Object>>() : Store.maps(h.get("Images"))) {
			out.addAll(Store.maps(g.get("HotelImgs")));
		}
		return Reply.jsonEncoded(out);
	}

	/** The hotel's comments, newest first, a page at a time. */
	static Reply comments(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.header("GetHotelComments-HotelId", "").trim());
		List<Map<String, Object>> all = h == null ? new ArrayList<>() : Store.maps(h.get("Comments"));
		all.sort((a, b) -> Store.str(b, "CommentDate").compareTo(Store.str(a, "CommentDate")));
		int size = Math.max(1, Store.integer(Store.obj("v", req.header("GetHotelComments-PageSize")), "v", 10));
		int page = Math.max(1, Store.integer(Store.obj("v", req.header("GetHotelComments-PageIndex")), "v", 1));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
			out.add(Store.obj("CommentName", c.get("CommentName"), "CommentDate", c.get("CommentDate"),
					"CommentTitle", c.get("CommentTitle"), "CommentContent", c.get("CommentContent"), "IsTj", c.get("IsTj")));
		}
		return Reply.jsonEncoded(out);
	}

	static Reply roomPrices(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.param("hotelid", "").trim());
		boolean hourly = "1".equals(req.param("queryRoomType", "").trim());
		return Reply.json(h == null ? new ArrayList<>() : roomTypes(store, h, req.param("sdate", ""), req.param("edate", ""), hourly, !hourly));
	}

	static Reply roomPricesByHeaders(Request req, Store store) {
		Map<String, Object> h = store.hotel(req.header("GetHotelRooms-HotelId", "").trim());
		return Reply.jsonEncoded(h == null ? new ArrayList<>() : roomTypes(store, h, req.header("GetHotelRooms-CheckInTime", ""),
				req.header("GetHotelRooms-DepartureTime", ""), true, true));
	}

	/** The room types of a hotel with their prices and states for the stay. */
	static List<Object> roomTypes(Store store, Map<String, Object> h, String sdate, String edate, boolean hourly, boolean nightly) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> room : Store.maps(h.get("Rooms"))) {
			boolean isHourly = room.containsKey("Hours");
			if (isHourly ? !hourly : !nightly) {
				continue;
			}
			// an hourly room is taken for its day only
			int left = store.roomsLeft(h, room, sdate, isHourly ? "" : edate);
			String dal = Store.str(room, "Price") + (isHourly ? "/" + Store.str(room, "Hours") + "小时" : "/晚");
			Map<String, Object> option = Store.obj("RoomCode", room.get("RoomCode"), "RoomNums", String.valueOf(Math.min(left, 10)),
					"RoomName", room.get("RoomName"), "DalPrice", dal, "RedFreeFee", Store.integer(room, "RedFreeFee", 0) + "", "CommentFreeFee", Store.integer(room, "CommentFreeFee", 5) + "",
					"ReturnCash", Store.integer(h, "ReturnCash", 0), "Activity", Store.str(h, "Activity"), "RoomState", left > 0 ? 1 : 0,
					"Breakfast", room.get("Breakfast"), "Bathroom", room.get("Bathroom"), "HasTV", room.get("HasTV"),
					"HasTel", room.get("HasTel"), "Conditioning", room.get("Conditioning"), "Internet", room.get("Internet"),
					"IsYeXiao", Store.integer(h, "IsYeXiao", 0), "LogPic", Store.items(room, "RoomImgs").isEmpty() ? "" : Store.items(room, "RoomImgs").get(0),
					"RoomTypeDesc", room.get("RoomTypeDesc"), "HotelDesc", h.get("Description"));
			Map<String, Object> type = Store.obj("Parent_RoomName", room.get("RoomName"), "Parent_RoomPrice", dal,
					"IsFullPrepay", Store.bool(room, "IsFullPrepay"), "HourRoom_Hours", null, "IsYeXiao", Store.integer(h, "IsYeXiao", 0),
					"OTAPrice", room.get("OTAPrice") == null ? new ArrayList<>() : room.get("OTAPrice"),
					"RoomImgs", Store.items(room, "RoomImgs"));
			if (isHourly) {
				for (Map<String, Object> m : List.of(option, type)) {
					m.put("HourRoom_Hours", Store.integer(room, "Hours", 0));
					m.put("HourRoom_STime", Store.str(room, "STime") + ":00");
					m.put("HourRoom_ETime", Store.str(room, "ETime") + ":00");
				}
			}
			type.put("Rooms", List.of(option));
			out.add(type);
		}
		return out;
	}
}
