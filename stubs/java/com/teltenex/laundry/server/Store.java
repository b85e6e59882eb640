/*
 * Replacement server's state: users, sessions, orders, coupons, gift cards and the seed data
 * (catalogue, banners, phone, version, recharge tiers, codes), all in memory.
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
	public static class User {
		public int id;
		public String phone;
		public String password;
		public String name = "";
		public String address = "";
		public String company = "";
		/** Discount code: 0 none, 1 ×0.7, 2 ×0.6, 3 ×0.5. */
		public int discount;
		public BigDecimal balance = BigDecimal.ZERO;
		public int points;
		public String passport = "";
	}

	public static class Order {
		public int id;
		public String code;
		public User user;
		/** Lines: cid, name, price, num. */
		public JSONArray items = new JSONArray();
		public String address = "";
		public long endTime;
		/** 0 awaiting payment, 1 paid, 2 cash on delivery, 3 done, -1 cancelled. */
		public int status;
		public BigDecimal total = BigDecimal.ZERO;
		public Coupon coupon;
		public Card card;
		public BigDecimal cardAmount = BigDecimal.ZERO;
		public int discount;
		public long created = System.currentTimeMillis() / 1000;
		public String payType = "";
		/** Fragment screens' orders: source "0" checkout, "3" one-click (null for the native ones),
		 * delivery fee, what coupon, points and balance took off, points spent, the bag line. */
		public String source;
		public BigDecimal fee = BigDecimal.ZERO;
		public BigDecimal couponCost = BigDecimal.ZERO;
		public BigDecimal pointsCost = BigDecimal.ZERO;
		public BigDecimal balanceCost = BigDecimal.ZERO;
		public int pointsUsed;
		public JSONObject bag;
	}

	/** A line of a user's points history: gained (plus) or spent. */
	public static class PointsEntry {
		public User user;
		public String content;
		public long time = System.currentTimeMillis() / 1000;
		public int integral;
		public boolean plus;
	}

	public static class Coupon {
		public int id;
		public String code;
		public BigDecimal amount;
		public String title;
		public String remark = "";
		public String endtime;
		public User owner;
		/** 0 unused, 1 used, 2 expired. */
		public int status;
	}

	public static class Card {
		public int id;
		public String code;
		public BigDecimal amount;
		public BigDecimal balance;
		public User owner;
	}

	private static Store current;

	public final JSONObject seed;
	public final List<User> users = new ArrayList<User>();
	public final Map<String, User> sessions = new HashMap<String, User>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<Card> cards = new ArrayList<Card>();
	public final List<PointsEntry> points = new ArrayList<PointsEntry>();
	/** The fragment screens' basket of each user (APICartURL), one row per item. */
	public final Map<User, JSONArray> carts = new HashMap<User, JSONArray>();
	/** SMS codes by phone: the server logs them in place of an SMS gateway. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** The app version the server offers. */
	public int version;
	private int nextId = 1;
	private final Random random = new Random();

	private Store() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
				StandardCharsets.UTF_8));
		version = seed.getJSONObject("version").getInt("version");
		JSONArray cs = seed.getJSONArray("coupons");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i);
			Coupon coupon = new Coupon();
			coupon.id = nextId();
			coupon.code = c.getString("code");
			coupon.amount = new BigDecimal(c.getString("amount"));
			coupon.title = c.getString("title");
			coupon.endtime = c.getString("endtime");
			coupons.add(coupon);
		}
		JSONArray ks = seed.getJSONArray("cards");
		for (int i = 0; i < ks.length(); i++) {
			JSONObject c = ks.getJSONObject(i);
			Card card = new Card();
			card.id = nextId();
			card.code = c.getString("code");
			card.amount = new BigDecimal(c.getString("amount"));
			card.balance = card.amount;
			cards.add(card);
		}
	}

	public static synchronized Store get() {
		return current;
	}

	/** Drops all state and loads the seed again. */
	public static synchronized void reset() {
		try {
			current = new Store();
		} catch (Exception e) {
			throw new IllegalStateException("stubs/seed.json", e);
		}
	}

	public int nextId() {
		return nextId++;
	}

	public User user(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User addUser(String phone, String password) {
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.password = password;
		users.add(u);
		return u;
	}

	/** Opens a session and returns its token, the value of the cookie U. */
	public String login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u);
		return token;
	}

	public User session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** Makes and logs a new SMS code for the phone. */
	public String sendSms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** True when the code is the one sent to the phone; a code is good once. */
	public boolean checkSms(String phone, String code) {
		if (code != null && code.length() > 0 && code.equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/** Discount multiplier of a code, as the app's Dictionary has it. */
	public static BigDecimal multiplier(int discount) {
		switch (discount) {
		case 1:
			return new BigDecimal("0.7");
		case 2:
			return new BigDecimal("0.6");
		case 3:
			return new BigDecimal("0.5");
		default:
			return BigDecimal.ONE;
		}
	}
}
