// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObSyncInfo, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

import java.util.Date;

/** A change to a user that the access server is told of, so that it ends the user's sessions. */
public class ObSyncInfo {

    /** What changed. */
    public enum ObSyncRecordType {
        SYNC_USER, SYNC_USER_DISABLED, SYNC_USER_LOCKED
    }

    /** How it changed. */
    public enum ObSyncChangeType {
        SYNC_MOD, SYNC_DELETE
    }

    private final ObSyncRecordType recordType;

    private final ObSyncChangeType changeType;

    private final long number;

    private final String userId;

    private final Date time;

    public ObSyncInfo(ObSyncRecordType recordType, ObSyncChangeType changeType, long number, String userId, Date time) {
        this.recordType = recordType;
        this.changeType = changeType;
        this.number = number;
        this.userId = userId;
        this.time = time;
    }
}
