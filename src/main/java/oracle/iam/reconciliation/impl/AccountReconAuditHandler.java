/*
 * Writes audit entries for reconciliation events that the platform hands over in bulk, one
 * orchestration parameter map per event. The bulk execute sends CREATE to create, which audits the
 * current account (OIU) row, parent form row and child form rows as inserts. Every other operation
 * goes to updateOrDelete, which first loads the old-state XML snapshots for the whole batch. For
 * each table it fills a data object whose current data holds the snapshot values and whose loaded
 * data holds the new values. Every audit goes through doAudit, which records each event key it
 * audits in sets the caller owns. After an update or delete batch, cleanOldStateTable removes the
 * old-state rows of those events in a separate transaction.
 */
package oracle.iam.reconciliation.impl;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcSCH;
import com.thortech.xl.dataobj.tcTableDataObj;
import com.thortech.xl.dataobj.tcUDProcess;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.DBUtils;
import oracle.iam.reconciliation.exception.DataAccessException;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.utils.AccountDataXMLUtils;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Runs as a post-process handler on bulk reconciliation orchestrations. As a
 * ConditionalEventHandler it is skipped for any profile where isApplicable returns false.
 */
public class AccountReconAuditHandler implements PostProcessHandler, ConditionalEventHandler
{

    /**
     * getDataObjectOperation maps orchestration operations to these three names, and doAudit
     * passes one of them to notifyAuditor.
     */
    private static final String OPER_INSERT = "INSERT";

    private static final String OPER_UPDATE = "UPDATE";

    private static final String OPER_DELETE = "DELETE";

    /**
     * CLOB column that holds the old-state XML. getOldStateData uses it both in the SELECT list
     * and to read each row.
     */
    private static final String oldDataColumnName = "RE_OLD_ACCOUNT_DATA";

    /**
     * Shared helper that turns named queries such as GET_OIU_BY_ORC and GET_UDENTRY_BY_ID into SQL
     * text.
     */
    private static DBUtils dbUtil = DBUtils.getInstance();

    /**
     * The handler reads no parameters, so the map passed in is ignored.
     */
    @Override
    public void initialize(HashMap<String, String> parameters)
    {
    }

    /**
     * Always returns an empty BulkEventResult. Failures for single events are logged inside create
     * and updateOrDelete and are not reported in the result.
     */
    public BulkEventResult execute(long processId, long eventId,
            BulkOrchestration orchestration)
    {
        BulkEventResult result = new BulkEventResult();
        String operation = orchestration.getOperation();

        // The operation is matched here ignoring case, but getDataObjectOperation matches "CREATE"
        // exactly when it picks the audit operation.
        if (operation.equalsIgnoreCase("CREATE"))
        {
            create(orchestration);
        }
        else
        {
            updateOrDelete(orchestration);
        }
        return result;

    }

    /**
     * Audits a batch of update or delete events against their stored old state. For each event and
     * each XML snapshot it audits the parent form row, the account row, scheduled task rows and
     * child form rows. Child rows that were removed are audited as native deletes, and child rows
     * that are new are audited against blanked old values.
     */
    @SuppressWarnings("unchecked")
    private void updateOrDelete(BulkOrchestration orchestration)
    {
        // One parameter map per event. Keys are column names or control entries such as re_key,
        // ORC_KEY and CHILD_TABLE_COUNT.
        HashMap<String, Serializable>[] params = orchestration
                .getBulkParameters();
        String operation = orchestration.getOperation();
        HashMap<Long, Serializable> accountDataXML = new HashMap<Long, Serializable>();
        // TreeSets, so an event audited several times (once per table and row) appears only once.
        // successfullyAuditedEvents is only logged at the end, while eventsList drives the cleanup
        // of the old-state table.
        Set<Long> successfullyAuditedEvents = new TreeSet<Long>();
        Set<Long> eventsList = new TreeSet<Long>();

        // fetch the necessary old account data
        HashMap<Long, List<String>> batchOldStateData = getOldStateData(
                (Long) params[0].get("RECON_BATCH"));

        // Each event has its own try, so an exception ends only that event. Audits already done
        // for it stay recorded.
        for (HashMap<String, Serializable> orchParam : params)
        {

            // These stay null until they are parsed from the current snapshot and are set back to
            // null after each snapshot, so each XML string is parsed on its own.
            Map<String, Map<String, String>> oiuOldValuesMap = null;
            Map<String, Map<String, String>> udOldValuesMap = null;
            Map<String, Map<String, String>> schOldValuesMap = null;
            // Child table name mapped to the child record keys found in the old snapshot for this
            // event. The two child passes below compare these keys with the current rows to find
            // removed and added children.
            Map<String, List<String>> childKeysAudited = new HashMap<String, List<String>>();


            Long re_key = (Long) orchParam.get("re_key");
            boolean isReconChild = false;
            boolean isChildAuditEntryMissing = false;

            int childTableCount = 0;

            try
            {
                // Add old values to map starting from oiu, sch and ud tables

                List<String> oldStateData = batchOldStateData.get(re_key);

                if (orchParam.get("CHILD_TABLE_COUNT") != null)
                {
                    // The count may arrive as any Serializable, so it is parsed from its string
                    // form.
                    childTableCount = Integer.parseInt(orchParam
                            .get("CHILD_TABLE_COUNT").toString());
                }

                // A single snapshot for an event with child tables marks it as a child-only
                // reconciliation. For example, 1 snapshot and CHILD_TABLE_COUNT 2 sets
                // isReconChild.
                if (oldStateData.size() == 1 && childTableCount > 0)
                {
                    isReconChild = true;
                }

                // Compares the snapshots with one parent plus one per child table. For example, 2
                // snapshots with 2 child tables gives 2 < 3, so an entry counts as missing. A
                // child-only event never reaches this test.
                if (!isReconChild && oldStateData.size() < (childTableCount + 1))
                {
                    isChildAuditEntryMissing = true;
                }

                // Several snapshots can exist for one event. Each is parsed and audited in turn,
                // in the order the query returned them.
                for (String xmlObject : oldStateData)
                {
                    ReconLogger.LOGGER.log(Level.INFO, "old state xml :: " + xmlObject);

                    // Code to traverse old xml data and add the values to a map
                    accountDataXML.put(re_key, xmlObject);

                    if (oiuOldValuesMap == null)
                        oiuOldValuesMap = AccountDataXMLUtils
                                .getOIUfromXML(xmlObject);

                    if (udOldValuesMap == null)
                        udOldValuesMap = AccountDataXMLUtils
                                .getUDProcessDatafromXML(xmlObject);
                    if (schOldValuesMap == null)
                        schOldValuesMap = AccountDataXMLUtils
                                .getSCHfromXML(xmlObject);
                    // First UD pass: audits the parent form entry and only records the keys of
                    // child entries, which the later passes use.
                    if (udOldValuesMap != null)
                    {
                        tcUDProcess udProcess = null;
                        for (String key : udOldValuesMap.keySet())
                        {
                            boolean parentEntry = true;
                            Map<String, String> oldDataMap = udOldValuesMap
                                    .get(key);

                            String orcKey = oldDataMap.get("ORC_KEY");

                            // Parent ud data check.
                            String msUdTableName = oldDataMap
                                    .get("UD_PARENT_TABLENAME") != null ? oldDataMap
                                    .get("UD_PARENT_TABLENAME") : oldDataMap
                                    .get("UD_CHILD_TABLENAME");
                            if (oldDataMap.get("UD_PARENT_TABLENAME") == null)
                            {
                                parentEntry = false;
                            }

                            if (parentEntry)
                            {
                                // When the parent entry also carries OST_KEY and OIU_KEY, the
                                // account map is replaced by a new one holding only this entry,
                                // keyed by OIU_KEY. The account pass below then uses these parent
                                // values as its old data.
                                if (oldDataMap.get("OST_KEY") != null
                                        && oldDataMap.get("OIU_KEY") != null)
                                    oiuOldValuesMap = new HashMap<String, Map<String, String>>();

                                oiuOldValuesMap.put(oldDataMap.get("OIU_KEY"),
                                        oldDataMap);
                            }

                            // This starts from the orchestration operation. For a parent entry it
                            // can be forced to DELETE below when the row no longer exists.
                            String operationOnUDProcess = getDataObjectOperation(operation);

                            // Primary key column of the form table, e.g. table UD_X gives
                            // UD_X_KEY. The record key read from the snapshot under that name is
                            // what gets looked up.
                            final String tableKeyName = msUdTableName + "_KEY";
                            final String matchRecordKey = oldDataMap
                                    .get(tableKeyName);

                            // lparams are placed into the text of the named query, while rparams
                            // are bound as values (see the three-argument getUDEntry).
                            final Object[] lparams =
                            { msUdTableName, tableKeyName };

                            final Object[] rparams =
                            { matchRecordKey };

                            // Child entries are not audited in this pass. Only their keys are
                            // remembered, grouped by child table.
                            if (parentEntry == false)
                            {
                                // Remember the child record keys present in
                                // the old state
                                if (!childKeysAudited
                                        .containsKey(msUdTableName))
                                {
                                    List<String> list = new ArrayList<String>();
                                    list.add(matchRecordKey);
                                    childKeysAudited.put(msUdTableName, list);
                                }
                                else
                                {
                                    List<String> list = childKeysAudited
                                            .get(msUdTableName);
                                    list.add(matchRecordKey);
                                    childKeysAudited.put(msUdTableName, list);
                                }
                            }
                            // Parent audit entries comes here...
                            // ignoring child table entries

                            if (parentEntry)
                            {
                                // Reads the current parent row by its primary key to learn whether
                                // it still exists.
                                tcDataSet accountDataSet = getUDEntry(
                                        "GET_UDENTRY_BY_ID", lparams,
                                        rparams);

                                // No current row means the form record is gone, so this entry is
                                // audited as a delete.
                                if (accountDataSet.isEmpty())
                                {
                                    // This condition indicates the audit
                                    // operation is a Delete
                                    operationOnUDProcess = OPER_DELETE;
                                }

                                // On an empty data set getUDProcessObject gives a primary key
                                // value of null and an empty row version.
                                udProcess = getUDProcessObject(accountDataSet,
                                        Long.parseLong(orcKey), msUdTableName);

                                // Every orchestration entry is copied onto the object as a string,
                                // control keys included. Null values stay null.
                                for (String newValue : orchParam.keySet())
                                {

                                    udProcess.setString(
                                            newValue,
                                            orchParam.get(newValue) != null ? orchParam
                                                    .get(newValue).toString()
                                                    : null);
                                }

                                // Keeps a copy of the new values before the old snapshot is
                                // written over them.
                                tcDataSet newDataSetCopy = new tcDataSet();
                                udProcess.extractDataSet(newDataSetCopy);

                                // Pads the old snapshot with "" for mapped columns that the new
                                // data has but the snapshot lacks, so the auditor sees them change
                                // from empty.
                                addMissingColumns(udOldValuesMap.get(key),
                                        newDataSetCopy, false);
                                // The old snapshot becomes both current and loaded data. The new
                                // copy is then loaded on top unless this is a delete, so the
                                // auditor compares old with new.
                                udProcess.setCurrentData(udOldValuesMap.get(key),
                                        true);
                                udProcess.setData(udOldValuesMap.get(key), true);
                                if (operationOnUDProcess
                                        .equalsIgnoreCase(OPER_DELETE))
                                {
                                    udProcess.setDeletingFlagForAudit();
                                }
                                else
                                {
                                    udProcess.loadDataSet(newDataSetCopy);
                                }
                                udProcess.setReconciliationFlag(true);
                                // nativeDelete is false, so doAudit records a DELETE here as
                                // UPDATE.
                                doAudit(operation, successfullyAuditedEvents,
                                        eventsList, re_key, udProcess, false);
                            }
                        } // for ud data

                    } // if ud data present in map

                    // Account pass. It uses the map from the XML or the one rebuilt from the
                    // parent form entry above.
                    if (oiuOldValuesMap != null)
                    {
                        for (String key : oiuOldValuesMap.keySet())
                        {
                            // handle for OIU data
                            String obj_key = null;
                            if (null != orchParam.get("OBJ_KEY"))
                            {
                                obj_key = orchParam.get("OBJ_KEY").toString();
                            }

                            Map<String, String> oldDataMap = oiuOldValuesMap
                                    .get(key);

                            // ORC_KEY is taken from the orchestration, not from the snapshot. The
                            // current OIU row for it supplies the key and row version.
                            String orcKey = null;
                            if (null != orchParam.get("ORC_KEY"))
                                orcKey = orchParam.get("ORC_KEY").toString();

                            tcDataSet dataSet = getDataSetByQuery(
                                    "GET_OIU_BY_ORC", orcKey);

                            tcOIU moOIU = new tcOIU(XLDatabase.getInstance(),
                                    dataSet.getString("OIU_KEY"),
                                    dataSet.getByteArray("OIU_ROWVER"));

                            // Autosave is turned off before field values are staged on the object,
                            // which is only handed to the auditor.
                            moOIU.enableAutoSave(false);

                            for (String newValue : orchParam.keySet())
                            {
                                moOIU.setString(
                                        newValue,
                                        orchParam.get(newValue) != null ? orchParam
                                                .get(newValue).toString()
                                                : null);
                            }

                            // A status text is turned into its OST_KEY through the OST table for
                            // the object's OBJ_KEY, so the audit compares status keys.
                            if (null != orchParam.get("OIM_OBJECT_STATUS"))
                            {
                                String oimObjectStatus = orchParam.get(
                                        "OIM_OBJECT_STATUS").toString();

                                tcDataSet ostKeyDataSet = getOstKeyFromOBJStatus(
                                        obj_key, oimObjectStatus);

                                String ostKey = ostKeyDataSet
                                        .getString("OST_KEY");

                                moOIU.setString("OST_KEY", ostKey);

                            }

                            // Same order as the form pass: copy the new values, put the old
                            // snapshot in as current and loaded data, then load the new copy.
                            tcDataSet newDataSetCopy = new tcDataSet();
                            moOIU.extractDataSet(newDataSetCopy);

                            moOIU.setCurrentData(oldDataMap, true);
                            moOIU.setData(oldDataMap, true);

                            moOIU.loadDataSet(newDataSetCopy);

                            // Tags the account audit with the reconciliation event key.
                            moOIU.setReconciliationEvent(true);
                            moOIU.setReconciliationEventKey(re_key.toString());

                            doAudit(operation, successfullyAuditedEvents,
                                    eventsList, re_key, moOIU, false);
                        } // for oiu data
                    } // if oiu data is not null

                    // Handle SCH data
                    if (schOldValuesMap != null)
                    {
                        tcSCH sch = null;
                        for (String key : schOldValuesMap.keySet())
                        {
                            Map<String, String> oldDataMap = schOldValuesMap
                                    .get(key);

                            // The snapshot key is the SCH key, and the SCH_ROWVER string's bytes
                            // serve as the row version.
                            sch = new tcSCH(getDatabase(), key, oldDataMap.get(
                                    "SCH_ROWVER").getBytes());

                            sch.enableAutoSave(false);
                            // Unlike the other passes, the old snapshot is set as current data
                            // before the new values are staged. The loaded data is then reset to
                            // old and the new copy is loaded.
                            sch.setCurrentData(oldDataMap, true);
                            for (String newValue : orchParam.keySet())
                            {
                                sch.setString(
                                        newValue,
                                        orchParam.get(newValue) != null ? orchParam
                                                .get(newValue).toString()
                                                : null);
                            }

                            tcDataSet newDataSetCopy = new tcDataSet();
                            sch.extractDataSet(newDataSetCopy);

                            sch.setData(oldDataMap, true);
                            sch.loadDataSet(newDataSetCopy);
                            doAudit(operation, successfullyAuditedEvents,
                                    eventsList, re_key, sch, false);

                        }

                    }

                    // Second UD pass: child records in the old snapshot that are not in their
                    // child table any more are audited as deletes.
                    if (udOldValuesMap != null)
                    {

                        // Audit child records that are in the old state but
                        // no longer in the child table as deletes
                        for (String key : udOldValuesMap.keySet())
                        {
                            boolean parentEntry = true;
                            Map<String, String> oldDataMap = udOldValuesMap
                                    .get(key);

                            // Parent ud data check.
                            if (oldDataMap.get("UD_PARENT_TABLENAME") == null)
                            {
                                parentEntry = false;
                            }

                            if (!parentEntry)
                            {
                                tcUDProcess moUDProcess = null;
                                String orcKey = null;
                                if (null != orchParam.get("ORC_KEY"))
                                    orcKey = orchParam.get("ORC_KEY")
                                            .toString();

                                // Control entries CHILD_TABLE_NAME_0 to CHILD_TABLE_NAME_(count-1)
                                // name the child tables. A missing name throws here and ends the
                                // event.
                                for (int i = 0; i < childTableCount; i++)
                                {
                                    String childTableName = orchParam
                                            .get("CHILD_TABLE_NAME_" + i)
                                            .toString();

                                    tcDataSet childDataSet = getUDEntry(orcKey,
                                            childTableName);

                                    // Collects the primary keys of the child rows that exist now
                                    // for this account.
                                    List<String> childDataSetKeys = new ArrayList<String>();
                                    for (int j = 0; j < childDataSet
                                            .getRowCount(); j++)
                                    {
                                        childDataSet.goToRow(j);
                                        childDataSetKeys.add(childDataSet
                                                .getString(childTableName
                                                        + "_KEY"));
                                    }

                                    // The snapshot key is gone from the table. It is audited only
                                    // if the first pass recorded it under this same table. For
                                    // example, key 7 recorded under table C with C's current keys
                                    // [5, 6] is audited as a delete.
                                    if (!childDataSetKeys.contains(key))
                                    {
                                        if (childKeysAudited
                                                .containsKey(childTableName)
                                                && childKeysAudited.get(
                                                        childTableName)
                                                        .contains(key))
                                        {
                                            // A lookup with ORC_KEY -1 supplies the table's column
                                            // layout. When it returns no rows, the object gets no
                                            // primary key value and an empty row version.
                                            tcDataSet emptyChildDataSet = getUDEntry(
                                                    "-1", childTableName);

                                            moUDProcess = getUDProcessObject(
                                                    emptyChildDataSet,
                                                    Long.parseLong(orcKey),
                                                    childTableName);

                                            moUDProcess.setChildTableFlag(true);
                                            moUDProcess
                                                    .setReconciliationFlag(true);

                                            tcDataSet newChildDataSetCopy = new tcDataSet();
                                            moUDProcess
                                                    .extractDataSet(newChildDataSetCopy);

                                            addMissingColumns(
                                                    udOldValuesMap.get(key),
                                                    newChildDataSetCopy, false);
                                            // Only the old snapshot is loaded and the deleting
                                            // flag is set, so the auditor records the removed
                                            // values.
                                            moUDProcess.setData(oldDataMap,
                                                    true);
                                            moUDProcess
                                                    .setDeletingFlagForAudit();

                                            // OPER_DELETE with nativeDelete true is the one case
                                            // where doAudit keeps DELETE.
                                            doAudit(OPER_DELETE,
                                                    successfullyAuditedEvents,
                                                    eventsList, re_key,
                                                    moUDProcess, true);
                                        }
                                    }
                                }
                            }
                        }
                        // Third pass: finds child rows added since the snapshot. Only the first
                        // key the iterator returns is examined, and which entry that is depends on
                        // HashMap order.
                        Iterator<String> udOldValuesIterator = udOldValuesMap
                                .keySet().iterator();
                        String key = null;
                        if (udOldValuesIterator.hasNext())
                        {
                            key = udOldValuesIterator.next();
                            boolean parentEntry = true;
                            Map<String, String> oldDataMap = udOldValuesMap
                                    .get(key);

                            // Parent ud data check.
                            if (oldDataMap.get("UD_PARENT_TABLENAME") == null)
                            {
                                parentEntry = false;
                            }
                            // Runs when that entry is a child entry or when the event was marked
                            // child-only.
                            if (parentEntry == false || isReconChild)
                            {
                                tcUDProcess moUDProcess = null;
                                String orcKey = null;
                                if (null != orchParam.get("ORC_KEY"))
                                {
                                    orcKey = orchParam.get("ORC_KEY")
                                            .toString();
                                }

                                for (int i = 0; i < childTableCount; i++)
                                {
                                    String childTableName = orchParam
                                            .get("CHILD_TABLE_NAME_" + i)
                                            .toString();

                                    tcDataSet childDataSet = getUDEntry(orcKey,
                                            childTableName);

                                    // goToRow positions the data set so that getUDProcessObject
                                    // and the key read below use row j.
                                    for (int j = 0; j < childDataSet
                                            .getRowCount(); j++)
                                    {
                                        childDataSet.goToRow(j);

                                        String recordId = childDataSet
                                                .getString(childTableName
                                                        + "_KEY");
                                        // A current child row whose key the snapshot did not hold
                                        // is new, so it gets its own audit.
                                        if (!childKeysAudited
                                                .containsKey(childTableName)
                                                || !childKeysAudited.get(
                                                        childTableName)
                                                        .contains(recordId))
                                        {

                                            moUDProcess = getUDProcessObject(
                                                    childDataSet,
                                                    Long.parseLong(orcKey),
                                                    childTableName);

                                            moUDProcess.setChildTableFlag(true);
                                            moUDProcess
                                                    .setReconciliationFlag(true);

                                            for (String newValue : orchParam
                                                    .keySet())
                                            {
                                                moUDProcess
                                                        .setString(
                                                                newValue,
                                                                orchParam.get(
                                                                        newValue) != null ? orchParam
                                                                        .get(newValue)
                                                                        .toString()
                                                                        : null);
                                            }

                                            tcDataSet newChildDataSetCopy = new tcDataSet();
                                            moUDProcess
                                                    .extractDataSet(newChildDataSetCopy);

                                            // Child form columns are added to the padding (last
                                            // argument true) unless the entry is a child and
                                            // either no child audit entry is missing or this table
                                            // is the snapshot's own child table.
                                            if (parentEntry == false
                                                    && (isChildAuditEntryMissing == false || childTableName
                                                            .equalsIgnoreCase(oldDataMap
                                                                    .get("UD_CHILD_TABLENAME"))))
                                            {
                                                addMissingColumns(
                                                        udOldValuesMap.get(key),
                                                        newChildDataSetCopy,
                                                        false);
                                            }
                                            else
                                            {
                                                addMissingColumns(
                                                        udOldValuesMap.get(key),
                                                        newChildDataSetCopy,
                                                        true);
                                            }
                                            // For tables whose name contains UD_DB_ORA and that
                                            // match the snapshot's child table, an empty
                                            // _ADMIN_OPTION value is put into the old data.
                                            if (childTableName
                                                    .indexOf("UD_DB_ORA") > -1
                                                    && childTableName
                                                            .equalsIgnoreCase(oldDataMap
                                                                    .get("UD_CHILD_TABLENAME")))
                                            {
                                                oldDataMap
                                                        .put(childTableName
                                                                + "_ADMIN_OPTION",
                                                                "");
                                            }
                                            moUDProcess
                                                    .setData(oldDataMap, true);

                                            // For an update, every old value except the key,
                                            // audit-bookkeeping and link columns becomes "", so
                                            // the new row shows as fully changed. For example,
                                            // {C_KEY=5, C_ROLE=a} becomes {C_KEY=5, C_ROLE=""}.
                                            // The change stays in udOldValuesMap for this
                                            // snapshot.
                                            String operationOnUDProcess = getDataObjectOperation(operation);

                                            if (operationOnUDProcess
                                                    .equals(OPER_UPDATE))
                                            {
                                                List<String> excludeList = new ArrayList<String>();
                                                excludeList.add(childTableName
                                                        + "_KEY");
                                                excludeList
                                                        .add(childTableName
                                                                + "_UPDATEBY");
                                                excludeList.add(childTableName
                                                        + "_CREATE");
                                                excludeList
                                                        .add(childTableName
                                                                + "_CREATEBY");
                                                excludeList.add(childTableName
                                                        + "_VERSION");
                                                excludeList.add(childTableName
                                                        + "_NOTE");
                                                excludeList.add(childTableName
                                                        + "_ROWVER");
                                                excludeList
                                                        .add(childTableName
                                                                + "_DATA_LEVEL");

                                                excludeList.add("OIU_KEY");
                                                excludeList.add("SCH_KEY");
                                                excludeList.add("ORC_KEY");
                                                excludeList.add("OST_KEY");
                                                excludeList
                                                        .add("UD_CHILD_TABLENAME");

                                                // Only values of existing keys are replaced, so the
                                                // key set does not change while it is being
                                                // iterated.
                                                for (String datakey : oldDataMap
                                                        .keySet())
                                                {
                                                    if (!excludeList
                                                            .contains(datakey))
                                                    {
                                                        oldDataMap.put(datakey,
                                                                "");
                                                    }
                                                }
                                                moUDProcess.setCurrentData(
                                                        oldDataMap, true);
                                            }
                                            else
                                            {
                                                moUDProcess.setCurrentData(
                                                        oldDataMap, true);
                                            }

                                            // The new row's values are loaded on top of the old
                                            // data, then the row is audited with the orchestration
                                            // operation.
                                            moUDProcess.loadDataSet(
                                                    newChildDataSetCopy);
                                            doAudit(operation,
                                                    successfullyAuditedEvents,
                                                    eventsList, re_key,
                                                    moUDProcess, false);

                                        }
                                    }
                                }
                            }

                        }

                    } // if ud data present in map

                    // Set back so the next snapshot of the same event is parsed from its own XML.
                    udOldValuesMap = null;
                    oiuOldValuesMap = null;
                    schOldValuesMap = null;

                } // for xml list for each re_key
            }
            catch (Exception e)
            {
                ReconLogger.LOGGER.log(Level.SEVERE,
                        "exception in Audit Handler :: " + e.getMessage(), e);
            }

        } // for event look up

        // Old-state rows are removed only for events that had at least one successful audit.
        if (eventsList.size() > 0)
        {
            try
            {
                // A failed cleanup is logged and not rethrown, so the audits already written
                // stand.
                cleanOldStateTable(eventsList);
            }
            catch (Exception e)
            {
                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",
                        "Failed to cleanup RECON_ACCOUNT_OLDSTATE for keys "
                                + eventsList);
                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
            }
        }

        ReconLogger.LOGGER.log(Level.INFO,
                "Successfully audited events list :: " + successfullyAuditedEvents);

    }

    // Retrieve the old state data from recon table.(if entries present)
    private HashMap<Long, List<String>> getOldStateData(Long batchId)
    {

        String sql = "select recon_account_oldstate." + "RE_KEY re_key" + ", "
                + oldDataColumnName + " from  RECON_ACCOUNT_OLDSTATE"
                + " ,recon_events where recon_events.re_key=recon_account_oldstate.re_key "
                + "and recon_events.rb_key=" + batchId;

        ReconLogger.LOGGER.log(Level.INFO, "query old state table :: " + sql);
        HashMap<Long, List<String>> result = new HashMap<Long, List<String>>();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {

            // Connection, statement and result set are closed in the finally block below, whatever
            // the outcome.
            con = Platform.getOperationalDS().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
                Object obj = rs.getObject(oldDataColumnName);
                if (obj == null)
                {
                    continue;
                }
                Long reKey = rs.getLong("re_key");
                Clob clobvalue = (Clob) obj;
                // JDBC CLOB positions start at 1, so this reads the whole value. The long length
                // is narrowed to int through safeLongToInt.
                String value = clobvalue.getSubString(Long.parseLong("1"),
                        AccountDataXMLUtils.safeLongToInt(clobvalue.length()));

                ReconLogger.LOGGER.log(Level.FINEST, "Clob length: "
                        + clobvalue.length() + ", string value: " + value);
                List<String> xmlStringList;
                // An event can have several old-state rows. Each one is added to that event's
                // list.
                if (result.containsKey(reKey))
                {
                    xmlStringList = result.get(reKey);
                    xmlStringList.add(value);
                }
                else
                {
                    // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size,
                    // and later rows for the same event must be added to it.
                    result.put(reKey,
                            new ArrayList<String>(Arrays.asList(value)));
                }

            }

            return result;
        }
        catch (Exception e)
        {
            // Any failure, including one in SQL, is rethrown unchecked. The call in updateOrDelete
            // is outside its try, so the error leaves the handler.
            throw new SuperRuntimeException(e);
        }
        finally
        {
            // Close failures are ignored, so that an earlier error is not hidden.
            if (null != rs)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException closeError)
                {
                }
            }
            if (null != stmt)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException closeError)
                {
                }
            }
            if (null != con)
            {
                try
                {
                    con.close();
                }
                catch (SQLException closeError)
                {
                }
            }
        }

    }

    /**
     * Audits one data object inside an audit-engine transaction, with "Reconciliation" and the
     * event key as the reason. Only on success is re_key added to both sets the caller passed in.
     * Exceptions from the auditor go back to the caller after the transaction is finished.
     */
    private void doAudit(String operation, Set<Long> successfullyAuditedEvents,
            Set<Long> eventsList, Long re_key,
            tcTableDataObj tableDataObj, boolean nativeDelete)
    {

        boolean successfullyAudited = false;
        AuditEngine auditEngine = AuditEngine
                .getAuditEngine(getDatabase());

        try
        {
            auditEngine.startTransaction(
                    "execute",
                    "oracle.iam.reconciliation.impl.AccountReconAuditHandler",
                    getDatabase());
            auditEngine.pushReason("Reconciliation", re_key);

            // Maps the orchestration operation, e.g. "CREATE" to INSERT, Constants.DELETE to
            // DELETE, anything else to UPDATE.
            String oper = getDataObjectOperation(operation);

            /*
             * A delete is audited as an update unless it is the native
             * delete of a child record taken from the old xml.
             */
            if (OPER_DELETE.equalsIgnoreCase(oper) && !nativeDelete)
            {
                oper = OPER_UPDATE;
            }

            tableDataObj.notifyAuditor(oper);

            // The reason is popped only on the normal path. If notifyAuditor throws, control goes
            // straight to finally.
            auditEngine.popReason();

            successfullyAudited = true;

        }
        finally
        {
            // The success flag tells finishTransaction how the audit went. It runs whether or not
            // notifyAuditor threw.
            auditEngine.finishTransaction(successfullyAudited, getDatabase());
            if (successfullyAudited)
            {
                successfullyAuditedEvents.add(re_key);
                eventsList.add(re_key);
            }

        }
    }

    /**
     * Audits a newly created account with no stored old state. The new values are used as both old
     * and new data for the account row, and the parent and each child form row are audited with
     * the operation. Errors are caught per event, and no old-state cleanup follows.
     */
    private void create(BulkOrchestration orchestration)
    {
        final String operation = orchestration.getOperation();
        Set<Long> successfullyAuditedEvents = new TreeSet<Long>();
        HashMap<String, Serializable>[] params = orchestration
                .getBulkParameters();

        for (HashMap<String, Serializable> orchParam : params)
        {

            final Long re_key = (Long) orchParam.get("re_key");

            try
            {
                // account table
                String obj_key = null;
                if (null != orchParam.get("OBJ_KEY"))
                {
                    obj_key = orchParam.get("OBJ_KEY").toString();
                }

                String orcKey = null;
                if (null != orchParam.get("ORC_KEY"))
                {
                    orcKey = orchParam.get("ORC_KEY").toString();
                }

                // Reads the account row for the ORC_KEY. The key and row version build the tcOIU
                // that the audit is attached to.
                tcDataSet dataSet = getDataSetByQuery("GET_OIU_BY_ORC",
                        orcKey);

                tcOIU moOIU = new tcOIU(XLDatabase.getInstance(),
                        dataSet.getString("OIU_KEY"),
                        dataSet.getByteArray("OIU_ROWVER"));

                moOIU.enableAutoSave(false);

                for (String newValue : orchParam.keySet())
                {
                    moOIU.setString(
                            newValue,
                            orchParam.get(newValue) != null ? orchParam.get(
                                    newValue).toString() : null);
                }

                // Same status-to-OST_KEY conversion as in the update path.
                if (null != orchParam.get("OIM_OBJECT_STATUS"))
                {
                    String oimObjectStatus = orchParam.get("OIM_OBJECT_STATUS")
                            .toString();

                    tcDataSet ostKeyDataSet = getOstKeyFromOBJStatus(obj_key,
                            oimObjectStatus);

                    String ostKey = ostKeyDataSet.getString("OST_KEY");

                    moOIU.setString("OST_KEY", ostKey);

                }

                tcDataSet newDataSetCopy = new tcDataSet();
                moOIU.extractDataSet(newDataSetCopy);

                // The new values also become current and loaded data. getMapFromDataSet gives an
                // empty map for an empty data set.
                Map<String, String> map = getMapFromDataSet(newDataSetCopy);
                moOIU.setCurrentData(map, true);

                moOIU.setData(map, true);
                moOIU.loadDataSet(newDataSetCopy);
                moOIU.setReconciliationEvent(true);
                moOIU.setReconciliationEventKey(re_key.toString());

                // A throwaway set is passed for eventsList because creates leave no old-state rows
                // to clean.
                doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(),
                        re_key, moOIU, false);

                String udTableName = (String) orchParam.get("TABLE_NAME");

                // Long.parseLong on orcKey needs ORC_KEY. Without it a NumberFormatException ends
                // this event in the catch below.
                tcDataSet accountDataSet = getUDEntry(orcKey,
                        udTableName);

                // The parent form object gets only the orchestration values, with no old data,
                // before it is audited.
                tcUDProcess udProcess = getUDProcessObject(accountDataSet,
                        Long.parseLong(orcKey), udTableName);

                for (String newValue : orchParam.keySet())
                {
                    udProcess.setString(
                            newValue,
                            orchParam.get(newValue) != null ? orchParam.get(
                                    newValue).toString() : null);
                }

                doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(),
                        re_key, udProcess, false);

                tcUDProcess moUDProcess = null;

                int childTableCount = 0;
                if (null != orchParam.get("CHILD_TABLE_COUNT"))
                    childTableCount = Integer.parseInt(orchParam.get(
                            "CHILD_TABLE_COUNT").toString());

                for (int i = 0; i < childTableCount; i++)
                {
                    String childTableName = orchParam.get(
                            "CHILD_TABLE_NAME_" + i).toString();

                    tcDataSet childDataSet = getUDEntry(orcKey, childTableName);

                    // Every current child row of each listed child table is audited. goToRow
                    // positions the data set for getUDProcessObject.
                    for (int j = 0; j < childDataSet.getRowCount(); j++)
                    {
                        childDataSet.goToRow(j);
                        moUDProcess = getUDProcessObject(childDataSet,
                                Long.parseLong(orcKey), childTableName);

                        moUDProcess.setChildTableFlag(true);
                        moUDProcess.setReconciliationFlag(true);

                        for (String newValue : orchParam.keySet())
                        {
                            moUDProcess.setString(
                                    newValue,
                                    orchParam.get(newValue) != null ? orchParam.get(
                                            newValue).toString() : null);
                        }
                        doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(),
                                re_key, moUDProcess, false);
                    }
                }
            }
            catch (Exception e)
            {
                ReconLogger.LOGGER.log(Level.SEVERE,
                        "exception in Audit Handler :: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Deletes the old-state rows of the given events as one JDBC batch, in a new transaction that
     * runs apart from the caller's.
     */
    private void cleanOldStateTable(final Set<Long> eventsList)
    {
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // REQUIRES_NEW makes the cleanup commit or roll back on its own, apart from any
        // transaction around the handler.
        txManager
                .setPropagationBehavior(
                        TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager
                .executeTransaction(new OIMTransactionCallbackWithoutResult()
                {
                    @Override
                    public void processWithoutResult(TransactionStatus txStatus)
                            throws Throwable
                    {
                        Connection con = null;
                        PreparedStatement stmt = null;
                        try
                        {
                            con = Platform.getOperationalDS().getConnection();
                            stmt = con.prepareStatement(
                                    "Delete from  RECON_ACCOUNT_OLDSTATE  where re_key = ?");
                            // One batch entry per event key. eventsList is a TreeSet, so keys go
                            // in ascending order with no repeats.
                            for (Long eventId : eventsList)
                            {
                                stmt.setLong(1, eventId);
                                stmt.addBatch();
                            }

                            stmt.executeBatch();

                        }
                        catch (Throwable t)
                        {
                            // Marks the new transaction for rollback and rethrows. updateOrDelete
                            // logs the failure.
                            txStatus.setRollbackOnly();
                            throw t;
                        }
                        finally
                        {
                            if (null != stmt)
                            {
                                try
                                {
                                    stmt.close();
                                }
                                catch (SQLException closeError)
                                {
                                }
                            }
                            if (null != con)
                            {
                                try
                                {
                                    con.close();
                                }
                                catch (SQLException closeError)
                                {
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Single-event execution is not supported. It logs a warning and returns null.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration)
    {
        ReconLogger.LOGGER.log(Level.WARNING,
                "This Handler is meant for auditing in non bulk/single event scenarios only");
        return null;
    }

    /**
     * Every audit and data object in this class uses this shared database instance.
     */
    public tcDataBase getDatabase()
    {
        return XLDatabase.getInstance();
    }

    /**
     * Nothing to undo, so compensation only logs.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        ReconLogger.LOGGER.log(Level.WARNING,
                "Compensate is not required here as this handler is for auditing");

    }

    /**
     * Looks up the profile named by the "profileName" context value. Sys.doAccountAudit decides
     * from it whether this handler runs.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        ProfileManager profileMgr = oracle.iam.platform.Platform
                .getBean(ProfileManager.class);
        Profile profile = profileMgr
                .getProfile((String) ContextManager.getValue("profileName"));
        return Sys.doAccountAudit(profile);

    }

    /**
     * Cancellation is refused: it logs and returns false.
     */
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        ReconLogger.LOGGER.log(Level.WARNING, "cancel invoked");
        return false;
    }

    private boolean isNullOrEmpty(String value)
    {
        return value == null || value.equals("") ? true : false;
    }

    /**
     * Runs a named query from DBUtils with one string parameter. Failures come back as
     * DataAccessException carrying the SQL text.
     */
    private tcDataSet getDataSetByQuery(String query, String param)
    {
        String strQuery = dbUtil.getSQLQuery(query);
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(XLDatabase.getInstance(), strQuery);
        pstmt.setString(1, param);
        try
        {
            pstmt.execute(1);
        }
        catch (Exception e)
        {
            throw new DataAccessException("Failed query :: " + strQuery, e);
        }
        return pstmt.getDataSet();
    }

    /**
     * Returns every row of the given form table for one ORC_KEY. The table name is placed into the
     * SQL text, and orcKey must parse as a long.
     */
    private tcDataSet getUDEntry(String orcKey, String tableName)
    {
        String strQuery = "SELECT * FROM " + tableName + " WHERE ORC_KEY = ?";
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(XLDatabase.getInstance(), strQuery);
        pstmt.setLong(1, Long.parseLong(orcKey));
        try
        {
            pstmt.execute(1);
        }
        catch (Exception e)
        {
            throw new DataAccessException("Failed query :: " + strQuery, e);
        }
        return pstmt.getDataSet();
    }

    /**
     * Finds the status key for an object and status text. obj_key must parse as a long, so a
     * missing OBJ_KEY throws before the query runs.
     */
    private tcDataSet getOstKeyFromOBJStatus(String obj_key, String oimObjectStatus)
    {
        String strQuery = "SELECT OST_KEY FROM OST WHERE OBJ_KEY = ? AND OST_STATUS = ?";
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(XLDatabase.getInstance(), strQuery);
        pstmt.setLong(1, Long.parseLong(obj_key));
        pstmt.setString(2, oimObjectStatus);
        try
        {
            pstmt.execute(1);
        }
        catch (Exception e)
        {
            throw new DataAccessException("Failed query :: " + strQuery, e);
        }
        return pstmt.getDataSet();
    }

    /**
     * The lparams fill placeholders in the named query's text. The rparams are bound in order from
     * position 1 by their toString values.
     */
    private tcDataSet getUDEntry(String query, Object[] lparams, Object[] rparams)
    {
        String strQuery = dbUtil.getSQLQuery(query, lparams, false);
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(XLDatabase.getInstance(), strQuery);
        int i = 1;
        for (Object param : rparams)
        {
            pstmt.setString(i++, param.toString());
        }
        try
        {
            pstmt.execute(1);
        }
        catch (Exception e)
        {
            throw new DataAccessException("Failed query :: " + strQuery, e);
        }
        return pstmt.getDataSet();
    }

    /**
     * Exact, case-sensitive match. For example, "CREATE" gives INSERT, Constants.DELETE gives
     * DELETE, and any other value gives UPDATE.
     */
    private String getDataObjectOperation(String operation)
    {
        String dataObjectOperation = "";
        if (operation.equals("CREATE"))
        {
            dataObjectOperation = OPER_INSERT;
        }
        else if (operation.equals(Constants.DELETE))
        {
            dataObjectOperation = OPER_DELETE;
        }
        else
        {
            dataObjectOperation = OPER_UPDATE;
        }
        return dataObjectOperation;
    }

    /**
     * Builds a tcUDProcess for one form table from the data set's current row. Columns ending in
     * _KEY, other than ORC_KEY and the table's own primary key, become its foreign keys. For
     * example, columns UD_X_KEY, ORC_KEY and UD_Y_KEY on table UD_X give the foreign keys
     * [UD_Y_KEY]. It comes back flagged as reconciliation with autosave off.
     */
    private tcUDProcess getUDProcessObject(tcDataSet accountDataSet,
            Long orcKey, String accountTable) throws Exception
    {
        ArrayList<String> foreignKeyNames = new ArrayList<String>();
        ArrayList<String> foreignKeyValues = new ArrayList<String>();
        // iterate all the columns of the table. store the xxxx_KEY columns and
        // their values except ORC_KEY and the primary key

        String primaryKeyName = accountTable + "_KEY";

        for (int i = 0; i < accountDataSet.getColumnCount(); i++)
        {
            String colname = accountDataSet.getColumnName(i);
            // The _KEY suffix test upper-cases with the platform's default locale, while the
            // exclusions compare ignoring case.
            if (colname.toUpperCase(Sys.getDefaultLocale()).endsWith("_KEY")
                    && !colname.equalsIgnoreCase("ORC_KEY")
                    && !colname.equalsIgnoreCase(primaryKeyName))
            {
                foreignKeyNames.add(colname);
                foreignKeyValues.add(accountDataSet.getString(colname));
            }
        }

        // The foreign key lists are copied into parallel arrays for the constructor, so position i
        // pairs a name with its value.
        String fKeyNames[] = new String[foreignKeyNames.size()];
        for (int i = 0; i < foreignKeyNames.size(); i++)
            fKeyNames[i] = foreignKeyNames.get(i);

        String fKeyValues[] = new String[foreignKeyValues.size()];
        for (int i = 0; i < foreignKeyValues.size(); i++)
            fKeyValues[i] = foreignKeyValues.get(i);

        String primaryKeyNameValue = null;
        byte rowversion[];
        // With no row or no primary key value, the object gets a null primary key and an empty row
        // version.
        if (accountDataSet.isEmpty()
                || accountDataSet.isNull(primaryKeyName))
        {
            rowversion = new byte[0];
        }
        else
        {
            rowversion = accountDataSet
                    .getByteArray(accountTable + "_ROWVER");
            primaryKeyNameValue = accountDataSet.getString(primaryKeyName);
        }

        tcUDProcess udProcess = new tcUDProcess(XLDatabase.getInstance(),
                accountTable, orcKey.toString(), primaryKeyName,
                primaryKeyNameValue, fKeyNames, fKeyValues, rowversion);

        udProcess.setReconciliationFlag(true);
        udProcess.enableAutoSave(false);
        return udProcess;
    }

    /**
     * Copies each column of the data set's current row into a map as strings. An empty data set
     * gives an empty map.
     */
    private Map<String, String> getMapFromDataSet(tcDataSet dataset)
            throws tcDataSetException
    {
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            if (!dataset.isEmpty())
            {
                for (int i = 0; i < dataset.getColumnCount(); i++)
                {
                    String colname = dataset.getColumnName(i);

                    map.put(colname, dataset.getString(colname));

                }
            }

            return map;

        }
        catch (tcDataSetException e)
        {
            throw e;
        }
    }

    /**
     * Adds "" to the old snapshot map, which is changed in place, for each mapped form column
     * present in the new data set but absent from the map. Column names ending in _DN are skipped.
     * With isReconChild true, the child form field names are checked as well. For example, a
     * mapped column C in the new data but not in the map ends up as C="". Any failure is logged at
     * WARNING and leaves the map partly padded.
     */
    private void addMissingColumns(Map<String, String> oldSnapShotMap,
            tcDataSet newDataSet, boolean isReconChild)
    {
        try
        {
            String profileName = (String) ContextManager.getValue("profileName");
            ProfileManager profileManager = Platform
                    .getBean(ProfileManager.class);
            Profile prof = profileManager.getProfile(profileName);
            TargetAttribute[] targetAttribute = prof.getForm()
                    .getTargetAttributes();
            List<TargetAttribute> targetEntitiesList = new ArrayList<TargetAttribute>();
            for (int i = 0; i < targetAttribute.length; i++)
            {
                targetEntitiesList.add(targetAttribute[i]);
            }
            // OIM column names mapped by the profile form's target attributes. The child form
            // names are appended below when asked for.
            List mappedOIMColumnsList = ProfileUtil
                    .getOIMColumnNames(targetEntitiesList);

            if (isReconChild)
            {
                Form form = prof.getForm();
                if (form != null)
                {
                    Form[] childForms = form.getForm();

                    if (childForms != null && childForms.length > 0)
                    {
                        for (Form childForm : childForms)
                        {
                            TargetAttribute[] targetAttributeChild = childForm
                                    .getTargetAttributes();
                            for (TargetAttribute targetAttrChild : targetAttributeChild)
                            {
                                String missingChildColumn = targetAttrChild
                                        .getOIMAttribute().getFieldName();
                                mappedOIMColumnsList.add(missingChildColumn);
                            }
                        }
                    }
                }
            }

            if (mappedOIMColumnsList != null
                    && mappedOIMColumnsList.size() > 0)
            {

                Iterator ite = mappedOIMColumnsList.iterator();
                while (ite.hasNext())
                {
                    String columnName = (String) ite.next();
                    if (columnName.endsWith("_DN"))
                        continue;
                    boolean columnFoundInDataSet = newDataSet
                            .hasColumn(columnName);
                    boolean columnFoundInOldSnapShot = oldSnapShotMap
                            .containsKey(columnName);

                    // Only absent keys are added, so old values already in the snapshot are never
                    // changed.
                    if (columnFoundInDataSet && !columnFoundInOldSnapShot)
                    {
                        oldSnapShotMap.put(columnName, "");
                    }
                }
            }
        }
        catch (tcDataSetException e)
        {
            ReconLogger.LOGGER.log(Level.WARNING, e.getMessage());

        }
        catch (Exception e)
        {
            ReconLogger.LOGGER.log(Level.WARNING, e.getMessage());
        }

    }
}
