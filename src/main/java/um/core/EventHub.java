package um.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import um.ui.listener.ConnectionListener;

/**
 * Tells every registered screen that the user's premium status changed.
 */
public class EventHub {
    private static final EventHub INSTANCE = new EventHub();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void register(ConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void notifyPremiumChanged(boolean premium) {
        for (ConnectionListener listener : listeners) {
            listener.onConnectionChanged(premium);
        }
    }
}
