// Stand-in for the QQ open API (graph.qq.com) that the QQ SDK stand-in (com.tencent.tauth.Tencent,
// base URL from the system property qq.openapi.url) posts to: share/add_share. A share needs the
// signed-in session (access_token and openid: otherwise ret 100016, token invalid) and a title and
// url (otherwise ret 100001); a good one is kept in the top-level list "qqShares" and answered
// ret 0 with its share id.
package com.solravik.stub.server;

import java.util.Map;

public final class QqApi {

	private QqApi() {
	}

	public static void register(Router r) {
		r.on("/share/add_share", QqApi::addShare);
	}

	static Reply addShare(Request req, Store store) {
		if (req.param("access_token", "").isEmpty() || req.param("openid", "").isEmpty()) {
			return Reply.json(Store.obj("ret", 100016, "msg", "access token is invalid"));
		}
		if (req.param("title", "").isEmpty() || req.param("url", "").isEmpty()) {
			return Reply.json(Store.obj("ret", 100001, "msg", "para error"));
		}
		String id = store.nextId("QS");
		Map<String, Object> share = Store.obj("share_id", id, "openid", req.param("openid"));
		for (String key : new String[] { "title", "url", "comment", "summary", "images", "type" }) {
			share.put(key, req.param(key, ""));
		}
		store.list("qqShares").add(share);
		return Reply.json(Store.obj("ret", 0, "msg", "", "share_id", id));
	}
}
