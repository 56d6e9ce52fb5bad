/*
 * Extends the SDK client so every request type is logged at verbose level and then passed
 * unchanged to the base class, and replaces the session signature computation. The signature is an
 * MD5 of the secret key modulo 256, the token time, the URI, a question mark and the unencoded
 * query pairs joined with '&'. Builder.build returns a PoolClient, which is how the SDK builder's
 * configuration reaches this subclass.
 */
package com.braberel.android.sdk;

import com.braberel.android.logging.AppLogger;
import com.mediafire.sdk.MFClient;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.MediaFireHttpResponse;
import com.mediafire.sdk.MediaFireSessionToken;
import com.mediafire.sdk.response_models.MediaFireApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PoolClient extends MFClient {

    private static final String TAG = PoolClient.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String UTF8 = "UTF-8";

    protected PoolClient(PoolClient.Builder builder) {
        super(builder);
    }

    @Override
    public <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest request,
                                                            Class<T> classOfT) throws MediaFireException{
        logger.verbose("noAuthRequest() - " + request);

        return super.noAuthRequest(request, classOfT);
    }

    @Override
    public MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> requestParameters)
            throws MediaFireException {

        logger.verbose("conversionServerRequest() - hash: " + hash + ", requestParameters: " +
                requestParameters);

        return super.conversionServerRequest(hash, requestParameters);
    }

    @Override
    public <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest request,
                                                            Class<T> classOfT) throws MediaFireException {

        logger.verbose("uploadRequest() - " + request);

        return super.uploadRequest(request, classOfT);
    }

    @Override
    public <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest request,
                                                             Class<T> classOfT) throws MediaFireException {

        logger.verbose("sessionRequest() - " + request);

        return super.sessionRequest(request, classOfT);
    }

    @Override
    public <T extends MediaFireApiResponse> T authenticationRequest(Class<T> classOfT)
            throws MediaFireException {

        logger.verbose("authenticationRequest()");

        return super.authenticationRequest(classOfT);
    }

    @Override
    public String getSessionSignature(final MediaFireSessionToken token, final String uri,
                                      final Map<String, Object> query) throws MediaFireException {

        logger.verbose("getSessionSignature() - token: " + token + ", uri: " + uri + ", query: " + query);

        // Example: secret key 1000, time "5", uri "/api/x" and query {a=1, b=2} give 1000 % 256 =
        // 232 and the target "2325/api/x?a=1&b=2". Java's % keeps the sign, so a negative key
        // yields a negative remainder.
        long secretKey = token.getSecretKey();
        String time = token.getTime();
        long secretKeyMod256 = secretKey % 256;
        // The query is signed unencoded, with pairs in the map's iteration order.
        String queryMap = makeQueryStringFromMap(query, false);
        String hashTarget = secretKeyMod256 + time + uri + "?" + queryMap;

        logger.verbose("session signature hash target: " + hashTarget);

        String hash = getHasher().md5(hashTarget);

        logger.verbose("hash: " + hash);

        return hash;
    }

    private String makeQueryStringFromMap(final Map<String, Object> query, final boolean encoded)
            throws MediaFireException {

        // Every pair starts with '&', and replaceFirst drops the first one, turning "&a=1&b=2"
        // into "a=1&b=2". An empty map yields an empty string, so the hash target then ends in
        // '?'.
        StringBuilder sb = new StringBuilder();
        for(final String key: query.keySet()) {
            sb.append(constructQueryKVPair(key, query.get(key), encoded));
        }

        return sb.toString().replaceFirst("&", "");
    }

    private String constructQueryKVPair(final String key, final Object value, final boolean encoded)
            throws MediaFireException {

        // When encoded is set, only the value is URL-encoded in UTF-8, never the key. Either way,
        // a null value is written as "null" by String.valueOf or by concatenation.
        final String constructedQueryString;
        if(encoded) {
            try {
                constructedQueryString = "&"+ key +"="+ URLEncoder.encode(String.valueOf(value), UTF8);
            } catch (final UnsupportedEncodingException e) {
                throw new MediaFireException("could not encode string using " + UTF8,
                        60, e);
            }
        } else {
            constructedQueryString = "&"+ key +"="+ value;
        }

        return constructedQueryString;
    }

    public static class Builder extends MFClient.Builder {
        public Builder(String applicationId, String apiKey) {
            super(applicationId, apiKey);
        }

        /**
         * Overriding build is what makes the SDK's builder produce a PoolClient instead of the
         * base client.
         */
        @Override
        public MediaFireClient build() {
            return new PoolClient(this);
        }
    }
}
