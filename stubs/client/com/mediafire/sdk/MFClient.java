/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import com.mediafire.sdk.response_models.MediaFireApiResponse;
import com.mediafire.sdk.response_models.user.UserGetActionTokenResponse;
import com.mediafire.sdk.response_models.user.UserGetSessionTokenResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends API calls over HTTP to the server named by the system property "pool.server" (the wire
 * format is stubs/PROTOCOL.md) and parses the replies with the client's parser.
 * <p>
 * Session requests take a session token from the session store (or get one with the stored ekey
 * credentials), sign the call with getSessionSignature and store the token back, its key advanced
 * by update(), once the server has answered. A token the server calls invalid (105, 127) is
 * dropped; after a failed connection it is stored back unchanged. Action tokens (1 image,
 * 2 upload) come from the store or from /user/get_action_token.php and are stored back after use.
 */
public class MFClient implements MediaFireClient {

    /** The server stand-in run alone on this machine (README); runs and tests set pool.server. */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
    private static final String UTF8 = "UTF-8";
    private static final int ACTION_TOKEN_LIFESPAN_MINUTES = 60;

    private final String applicationId;
    private final String apiVersion;
    private final MediaFireCredentialsStore credentialStore;
    private final MediaFireSessionStore sessionStore;
    private final MediaFireApiResponseParser parser;
    private final MediaFireHttpRequester httpRequester;
    private final MediaFireHasher hasher = new MediaFireHasher();

    protected MFClient(Builder builder) {
        this.applicationId = builder.applicationId;
        this.apiVersion = builder.apiVersion;
        this.credentialStore = builder.credentialStore;
        this.sessionStore = builder.sessionStore;
        this.parser = builder.parser;
        this.httpRequester = builder.httpRequester;
    }

    @Override
    public <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException {
        Map<String, Object> params = new LinkedHashMap<>(request.getQueryParameters());
        params.put("response_format", "json");
        return parser.parseResponse(post(apiUri(request.getPath()), params, request.getHeaders()), classOfT);
    }

    /**
     * Gets a new session token with the stored credentials and stores it; error 40 when none are
     * stored. An API error (e.g. 107, wrong credentials) comes back in the response.
     */
    @Override
    public <T extends MediaFireApiResponse> T authenticationRequest(Class<T> classOfT) throws MediaFireException {
        MediaFireHttpResponse httpResponse = post(apiUri("/user/get_session_token.php"), sessionTokenParams(), null);
        UserGetSessionTokenResponse response = parser.parseResponse(httpResponse, UserGetSessionTokenResponse.class);
        if (!response.hasError()) {
            sessionStore.store(new SessionToken(response));
        }
        return classOfT.isInstance(response) ? classOfT.cast(response) : parser.parseResponse(httpResponse, classOfT);
    }

    @Override
    public <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException {
        MediaFireSessionToken token = sessionStore.getSessionTokenV2();
        if (token == null) {
            token = newSessionToken();
        }
        String uri = apiUri(request.getPath());
        Map<String, Object> params = new LinkedHashMap<>(request.getQueryParameters());
        params.put("response_format", "json");
        params.put("session_token", token.getSessionToken());
        params.put("signature", getSessionSignature(token, uri, new LinkedHashMap<>(params)));

        MediaFireHttpResponse httpResponse;
        try {
            httpResponse = post(uri, params, request.getHeaders());
        } catch (MediaFireException e) {
            sessionStore.store(token);
            throw e;
        }
        T response = null;
        try {
            response = parser.parseResponse(httpResponse, classOfT);
        } finally {
            // the server advances the key whenever it accepted the token and signature
            if (response == null || (response.getError() != 105 && response.getError() != 127)) {
                token.update();
                sessionStore.store(token);
            }
        }
        return response;
    }

    /**
     * Posts the request's payload to {server}/api/{version}{path}?session_token=(upload action
     * token)&(parameters)&response_format=json with the request's headers.
     */
    @Override
    public <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException {
        MediaFireActionToken token = takeActionToken(2);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("session_token", token.getSessionToken());
        params.putAll(request.getQueryParameters());
        params.put("response_format", "json");
        String url = getServer() + apiUri(request.getPath()) + "?" + formEncode(params);
        T response = null;
        try {
            response = parser.parseResponse(
                    httpRequester.post(new MediaFireHttpRequest(url, request.getPayload(), request.getHeaders())),
                    classOfT);
        } finally {
            if (response == null || response.getError() != 105) {
                sessionStore.store(token);
            }
        }
        return response;
    }

    /**
     * GETs {server}/conversion_server.php?(hash[0:4])&(parameters)&session_token=(image action token).
     */
    @Override
    public MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> requestParameters)
            throws MediaFireException {
        MediaFireActionToken token = takeActionToken(1);
        Map<String, Object> params = new LinkedHashMap<>(requestParameters);
        params.put("session_token", token.getSessionToken());
        String url = getServer() + "/conversion_server.php?" + hash.substring(0, 4) + "&" + formEncode(params);
        try {
            return httpRequester.get(new MediaFireHttpRequest(url, null, null));
        } finally {
            sessionStore.store(token);
        }
    }

    /**
     * Requests a new action token of the given type (1 image, 2 upload); error 110 when the server
     * refuses. The caller stores it.
     */
    @Override
    public MediaFireActionToken requestNewActionToken(int type) throws MediaFireException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", type == 1 ? "image" : "upload");
        params.put("lifespan", ACTION_TOKEN_LIFESPAN_MINUTES);
        long requestTime = System.currentTimeMillis();
        UserGetActionTokenResponse response = sessionRequest(
                new MFApiRequest("/user/get_action_token.php", params, null, null), UserGetActionTokenResponse.class);
        if (response.hasError()) {
            throw new MediaFireException("could not get action token: " + response.getMessage()
                    + " (" + response.getError() + ")", 110);
        }
        return new ActionToken(type, requestTime, ACTION_TOKEN_LIFESPAN_MINUTES, response.getActionToken());
    }

    /**
     * md5 (lower-case hex) of (secret key % 256) + time + uri + "?" + k1=v1&k2=v2... (values as
     * given, in the map's order).
     */
    public String getSessionSignature(MediaFireSessionToken token, String uri, Map<String, Object> query)
            throws MediaFireException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return hasher.md5((token.getSecretKey() % 256) + token.getTime() + uri + "?" + sb);
    }

    @Override
    public MediaFireCredentialsStore getCredentialStore() {
        return credentialStore;
    }

    @Override
    public MediaFireSessionStore getSessionStore() {
        return sessionStore;
    }

    @Override
    public MediaFireHasher getHasher() {
        return hasher;
    }

    private MediaFireSessionToken newSessionToken() throws MediaFireException {
        UserGetSessionTokenResponse response = parser.parseResponse(
                post(apiUri("/user/get_session_token.php"), sessionTokenParams(), null),
                UserGetSessionTokenResponse.class);
        if (response.hasError()) {
            throw new MediaFireException("could not get session token: " + response.getMessage()
                    + " (" + response.getError() + ")", 100);
        }
        return new SessionToken(response);
    }

    private Map<String, Object> sessionTokenParams() throws MediaFireException {
        MediaFireCredentialsStore.EkeyCredentials credentials = credentialStore.getEkeyCredentials();
        if (credentials == null || credentials.getEkey() == null || credentials.getPassword() == null) {
            throw new MediaFireException("no credentials stored", 40);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ekey", credentials.getEkey());
        params.put("password", credentials.getPassword());
        params.put("application_id", applicationId);
        params.put("token_version", 2);
        params.put("response_format", "json");
        return params;
    }

    private MediaFireActionToken takeActionToken(int type) throws MediaFireException {
        MediaFireActionToken token = sessionStore.isActionTokenAvailable(type) ? sessionStore.getActionToken(type) : null;
        return token != null ? token : requestNewActionToken(type);
    }

    private MediaFireHttpResponse post(String uri, Map<String, Object> params, Map<String, Object> headers)
            throws MediaFireException {
        Map<String, Object> allHeaders = new LinkedHashMap<>();
        if (headers != null) {
            allHeaders.putAll(headers);
        }
        allHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        byte[] body;
        try {
            body = formEncode(params).getBytes(UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new MediaFireException("could not encode string using " + UTF8, 60, e);
        }
        return httpRequester.post(new MediaFireHttpRequest(getServer() + uri, body, allHeaders));
    }

    private static String formEncode(Map<String, Object> params) throws MediaFireException {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), UTF8))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), UTF8));
            }
        } catch (UnsupportedEncodingException e) {
            throw new MediaFireException("could not encode string using " + UTF8, 60, e);
        }
        return sb.toString();
    }

    private String apiUri(String path) {
        return "/api/" + apiVersion + path;
    }

    private static String getServer() {
        return System.getProperty("pool.server", DEFAULT_SERVER);
    }

    public static class Builder {
        private final String applicationId;
        private String apiVersion = "1.5";
        private MediaFireCredentialsStore credentialStore;
        private MediaFireSessionStore sessionStore;
        private MediaFireApiResponseParser parser = new MFApiResponseParser();
        private MediaFireHttpRequester httpRequester = new MFHttpRequester(45000, 45000);

        /**
         * The server stand-in does not check the API key, so it is not kept.
         */
        public Builder(String applicationId, String apiKey) {
            this.applicationId = applicationId;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder credentialStore(MediaFireCredentialsStore credentialStore) {
            this.credentialStore = credentialStore;
            return this;
        }

        public Builder sessionStore(MediaFireSessionStore sessionStore) {
            this.sessionStore = sessionStore;
            return this;
        }

        public Builder parser(MediaFireApiResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder httpRequester(MediaFireHttpRequester httpRequester) {
            this.httpRequester = httpRequester;
            return this;
        }

        public MediaFireClient build() {
            return new MFClient(this);
        }
    }

    private static class SessionToken implements MediaFireSessionToken {
        private final String time;
        private long secretKey;
        private final String pkey;
        private final String ekey;
        private final String sessionToken;

        SessionToken(UserGetSessionTokenResponse response) {
            this.time = response.getTime();
            this.secretKey = response.getSecretKey();
            this.pkey = response.getPkey();
            this.ekey = response.getEkey();
            this.sessionToken = response.getSessionToken();
        }

        @Override
        public String getTime() {
            return time;
        }

        @Override
        public long getSecretKey() {
            return secretKey;
        }

        @Override
        public String getPkey() {
            return pkey;
        }

        @Override
        public String getEkey() {
            return ekey;
        }

        @Override
        public String getSessionToken() {
            return sessionToken;
        }

        @Override
        public void update() {
            secretKey = 16807L * secretKey % 2147483647L;
        }
    }

    private static class ActionToken implements MediaFireActionToken {
        private final int type;
        private final long requestTime;
        private final int lifespan;
        private final String sessionToken;

        ActionToken(int type, long requestTime, int lifespan, String sessionToken) {
            this.type = type;
            this.requestTime = requestTime;
            this.lifespan = lifespan;
            this.sessionToken = sessionToken;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public long getRequestTime() {
            return requestTime;
        }

        @Override
        public int getLifespan() {
            return lifespan;
        }

        @Override
        public String getSessionToken() {
            return sessionToken;
        }
    }
}
