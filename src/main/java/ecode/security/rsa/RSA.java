package ecode.security.rsa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：用应用商店的公钥加密、验签
 * 公钥为 X.509 编码（Base64 文本）；加密为 RSA/ECB/PKCS1Padding，明文按块加密；签名算法为 SHA256withRSA
 */
public class RSA {

    public static final String KEY_ALGORITHM = "RSA";

    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static PublicKey publicKey(String publicKeyBase64) throws Exception {
        byte[] keyBytes = new Base64().decode(publicKeyBase64);
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * 公钥加密
     *
     * @param data      明文
     * @param publicKey Base64 编码的公钥
     * @return 密文
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding uses 11 bytes of each block. A 2048-bit key therefore takes 256 - 11 =
        // 245 plaintext bytes per block and yields 256 ciphertext bytes.
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        // The loop would return no bytes for empty input, so that case is encrypted as a single
        // padding-only block.
        if (data.length == 0) {
            return cipher.doFinal(data);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            int len = Math.min(block, data.length - offset);
            // Each block is finished separately and the cipher is reused. The output is the blocks
            // joined, each one modulus-length.
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }

    /**
     * 验证签名
     *
     * @param data      被签名的文本（UTF-8）
     * @param sign      签名
     * @param publicKey Base64 编码的公钥
     * @return 签名是否有效
     */
    public boolean checkSign(String data, byte[] sign, String publicKey) throws Exception {
        // Null data or a null signature reports invalid. A malformed key still throws.
        if (data == null || sign == null) {
            return false;
        }
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey(publicKey));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return signature.verify(sign);
    }
}
