/*
 * Produces an encrypted access token in two steps: getPk fetches a Base64 public key from a token
 * endpoint, and createToken encrypts a comma-separated description of the app with it. getToken
 * chains them and returns null as soon as either step yields nothing. The plaintext embeds the
 * current time in milliseconds, and OAEP padding adds randomness, so each call gives a different
 * token for the same inputs.
 */
package com.alvaza.base.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alvaza.base.http.NameValuePair;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VEToken {


    public static String createToken(Context context, String appkey, String pk) {

        String token = null;

        if (null == context || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pk))
            return token;

        long timeStamp = System.currentTimeMillis();
        // With appkey "k1" and package "com.demo" at time 1234 the plaintext is
        // "k1,android,com.demo,1234,sdk". Under RSA OAEP with SHA-256 it must fit the key size
        // minus 66 bytes, 190 bytes for a 2048-bit key, or doFinal throws and null is returned.
        String source = String.format("%s,%s,%s,%d,%s", appkey, "android", context.getPackageName(),
                timeStamp, "sdk");

        // Outside the try block: malformed Base64 throws IllegalArgumentException to the caller
        // instead of returning null.
        byte[] publicKey = Base64.decode(pk, Base64.DEFAULT);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey2 = keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey2, new SecureRandom());
            byte[] bytes = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
            token = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Base64.DEFAULT inserts line breaks; removing all whitespace leaves a single-line
            // token that can be sent as a header value.
            return token.replaceAll("\\s", "");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static String getPk(String tokenUrl, String appKey) {
        String response = HttpClient.get(tokenUrl,
                new NameValuePair("appkey", appKey));
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as 0 and is treated as failure.
            int code = jsonObject.optInt("code", 0);
            if (code == 200) {
                // getJSONObject throws when "data" is absent or not an object, and the catch below
                // turns that into null.
                JSONObject data = jsonObject.getJSONObject("data");
                if (data == null) {
                    return null;
                }
                // "pk" wins when both keys exist; a response with neither yields null.
                if (data.has("pk")) {
                    return data.getString("pk");
                } else if (data.has("token")) {
                    return data.getString("token");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context  context
     * @param tokenUrl token创建接口
     * @param appKey   appKey
     */
    public static String getToken(Context context, String tokenUrl, String appKey) {
        String pk = getPk(tokenUrl, appKey);
        if (TextUtils.isEmpty(pk)) {
            return null;
        }
        return createToken(context, appKey, pk);
    }
}
