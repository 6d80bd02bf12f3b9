package app.service;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class HmacUtil {
  /**
   * HMAC-SHA1 of value keyed by key, both encoded in the platform default charset. The digest is
   * Base64-encoded and the result is returned trimmed.
   */
  public static String hmacSha1(String value, String key) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] keyBytes = key.getBytes();           
    SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(signingKey);
    byte[] rawHmac = mac.doFinal(value.getBytes());
    byte[] base64Bytes = Base64.encodeBase64(rawHmac);
    return new String(base64Bytes).trim();
  } 
}
