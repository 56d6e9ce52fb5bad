/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.mediafire.sdk.response_models.MediaFireApiResponse;

import java.nio.charset.Charset;

/**
 * Reads the "response" object of a JSON reply into the caller's class with Gson (fields by name).
 * A status other than 200 is error 20; a body that is not such a reply is error 30.
 */
public class MFApiResponseParser implements MediaFireApiResponseParser {

    private final Gson gson = new Gson();

    public MFApiResponseParser() {
    }

    @Override
    public <T extends MediaFireApiResponse> T parseResponse(MediaFireHttpResponse response, Class<T> classOfT)
            throws MediaFireException {
        if (response.getStatusCode() != 200) {
            throw new MediaFireException("server answered HTTP " + response.getStatusCode(), 20);
        }
        String body = new String(response.getBody(), Charset.forName("UTF-8"));
        try {
            JsonElement reply = JsonParser.parseString(body).getAsJsonObject().get("response");
            T parsed = gson.fromJson(reply, classOfT);
            if (parsed == null) {
                throw new JsonParseException("no response object");
            }
            return parsed;
        } catch (JsonParseException | IllegalStateException e) {
            throw new MediaFireException("could not parse reply as " + classOfT.getSimpleName() + ": " + body, 30, e);
        }
    }
}
