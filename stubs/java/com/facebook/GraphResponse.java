package com.facebook;

import org.json.JSONObject;

/** Stand-in (Facebook SDK): the answer to a Graph request. */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * Gives a FacebookException, unlike the SDK's FacebookRequestError.
     */
    public FacebookException getError() {
        return error;
    }
}
