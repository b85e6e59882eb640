/*
 * Replacement server: the calls of the launcher's tabs (version, banner, phone, discount and
 * the user centre).
 */
package com.teltenex.laundry.server;

import org.json.JSONObject;

class Launcher {
	static void register(LaundryServer s) {
		s.action("version", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONObject v = Store.get().seed.getJSONObject("version");
				return new JSONObject().put("version", Store.get().version)
						.put("url", v.getString("url")).put("content", v.getString("content"));
			}
		});
		s.action("getAD", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONObject ad = Store.get().seed.getJSONObject("ad");
				return new JSONObject().put("src", ad.getString("src")).put("url", ad.getString("url"));
			}
		});
		s.action("getPhone", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				return new JSONObject().put("phone", Store.get().seed.getString("phone"));
			}
		});
		s.action("discount", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				return new JSONObject().put("discount", u == null ? 0 : u.discount);
			}
		});
		s.action("ucenter", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONObject list = new JSONObject().put("uname", u.phone).put("name", u.name)
						.put("address", u.address).put("balance", u.balance.toPlainString())
						.put("discount", u.discount).put("company", u.company);
				return LaundryServer.status("true", "").put("list", list);
			}
		});
	}
}
