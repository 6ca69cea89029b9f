/*
 * Stand-in for the remote cloud app store's RSA key (the store is not available): one 2048-bit key pair,
 * made on first use and kept in table appstore_key. ecode (ecode.security.rsa.RSA) encrypts accounts,
 * passwords and tokens with the public key (RSA/ECB/PKCS1Padding in blocks, over the base64 text of the
 * value) and checks the store's SHA256withRSA signature over the base64 zip text.
 */
package standin.appstore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import weaver.conn.RecordSet;

class StoreKey {

	private static KeyPair pair;

	static synchronized KeyPair pair() throws Exception {
		if (pair != null) {
			return pair;
		}
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RecordSet rs = new RecordSet();
		rs.executeQuery("select publickey, privatekey from appstore_key where id = 1");
		if (rs.next()) {
			PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(rs.getString("publickey"))));
			PrivateKey pri = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(rs.getString("privatekey"))));
			pair = new KeyPair(pub, pri);
			return pair;
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair made = gen.generateKeyPair();
		rs.executeUpdate("insert into appstore_key (id, publickey, privatekey) values (1, ?, ?)",
				Base64.getEncoder().encodeToString(made.getPublic().getEncoded()),
				Base64.getEncoder().encodeToString(made.getPrivate().getEncoded()));
		pair = made;
		return pair;
	}

	static String publicKey() throws Exception {
		return Base64.getEncoder().encodeToString(pair().getPublic().getEncoded());
	}

	/** A value ecode encrypted with the public key (base64 of ciphertext blocks of base64 text), or null if it is not one. */
	static String decrypt(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			PrivateKey key = pair().getPrivate();
			byte[] data = Base64.getMimeDecoder().decode(value.trim());
			int block = ((RSAPrivateKey) key).getModulus().bitLength() / 8;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			for (int off = 0; off < data.length; off += block) {
				plain.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
			}
			return new String(Base64.getMimeDecoder().decode(plain.toByteArray()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** SHA256withRSA signature of the text's UTF-8 bytes, base64. */
	static String sign(String text) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(pair().getPrivate());
		s.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(s.sign());
	}
}
