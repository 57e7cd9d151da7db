package com.ixvario.http;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key (Base64 of an X.509 SubjectPublicKeyInfo).
 * <p>
 * Requests are encrypted in PKCS#1 v1.5 blocks. Replies are the server's private-key blocks and
 * are opened here without padding (raw RSA, like Android's plain "RSA" cipher), so each output
 * block still holds its padding bytes; RequestApi.removeChar strips them.
 */
public class RSAUtils {

	private static final String ENCRYPT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String DECRYPT_TRANSFORMATION = "RSA/ECB/NoPadding";
	/** PKCS#1 v1.5 adds at least 11 bytes to each block */
	private static final int PKCS1_OVERHEAD = 11;

	/**
	 * The key is parsed again on every call.
	 */
	private static RSAPublicKey getPublicKey(String publicKey) throws Exception {
		byte[] keyBytes = Base64Utils.decode(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	private static int blockSize(RSAPublicKey key) {
		// The modulus length in bytes, rounded up. A 1024-bit key gives 128.
		return (key.getModulus().bitLength() + 7) / 8;
	}

	/**
	 * Encrypts data with the public key, block after block, and returns the Base64 of the joined
	 * cipher blocks.
	 */
	public static String encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		RSAPublicKey key = getPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(ENCRYPT_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// With a 128-byte block each plain chunk holds at most 117 bytes. For example, 300 bytes
		// go in as 117 + 117 + 66 and come out as 3 × 128 = 384 bytes.
		return Base64Utils.encode(doBlocks(cipher, data, blockSize(key) - PKCS1_OVERHEAD));
	}

	/**
	 * Opens data that was encrypted with the private key: each key-sized block goes through the
	 * raw RSA public operation. The padding bytes of each block are left in the result.
	 */
	public static byte[] decryptByPublicKey(byte[] encryptedData, String publicKey) throws Exception {
		RSAPublicKey key = getPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(DECRYPT_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The input should be whole 128-byte blocks for a 1024-bit key. Each block yields 128
		// bytes, padding included.
		return doBlocks(cipher, encryptedData, blockSize(key));
	}

	private static byte[] doBlocks(Cipher cipher, byte[] data, int inputBlock) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty input gives empty output, and doFinal is never called.
		for (int offset = 0; offset < data.length; offset += inputBlock) {
			int len = Math.min(inputBlock, data.length - offset);
			// doFinal resets the cipher, so each block is processed on its own.
			out.write(cipher.doFinal(data, offset, len));
		}
		return out.toByteArray();
	}
}
