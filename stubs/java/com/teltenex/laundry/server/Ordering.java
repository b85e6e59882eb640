/*
 * Replacement server: the calls of the native ordering screens (clothes, coupons, gift cards, order, payment).
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

class Ordering {
	static void register(LaundryServer s) {
		s.action("clothes", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				int discount = u == null ? 0 : u.discount;
				JSONArray groups = Store.get().seed.getJSONArray("clothes");
				JSONArray list = new JSONArray();
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					JSONArray content = new JSONArray();
					for (int j = 0; j < g.getJSONArray("content").length(); j++) {
						JSONObject c = g.getJSONArray("content").getJSONObject(j);
						BigDecimal price = new BigDecimal(c.getString("price")).multiply(Store.multiplier(discount));
						content.put(new JSONObject().put("cid", c.getString("cid")).put("name", c.getString("name"))
								.put("price", c.getString("price")).put("price_discount", price.toPlainString()));
					}
					list.put(new JSONObject().put("type", g.getString("type")).put("cid", g.getInt("cid"))
							.put("content", content));
				}
				return new JSONObject().put("discount", discount).put("list", list);
			}
		});
		s.action("coupons", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONArray list = new JSONArray();
				for (Store.Coupon c : Store.get().coupons) {
					if (c.owner == u) {
						list.put(new JSONObject().put("id", String.valueOf(c.id)).put("status", String.valueOf(status(c)))
								.put("amount", c.amount.toPlainString()).put("title", c.title)
								.put("remark", c.remark).put("endtime", c.endtime));
					}
				}
				return LaundryServer.status("true", "").put("list", list);
			}
		});
		s.action("addCoupon", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				for (Store.Coupon c : Store.get().coupons) {
					if (c.code.equals(r.p("code"))) {
						if (c.owner != null) {
							return LaundryServer.status("false", "该优惠券已被领取");
						}
						c.owner = u;
						return LaundryServer.status("true", "");
					}
				}
				return LaundryServer.status("false", "优惠券码不存在");
			}
		});
		s.action("cards", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONArray list = new JSONArray();
				for (Store.Card c : Store.get().cards) {
					if (c.owner == u) {
						list.put(new JSONObject().put("id", String.valueOf(c.id)).put("amount", c.amount.toPlainString())
								.put("balance", c.balance.toPlainString()).put("code", c.code));
					}
				}
				return LaundryServer.status("true", "").put("list", list);
			}
		});
		s.action("addCard", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				for (Store.Card c : Store.get().cards) {
					if (c.code.equals(r.p("code"))) {
						if (c.owner != null) {
							return LaundryServer.status("false", "该礼品卡已被激活");
						}
						c.owner = u;
						return LaundryServer.status("true", "");
					}
				}
				return LaundryServer.status("false", "礼品卡号不存在");
			}
		});
		s.action("saveOrder", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				Store.Order o = new Store.Order();
				JSONArray lines = new JSONArray(r.p("orders").length() == 0 ? "[]" : r.p("orders"));
				for (int i = 0; i < lines.length(); i++) {
					JSONObject item = Fragments.item(lines.getJSONObject(i).optString("cid"));
					int num = Integer.parseInt(lines.getJSONObject(i).optString("num", "0"));
					if (item == null || num < 1) {
						return LaundryServer.status("false", "订单参数错误");
					}
					o.items.put(new JSONObject().put("cid", item.getString("cid")).put("name", item.getString("name"))
							.put("price", item.getString("price")).put("num", String.valueOf(num)));
					o.total = o.total.add(new BigDecimal(item.getString("price")).multiply(new BigDecimal(num)));
				}
				if (lines.length() == 0 || r.p("address").length() == 0 || r.p("endTime").length() == 0) {
					return LaundryServer.status("false", "订单参数错误");
				}
				if (!r.p("couponID").equals("0")) {
					for (Store.Coupon c : Store.get().coupons) {
						if (String.valueOf(c.id).equals(r.p("couponID")) && c.owner == u && status(c) == 0) {
							o.coupon = c;
						}
					}
					if (o.coupon == null) {
						return LaundryServer.status("false", "优惠券不能使用");
					}
				}
				if (!r.p("cardID").equals("0")) {
					for (Store.Card c : Store.get().cards) {
						if (String.valueOf(c.id).equals(r.p("cardID")) && c.owner == u && c.balance.signum() > 0) {
							o.card = c;
						}
					}
					if (o.card == null) {
						return LaundryServer.status("false", "礼品卡不能使用");
					}
					// The card covers at most the total less the coupon, as the client caps it.
					BigDecimal cap = o.coupon == null ? o.total : o.total.subtract(o.coupon.amount);
					o.cardAmount = o.card.balance.min(cap.max(BigDecimal.ZERO));
					o.card.balance = o.card.balance.subtract(o.cardAmount);
				}
				if (o.coupon != null) {
					o.coupon.status = 1;
				}
				o.id = Store.get().nextId();
				o.code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
				o.user = u;
				o.address = r.p("address");
				o.endTime = Long.parseLong(r.p("endTime"));
				o.discount = u.discount;
				Store.get().orders.add(o);
				return LaundryServer.status("true", "").put("oid", String.valueOf(o.id));
			}
		});
		s.action("paymentInfo", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = order(r);
				if (o == null) {
					return r.user() == null ? LaundryServer.logout() : LaundryServer.status("false", "订单不存在");
				}
				JSONObject out = LaundryServer.status("true", "").put("order_status", o.status);
				BigDecimal need = need(o);
				String show = need.signum() > 0 ? need.toPlainString() + " X " + Store.multiplier(o.discount) + " = "
						+ due(o).toPlainString() + "元" : "0元";
				return out.put("order_discount", String.valueOf(o.discount)).put("order_total_show", show)
						.put("order_balance", o.user.balance.toPlainString())
						.put("order_total", toPay(o).toPlainString());
			}
		});
		s.action("toPayRecharge", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = unpaid(r);
				if (o == null) {
					return refusal(r);
				}
				if (toPay(o).signum() > 0) {
					return LaundryServer.status("false", "余额不足");
				}
				o.user.balance = o.user.balance.subtract(due(o));
				o.status = 1;
				o.payType = "balance";
				return LaundryServer.status("true", "");
			}
		});
		s.action("toPayCash", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = unpaid(r);
				if (o == null) {
					return refusal(r);
				}
				// The balance covers what it can; the rest is collected in cash on pickup.
				o.user.balance = o.user.balance.subtract(due(o).min(o.user.balance));
				o.status = 2;
				o.payType = "cash";
				return LaundryServer.status("true", "");
			}
		});
		s.action("toPayWeb", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = unpaid(r);
				if (o == null) {
					return refusal(r);
				}
				return LaundryServer.status("true", "").put("url",
						"http://127.0.0.1:" + LaundryServer.PORT + "/alipay/order.htm?oid=" + o.id);
			}
		});
		s.path("/alipay/order.htm", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = Store.get().order(Integer.parseInt("0" + r.p("oid").replaceAll("\\D", "")));
				if (o == null) {
					return "<html><body>订单不存在</body></html>";
				}
				return "<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body><p>订单 " + o.code
						+ "，需支付 " + toPay(o).toPlainString() + " 元</p><p>支付宝由替代服务器代替，此页面不会完成支付。</p></body></html>";
			}
		});
		s.action("toPayWeixin", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = unpaid(r);
				if (o == null) {
					return refusal(r);
				}
				return FragOrders.weixin("partnerid", "wx" + o.code + o.id).put("status", "true").put("content", "");
			}
		});
	}

	/** Coupon status as listed: an unused coupon past its end date counts as expired (2). */
	static int status(Store.Coupon c) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return c.status == 0 && c.endtime.compareTo(today) < 0 ? 2 : c.status;
	}

	/** Total less coupon and card, before the discount. */
	static BigDecimal need(Store.Order o) {
		BigDecimal need = o.total.subtract(o.cardAmount);
		return o.coupon == null ? need : need.subtract(o.coupon.amount);
	}

	/** The amount due after the discount, never below 0. */
	static BigDecimal due(Store.Order o) {
		BigDecimal need = need(o);
		return need.signum() > 0 ? need.multiply(Store.multiplier(o.discount)) : BigDecimal.ZERO;
	}

	/** What is still to pay once the user's balance is taken off, never below 0. */
	static BigDecimal toPay(Store.Order o) {
		return due(o).subtract(o.user.balance).max(BigDecimal.ZERO);
	}

	/** The session user's order named by oid, or null. */
	private static Store.Order order(LaundryServer.Req r) {
		Store.Order o = Store.get().order(Integer.parseInt("0" + r.p("oid").replaceAll("\\D", "")));
		return o != null && r.user() != null && o.user == r.user() ? o : null;
	}

	/** The session user's order named by oid while it awaits payment, or null. */
	private static Store.Order unpaid(LaundryServer.Req r) {
		Store.Order o = order(r);
		return o != null && o.status == 0 ? o : null;
	}

	private static JSONObject refusal(LaundryServer.Req r) throws Exception {
		if (r.user() == null) {
			return LaundryServer.logout();
		}
		return LaundryServer.status("false", order(r) == null ? "订单不存在" : "订单不能支付");
	}
}
