package ecode.security.rsa;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编码、解码（解码时忽略换行等非 Base64 字符）
 */
public class Base64 {

    public byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public String encodeAsString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String data) {
        // A null input returns null instead of throwing.
        if (data == null) {
            return null;
        }
        // The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
        // key text still decodes.
        return java.util.Base64.getMimeDecoder().decode(data.getBytes(StandardCharsets.US_ASCII));
    }
}
