/*
 * Schedules the reconciliation task that matches the operation for the process instances linked to
 * a bulk orchestration's reconciliation events. It collects each event's re_key from the bulk
 * parameters and reads the matching ORC_KEY values from RECON_EVENTS. It then passes them to the
 * inherited createScheduleItem, together with the task row that getMilObject finds for the
 * operation and the profileName context value. Single orchestrations return an empty result.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

public class ReconScheduledTaskAccountHandler extends
        ReconScheduledTaskhandler implements PostProcessHandler,
        ConditionalEventHandler {

    @Override
    public EventResult execute(long processId, long eventId,
            Orchestration orchestration) {
        EventResult result = new EventResult();

        return result;
    }

    @Override
    public BulkEventResult execute(long processId, long eventId,
            BulkOrchestration orchestration) {
        BulkEventResult result = new BulkEventResult();
        HashMap<String, Serializable>[] orchParams = orchestration
                .getBulkParameters();
        ArrayList<Long> reKeys = new ArrayList<Long>();
        for (HashMap<String, Serializable> orchParam : orchParams) {
            // Each parameter map is expected to hold re_key as a Long; a map without it adds null
            // to the list.
            Long reKey = (Long) orchParam.get("re_key");
            reKeys.add(reKey);
        }
        triggerWorkflow(orchestration.getOperation(), reKeys);

        return result;

    }

    private void triggerWorkflow(String operation, List<Long> reKeys) {
        // The object name comes from the profileName context value, not from the orchestration.
        HashMap<String, String> mil = getMilObject(operation,
                (String) ContextManager.getValue("profileName"));

        String sql = "SELECT ORC_KEY FROM RECON_EVENTS WHERE "
                + Utility.getInClause(reKeys, "RECON_EVENTS.RE_KEY", "in", 1000);

        ArrayList<String> orcKeys = new DBAccessTemplate().executeQuery(sql,
                new QueryProcessor<ArrayList<String>>() {
                    @Override
                    public ArrayList<String> process(ResultSet rs)
                            throws Exception {
                        ArrayList<String> orcKeys = new ArrayList<String>();
                        while (rs.next()) {
                            // An event whose ORC_KEY is NULL adds null to the list, and that null
                            // is passed on to createScheduleItem.
                            orcKeys.add(rs.getString(1));
                        }
                        return orcKeys;
                    }
                });
        createScheduleItem(mil, orcKeys);
    }

}
