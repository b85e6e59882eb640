package com.teltenex.laundry.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (JDK RSA, PKCS#1 padding, Base64 text).
 */
public class RSAUtils {
	private static PublicKey publicKey;

	/** Loads the Base64 X.509 public key used by encryptByPublic. */
	public static void loadPublicKey(String key) throws Exception {
		byte[] der = Base64.decode(key, Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/** Encrypts the text with the loaded key and returns it as Base64. */
	public static String encryptByPublic(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
