/*
 * Filled by UserStatusTask.parseStatus from the backend's JSON, with getters only. Keys missing
 * from a reply keep Java defaults: false, 0, or null for the string, which getS_expiry hides.
 */
package um.model;

/**
 * The user's status as the backend reports it; field names follow its JSON.
 */
public class UserStatusModel {
    private long r_secs;
    private boolean enable_premium;
    private boolean enable_rate;
    private boolean enable_signin;
    private boolean enable_facebook_share;
    private boolean enable_feedback_bonus;
    private boolean enable_rewarded_video;
    private boolean enable_ad;
    private String s_expiry;
    private int c_days;

    public long getR_secs() {
        return r_secs;
    }

    public boolean isEnable_premium() {
        return enable_premium;
    }

    public boolean isEnable_rate() {
        return enable_rate;
    }

    public boolean isEnable_signin() {
        return enable_signin;
    }

    public boolean isEnable_facebook_share() {
        return enable_facebook_share;
    }

    public boolean isEnable_feedback_bonus() {
        return enable_feedback_bonus;
    }

    public boolean isEnable_rewarded_video() {
        return enable_rewarded_video;
    }

    public boolean isEnable_ad() {
        return enable_ad;
    }

    public String getS_expiry() {
        // Null becomes "", so callers can format or compare the expiry without a null check.
        return s_expiry == null ? "" : s_expiry;
    }

    public int getC_days() {
        return c_days;
    }
}
