/*
 * Keeps a list of PremiumStatusObservers and calls each one with the new premium flag, in
 * registration order. The copy-on-write list lets an observer register or unregister during a
 * notification without disturbing the loop already running.
 */
package um.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import um.ui.listener.PremiumStatusObserver;

/**
 * Tells every registered screen that the user's premium status changed.
 */
public class EventHub {
    private static final EventHub INSTANCE = new EventHub();
    private final List<PremiumStatusObserver> listeners = new CopyOnWriteArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void register(PremiumStatusObserver listener) {
        // The contains check, which uses equals, keeps one entry per observer, so a repeated
        // register does not double its callbacks.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(PremiumStatusObserver listener) {
        listeners.remove(listener);
    }

    public void notifyPremiumChanged(boolean premium) {
        for (PremiumStatusObserver listener : listeners) {
            listener.onPremiumStatusChanged(premium);
        }
    }
}
