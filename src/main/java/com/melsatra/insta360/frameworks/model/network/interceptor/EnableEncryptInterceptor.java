/*
 * Encrypts web API calls marked with the HAS-X-KEY: true header and passes every other request
 * through untouched. For a marked request it makes a fresh AES key and fetches a public key with a
 * separate POST through the same chain. It then sends the AES key, combined with the user token
 * and RSA-encrypted, in an X-KEY header. POST bodies go out AES-encrypted and Base64-encoded, and
 * a 200 reply has its data.ciphertext decrypted back into a plain data object.
 */
package com.melsatra.insta360.frameworks.model.network.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.arvbmg.util.Insta360Key;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SecureUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;

import org.json.JSONObject;

/**
 * For web api request and response encryption
 */
public class EnableEncryptInterceptor implements Interceptor {

    public static final String INSTA_HEADER_KEY_ENABLE_ENCRYPT = "HAS-X-KEY";

    public static final String INSTA_HEADER_ENABLE_ENCRYPT = "HAS-X-KEY: true";

    private static final Logger sLogger = Logger.getLogger(EnableEncryptInterceptor.class);

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The header value is compared case-insensitively, so "TRUE" also turns encryption on.
        if (!"true".equalsIgnoreCase(request.header(INSTA_HEADER_KEY_ENABLE_ENCRYPT))) {
            return chain.proceed(request);
        }
        boolean sent = false;
        try {
            // A new key is made for each request, and the same key later decrypts that request's
            // response.
            byte[] aesKey = SecureUtils.generateAESKey(128);
            Request.Builder builder = request.newBuilder();

            String encryptKey = Base64.encodeToString(aesKey, Base64.NO_WRAP);
            // The key fetch runs before sent is set, so a failure here falls back to the plain
            // request.
            String publicKey = requestPublicKey(chain);
            String x_key = generateXkey(encryptKey, publicKey);
            builder.header("X-KEY", x_key);

            RequestBody requestBody = request.body();
            // Only POST bodies are encrypted; other methods still get the X-KEY header with an
            // unchanged body.
            if (requestBody != null && request.method().equalsIgnoreCase("POST")) {
                byte[] encryptedBody = encryptRequestBody(aesKey, requestBody);
                RequestBody newBody = RequestBody.create(requestBody.contentType(), encryptedBody);
                builder.post(newBody);
            }

            // Set just before sending, so failures from here on, including decryption errors, are
            // rethrown instead of resending the request in plain form.
            sent = true;
            Response originalResponse = chain.proceed(builder.build());
            ResponseBody responseBody = originalResponse.body();
            if (originalResponse.code() == 200 && responseBody != null) {
                byte[] decryptedBody = decryptResponseBody(aesKey, responseBody);
                ResponseBody newBody = ResponseBody.create(responseBody.contentType(), decryptedBody);
                originalResponse = originalResponse.newBuilder().body(newBody).build();
            }
            return originalResponse;
        } catch (Exception e) {
            // An encrypted request that went out is not sent again unencrypted.
            if (sent) {
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            // fall back to the unencrypted request
        }
        // Reached only after an exception before sending; the original request still has its
        // HAS-X-KEY header but no X-KEY.
        return chain.proceed(request);
    }

    private byte[] encryptRequestBody(byte[] aesKey, RequestBody requestBody) throws Exception {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        byte[] body = buffer.readByteArray();
        body = SecureUtils.encryptAES(aesKey, body);
        // The Base64 text of the ciphertext becomes the new body, sent under the original content
        // type.
        body = Base64.encode(body, Base64.NO_WRAP);
        return body;
    }

    private byte[] decryptResponseBody(byte[] aesKey, ResponseBody responseBody) throws Exception {
        byte[] srcBytes = responseBody.bytes();
        JSONObject responseJsonObject = new JSONObject(new String(srcBytes, Charset.forName("UTF-8")));
        int code = responseJsonObject.optInt("code");
        // optInt yields 0 when "code" is absent, so such a reply also takes the decrypt path; any
        // other code returns the bytes unchanged.
        if (code == 0) {
            JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
            String base64Text = dataJsonObject.optString("ciphertext");
            byte[] data = Base64.decode(base64Text, Base64.NO_WRAP);
            byte[] decryptedBytes = SecureUtils.decryptAES(aesKey, data);
            JSONObject decryptedDataJsonObject = new JSONObject(new String(decryptedBytes, Charset.forName("UTF-8")));
            // Only "data" is replaced; the other top-level fields of the reply are kept.
            responseJsonObject.put("data", decryptedDataJsonObject);
            return responseJsonObject.toString().getBytes(Charset.forName("UTF-8"));
        } else {
            return srcBytes;
        }
    }

    private String generateXkey(String clientRandom, String publicKey) throws Exception {
        String token = FrameworksApplication.getInstance().getFrameworksConfig().getUserToken();
        // A null token becomes "" so the key generator always receives a string.
        token = TextUtils.isEmpty(token) ? "" : token;
        String generateKey = Insta360Key.nativeGenerateKey(clientRandom, token);
        return Base64.encodeToString(SecureUtils.encryptRSAPublic(Base64.decode(publicKey, Base64.NO_WRAP), generateKey), Base64.NO_WRAP);
    }

    private String requestPublicKey(Interceptor.Chain chain) throws Exception {
        Request request = chain.request();
        String url = "https://openapi.camera-vendor.example/app/encrypt/ackPKey";
        RequestBody body = Util.EMPTY_REQUEST;
        // Built from the original request, so its headers are kept and only the URL and an empty
        // POST body change.
        Request.Builder builder = request.newBuilder();
        request = builder.url(url).post(body).build();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        byte[] publicKeyBytes;
        if (response.code() == 200 && responseBody != null) {
            publicKeyBytes = responseBody.bytes();
        } else {
            // The response is closed before throwing, and intercept turns this into the
            // plain-request fallback.
            response.close();
            throw new IOException("failed request pkey");
        }
        JSONObject jsonObject = new JSONObject(new String(publicKeyBytes, Charset.forName("UTF-8")));
        JSONObject data = jsonObject.optJSONObject("data");
        return data.optString("pKey");
    }
}
