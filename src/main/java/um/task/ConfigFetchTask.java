/*
 * Fetches "servers" on a background thread and parses the reply as a JSON object. Its servers
 * array becomes the ConfigModel list, and its interval is stored as an int. onPostExecute, on the
 * main thread, passes the list or the error code and message to the listener. errorCode and error
 * are written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
 */
package um.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import um.core.AppContainer;
import um.model.ConfigModel;
import um.util.JsonUtils;

/**
 * Fetches the server list. It stores the list as "server_data" and the status poll interval as
 * "user_status_interval_second". Errors: 0 the server can't be reached, 1 a bad reply.
 */
public class ConfigFetchTask extends AsyncTask<Void, Void, List<ConfigModel>> {

    public interface ConfigFetchListener {
        void onSuccess(List<ConfigModel> configs);

        void onError(int errorCode, String message);
    }

    private final ConfigFetchListener listener;
    private int errorCode;
    private String error;

    public ConfigFetchTask(ConfigFetchListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<ConfigModel> doInBackground(Void... voids) {
        String body;
        try {
            // get throws for any code other than 200 too, so a server error also gives code 0,
            // with get's message.
            body = UserStatusTask.get("servers");
        } catch (IOException e) {
            errorCode = 0;
            error = e.getMessage();
            return null;
        }
        try {
            JsonObject reply = JsonUtils.getInstance().fromJson(body, JsonObject.class);
            // A missing "servers" key gives null here, and toString then throws
            // NullPointerException; a non-array throws ClassCastException. The catch below handles
            // both.
            String servers = reply.getAsJsonArray("servers").toString();
            List<ConfigModel> configs = JsonUtils.getInstance().fromJson(servers,
                    new TypeToken<List<ConfigModel>>() {}.getType());
            // Stores the array's JSON text, not the whole reply.
            AppContainer.getInstance().getStorage().encode("server_data", servers);
            // A missing interval throws after server_data was already saved, so that reply updates
            // the stored list yet still ends as error 1.
            AppContainer.getInstance().getStorage().encode("user_status_interval_second",
                    reply.get("interval").getAsInt());
            return configs;
        } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException e) {
            errorCode = 1;
            error = "bad reply from the server";
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ConfigModel> configs) {
        // An empty list still counts as success.
        if (configs != null) {
            listener.onSuccess(configs);
        } else {
            listener.onError(errorCode, error);
        }
    }

    /**
     * Only shows a short toast; it reads none of the task's state.
     */
    public void showError(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
