package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.FacebookLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (Facebook SDK): the "me" request, answered from the profile the sign-in stand-in
 * keeps for the token; only the asked fields (all when none are named) are returned.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on a worker thread and calls back on the main thread. */
    public void executeAsync() {
        // Starts a plain thread and returns nothing, unlike the SDK, whose executeAsync returns
        // the running GraphRequestAsyncTask.
        new Thread(() -> {
            JSONObject object = null;
            FacebookException error = null;
            JSONObject profile = FacebookLoginActivity.profileOf(accessToken.getToken());
            if (profile == null) {
                error = new FacebookException("invalid access token");
            } else {
                String fields = parameters.getString("fields");
                if (fields == null) {
                    object = profile;
                } else {
                    object = new JSONObject();
                    try {
                        for (String field : fields.split(",")) {
                            // Fields the profile lacks are silently dropped, whereas the Graph API
                            // answers a field that does not exist on the node with an error.
                            if (profile.has(field.trim())) {
                                object.put(field.trim(), profile.get(field.trim()));
                            }
                        }
                    } catch (JSONException e) {
                        error = new FacebookException(e.getMessage());
                    }
                }
            }
            GraphResponse response = new GraphResponse(object, error);
            JSONObject answer = object;
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, response));
        }).start();
    }
}
