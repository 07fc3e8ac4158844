package app.json.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text. Looking up a missing key throws JSONException.
 */
public class JsonDocument {

    private final JSONObject object;

    public JsonDocument(String json) throws JSONException {
        this(new JSONObject(json));
    }

    private JsonDocument(JSONObject object) {
        this.object = object;
    }

    public JsonDocument getObject(String key) throws JSONException {
        return new JsonDocument(object.getJSONObject(key));
    }

    public String getString(String key) throws JSONException {
        return object.getString(key);
    }

    /**
     * The number of keys in this object.
     */
    public int length() {
        return object.length();
    }
}
