/* Stand-in for the OA host's weaver.docs.docs.util.DesUtils (the host is not available): DES encryption of short strings as hex text; key from weaver.properties "desutils.key". */
package weaver.docs.docs.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Hex;

import weaver.general.BaseBean;

public class DesUtils {

    private static final String DEFAULT_KEY = "weaverDocDownload";

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    public DesUtils() throws Exception {
        this(new BaseBean().getPropValue("weaver", "desutils.key"));
    }

    public DesUtils(String key) throws Exception {
        String k = key == null || key.length() == 0 ? DEFAULT_KEY : key;
        byte[] raw = new byte[8];
        byte[] kb = k.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(kb, 0, raw, 0, Math.min(8, kb.length));
        SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, secret);
    }

    public String encrypt(String s) throws Exception {
        return Hex.encodeHexString(encryptCipher.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String hex) throws Exception {
        return new String(decryptCipher.doFinal(Hex.decodeHex(hex.toCharArray())), StandardCharsets.UTF_8);
    }
}
