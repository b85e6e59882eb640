/*
 * Replacement server: the calls of the fragment account screens (profile, company code, cards, coupons, balance, points, recharge).
 * These calls name the user by the form field uname (the phone).
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

class FragAccount {
	static void register(LaundryServer s) {
		// One call changes the password (pwd, oldpwd), the name or the address, whichever is sent.
		s.path("/app/url_Update", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u != null && (r.form.containsKey("pwd") || r.form.containsKey("oldpwd"))) {
					if (r.p("pwd").length() == 0 || r.p("oldpwd").length() == 0) {
						return new JSONObject().put("error", 1);
					}
					if (!u.password.equals(r.p("oldpwd"))) {
						return new JSONObject().put("error", 2);
					}
					u.password = r.p("pwd");
				} else if (u != null && r.p("name").length() > 0) {
					u.name = r.p("name");
				} else if (u != null && r.p("address").length() > 1) {
					u.address = r.p("address");
				} else {
					return new JSONObject().put("start", 2);
				}
				return new JSONObject().put("start", 1);
			}
		});
		// The SMS code for a new phone: 1 no such account, 2 not sent, 3 sent.
		s.path("/app/url_Verifs", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (Store.get().user(r.p("uname")) == null) {
					return new JSONObject().put("start", 1);
				}
				if (!r.p("phone").matches("1\\d{10}")) {
					return new JSONObject().put("start", 2);
				}
				Store.get().sendSms(r.p("phone"));
				return new JSONObject().put("start", 3);
			}
		});
		s.path("/app/url_PhoneNum", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				int error = u == null ? 1 : u.phone.equals(r.p("phone")) ? 3 : Store.get().user(r.p("phone")) != null ? 4
						: !Store.get().checkSms(r.p("phone"), r.p("varfy")) ? 2 : 0;
				if (error > 0) {
					return new JSONObject().put("error", error);
				}
				u.phone = r.p("phone");
				return new JSONObject().put("success", 1);
			}
		});
		s.path("/app/APICompanyCodeURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u == null) {
					return FragOrders.error("请先登录");
				}
				JSONArray companies = Store.get().seed.getJSONArray("companies");
				for (int i = 0; i < companies.length(); i++) {
					JSONObject c = companies.getJSONObject(i);
					if (c.getString("code").equals(r.p("code"))) {
						u.company = c.getString("name");
						u.discount = c.getInt("discount");
						return new JSONObject().put("success", 1);
					}
				}
				return FragOrders.error("公司代码不存在");
			}
		});
		// Gift cards; a balance of "0.00" is spent.
		s.path("/app/url_lpk", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (Store.Card c : Store.get().cards) {
					if (c.owner != null && c.owner.phone.equals(r.p("uname"))) {
						list.put(new JSONObject().put("id", String.valueOf(c.id)).put("code", c.code)
								.put("amount", FragOrders.money(c.amount)).put("balance", FragOrders.money(c.balance)));
					}
				}
				return list;
			}
		});
		// Activating a card or coupon by code: error 1 no code, 2 unknown, 3 already activated.
		s.path("/app/url_ActLPKURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				for (Store.Card c : Store.get().cards) {
					if (u != null && c.code.equals(r.p("card_code"))) {
						if (c.owner != null) {
							return FragOrders.error(3);
						}
						c.owner = u;
						return new JSONObject().put("success", 1);
					}
				}
				return FragOrders.error(r.p("card_code").length() == 0 ? 1 : 2);
			}
		});
		s.path("/app/url_yhq", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (Store.Coupon c : Store.get().coupons) {
					if (c.owner != null && c.owner.phone.equals(r.p("uname"))) {
						list.put(new JSONObject().put("id", String.valueOf(c.id)).put("title", c.title)
								.put("amount", FragOrders.money(c.amount)).put("endtime", c.endtime)
								.put("status", String.valueOf(Ordering.status(c))));
					}
				}
				return list;
			}
		});
		s.path("/app/url_ActYHQURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				for (Store.Coupon c : Store.get().coupons) {
					if (u != null && c.code.equals(r.p("code"))) {
						if (c.owner != null) {
							return FragOrders.error(3);
						}
						c.owner = u;
						return new JSONObject().put("success", 1);
					}
				}
				return FragOrders.error(r.p("code").length() == 0 ? 1 : 2);
			}
		});
		// Points history, newest first: zid "1" gained, "2" spent.
		s.path("/app/url_jf", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (int i = Store.get().points.size() - 1; i >= 0; i--) {
					Store.PointsEntry e = Store.get().points.get(i);
					if (e.user.phone.equals(r.p("uname"))) {
						list.put(new JSONObject().put("content", e.content).put("time", String.valueOf(e.time))
								.put("integral", String.valueOf(e.integral)).put("zid", e.plus ? "1" : "2"));
					}
				}
				return list;
			}
		});
		s.path("/app/APIChongZhiZheKouURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray tiers = Store.get().seed.getJSONArray("recharge");
				JSONArray list = new JSONArray();
				for (int i = 0; i < tiers.length(); i++) {
					JSONObject t = tiers.getJSONObject(i);
					list.put(new JSONObject().put("id", t.getString("id")).put("top_price", t.getString("money"))
							.put("back", t.getString("give")));
				}
				return list;
			}
		});
		// Recharge: WeChat (state 1) answers a prepay that the stand-in never pays, Alipay the
		// recharge page that can't pay; the balance stays as it is.
		s.path("/app/APIChongZhiWeiXinURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				JSONArray tiers = Store.get().seed.getJSONArray("recharge");
				for (int i = 0; u != null && i < tiers.length(); i++) {
					String id = tiers.getJSONObject(i).getString("id");
					if (id.equals(r.p("id"))) {
						if (r.p("state").equals("1")) {
							return FragOrders.weixin("partnerId", "wx" + System.currentTimeMillis() / 1000 + u.id + "r" + id);
						}
						return new JSONObject().put("url",
								"http://127.0.0.1:" + LaundryServer.PORT + "/alipay/recharge.htm?id=" + id);
					}
				}
				return FragOrders.error("请选择充值金额");
			}
		});
	}
}
