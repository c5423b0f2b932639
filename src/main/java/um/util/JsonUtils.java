/*
 * Shares one Gson instance through a static singleton for all JSON conversion.
 */
package um.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a reflective Type, as for a generic list, which a Class cannot express.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
