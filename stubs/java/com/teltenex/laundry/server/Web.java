/*
 * Replacement server: the calls of the WebView screens (bridge posts, SMS code, passport login, RSA registration and reset).
 * The RSA GETs name fixed hosts in the app; they reach this server as an HTTP proxy (absolute-URI requests), and
 * their `input` is decrypted with the server's private key, stubs/web_rsa_private.b64 (the app holds the public key).
 */
package com.teltenex.laundry.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

class Web {
	private static PrivateKey privateKey;

	static void register(LaundryServer s) {
		// yanzheng_url: act=reg or reset, phone
		s.path("/phone/code.php", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				String phone = r.p("phone");
				boolean known = Store.get().user(phone) != null;
				if (r.p("act").equals("reg") && known) {
					return fail("该手机号已注册");
				}
				if (r.p("act").equals("reset") && !known) {
					return fail("该手机号未注册");
				}
				Store.get().sendSms(phone);
				return new JSONObject().put("ret", "succ");
			}
		});
		// GET ?input=RSA(phone, passwd, code, ...)
		s.path("/phone/reg.php", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Map<String, String> in = decrypt(r.p("input"));
				String phone = in.get("phone");
				if (Store.get().user(phone) != null) {
					return fail("该手机号已注册");
				}
				Object bad = checkPasswdAndCode(in);
				if (bad != null) {
					return bad;
				}
				return passport(Store.get().addUser(phone, in.get("passwd")), true);
			}
		});
		s.path("/phone/reset.php", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Map<String, String> in = decrypt(r.p("input"));
				Store.User u = Store.get().user(in.get("phone"));
				if (u == null) {
					return fail("该手机号未注册");
				}
				Object bad = checkPasswdAndCode(in);
				if (bad != null) {
					return bad;
				}
				u.password = in.get("passwd");
				return passport(u, true);
			}
		});
		// login_url: passport, or phone and passwd
		s.path("/phone/login.php", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				if (r.p("passport").length() > 0) {
					Store.User u = byPassport(r.p("passport"));
					return u == null ? fail("登录已失效，请重新登录") : passport(u, false);
				}
				Store.User u = Store.get().user(r.p("phone"));
				if (u == null || !u.password.equals(r.p("passwd"))) {
					return fail("手机号或密码错误");
				}
				return passport(u, false);
			}
		});
		// A page's postAgent: the user's address (passport in the query); act=dosaveaddress saves it.
		s.path("/user/useraddress.php", new LaundryServer.Handler() {
			public Object handle(LaundryServer.Req r) throws Exception {
				Store.User u = byPassport(r.p("passport"));
				if (u == null) {
					return fail("请登录");
				}
				if (r.p("act").equals("dosaveaddress")) {
					if (r.p("address").length() == 0) {
						return fail("请填写地址");
					}
					u.address = r.p("address");
				}
				return new JSONObject().put("ret", "succ").put("phone", u.phone).put("address", u.address);
			}
		});
	}

	static Store.User byPassport(String passport) {
		for (Store.User u : Store.get().users) {
			if (passport.length() > 0 && passport.equals(u.passport)) {
				return u;
			}
		}
		return null;
	}

	private static Object checkPasswdAndCode(Map<String, String> in) throws Exception {
		if (in.get("passwd") == null || in.get("passwd").length() == 0) {
			return fail("请输入密码");
		}
		if (!Store.get().checkSms(in.get("phone"), in.get("code"))) {
			return fail("验证码错误");
		}
		return null;
	}

	private static JSONObject passport(Store.User u, boolean fresh) throws Exception {
		if (fresh || u.passport.length() == 0) {
			u.passport = UUID.randomUUID().toString().replace("-", "");
		}
		return new JSONObject().put("ret", "succ").put("passport", u.passport);
	}

	private static JSONObject fail(String tip) throws Exception {
		return new JSONObject().put("ret", "fail").put("tip", tip);
	}

	/** Decrypts the app's RSA input: the text of its RequestParams, "k=v&k=v" (values not encoded). */
	static Map<String, String> decrypt(String input) throws Exception {
		if (privateKey == null) {
			byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/web_rsa_private.b64")));
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(input)), StandardCharsets.UTF_8);
		Map<String, String> in = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				in.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return in;
	}
}
