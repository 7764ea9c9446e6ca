/*
 * Scheduled task that asks the reconciliation EventMgmtService to run the bulk action "RetryEvent"
 * with the note "System Retrying", passing null for its other two arguments and ignoring params.
 */
package oracle.iam.reconciliation.scheduledtasks;

import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.EventMgmtService;

public class OldReconRetrySchedulerTask extends BaseSchedulerTask {

    static final long serialVersionUID = -3611946473283033478L;

    @Override
    public void execute(HashMap params) throws Exception {

        EventMgmtService evsService = Platform.getService(EventMgmtService.class);
        evsService.performBulkAction("RetryEvent",null,null,"System Retrying");
    }

}
