/* Stand-in for the OA host's weaver.rsa.security.RSA (the host is not available): the host's browser-facing RSA key pair (kept under <root>/WEB-INF/securitykey/), decrypting values the browser encrypted with the public key. */
package weaver.rsa.security;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

import weaver.general.BaseBean;
import weaver.general.GCONST;

public class RSA {

    private static KeyPair keyPair;

    /** "0" after a successful call, "1" after a failure. */
    private String message = "0";

    public RSA() {
    }

    public String getMessage() {
        return message;
    }

    private static synchronized KeyPair keys() {
        if (keyPair != null) {
            return keyPair;
        }
        File file = new File(GCONST.getRootPath() + "WEB-INF" + File.separator + "securitykey" + File.separator + "rsa.properties");
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            if (file.isFile()) {
                Properties p = new Properties();
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    p.load(in);
                }
                PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(p.getProperty("public", ""))));
                PrivateKey pri = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(p.getProperty("private", ""))));
                keyPair = new KeyPair(pub, pri);
                return keyPair;
            }
        } catch (Exception e) {
            new BaseBean().writeLog("RSA key file " + file + " unreadable, making a new key pair: " + e);
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keyPair = gen.generateKeyPair();
            Properties p = new Properties();
            p.setProperty("public", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            p.setProperty("private", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
            file.getParentFile().mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                p.store(out, "host RSA key pair (browser-facing)");
            }
        } catch (Exception e) {
            if (keyPair == null) {
                throw new IllegalStateException("cannot make an RSA key pair", e);
            }
            new BaseBean().writeLog("RSA key pair not saved: " + e);
        }
        return keyPair;
    }

    /**
     * Each value decrypted with the host private key when it is base64 of RSA ciphertext made with the
     * public key; values that are not (plain values) come back unchanged. The request and the flag
     * (whether the browser was asked to encrypt) do not change the result here.
     */
    public List<String> decryptList(HttpServletRequest request, List<String> values, boolean check) {
        List<String> out = new ArrayList<String>();
        message = "0";
        if (values == null) {
            return out;
        }
        for (String v : values) {
            out.add(decryptOne(v));
        }
        return out;
    }

    private String decryptOne(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(value.trim());
        } catch (IllegalArgumentException e) {
            return value;
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    /** text encrypted with the host public key, as base64; null on failure (getMessage() is then "1"). */
    public String encrypt(Object request, String text) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, keys().getPublic());
            byte[] plain = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            message = "0";
            return Base64.getEncoder().encodeToString(c.doFinal(plain));
        } catch (Exception e) {
            message = "1";
            new BaseBean().writeLog(e);
            return null;
        }
    }
}
