package um.ui.listener;

/**
 * Registered with EventHub; told when the user's premium status changes.
 */
public interface PremiumStatusObserver {
    void onPremiumStatusChanged(boolean premium);
}
