/*
 * Encrypts and decrypts strings with RSA. strEncrypt parses the public key from PUBLIC_KEY,
 * encrypts the text and returns the result Base64-encoded, and strDecrypt reverses this with the
 * key parsed from PRIVATE_KEY. Both parse their key on every call, so a new value in those static
 * fields takes effect on the next call, and both return an empty string if any step throws.
 * testdata generates a fresh 1024-bit pair and keeps it, raw and Base64-encoded, in the instance
 * fields.
 */
package com.brinofen.ivrclient.data;

import android.util.Log;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.zalvilor.utils.Base64;
import org.zalvilor.utils.RSAUtils;

public class RSAHttpTools {
	public static String PUBLIC_KEY = "";
	public static String PRIVATE_KEY = "";
	PrivateKey privatekey = null;
	PublicKey publicKey = null;
	String strPrivate = null;
	String strPublic = null;
	
	public static String strEncrypt(String httpEncryptStr) {

		String afterencrypt = "";
		try {
			//加密httpEncryptStr。
			PublicKey publicKey = RSAUtils.loadPublicKey(PUBLIC_KEY);//还原publick加密key
			byte[] encryptByte = RSAUtils.encryptData(
					httpEncryptStr.getBytes(), publicKey);// 加密数据
			afterencrypt = Base64.encode(encryptByte); // 加密后的httpEncryptStr。

		} catch (Exception e) {
			e.printStackTrace();
		}

		return afterencrypt;
	}

	public static String strDecrypt(String httpDecryptStr) {
		String decryptStr = "";
		try {

			//解析后的Privatekey。
			PrivateKey privateKey = RSAUtils.loadPrivateKey(PRIVATE_KEY);

			byte[] decryptByte = RSAUtils.decryptData(
					Base64.decode(httpDecryptStr), privateKey);
			decryptStr = new String(decryptByte); //解密后的字段。

		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptStr;
	}
	

	public void testdata()
	{
        //随机生成密钥对
		KeyPair key = RSAUtils.generateRSAKeyPair(1024);

		privatekey = key.getPrivate();
		publicKey = key.getPublic();

		strPrivate = Base64.encode(privatekey.getEncoded());// private的字符串。
		strPublic = Base64.encode(publicKey.getEncoded());// public的字符串。

		Log.e("MainActivity","testdata privkey:" + strPrivate);
		Log.e("MainActivity","testdata pubkey:" + strPublic);
	}
}
