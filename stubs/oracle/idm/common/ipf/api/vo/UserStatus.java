// Stand-in for oracle.idm.common.ipf.api.vo.UserStatus, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

import oracle.idm.common.ipf.api.schema.AttributeSchema;

/** A user's account status: enabled, locked (why, and for how long), password to change. */
public class UserStatus {

    /** How a password comes to be set. */
    public enum PasswordChangeType {
        ADMIN_CREATE, ADMIN_RESET, SELFREG_CREATE
    }

    private boolean enabled = true;

    private AttributeSchema.LockedReason lockedReason;

    private long lockoutDuration;

    private boolean passwordMustChange;

    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }


    /** Locks the account for the reason given, for the minutes given (-1 until unlocked). */
    public void lock(AttributeSchema.LockedReason reason, long duration) {
        lockedReason = reason;
        lockoutDuration = duration;
    }

    public void unlock() {
        lockedReason = null;
        lockoutDuration = 0;
    }

    public void setPasswordMustChangeFlag(boolean passwordMustChange) {
        this.passwordMustChange = passwordMustChange;
    }
}
