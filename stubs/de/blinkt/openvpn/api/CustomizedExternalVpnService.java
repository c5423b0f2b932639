// Stand-in for the VPN engine service: makes no tunnel, only tries a TCP connection to the config's remote and reports states.
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import um.ui.listener.ConnectionListener;

public class CustomizedExternalVpnService extends Service {
    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        private final List<ConnectionListener> observers = new CopyOnWriteArrayList<>();
        private final AtomicInteger attempt = new AtomicInteger();
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile String uuid = "";

        public void registerStatusObserver(ConnectionListener observer) throws RemoteException {
            if (observer != null && !observers.contains(observer)) observers.add(observer);
        }

        public void unregisterStatusObserver(ConnectionListener observer) throws SecurityRemoteException {
            observers.remove(observer);
        }

        public void startVPNByName(String config, String name) throws RemoteException {
            int id = attempt.incrementAndGet();
            uuid = name == null ? "" : name;
            String host = null;
            int port = 1194;
            for (String line : (config == null ? "" : config).split("\\r?\\n")) {
                line = line.trim();
                if (line.startsWith("remote ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length > 1) host = parts[1];
                    if (parts.length > 2) {
                        try {
                            port = Integer.parseInt(parts[2]);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // Only the first remote line is read, and any protocol argument after the port
                    // is ignored; OpenVPN itself moves on to later remote entries when one fails.
                    break;
                }
            }
            if (host == null) {
                report(0, "NOPROCESS", "no remote in config");
                return;
            }
            String target = host + ":" + port, h = host;
            int p = port;
            report(0, "RESOLVE", "connecting to " + target);
            report(0, "TCP_CONNECT", "connecting to " + target);
            Thread t = new Thread(() -> {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(h, p), 3000);
                } catch (Exception e) {
                    // A failed or timed-out connect reports nothing more, so observers are left at
                    // TCP_CONNECT; OpenVPN reports further states when a connection fails.
                    return;
                }
                for (String state : new String[] {"WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED"}) {
                    report(id, state, state.equals("CONNECTED") ? "connected to " + target : "");
                }
            }, "vpn-stand-in");
            t.setDaemon(true);
            t.start();
        }

        public void disconnect() throws RemoteException {
            attempt.incrementAndGet();
            report(0, "DISCONNECTED", "");
        }

        /** Every state is delivered, but a connection thread's (id > 0) only while its attempt is the current one. */
        private void report(int id, String state, String message) {
            String u = uuid;
            main.post(() -> {
                if (id > 0 && attempt.get() != id) return;
                for (ConnectionListener o : observers) o.onVpnStatus(u, state, message, level(state));
            });
        }

        private String level(String state) {
            switch (state) {
                case "CONNECTED": return "LEVEL_CONNECTED";
                case "DISCONNECTED":
                case "NOPROCESS": return "LEVEL_NOTCONNECTED";
                case "RESOLVE":
                case "TCP_CONNECT": return "LEVEL_CONNECTING_NO_SERVER_REPLY_YET";
                default: return "LEVEL_CONNECTING_SERVER_REPLIED";
            }
        }
    }
}
