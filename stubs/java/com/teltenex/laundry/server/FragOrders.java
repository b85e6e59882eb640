/*
 * Replacement server: the calls of the fragment order screens (checkout, one-click order, payment, my orders).
 * These calls name the user by the form field uname (the phone) and the order by its code.
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class FragOrders {
	static void register(LaundryServer s) {
		// An order's QR image: its order code drawn as a QR code, for ".../APIerWeimaURL?id=<oid>.png".
		s.path("/app/APIerWeimaURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				String id = r.p("id").replace(".png", "");
				for (Store.Order o : Store.get().orders) {
					if (id.equals(o.code) || id.equals(String.valueOf(o.id))) {
						id = o.code;
					}
				}
				com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
						.encode(id, com.google.zxing.BarcodeFormat.QR_CODE, 180, 180);
				java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(180, 180,
						java.awt.image.BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 180; x++) {
					for (int y = 0; y < 180; y++) {
						img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
					}
				}
				java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
				javax.imageio.ImageIO.write(img, "png", png);
				return png.toByteArray();
			}
		});
		// The points ratio: "integral" points are worth "money" yuan.
		s.path("/app/APIintegrelURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONObject i = Store.get().seed.getJSONObject("integral");
				return new JSONArray().put(new JSONObject().put("integral", i.getString("integral"))
						.put("money", i.getString("money")));
			}
		});
		// Checkout: the goods at the catalogue's prices, 10 delivery below 29, then coupon, gift card,
		// points (whole yuan) and balance take off what they can, in this order.
		s.path("/app/APIPostClothURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u == null) {
					return error("请先登录");
				}
				Store.Order o = new Store.Order();
				String yhq, lpk;
				boolean jf;
				try {
					JSONArray data = new JSONArray(r.p("array"));
					JSONArray lines = data.getJSONArray(0);
					for (int i = 0; i < lines.length(); i++) {
						JSONObject l = lines.getJSONObject(i);
						boolean jx = l.getString("isJingXi").equals("yes");
						JSONObject item = Fragments.item(l.getString("cid"));
						int num = Integer.parseInt(l.getString("count")) + 1;
						if (item == null || num < 1) {
							return error("订单参数错误");
						}
						BigDecimal price = new BigDecimal(Fragments.price(item, jx));
						o.items.put(new JSONObject().put("cid", item.getString("cid")).put("name", item.getString("name"))
								.put("price", price.toPlainString()).put("num", String.valueOf(num)).put("xd", jx ? "2" : "1"));
						o.total = o.total.add(price.multiply(new BigDecimal(num)));
					}
					JSONObject bag = data.getJSONObject(1).getJSONObject("bagArray");
					if (bag.has("count")) {
						int n = Integer.parseInt(bag.getString("count")) + 1;
						BigDecimal sum = new BigDecimal(Fragments.catalogue().getString("bag")).multiply(new BigDecimal(n));
						o.bag = new JSONObject().put("name", "bag").put("cid", Fragments.BAG_CID).put("count", String.valueOf(n))
								.put("price", sum.toPlainString());
						o.total = o.total.add(sum);
					}
					JSONObject info = data.getJSONObject(2).getJSONObject("info");
					o.address = info.getString("address");
					o.endTime = Long.parseLong(info.getString("TakeTime"));
					yhq = info.getString("yhqID");
					lpk = info.getString("lpkID");
					jf = info.getString("jf").equals("yes");
				} catch (JSONException e) {
					return error("订单参数错误");
				} catch (NumberFormatException e) {
					return error("订单参数错误");
				}
				if (o.total.signum() <= 0 || o.address.length() <= 1) {
					return error("订单参数错误");
				}
				Store.Coupon coupon = null;
				for (Store.Coupon c : Store.get().coupons) {
					if (String.valueOf(c.id).equals(yhq) && c.owner == u && Ordering.status(c) == 0) {
						coupon = c;
					}
				}
				Store.Card card = null;
				for (Store.Card c : Store.get().cards) {
					if (String.valueOf(c.id).equals(lpk) && c.owner == u && c.balance.signum() > 0) {
						card = c;
					}
				}
				if (coupon == null && !yhq.equals("no")) {
					return error("优惠券不能使用");
				}
				if (card == null && !lpk.equals("no")) {
					return error("礼品卡不能使用");
				}
				o.fee = o.total.compareTo(new BigDecimal(29)) < 0 ? BigDecimal.TEN : BigDecimal.ZERO;
				BigDecimal rest = o.total.add(o.fee);
				if (coupon != null) {
					o.coupon = coupon;
					o.couponCost = coupon.amount.min(rest);
					coupon.status = 1;
					rest = rest.subtract(o.couponCost);
				}
				if (card != null) {
					o.card = card;
					o.cardAmount = card.balance.min(rest);
					card.balance = card.balance.subtract(o.cardAmount);
					rest = rest.subtract(o.cardAmount);
				}
				o.id = Store.get().nextId();
				o.code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
				if (jf) {
					JSONObject ratio = Store.get().seed.getJSONObject("integral");
					BigDecimal integral = new BigDecimal(ratio.getString("integral"));
					BigDecimal money = new BigDecimal(ratio.getString("money"));
					BigDecimal worth = new BigDecimal(u.points).multiply(money).divide(integral, 2, RoundingMode.DOWN);
					o.pointsCost = worth.min(rest).setScale(0, RoundingMode.DOWN);
					o.pointsUsed = o.pointsCost.multiply(integral).divide(money, 0, RoundingMode.UP).intValue();
					if (o.pointsUsed > 0) {
						u.points -= o.pointsUsed;
						points(u, "订单抵扣（订单号：" + o.code + "）", o.pointsUsed, false);
					}
					rest = rest.subtract(o.pointsCost);
				}
				o.balanceCost = u.balance.min(rest);
				u.balance = u.balance.subtract(o.balanceCost);
				rest = rest.subtract(o.balanceCost);
				if (rest.signum() == 0) {
					o.status = 1;
					o.payType = "balance";
				}
				o.source = "0";
				o.user = u;
				Store.get().orders.add(o);
				return new JSONObject().put("money", money(rest)).put("order_code", o.code);
			}
		});
		// One-click order: address and pickup time only; it is priced after the pickup.
		s.path("/app/APIOrder_oneClothURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u == null || r.p("address").length() <= 1 || !r.p("endTime").matches("\\d+")) {
					return error("下单失败");
				}
				Store.Order o = new Store.Order();
				o.id = Store.get().nextId();
				o.code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
				o.source = r.p("source");
				o.user = u;
				o.address = r.p("address");
				o.endTime = Long.parseLong(r.p("endTime"));
				Store.get().orders.add(o);
				return new JSONObject().put("success", o.code);
			}
		});
		// The user's orders, newest first; cancelled ones are no longer listed.
		s.path("/app/url_wodeyidan", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				JSONArray list = new JSONArray();
				for (int i = Store.get().orders.size() - 1; i >= 0; i--) {
					Store.Order o = Store.get().orders.get(i);
					if (o.user != null && o.user.phone.equals(r.p("uname")) && o.status != -1) {
						list.put(summary(o));
					}
				}
				return list;
			}
		});
		s.path("/app/APIYDxqURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = order(r.p("uname"), r.p("id"));
				if (o == null) {
					return error("订单不存在");
				}
				JSONArray list = new JSONArray();
				for (int i = 0; i < o.items.length(); i++) {
					JSONObject l = o.items.getJSONObject(i);
					BigDecimal sum = new BigDecimal(l.getString("price")).multiply(new BigDecimal(l.getString("num")));
					list.put(new JSONObject().put("name", l.getString("name")).put("count", l.getString("num"))
							.put("price", sum.toPlainString()).put("xd", l.optString("xd", "1")));
				}
				return summary(o).put("tel", o.user.phone).put("address", o.address).put("yf", money(o.fee))
						.put("coupon_cost", money(couponCost(o))).put("card_cost", money(o.cardAmount))
						.put("jf_cost", money(o.pointsCost)).put("yue", money(o.balanceCost)).put("list", list)
						.put("andai", o.bag == null ? "null" : o.bag.toString());
			}
		});
		// Cancelling gives back what the order took: coupon, card amount, points and balance.
		s.path("/app/APIQuXiaoDingDanURL", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = order(r.p("uname"), r.p("order_code"));
				if (o == null || o.status != 0) {
					return error("该订单不能取消");
				}
				cancel(o);
				return new JSONObject().put("success", 1);
			}
		});
		s.path("/app/url_logistics", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = order(r.p("uname"), r.p("order_code"));
				if (o == null) {
					return error("订单不存在");
				}
				return new JSONObject().put("list", new JSONArray()
						.put(new JSONObject().put("name", "订单已提交").put("time", String.valueOf(o.created)))
						.put(new JSONObject().put("name", "预约上门取衣").put("time", String.valueOf(o.endTime))));
			}
		});
		s.path("/app/APIPayMoneyWeiXinURL", pay(false));
		s.path("/app/APIone_pay", pay(true));
		s.path("/alipay/frag.htm", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = null;
				for (Store.Order x : Store.get().orders) {
					if (r.p("order_code").equals(x.code)) {
						o = x;
					}
				}
				return "<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body>"
						+ (o == null ? "订单不存在" : "订单 " + o.code + "，需支付 " + money(due(o))
								+ " 元：支付宝未接入，此页面不会完成支付。") + "</body></html>";
			}
		});
	}

	/** Pay an order still awaiting payment: WeChat (state 1) answers a prepay that the stand-in never
	 * pays, Alipay a page that says it can't pay. A one-click order is payable once it is priced. */
	private static LaundryServer.Handler pay(final boolean oneClick) {
		return new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.Order o = order(r.p("uname"), r.p("order_code"));
				if (o == null || o.status != 0 || due(o).signum() <= 0 || oneClick != "3".equals(o.source)) {
					return error("订单不能支付");
				}
				if (r.p("state").equals("1")) {
					return weixin("partnerid", "wx" + o.code);
				}
				return new JSONObject().put("url",
						"http://127.0.0.1:" + LaundryServer.PORT + "/alipay/frag.htm?order_code=" + o.code);
			}
		};
	}

	/** A WeChat prepay answer, the partner id under the name its caller reads. */
	static JSONObject weixin(String partnerKey, String prepayid) throws Exception {
		String partnerid = "1900000109";
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String plain = "noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + partnerid + "&prepayid=" + prepayid
				+ "&timestamp=" + timestamp;
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
			sign.append(String.format("%02X", b));
		}
		return new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put(partnerKey, partnerid).put("prepayid", prepayid)
				.put("noncestr", noncestr).put("timestamp", timestamp).put("package", "Sign=WXPay")
				.put("sign", sign.toString());
	}

	/** Cancels the order and gives back what it took: coupon, card amount, points and balance. */
	static void cancel(Store.Order o) {
		o.status = -1;
		if (o.coupon != null) {
			o.coupon.status = 0;
		}
		if (o.card != null) {
			o.card.balance = o.card.balance.add(o.cardAmount);
		}
		if (o.pointsUsed > 0) {
			o.user.points += o.pointsUsed;
			points(o.user, "订单取消退回（订单号：" + o.code + "）", o.pointsUsed, true);
		}
		o.user.balance = o.user.balance.add(o.balanceCost);
	}

	/** What the list and the detail share. State "12" is a completed order. */
	private static JSONObject summary(Store.Order o) throws Exception {
		String source = o.source == null ? "1" : o.source;
		boolean paid = o.status == 1 || o.status == 3;
		return new JSONObject().put("img", "").put("id", o.code).put("time", String.valueOf(o.created))
				.put("total_all", money(o.total)).put("total", money(due(o))).put("source", source)
				.put("status_name", paid ? "已付款" : o.status == 2 ? "货到付款" : "待付款")
				.put("stateName", o.status == 3 ? "已完成" : "待取衣").put("state", o.status == 3 ? "12" : "1")
				.put("pay", paid ? "1" : "0")
				.put("order_sstate", source.equals("3") && o.total.signum() > 0 ? "1" : "0");
	}

	/** What is left to pay. */
	static BigDecimal due(Store.Order o) {
		if (o.source == null) {
			return Ordering.due(o);
		}
		return o.total.add(o.fee).subtract(o.couponCost).subtract(o.cardAmount).subtract(o.pointsCost)
				.subtract(o.balanceCost).max(BigDecimal.ZERO);
	}

	private static BigDecimal couponCost(Store.Order o) {
		return o.source == null && o.coupon != null ? o.coupon.amount : o.couponCost;
	}

	private static Store.Order order(String uname, String code) {
		for (Store.Order o : Store.get().orders) {
			if (code.equals(o.code) && o.user != null && o.user.phone.equals(uname)) {
				return o;
			}
		}
		return null;
	}

	static void points(Store.User u, String content, int integral, boolean plus) {
		Store.PointsEntry e = new Store.PointsEntry();
		e.user = u;
		e.content = content;
		e.integral = integral;
		e.plus = plus;
		Store.get().points.add(e);
	}

	static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static JSONObject error(Object message) throws Exception {
		return new JSONObject().put("error", message);
	}
}
