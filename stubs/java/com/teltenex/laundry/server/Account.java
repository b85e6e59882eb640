/*
 * Replacement server: the calls of the native account screens (register, login, password, profile, company code).
 */
package com.teltenex.laundry.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class Account {
	static void register(LaundryServer s) {
		s.action("login", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = Store.get().user(r.p("uname"));
				if (u == null || !u.password.equals(r.p("pwd"))) {
					return LaundryServer.status("false", "用户名或密码错误");
				}
				return loggedIn(r, u);
			}
		});
		s.action("regVerify", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (Store.get().user(r.p("phone")) != null) {
					return LaundryServer.status("false", "该手机号已注册");
				}
				Store.get().sendSms(r.p("phone"));
				return LaundryServer.status("true", "验证码已发送");
			}
		});
		s.action("verify", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (Store.get().user(r.p("phone")) == null) {
					return LaundryServer.status("false", "该手机号未注册");
				}
				Store.get().sendSms(r.p("phone"));
				return LaundryServer.status("true", "验证码已发送");
			}
		});
		// type 1 registers the phone, type 2 sets a new password for it; both log in.
		s.action("checkVerify", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store store = Store.get();
				String phone = r.p("phone");
				Store.User u = store.user(phone);
				boolean register = r.p("type").equals("1");
				if (register && u != null) {
					return LaundryServer.status("false", "该手机号已注册");
				}
				if (!register && u == null) {
					return LaundryServer.status("false", "该手机号未注册");
				}
				if (!store.checkSms(phone, r.p("verify"))) {
					return LaundryServer.status("false", "验证码错误");
				}
				if (register) {
					u = store.addUser(phone, r.p("pwd"));
				} else {
					u.password = r.p("pwd");
				}
				return loggedIn(r, u);
			}
		});
		s.action("phoneVerify", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (r.user() == null) {
					return LaundryServer.logout();
				}
				if (Store.get().user(r.p("phone")) != null) {
					return LaundryServer.status("false", "该手机号已注册");
				}
				Store.get().sendSms(r.p("phone"));
				return LaundryServer.status("true", "验证码已发送");
			}
		});
		s.action("changePhone", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				if (Store.get().user(r.p("phone")) != null) {
					return LaundryServer.status("false", "该手机号已注册");
				}
				if (!Store.get().checkSms(r.p("phone"), r.p("verify"))) {
					return LaundryServer.status("false", "验证码错误");
				}
				u.phone = r.p("phone");
				return LaundryServer.status("true", "");
			}
		});
		s.action("saveNickName", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				u.name = r.p("nickName");
				return LaundryServer.status("true", "");
			}
		});
		s.action("saveAddress", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				u.address = r.p("address");
				return LaundryServer.status("true", "");
			}
		});
		// A new password ends the user's other sessions and answers a new U.
		s.action("passwdEdit", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				if (!u.password.equals(r.p("oldPwd"))) {
					return LaundryServer.status("false", "旧密码错误");
				}
				if (!r.p("newPwd").equals(r.p("newPwd2"))) {
					return LaundryServer.status("false", "两次新密码不同");
				}
				u.password = r.p("newPwd");
				for (Iterator<Store.User> i = Store.get().sessions.values().iterator(); i.hasNext();) {
					if (i.next() == u) {
						i.remove();
					}
				}
				return loggedIn(r, u);
			}
		});
		s.action("saveCompany", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = r.user();
				if (u == null) {
					return LaundryServer.logout();
				}
				JSONArray companies = Store.get().seed.getJSONArray("companies");
				for (int i = 0; i < companies.length(); i++) {
					JSONObject c = companies.getJSONObject(i);
					if (c.getString("code").equals(r.p("code"))) {
						u.company = c.getString("name");
						u.discount = c.getInt("discount");
						return LaundryServer.status("true", "");
					}
				}
				return LaundryServer.status("false", "公司代码不存在");
			}
		});
		s.action("logout", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.get().sessions.remove(r.cookies.get("U"));
				return LaundryServer.status("true", "");
			}
		});
	}

	/** Opens a session: the cookie U and, as the app reads it, "U" in the answer. */
	private static JSONObject loggedIn(LaundryServer.Req r, Store.User u) throws Exception {
		String token = Store.get().login(u);
		r.setCookies.put("U", token);
		return LaundryServer.status("true", "").put("U", token);
	}
}
