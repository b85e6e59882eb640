/*
 * Replacement server: the calls of the fragment screens (home, catalogue, cart, login, account).
 * Their URLs are the string resources http://127.0.0.1:8765/app/<name>; the user is the "uname"
 * param (the phone), the same user model as the native screens'.
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Fragments {
	static final String BAG_CID = "999919";

	static void register(LaundryServer s) {
		s.path("/app/APIbannerURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray banners = Store.get().seed.getJSONArray("banners");
				JSONArray out = new JSONArray();
				for (int i = 0; i < banners.length(); i++) {
					JSONObject b = banners.getJSONObject(i);
					String img = b.getString("img");
					out.put(new JSONObject().put("img", img.substring(img.indexOf("/files/") + 7))
							.put("url", b.getString("url")));
				}
				return out;
			}
		});
		s.path("/app/APIversionURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONObject v = Store.get().seed.getJSONObject("version");
				return new JSONObject().put("list", new JSONObject().put("code", Store.get().version)
						.put("url", v.getString("url")).put("content", v.getString("content")));
			}
		});
		// The items of the asked pids (group cids); a known user also gets his discount ratios.
		s.path("/app/url_Clothes", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				List<String> pids = Arrays.asList(r.p("action").split(","));
				Store.User u = Store.get().user(r.p("uname"));
				JSONObject cat = catalogue();
				BigDecimal sale = new BigDecimal(cat.getString("sale"));
				JSONArray groups = Store.get().seed.getJSONArray("clothes");
				JSONArray out = new JSONArray();
				for (int g = 0; g < groups.length(); g++) {
					String pid = String.valueOf(groups.getJSONObject(g).getInt("cid"));
					if (!pids.contains(pid)) {
						continue;
					}
					JSONArray items = groups.getJSONObject(g).getJSONArray("content");
					for (int i = 0; i < items.length(); i++) {
						JSONObject c = items.getJSONObject(i);
						JSONObject o = new JSONObject().put("cid", c.getString("cid")).put("id", c.getString("cid"))
								.put("name", c.getString("name")).put("alt", c.getString("name"))
								.put("pid", pid).put("lid", pid).put("sort", String.valueOf(i))
								.put("images", cat.getString("image")).put("discount", cat.getString("sale"))
								.put("card", "0").put("grade", "0").put("mx", "").put("remark", "")
								.put("status", "1").put("time", "0").put("way", "").put("yt1", "").put("yt2", "")
								.put("price", c.getString("price")).put("price1", price(c, false))
								.put("jprice1", text(new BigDecimal(c.getString("price"))
										.multiply(new BigDecimal(cat.getString("jingxi")))))
								.put("jprice2", price(c, true));
						if (u != null) {
							String d = text(sale.multiply(Store.multiplier(u.discount)));
							o.put("discount1", d).put("discount2", d);
						}
						out.put(o);
					}
				}
				return out;
			}
		});
		s.path("/app/APIbagURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				return new JSONArray().put(new JSONObject().put("price", catalogue().getString("bag")));
			}
		});
		// Rows of one item and wash (or the bags) are joined; prices and names are the catalogue's,
		// unknown items are dropped. num is the count less one. A known user's cart is kept.
		s.path("/app/APICartURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray in = new JSONArray(r.p("clothes").length() == 0 ? "[]" : r.p("clothes"));
				Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
				Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				for (int i = 0; i < in.length(); i++) {
					JSONObject row = in.getJSONObject(i);
					String key;
					JSONObject o;
					if ("bag".equals(row.optString("name"))) {
						key = BAG_CID;
						o = new JSONObject().put("name", "bag").put("cid", BAG_CID).put("isJingXi", "bag")
								.put("price", catalogue().getString("bag"));
					} else {
						JSONObject c = item(row.optString("cid"));
						if (c == null) {
							continue;
						}
						boolean jingxi = "yes".equals(row.optString("isJingXi"));
						key = c.getString("cid") + (jingxi ? "yes" : "no");
						o = new JSONObject().put("cid", c.getString("cid")).put("name", c.getString("name"))
								.put("isJingXi", jingxi ? "yes" : "no").put("price", price(c, jingxi));
					}
					int pieces = Integer.parseInt(row.getString("num")) + 1;
					rows.put(key, o);
					counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0) + pieces);
				}
				JSONArray out = new JSONArray();
				for (String key : rows.keySet()) {
					out.put(rows.get(key).put("num", String.valueOf(counts.get(key) - 1)));
				}
				Store.User u = Store.get().user(r.p("uname"));
				if (u != null) {
					Store.get().carts.put(u, out);
				}
				return out;
			}
		});
		s.path("/app/url_LogIn", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (r.p("name").length() == 0) {
					return new JSONObject().put("start", "1");
				}
				if (r.p("pwd").length() == 0) {
					return new JSONObject().put("start", "2");
				}
				Store.User u = Store.get().user(r.p("name"));
				if (u == null || !u.password.equals(r.p("pwd"))) {
					return new JSONObject().put("start", "3");
				}
				return new JSONObject().put("start", "4").put("array",
						new JSONObject().put("uname", u.phone).put("level", String.valueOf(u.discount)).toString());
			}
		});
		// Codes for a new account (url_Verif) or for a new password (url_Verift): 1 refused, 2 bad
		// phone, 3 sent.
		s.path("/app/url_Verif", verify(true));
		s.path("/app/url_Verift", verify(false));
		s.path("/app/url_Register", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store store = Store.get();
				String phone = r.p("phone");
				int check = !phone.matches("1\\d{10}") ? 2 : store.user(phone) != null ? 3
						: r.p("pwd").length() == 0 ? 4 : !store.checkSms(phone, r.p("varfy")) ? 1 : 5;
				if (check == 5) {
					store.addUser(phone, r.p("pwd"));
				}
				return new JSONObject().put("check", String.valueOf(check));
			}
		});
		s.path("/app/url_Registert", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store store = Store.get();
				Store.User u = store.user(r.p("phone"));
				int check = u == null ? 2 : r.p("pwd").length() == 0 ? 3
						: !store.checkSms(u.phone, r.p("varfy")) ? 1 : 4;
				if (check == 4) {
					u.password = r.p("pwd");
				}
				return new JSONObject().put("check", String.valueOf(check));
			}
		});
		s.path("/app/url_UserData", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u == null) {
					return new JSONObject();
				}
				int coupons = 0;
				for (Store.Coupon c : Store.get().coupons) {
					if (c.owner == u && c.status == 0) {
						coupons++;
					}
				}
				return new JSONObject().put("uname", u.phone).put("tel", u.phone).put("name", u.name)
						.put("address", u.address).put("discount", text(Store.multiplier(u.discount)))
						.put("balance", u.balance.setScale(2).toPlainString())
						.put("jf", String.valueOf(u.points)).put("yhj", String.valueOf(coupons));
			}
		});
	}

	static LaundryServer.Handler verify(final boolean register) {
		return new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				String phone = r.p("phone");
				if (!phone.matches("1\\d{10}")) {
					return new JSONObject().put("start", "2");
				}
				if ((Store.get().user(phone) != null) == register) {
					return new JSONObject().put("start", "1");
				}
				Store.get().sendSms(phone);
				return new JSONObject().put("start", "3");
			}
		};
	}

	static JSONObject catalogue() throws Exception {
		return Store.get().seed.getJSONObject("fragCatalogue");
	}

	/** The seed item of the cid, or null. */
	static JSONObject item(String cid) throws Exception {
		JSONArray groups = Store.get().seed.getJSONArray("clothes");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray items = groups.getJSONObject(g).getJSONArray("content");
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("cid").equals(cid)) {
					return items.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** The sale price of an item: price1, or jprice2 for the fine wash (精洗). */
	static String price(JSONObject item, boolean jingxi) throws Exception {
		JSONObject cat = catalogue();
		BigDecimal p = new BigDecimal(item.getString("price")).multiply(new BigDecimal(cat.getString("sale")));
		return text(jingxi ? p.multiply(new BigDecimal(cat.getString("jingxi"))) : p);
	}

	static String text(BigDecimal d) {
		return d.stripTrailingZeros().toPlainString();
	}
}
