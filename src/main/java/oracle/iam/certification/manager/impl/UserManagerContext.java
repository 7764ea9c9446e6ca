/*
 * Holds one MTSRMStopWatches instance, built from the given name in the constructor and returned
 * unchanged by its getter.
 */
package oracle.iam.certification.manager.impl;

import oracle.iam.oimcommon.vo.MTSRMStopWatches;

public class UserManagerContext {
    private MTSRMStopWatches mtSRMStopWatches;

    public UserManagerContext(String MTSRMName) {
        mtSRMStopWatches = new MTSRMStopWatches(MTSRMName);
    }

    public MTSRMStopWatches getMTSRMStopWatches() {
        return mtSRMStopWatches;
    }
}
