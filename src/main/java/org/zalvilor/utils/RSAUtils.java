package org.zalvilor.utils;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA keys from Base64 text, RSA/ECB/PKCS1Padding encryption and key-pair generation.
 */
public final class RSAUtils {
	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private RSAUtils() {
	}

	/**
	 * A public key from Base64 text of its X.509 (SubjectPublicKeyInfo) encoding.
	 */
	public static PublicKey loadPublicKey(String base64) throws Exception {
		byte[] encoded = Base64.decode(base64);
		return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * A private key from Base64 text of its PKCS#8 encoding.
	 */
	public static PrivateKey loadPrivateKey(String base64) throws Exception {
		byte[] encoded = Base64.decode(base64);
		return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	public static byte[] decryptData(byte[] data, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	/**
	 * A new key pair of keyLength bits; null if the platform has no RSA.
	 */
	public static KeyPair generateRSAKeyPair(int keyLength) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM);
			kpg.initialize(keyLength);
			return kpg.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(e);
			return null;
		}
	}
}
