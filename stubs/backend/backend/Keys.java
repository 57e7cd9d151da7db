package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Part of the servers' stand-in: the RSA pair of RequestApi's protocol (rsa.properties on the class
 * path). Requests arrive encrypted with the public key (PKCS#1 blocks of 128 bytes); replies are
 * encrypted with the private key (type-1 padded blocks, at most 117 bytes of text each), which the
 * app opens with the public key and no padding.
 */
final class Keys {

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";
	private static final int BLOCK = 128;
	private static final int TEXT_PER_BLOCK = BLOCK - 11;

	private final String publicBase64;
	private final PrivateKey privateKey;

	Keys() throws Exception {
		Properties p = new Properties();
		InputStream in = State.resource("rsa.properties");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		publicBase64 = p.getProperty("public").trim();
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(p.getProperty("private").trim())));
	}

	/** GOODS_APP_INIT's perm: the public key with its first 128 characters moved to the end. */
	String perm() {
		return publicBase64.substring(BLOCK) + publicBase64.substring(0, BLOCK);
	}

	/** Opens a request's data field. */
	String decrypt(String base64) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		if (data.length == 0 || data.length % BLOCK != 0) {
			throw new IllegalArgumentException("data is not made of " + BLOCK + "-byte blocks");
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += BLOCK) {
			out.write(cipher.doFinal(data, off, BLOCK));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Encrypts a reply's text, which must be ASCII (see {@link #ascii}), with the private key. */
	String encrypt(String ascii) throws Exception {
		byte[] text = ascii.getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < text.length; off += TEXT_PER_BLOCK) {
			out.write(cipher.doFinal(text, off, Math.min(TEXT_PER_BLOCK, text.length - off)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** JSON text with every character outside printable ASCII written as \\uXXXX. */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c >= 0x20 && c < 0x7f) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
