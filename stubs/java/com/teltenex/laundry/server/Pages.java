/*
 * Replacement server: the calls of the native account pages (history, coupons, gift cards, recharge).
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

class Pages {
	static void register(LaundryServer s) {
		s.action("history", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONArray list = new JSONArray();
				for (int i = Store.get().orders.size() - 1; i >= 0; i--) {
					Store.Order o = Store.get().orders.get(i);
					if (o.user == u) {
						list.put(summary(o));
					}
				}
				return LaundryServer.status("true", "").put("list", list);
			}
		});
		s.action("orderInfo", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				Store.Order o = own(u, r.p("oid"));
				if (o == null) {
					return LaundryServer.status("false", "洗衣单不存在");
				}
				JSONObject info = summary(o).put("phone", u.phone)
						.put("endTime", time(o.endTime)).put("address", o.address)
						.put("discount", String.valueOf(o.discount))
						.put("conpon", o.coupon == null ? "0" : o.coupon.amount.toPlainString())
						.put("card", o.cardAmount.signum() == 0 ? "0" : o.cardAmount.toPlainString());
				JSONArray list = new JSONArray();
				for (int i = 0; i < o.items.length(); i++) {
					JSONObject line = o.items.getJSONObject(i);
					int num = line.optInt("num", 1);
					BigDecimal price = new BigDecimal(line.getString("price")).multiply(new BigDecimal(num));
					list.put(new JSONObject().put("name", line.getString("name") + " ×" + num)
							.put("price", "￥" + price.toPlainString()));
				}
				return LaundryServer.status("true", "").put("info", info).put("list", list);
			}
		});
		// type=2 comes from the detail screen; the cancel is the same.
		s.action("cancelOrder", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				Store.Order o = own(u, r.p("oid"));
				if (o == null) {
					return LaundryServer.status("false", "洗衣单不存在");
				}
				if (o.status != 0) {
					return LaundryServer.status("false", "该洗衣单不能取消");
				}
				FragOrders.cancel(o);
				return LaundryServer.status("true", "");
			}
		});
		// The user centre lists the same coupons and cards as the order screens.
		s.action("myCoupons", s.actions.get("coupons"));
		s.action("myCards", s.actions.get("cards"));
		s.action("rechargeList", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray tiers = Store.get().seed.getJSONArray("recharge");
				JSONArray list = new JSONArray();
				for (int i = 0; i < tiers.length(); i++) {
					JSONObject t = tiers.getJSONObject(i);
					list.put(new JSONObject().put("id", t.getString("id")).put("total", t.getString("money"))
							.put("discount", String.valueOf(t.getInt("discount"))));
				}
				return LaundryServer.status("true", "").put("list", list);
			}
		});
		// Alipay can't be had: the page says so and the balance stays as it is.
		s.action("toRechargeWeb", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONObject t = tier(r.p("id"));
				if (t == null) {
					return LaundryServer.status("false", "请选择充值金额");
				}
				return LaundryServer.status("true", "").put("url",
						"http://127.0.0.1:" + LaundryServer.PORT + "/alipay/recharge.htm?id=" + t.getString("id"));
			}
		});
		s.path("/alipay/recharge.htm", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONObject t = tier(r.p("id"));
				return "<html><head><meta charset=\"utf-8\"><title>支付宝充值</title></head><body>"
						+ (t == null ? "充值金额不存在" : "充值" + t.getString("money") + "元：支付宝未接入，未支付")
						+ "</body></html>";
			}
		});
		// The WeChat stand-in never pays, so the prepay order stays unpaid.
		s.action("toRechargeWeixin", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONObject t = tier(r.p("id"));
				if (t == null) {
					return LaundryServer.status("false", "请选择充值金额");
				}
				String prepay = "wx" + System.currentTimeMillis() / 1000 + u.id + "r" + t.getString("id");
				return FragOrders.weixin("partnerid", prepay).put("status", "true").put("content", "");
			}
		});
	}

	/** The fields the history list and the detail share. */
	static JSONObject summary(Store.Order o) throws Exception {
		return new JSONObject().put("id", String.valueOf(o.id)).put("status", String.valueOf(o.status))
				.put("status_name", statusName(o.status)).put("total_all", o.total.toPlainString())
				.put("total", Ordering.due(o).setScale(2, RoundingMode.HALF_UP).toPlainString()).put("time", time(o.created));
	}

	static String statusName(int status) {
		switch (status) {
		case 0:
			return "待付款";
		case 1:
			return "已付款";
		case 2:
			return "货到付款";
		case 3:
			return "已完成";
		default:
			return "已取消";
		}
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	static Store.Order own(Store.User u, String oid) {
		try {
			Store.Order o = Store.get().order(Integer.parseInt(oid));
			return o != null && o.user == u ? o : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static JSONObject tier(String id) throws Exception {
		JSONArray tiers = Store.get().seed.getJSONArray("recharge");
		for (int i = 0; i < tiers.length(); i++) {
			if (tiers.getJSONObject(i).getString("id").equals(id)) {
				return tiers.getJSONObject(i);
			}
		}
		return null;
	}
}
