package com.braberel.android.image_loading;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.braberel.android.PoolApplication;
import com.mediafire.sdk.MediaFireActionToken;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.MediaFireSessionStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Glide URL for an image addressed by quickkey and hash. The real URL is built only when first
 * needed, because it requires an action token.
 */
public class QuickKeyGlideUrl extends GlideUrl {

    private static final int ACTION_TOKEN_MAX_ATTEMPT_COUNT = 3;
    private static final long ACTION_TOKEN_MILLIS_BETWEEN_ATTEMPTS = 300;

    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String BASE_SCHEME = "https";
    private static final String BASE_DOMAIN = "mediafire.com";
    private static final String BASE_PATH = "conversion_server.php?";

    private static final String PARAM_QUICK_KEY = "quickkey";
    private static final String PARAM_DOC_TYPE = "doc_type";
    private static final String PARAM_SIZE_ID = "size_id";
    private static final String PARAM_SESSION_TOKEN = "session_token";

    private final ImageSize imageSize;
    private final String quickKey;
    private final String hash;
    private URL safeUrl;

    public QuickKeyGlideUrl(String quickKey, String hash, ImageSize imageSize) {
        // The base class keeps the quickkey and size id as its string, and Glide derives the cache
        // key (and URL equality) from it. A cached image of that size is therefore still found,
        // even though each built URL carries a new token and a random subdomain.
        super(imageSize == null ? quickKey : quickKey + "/" + imageSize.getSizeId());
        this.quickKey = quickKey;
        this.hash = hash;
        this.imageSize = imageSize;
    }
    
    /**
     * Builds the cloud conversion URL with only the needed characters percent-encoded, as long as
     * the quickkey, hash and image size are supplied; otherwise falls back to the base implementation.
     *
     * @return A {@link URL} with only needed characters percent-encoded.
     * @throws MalformedURLException
     */
    @Override
    public URL toURL() throws MalformedURLException {
        if (this.quickKey != null && this.hash != null && this.imageSize != null) {
            return getSafeUrl();
        } else {
            return super.toURL();
        }
    }

    /**
     * Built once per instance and then reused, so later toURL calls keep the first token and
     * subdomain. Uri.encode leaves the characters in ALLOWED_URI_CHARS intact, including '%' for
     * existing escapes, and percent-encodes the rest.
     */
    private URL getSafeUrl() throws MalformedURLException {
        if (this.safeUrl == null) {
            String safeStringUrl = Uri.encode(
                    getCloudUrl(quickKey, hash, imageSize),
                    ALLOWED_URI_CHARS);
            this.safeUrl = new URL(safeStringUrl);
        }
        return safeUrl;
    }

    /**
     * Gets a specially formatted URL for cloud conversion of an image via QuickKey, using an
     * action token requested through the SDK.
     * @param quickKey mediafire quickkey
     * @param hash mediafire hash
     * @param imageSize dimensions of the image
     * @return a cloud conversion QuickKey url
     * @throws MalformedURLException if no action token could be obtained
     */
    public static String getCloudUrl(String quickKey, String hash, ImageSize imageSize) throws MalformedURLException {
        // get action token via sdk
        String actionToken = getActionTokenRetry();
        if (actionToken == null) {
            // A missing token is reported as a malformed URL, so toURL callers handle it like any
            // bad URL.
            throw new MalformedURLException("Error getting action token");
        }
        // generate url
        Random random = new Random();
        int randomSubdomainValue = random.nextInt(15) + 1; // generates integer from 1 to 15
        String subdomain = "ww" + randomSubdomainValue;
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("pool.server", BASE_SCHEME + "://" + subdomain + "." + BASE_DOMAIN) + "/");
        builder.append(BASE_PATH);
        builder.append(constructQueryPortionOfUrl(quickKey, hash, imageSize, actionToken));
        return builder.toString();
    }

    /**
     * The query opens with the first four characters of hash, followed by the key=value pairs,
     * with values appended unencoded. A hash shorter than four characters throws
     * StringIndexOutOfBoundsException, and a null hash or imageSize throws NullPointerException.
     */
    private static String constructQueryPortionOfUrl(String quickKey, String hash, ImageSize imageSize,
                                                     String actionToken) {
        StringBuilder builder = new StringBuilder();
        builder.append(hash.substring(0,4));
        builder.append(getKeyValue(PARAM_QUICK_KEY, quickKey));
        builder.append(getKeyValue(PARAM_DOC_TYPE, "i"));
        builder.append(getKeyValue(PARAM_SIZE_ID, imageSize.getSizeId()));
        builder.append(getKeyValue(PARAM_SESSION_TOKEN, actionToken));
        return builder.toString();
    }

    private static String getKeyValue(String key, String value) {
        StringBuilder builder = new StringBuilder();
        builder.append("&");
        builder.append(key);
        builder.append("=");
        builder.append(value);
        return builder.toString();
    }

    /**
     * Reuses a stored action token when the session store has one. Otherwise it requests a new one
     * and stores it for later calls. Returns null on MediaFireException or when no token comes
     * back.
     */
    private static String getActionToken() {
        String actionTokenString = null;
        try {
            MediaFireSessionStore mediaFireSessionStore = PoolApplication.getMediaFireClient().getSessionStore();
            MediaFireActionToken actionToken;
            if (mediaFireSessionStore.isActionTokenAvailable(1)) {
                actionToken = mediaFireSessionStore.getActionToken(1);
            } else {
                actionToken = PoolApplication.getMediaFireClient().requestNewActionToken(1);
                mediaFireSessionStore.store(actionToken);
            }
            if (actionToken != null) {
                actionTokenString = actionToken.getSessionToken();
            }
        } catch (MediaFireException e) {
            e.printStackTrace();
        }
        return actionTokenString;
    }

    /**
     * Makes up to three attempts, sleeping 300 ms after each failure, the last one included. A
     * failing call therefore blocks the thread for about 900 ms. An interrupt during the sleep
     * stops retrying and returns null.
     */
    private static String getActionTokenRetry() {
        int tryCount = 0;
        String actionTokenString;
        do {
            tryCount++;
            actionTokenString = getActionToken();
            if (actionTokenString == null) {
                try {
                    Thread.sleep(ACTION_TOKEN_MILLIS_BETWEEN_ATTEMPTS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } while (actionTokenString == null && tryCount < ACTION_TOKEN_MAX_ATTEMPT_COUNT);

        return actionTokenString;
    }

}
