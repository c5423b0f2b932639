/*
 * Holds the backend HTTP helpers. get joins the api_base_url string and a path, then returns the
 * body of a 200 reply. deviceId keeps one stored UUID per install. parseStatus turns a reply into
 * UserStatusModel or throws. The task requests status with the device id and its type on a
 * background thread, caches the raw reply only after it parses, and passes the model or the error
 * message to the callback. VipManager and ConfigFetchTask reuse get and parseStatus.
 */
package um.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import um.core.AppContainer;
import um.model.UserStatusModel;
import um.util.AdUtils;
import um.util.JsonUtils;

/**
 * Asks the backend for the user's status. Types: 0 app start, 1 VPN connected, 2 VPN disconnected,
 * 3 poll, 4 daily sign-in. The reply is cached under "user_status_data".
 */
public class UserStatusTask extends AsyncTask<Void, Void, UserStatusModel> {

    public interface UserStatusCallback {
        void onSuccess(UserStatusModel userStatusModel);

        void onFailure(String error);
    }

    private final int type;
    private final UserStatusCallback callback;
    private String error;

    public UserStatusTask(int type, UserStatusCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected UserStatusModel doInBackground(Void... voids) {
        try {
            String body = get("status?device=" + deviceId() + "&type=" + type);
            UserStatusModel model = parseStatus(body);
            // Saved only after parsing succeeds, so a bad reply never replaces the cached one.
            AppContainer.getInstance().getStorage().encode("user_status_data", body);
            return model;
        } catch (IOException e) {
            // Parse failures are IOExceptions too, so the message reports no connection, a status
            // code, or a bad reply.
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserStatusModel model) {
        if (model != null) {
            callback.onSuccess(model);
        } else {
            callback.onFailure(error);
        }
    }

    /** A user status from the backend's reply; a reply that is not one throws. */
    public static UserStatusModel parseStatus(String body) throws IOException {
        try {
            // A parse exception and a null result both end in the same IOException; other runtime
            // exceptions are not caught here.
            UserStatusModel model = JsonUtils.getInstance().fromJson(body, UserStatusModel.class);
            if (model != null) {
                return model;
            }
        } catch (JsonParseException ignored) {
        }
        throw new IOException("bad reply from the server");
    }

    /** GETs a path under the backend's address (the api_base_url setting) and returns the body. */
    public static String get(String path) throws IOException {
        // Needs the context that VpnApplication hands AdUtils at start; called earlier, getContext
        // has nothing to give.
        String url = AdUtils.getContext().getString(R.string.api_base_url) + path;
        HttpURLConnection connection = null;
        int code;
        String text;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect, and up to 10 s for each read to wait for data.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            code = connection.getResponseCode();
            // For codes of 400 and above the error stream may be null, which leaves the body
            // empty; e.g. a 404 with no body throws "the server answered 404: ".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream; it cannot return 0 here because the buffer
                    // is not empty.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // Always decoded as UTF-8, whatever charset the reply declares.
            text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any I/O failure, timeouts included, becomes "cannot reach the server"; since this
            // always throws, code and text are set on the path below.
            throw new IOException("cannot reach the server: " + e.getMessage(), e);
        } finally {
            // Disconnects on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Only 200 passes; a 204, for example, throws "the server answered 204: ".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("the server answered " + code + ": " + text);
        }
        return text;
    }

    /** This install's id for the backend, made once. */
    public static String deviceId() {
        String id = AppContainer.getInstance().getStorage().decodeString("device_id", "");
        // An empty stored id counts as missing; a new random UUID is saved, so later calls return
        // it.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            AppContainer.getInstance().getStorage().encode("device_id", id);
        }
        return id;
    }
}
