/*
 * Runs a segregation-of-duties check for one provisioning process instance as a background task,
 * and records the outcome on that instance's process form and tasks. execute reads the process
 * form definition and data to learn the form's table name, its IT resource and the current check
 * status, and it goes on only when that status allows a new check. It then builds the engine input
 * and passes it to makeSODCall. makeSODCall resolves the topology from the IT resource, runs the
 * analysis through SILService, and hands the first result to handleSyncSOD or the first reference
 * to handleAsyncSOD; each of these writes form columns and task status. An incomplete synchronous
 * result stores a retry interval in the form and submits a new task for the same keys, and that
 * task's execute parses the interval back and sleeps before rerunning the check.
 */
package oracle.iam.sod.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAwaitingApprovalDataCompletionException;
import Thor.API.Exceptions.tcAwaitingObjectDataCompletionException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcRequiredDataMissingException;
import Thor.API.Exceptions.tcSODTopologyNotFoundException;
import Thor.API.Exceptions.tcTaskNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.util.SODUtils;
import com.thortech.xl.schedule.jms.taskoffline.XLAsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.grc.sod.api.SILService;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.TaskExecutionException;

/**
 * Holds the process instance key and the task key it was built for. The operation handles used in
 * execute and makeSODCall are fetched again right before each call and closed in that call's
 * finally block, so no block relies on a handle from an earlier one.
 */
public class SODAsyncProvisioningTask
        extends XLAsyncTask {
    /**
     * Column names of the form-definition result set; execute uses the same string literals when
     * it filters forms by key and reads the table name and active version.
     */
    private static final String SDK_KEY = "Structure Utility.Key";
    private static final String SDK_ACTIVE_VERSION = "Structure Utility.Active Version";
    private static final String SDK_NAME = "Structure Utility.Table Name";
    private tcUserOperationsIntf userIntf;
    private tcFormDefinitionOperationsIntf formDefinitionIntf;
    private tcFormInstanceOperationsIntf formInstanceIntf;
    private tcProvisioningOperationsIntf provisioningIntf;
    private tcITResourceInstanceOperationsIntf ITResInstanceIntf;
    /**
     * Analysis service used by makeSODCall for the topology lookup, the input transformation and
     * the sync or async simulation. execute fetches it once, and unlike the operation handles it
     * is not closed here.
     */
    private SILService silService;
/**
 * Passed as the first parameter of every method's entry and exit log entry.
 */
String className = getClass().getName();
    /**
     * Key of the provisioning process instance whose form is read and written. It is -1 until the
     * constructor sets it, and getInstanceID reports it as the task's identity.
     */
    long orcKey = -1L;
    /**
     * Key of the task instance whose status, note and data are updated. It is separate from the
     * holder task, which is looked up by name at run time.
     */
    long schKey = -1L;


    /**
     * Passes null to the base task and keeps both keys. handleSyncSOD builds a new instance with
     * the same pair to schedule a retry.
     */
    public SODAsyncProvisioningTask(long orcKey, long schKey) {
        super(null);
        this.orcKey = orcKey;
        this.schKey = schKey;
    }


    /**
     * Each lookup step logs and swallows its own exceptions, so a failed step leaves its variable
     * at its starting value (formKey -1, formName null, formVersion -1) and later steps run with
     * that value. Apart from runtime exceptions, only a TaskExecutionException raised in
     * makeSODCall leaves this method.
     */
    public void execute()
            throws TaskExecutionException {
        String methodName = "execute";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        long formKey = -1L;
        long connectorITResKey = -1L;
        String formKeyString = null;
        String formName = null;
        int formVersion = -1;
        String itResFieldName = null;

        // Read from the form's <table>_SoDCheckStatus and <table>_SoDCheckResult columns; together
        // they decide below whether a check runs at all.
        String sodCheckStatus = null;
        String sodCheckResult = null;
        // Starts empty rather than null, so when the entitlement column is missing an empty value
        // is still passed to the transformation map.
        String entitlementValue = "";
        String entitlementColumnName = "";

        Map formMap = null;
        Map transformLayerInputMap = null;
        // Holds user keys as strings; execute adds only one, the user who owns this process
        // instance.
        List requesterKeys = new ArrayList();

        tcResultSet processFormResultSet = null;
        tcResultSet formResultSet = null;

        long grcStartTime = System.currentTimeMillis();
        // Retry interval in milliseconds, parsed from the form text. It stays 0 on a first run and
        // is later stamped on every analysis input.
        long retry = 0L;

        int totalChildFormEntries = 0;

        // These handles are fetched up front, but each block below fetches the handle it needs
        // again, because the previous block's finally has closed it.
        this.userIntf = Platform.getService(tcUserOperationsIntf.class);
        this.formDefinitionIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);

        this.formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

        this.provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

        this.ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);

        this.silService = Platform.getService(SILService.class);
        try {
            this.formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

            // The process form definition key drives every later lookup; if this call fails it
            // stays -1.
            formKey = this.formInstanceIntf.getProcessFormDefinitionKey(this.orcKey);
        } catch (tcFormNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcProcessNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            this.formInstanceIntf.close();
        }


        // The key is matched as a string against the form definition key column, and the result is
        // then read for the form's table name and active version.
        formKeyString = Long.toString(formKey);
        formMap = new HashMap();
        formMap.put("Structure Utility.Key", formKeyString);
        try {
            this.formDefinitionIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);

            formResultSet = this.formDefinitionIntf.findForms(formMap);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            this.formDefinitionIntf.close();
        }
        try {
            // The table name becomes the prefix of the SoD columns read below; for example, a
            // table named UD_ABC gives the columns UD_ABC_SoDCheckStatus and
            // UD_ABC_SoDCheckResult.
            formName = formResultSet.getStringValue("Structure Utility.Table Name");

            formVersion = formResultSet.getIntValue("Structure Utility.Active Version");
        } catch (tcColumnNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        }

        try {
            this.formDefinitionIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);

            // The name of the form field that holds the IT resource key is resolved from both the
            // form key and the active version.
            itResFieldName = SODUtils.getITResFieldName(this.formDefinitionIntf, formKey, formVersion);
        } catch (tcFormNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            this.formDefinitionIntf.close();
        }

        try {
            this.formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

            // Current field values of this process instance's form; the IT resource key, the SoD
            // status and result, and the entitlement are all read from this one result set.
            processFormResultSet = this.formInstanceIntf.getProcessFormData(this.orcKey);
        } catch (tcFormNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcProcessNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcNotAtomicProcessException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            this.formInstanceIntf.close();
        }
        try {
            // The column is the one named by the field found above. The IT resource key later
            // selects the SoD topology in makeSODCall, and it stays -1 if the column is missing.
            connectorITResKey = processFormResultSet.getLongValue(itResFieldName);
        } catch (tcColumnNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040032", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040032", params);
        }
        try {
            sodCheckStatus = processFormResultSet.getStringValue(formName + "_SoDCheckStatus");

            sodCheckResult = processFormResultSet.getStringValue(formName + "_SoDCheckResult");
        } catch (tcColumnNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040033", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040033", params);
        }

        // A pending check counts as a retry only when its result text carries a retry interval, as
        // handleSyncSOD writes it, for example "In Progress(Retry Interval: 5000)". A pending
        // status from an asynchronous submission, whose result is plain "In Progress", does not
        // match.
        boolean isRetry = ("SODCheckResultPending".equalsIgnoreCase(sodCheckStatus)) && (sodCheckResult != null) && (sodCheckResult.contains("Retry Interval:"));


        // Only three states start a check: not yet initiated, completed with an error, or pending
        // with retry text. A completed check or a plain asynchronous pending one skips straight to
        // the exit log.
        if (("SODCheckNotInitiated".equalsIgnoreCase(sodCheckStatus)) || ("SODCheckCompletedWithError".equalsIgnoreCase(sodCheckStatus)) || (isRetry)) {
            if (isRetry) {

                // Takes the text between the first "Retry Interval: " marker and the last closing
                // parenthesis. For "In Progress(Retry Interval: 5000)" that gives "5000", so the
                // thread sleeps 5000 ms before rerunning.
                retry = Long.valueOf(sodCheckResult.substring(sodCheckResult.indexOf("Retry Interval: ") + "Retry Interval: ".length(), sodCheckResult.lastIndexOf(")"))).longValue();

                try {
                    SODLogger.LOGGER.log(Level.INFO, "Sleep for " + retry + " ms");
                    // An interrupt only ends the wait early; the check still goes ahead
                    // afterwards.
                    Thread.sleep(retry);
                } catch (InterruptedException e) {
                    SODLogger.LOGGER.log(Level.INFO, "Thread interrupted");
                }
            }


            // The requester is the user who owns this process instance, looked up by the orc key;
            // the key is -1 if no row matches.
            requesterKeys.add(Long.toString(getRequesterKeyFromOIU(Long.toString(this.orcKey))));

            // If the entitlement column is missing, the error is logged at INFO and
            // entitlementValue stays empty, so the check carries on without it.
            entitlementColumnName = SODUtils.getEntitlementField(formKey, formVersion);
            try {
                entitlementValue = processFormResultSet.getStringValue(entitlementColumnName);
            } catch (tcColumnNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.INFO, "IAM-4040034", params);
            } catch (tcAPIException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.INFO, "IAM-4040034", params);
            }

            String objectName = getObjectName(this.orcKey);
            // Builds the input map for SILService.getDataTransformationInput. makeSODCall later
            // adds the target system users and the user data maps to this same map.
            transformLayerInputMap = SODUtils.populateTransformLayerMap("Provisioning", Long.toString(formKey), formVersion, Long.toString(connectorITResKey), objectName, entitlementColumnName, entitlementValue);


            transformLayerInputMap.put("Process Instance.Key", Long.toString(this.orcKey));


            // Counts child form rows for this process. When there are none, the current task and
            // the holder task are both closed with a note that nothing is to be provisioned. The
            // SoD call below still runs afterwards, because this branch does not return.
            totalChildFormEntries = SODUtils.checkIfChildFormsEmpty("Provisioning", this.orcKey, transformLayerInputMap);
            if (totalChildFormEntries == 0) {
                Map taskUpdateMap = new HashMap();

                // Status "C" and this note are sent to both the current task and the holder task,
                // using the same map.
                taskUpdateMap.put("Process Instance.Task Details.Status", "C");

                taskUpdateMap.put("Process Instance.Task Details.Note", "Task completed. No Entitlements are to be provisioned.");
                try {
                    this.provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

                    this.provisioningIntf.updateTask(this.schKey, taskUpdateMap);
                } catch (tcTaskNotFoundException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040035", params);
                } catch (tcAwaitingObjectDataCompletionException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040035", params);
                } catch (tcAwaitingApprovalDataCompletionException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040035", params);
                } catch (tcAPIException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040035", params);
                } finally {
                    this.provisioningIntf.close();
                }


                // The holder task instance key is looked up from the task name "HOLD" and this
                // process key.
                long holderTaskInstanceKey = SODUtils.findPendingTaskInstance(null, "HOLD", this.orcKey);

                try {
                    this.provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

                    this.provisioningIntf.updateTask(holderTaskInstanceKey, taskUpdateMap);
                } catch (tcAPIException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcTaskNotFoundException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAwaitingObjectDataCompletionException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAwaitingApprovalDataCompletionException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } finally {
                    this.provisioningIntf.close();
                }
            }

            try {

                // A TaskExecutionException from makeSODCall propagates out of execute. A missing
                // topology is handled below instead.
                makeSODCall(requesterKeys, transformLayerInputMap, connectorITResKey, formName, this.schKey, this.orcKey, retry);


            } catch (tcSODTopologyNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.INFO, "IAM-4040037", params);

                try {
                    // Resets the form to SODCheckNotInitiated with empty result fields and no
                    // timestamp. That is one of the states that lets execute start a check again.
                    Map updateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckNotInitiated", "", "", "", null);

                    this.formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

                    this.formInstanceIntf.setProcessFormData(this.orcKey, updateMap);
                } catch (tcFormNotFoundException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } catch (tcNotAtomicProcessException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } catch (tcInvalidValueException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } catch (tcRequiredDataMissingException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } catch (tcProcessNotFoundException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } catch (tcAPIException ec) {
                    params = new Object[]{ec.getMessage(), ec};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
                } finally {
                    this.formInstanceIntf.close();
                }
            } catch (tcAPIException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            }
        }


        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }


    /**
     * Queries the oiu table for the user key of the given process instance, through a plain JDBC
     * connection from the operational data source. It returns -1 when no row matches.
     */
    private long getRequesterKeyFromOIU(String plOrcKey) {
        String methodName = "getRequesterKeyFromOIU";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        Connection con = null;
        try {
            con = Platform.getOperationalDS().getConnection();
        } catch (SQLException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040038", params);
        }

        long usr_key = -1L;
        Statement statement = null;
        ResultSet oimResult = null;
        try {
            statement = con.createStatement();
            // The key is joined into the SQL text as given; the only caller passes Long.toString
            // of the orc key, so the text is a decimal number.
            String query = "select usr_key from oiu where oiu.orc_key = " + plOrcKey;

            oimResult = statement.executeQuery(query);

            while (oimResult.next()) {
                // Each row overwrites usr_key, so if several rows match, the last one returned is
                // kept.
                usr_key = oimResult.getLong("usr_key");
            }
        } catch (SQLException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040038", params);
        } finally {
            try {
                statement.close();
                oimResult.close();
                con.close();
            } catch (SQLException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040038", params);
            }
        }

        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

        return usr_key;
    }


    /**
     * Turns each requester key into a User whose attributes mirror that user's data map, and adds
     * the users and the raw maps to the transformation input. It then resolves the topology for
     * the connector IT resource and runs the analysis. A topology error from SILService is logged
     * and ends the method without changing the form or tasks. A null topology raises
     * tcSODTopologyNotFoundException for execute to handle. Any of the four SIL exception types is
     * written to the form as an error and rethrown as TaskExecutionException.
     */
    private void makeSODCall(List requesterKeys, Map transformLayerInputMap, long connectorITResKey, String formName, long schKey, long orcKey, long retry)
            throws tcAPIException, tcSODTopologyNotFoundException, TaskExecutionException {
        String methodName = "makeSODCall";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        Iterator it = requesterKeys.iterator();

        List userDataMaps = new ArrayList();
        Map userData = null;

        List targetSystemUsers = new ArrayList();

        Map formUpdateMap = null;

        boolean isSODEngineSync = false;

        SoDAnalysisResult sodResult = null;
        while (it.hasNext()) {
            User targetSystemUser = new User();

            // Slot counter into userAttrs; it resets for each user, so each array is filled from
            // index 0 up to the map's size.
            int userAttrIndex = 0;
            String requesterKey = (String) it.next();
            userData = SODUtils.populateUserDataMap(requesterKey);
            if (userData != null) {
                userDataMaps.add(userData);
            } else {
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040039");
            }
            // The array is sized to the map and gets one Attribute per key, in the map's iteration
            // order.
            Attribute[] userAttrs = new Attribute[userData.size()];
            Iterator attrIt = userData.keySet().iterator();
            while (attrIt.hasNext()) {
                String attrName = (String) attrIt.next();
                String attrValue = null;
                // The "dbref" entry is read as a general object and converted with toString; every
                // other value is cast to String.
                if (attrName.equalsIgnoreCase("dbref")) {
                    Object obj = userData.get(attrName);
                    attrValue = obj.toString();
                } else {
                    attrValue = (String) userData.get(attrName);
                }
                Attribute usrattr = new Attribute();
                usrattr.setName(attrName);
                usrattr.setValue(attrValue);
                userAttrs[userAttrIndex] = usrattr;
                userAttrIndex++;
            }
            targetSystemUser.setAttributes(userAttrs);
            targetSystemUsers.add(targetSystemUser);
        }
        // Both lists are added under these two keys to the map execute built, so the
        // transformation call below sees them along with the form details.
        transformLayerInputMap.put("Target System User", targetSystemUsers);

        transformLayerInputMap.put("User Data Map", userDataMaps);


        String topologyName = null;
        try {

            this.ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);

            // The topology name is read from the connector's IT resource; the handle is closed in
            // finally, whether or not the lookup succeeds.
            topologyName = SODUtils.getTopologyNameFromConnectorITResource(this.ITResInstanceIntf, connectorITResKey);
        } finally {
            this.ITResInstanceIntf.close();
        }


        SILTopology topology = null;
        try {
            try {
                // A SILTopologyException is logged and the method returns early, leaving the form
                // and tasks as they were.
                topology = this.silService.getIdsFromTopology(topologyName);
            } catch (SILTopologyException e1) {
                SODLogger.LOGGER.log(Level.SEVERE, e1.getMessage());
                return;
            }


            if (topology == null) {
                throw new tcSODTopologyNotFoundException("TopologyName provided for IT Resource with key " + connectorITResKey + " in " + "TopologyName" + " Column does not exist. Skipping SOD check.");
            }


            params = new Object[]{topologyName};
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040012");

            // The three registration ids from the topology are passed to the transformation and
            // simulation calls below.
            long idmCtxRegID = topology.getIdmId();

            long sodCtxRegID = topology.getSodId();

            long sdsCtxRegID = topology.getSDSId();


            params = new Object[]{Long.valueOf(idmCtxRegID), Long.valueOf(sodCtxRegID), Long.valueOf(sdsCtxRegID)};
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040013");



            SODLogger.LOGGER.log(Level.INFO, "IAM-4040014");
            // Converts the input map into one or more analysis inputs for the engine registered
            // under these ids.
            SoDAnalysisInput[] sodInput = this.silService.getDataTransformationInput(transformLayerInputMap, idmCtxRegID, sodCtxRegID, sdsCtxRegID);


            SODLogger.LOGGER.log(Level.INFO, "IAM-4040015");
            // Stamps the retry interval from execute on each input; it is 0 when this run is not a
            // retry.
            for (int sodInputIndex = 0; sodInputIndex < sodInput.length; sodInputIndex++) {
                SoDAnalysisInput sodInp = sodInput[sodInputIndex];

                sodInp.setRetryInterval(retry);
                sodInput[sodInputIndex] = sodInp;
            }


            // Whether the engine for the SoD context runs synchronously decides between getting an
            // immediate result and getting a reference back.
            isSODEngineSync = this.silService.isSynch(sodCtxRegID);

            if (isSODEngineSync) {
                SoDAnalysisResult[] sodResults = null;

                // Only the first result is handled, even if several inputs were sent. A null array
                // passes a null result, which handleSyncSOD only logs.
                sodResults = this.silService.executeSynchronousSoDSimulation(sodInput, idmCtxRegID, sodCtxRegID);
                if (sodResults != null) {
                    sodResult = sodResults[0];
                }

                handleSyncSOD(orcKey, schKey, formName, sodResult);
            } else {
                String referenceId = null;

                String asynchMessage = "";

                AsynchAnalysisReference[] intermediateReferences = null;


                SODLogger.LOGGER.log(Level.INFO, "IAM-4040016");
                // Only the first reference is used. With a null array, referenceId stays null and
                // handleAsyncSOD records an error state.
                intermediateReferences = this.silService.executeAsynchronousSoDSimulation(sodInput, idmCtxRegID, sodCtxRegID);

                SODLogger.LOGGER.log(Level.INFO, "IAM-4040017");
                if (intermediateReferences != null) {
                    referenceId = intermediateReferences[0].getReferenceId();
                    asynchMessage = intermediateReferences[0].getMessage();
                }
                handleAsyncSOD(orcKey, schKey, formName, referenceId);
            }
        } catch (SILException e) {

            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018", params);

            // The error text is stored on the form before the rethrow, so the form shows
            // SODCheckCompletedWithError, a state that lets a later execute run the check again.
            updateFormForError(orcKey, formName, "Error: " + e.getMessage());
            throw new TaskExecutionException(e);
        } catch (SILInfrastructureException e) {

            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018", params);

            updateFormForError(orcKey, formName, "Error: " + e.getMessage());
            throw new TaskExecutionException(e);
        } catch (SILRegistrationException e) {

            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018", params);

            updateFormForError(orcKey, formName, "Error: " + e.getMessage());
            throw new TaskExecutionException(e);
        } catch (SILServiceComponentException e) {

            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018", params);

            updateFormForError(orcKey, formName, "Error: " + e.getMessage());
            throw new TaskExecutionException(e);
        }


        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }


    /**
     * Sums the child-form data rows for the process key across each child form key listed under
     * "ChildFormsList", where the keys are stored as decimal strings. A lookup that throws is
     * logged and adds nothing, and so does a null result set, so the total is 0 when no rows are
     * found.
     */
    private int checkIfChildFormsEmpty(long key, Map transformLayerInputMap) {

        String methodName = "checkIfChildFormsEmpty";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        int totalChildFormsRowCount = 0;
        int childFormFieldValueRowCount = 0;
        tcFormInstanceOperationsIntf formInstanceIntf = null;
        tcResultSet childFormDataResultSet = null;

        List childFormKeys = (ArrayList) transformLayerInputMap.get("ChildFormsList");

        for (int childFormIndex = 0; childFormIndex < childFormKeys.size(); childFormIndex++) {
            long childFormKey = Long.parseLong((String) childFormKeys.get(childFormIndex));
            try {

                formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);


                childFormDataResultSet = formInstanceIntf.getProcessFormChildData(childFormKey, key);

                if (childFormDataResultSet != null) {
                    childFormFieldValueRowCount = childFormDataResultSet.getRowCount();
                    totalChildFormsRowCount += childFormFieldValueRowCount;
                }
            } catch (tcAPIException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcProcessNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcFormNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } finally {
                // Closed on every loop pass; the next pass fetches a new handle.
                formInstanceIntf.close();
            }
        }

        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);


        return totalChildFormsRowCount;
    }


    /**
     * Reports an empty category for this task.
     */
    public String getCategory() {
        return "";
    }


    /**
     * Maps one synchronous result onto three writes, in this order: the current task's data and
     * note, the process form's SoD columns, and the holder task's status. There are four outcomes.
     * A complete result with a message is an error (holder "P"). A complete result with a conflict
     * means violations (holder "X"). A complete result without a conflict means passed (holder
     * "C"). An incomplete result records a retry interval on the form and submits a new task, and
     * both task updates are skipped. A null result is only logged.
     */
    private void handleSyncSOD(long key, long sch_key, String formName, SoDAnalysisResult sodResult)
            throws tcAPIException {
        String methodName = "handleSyncSOD";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        tcProvisioningOperationsIntf provisioningIntf = null;
        tcFormInstanceOperationsIntf formInstanceIntf = null;

        StringBuffer violatingDuties = new StringBuffer();

        Map formUpdateMap = new HashMap();
        String taskData = "";
        Map holderTaskUpdateMap = null;
        String holderTaskStatus = "";

        long timestamp = System.currentTimeMillis();
        Map taskUpdateMap = new HashMap();

        // One timestamp is taken per call, formatted once, and stored with the error, violation,
        // passed and retry outcomes alike.
        String formattedDateTime = SODUtils.getFormattedDate(null, timestamp);

        String msg = "";
        if (sodResult == null) {
            SODLogger.LOGGER.log(Level.SEVERE, "SoD Check Result is null");
        } else {
            msg = sodResult.getMessage();
            SODLogger.LOGGER.log(Level.INFO, "SOD Check is completed : " + sodResult.isComplete());

            SODLogger.LOGGER.log(Level.INFO, "SOD Check Conflict : " + sodResult.isConflict());
            // A non-empty message on a complete result is treated as an error whatever the
            // conflict flag says, so this test has to stay ahead of the conflict check.
            if ((sodResult.isComplete()) && (msg != null) && (!"".equalsIgnoreCase(msg))) {
                formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckCompletedWithError", "", msg, "", formattedDateTime);

                taskData = "SODCheckCompletedWithError";

                holderTaskStatus = "P";

                taskUpdateMap.put("Process Instance.Task Details.Note", msg);

                SODLogger.LOGGER.log(Level.INFO, "Putting " + msg + " in taskUpdateMap");

                SODLogger.LOGGER.log(Level.INFO, "Putting " + taskData + " in taskData");

                SODLogger.LOGGER.log(Level.INFO, "Setting " + holderTaskStatus + " status for holder task");
            } else if (sodResult.isComplete()) {
                if (sodResult.isConflict()) {
                    Violation[] sodViolations = sodResult.getViolationList();
                    // For each violation, appends the policy name and expression, then the
                    // conflicting duties. This gives text such as "[Policy Name] : P1 [Policy
                    // Expression] : E1 : [Conflicting Duties]  : D1 : D2", with no separator
                    // between one violation and the next.
                    for (int sodViolationsIndex = 0; sodViolationsIndex < sodViolations.length; sodViolationsIndex++) {
                        Policy violatedPolicy = sodViolations[sodViolationsIndex].getPolicy();
                        if (violatedPolicy != null) {
                            Attribute[] policyAttrs = violatedPolicy.getAttributes();
                            for (int policyAttrIndex = 0; policyAttrIndex < policyAttrs.length; policyAttrIndex++) {
                                Attribute policyAttr = policyAttrs[policyAttrIndex];
                                if ((policyAttr != null) && ("Name".equalsIgnoreCase(policyAttr.getName()))) {
                                    violatingDuties.append("[Policy Name] : " + policyAttr.getValue());
                                } else if ((policyAttr != null) && ("Expression".equalsIgnoreCase(policyAttr.getName()))) {
                                    violatingDuties.append(" [Policy Expression] : " + policyAttr.getValue());
                                }
                            }
                        }
                        Duty[] conflictingDuties = sodViolations[sodViolationsIndex].getDutyList();
                        if (conflictingDuties != null) {
                            violatingDuties.append(" : [Conflicting Duties] ");

                            readDuties(violatingDuties, conflictingDuties);
                        }
                    }
                    SODLogger.LOGGER.log(Level.INFO, "violatingDuties : " + violatingDuties);
                    String violatingDutiesString = violatingDuties.toString();
                    // Cut to the first 4000 characters before it is stored on the form; for
                    // example, a 4500-character text keeps characters 0 through 3999.
                    if (violatingDutiesString.length() > 4000) {
                        violatingDutiesString = violatingDutiesString.substring(0, 4000);
                    }
                    formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckCompleted", "", "Failed", violatingDutiesString, formattedDateTime);

                    taskData = "SODCheckViolation";

                    // Holder status "X" is used only for the violation outcome; the form result is
                    // "Failed" with the violation text beside it.
                    holderTaskStatus = "X";

                    taskUpdateMap.put("Process Instance.Task Details.Note", "SODChecker Task Completed. Violations Detected.");

                    SODLogger.LOGGER.log(Level.INFO, "Putting " + taskData + " in taskData");

                    SODLogger.LOGGER.log(Level.INFO, "Setting " + holderTaskStatus + " status for holder task");
                } else {
                    formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckCompleted", "", "Passed", "", formattedDateTime);

                    taskData = "SODCheckCompleted";

                    holderTaskStatus = "C";

                    taskUpdateMap.put("Process Instance.Task Details.Note", "SODChecker Task Completed. No Violations Detected.");

                    SODLogger.LOGGER.log(Level.INFO, "Putting " + taskData + " in taskData");

                    SODLogger.LOGGER.log(Level.INFO, "Setting " + holderTaskStatus + " status for holder task");
                }
            } else {
                if (!sodResult.isComplete()) {
                    // Here the interval runs from just after "Retry Interval: " to the end of the
                    // message, so a message ending in "Retry Interval: 3000" yields 3000. That
                    // value is then adjusted by SODUtils.getFinalRetryInterval.
                    long retry = Long.valueOf(msg.substring(msg.indexOf("Retry Interval: ") + "Retry Interval: ".length())).longValue();

                    SODLogger.LOGGER.log(Level.INFO, "Retry returned from GRC: " + retry);

                    long retryInterval = SODUtils.getFinalRetryInterval(retry);

                    SODLogger.LOGGER.log(Level.INFO, "Final retry: " + retryInterval);

                    // Written as "In Progress(Retry Interval: N)" because execute recognises a
                    // retry by this text and parses N from between the marker and the closing
                    // parenthesis.
                    String sodResultValue = "In Progress(Retry Interval: " + retryInterval + ")";

                    SODLogger.LOGGER.log(Level.INFO, "sodResultValue: " + sodResultValue);
                    formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckResultPending", "", sodResultValue, "", formattedDateTime);

                    // The follow-up task carries the same process and task keys, so its execute
                    // reads this same form and finds the pending status and retry text written
                    // below.
                    SODAsyncProvisioningTask asyncTask = new SODAsyncProvisioningTask(key, sch_key);

                    AsyncService asyncService = Platform.getService(AsyncService.class);

                    asyncService.submit(asyncTask);
                }
            }
            // Skipped for the retry outcome, where taskData is left empty, so the current task is
            // not updated then.
            if (!"".equalsIgnoreCase(taskData)) {
                try {
                    taskUpdateMap.put("Process Instance.Task Details.Data", taskData);

                    SODLogger.LOGGER.log(Level.INFO, "Updating SoDChecker with taskData ");
                    provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

                    provisioningIntf.updateTask(sch_key, taskUpdateMap);
                } catch (tcAwaitingApprovalDataCompletionException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAwaitingObjectDataCompletionException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcTaskNotFoundException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAPIException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } finally {
                    provisioningIntf.close();
                }
            }
            try {
                SODLogger.LOGGER.log(Level.INFO, "\n\nUpdating form");
                formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

                // The form is written for every non-null result, the retry outcome included, since
                // formUpdateMap is filled in each branch.
                formInstanceIntf.setProcessFormData(key, formUpdateMap);
            } catch (tcFormNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcInvalidValueException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcNotAtomicProcessException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcProcessNotFoundException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcRequiredDataMissingException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } catch (tcAPIException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
            } finally {
                formInstanceIntf.close();
            }

            // Skipped for the retry outcome; otherwise the holder task gets the status chosen
            // above, with a fixed note.
            if (!"".equalsIgnoreCase(holderTaskStatus)) {
                long holderTaskInstanceKey = SODUtils.findPendingTaskInstance(null, "HOLD", key);

                holderTaskUpdateMap = new HashMap();

                holderTaskUpdateMap.put("Process Instance.Task Details.Status", holderTaskStatus);

                holderTaskUpdateMap.put("Process Instance.Task Details.Note", "Holder Task Completed");
                try {
                    provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

                    SODLogger.LOGGER.log(Level.INFO, "Updating the holder task status");
                    provisioningIntf.updateTask(holderTaskInstanceKey, holderTaskUpdateMap);
                } catch (tcAwaitingApprovalDataCompletionException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAwaitingObjectDataCompletionException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcTaskNotFoundException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } catch (tcAPIException e) {
                    params = new Object[]{e.getMessage(), e};
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
                } finally {
                    provisioningIntf.close();
                }
            }
        }

        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }

    /**
     * Records a submitted asynchronous check. The current task and the holder task are both set to
     * status "P", and the form gets either a pending status with the engine's reference id or an
     * error status. Unlike handleSyncSOD, the task updates run whichever form status was chosen.
     */
    private void handleAsyncSOD(long key, long sch_key, String formName, String referenceId)
            throws tcAPIException {
        String methodName = "handleAsyncSOD";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        tcFormInstanceOperationsIntf formInstanceIntf = null;
        tcProvisioningOperationsIntf provisioningIntf = null;

        Map formUpdateMap = new HashMap();
        long timestamp = System.currentTimeMillis();
        try {
            // The reference id is accepted only if it parses as a long. For example, "12345" is
            // stored with SODCheckResultPending, while a non-numeric or null id yields
            // SODCheckCompletedWithError with "Error From SOD Engine".
            Long.parseLong(referenceId);
            formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckResultPending", referenceId, "In Progress", "", null);
        } catch (NumberFormatException e) {
            formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckCompletedWithError", "", "Error From SOD Engine", "", null);
        }
        Map taskUpdateMap = new HashMap();
        try {
            taskUpdateMap.put("Process Instance.Task Details.Status", "P");

            taskUpdateMap.put("Process Instance.Task Details.Note", "SODChecker Task is in Pending Status.");
            provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

            provisioningIntf.updateTask(sch_key, taskUpdateMap);
        } catch (tcAwaitingApprovalDataCompletionException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcAwaitingObjectDataCompletionException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcTaskNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } finally {
            provisioningIntf.close();
        }
        try {
            formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

            formInstanceIntf.setProcessFormData(key, formUpdateMap);
        } catch (tcFormNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcInvalidValueException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcNotAtomicProcessException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcProcessNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcRequiredDataMissingException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            formInstanceIntf.close();
        }
        try {
            // A new map, so the holder task gets its own note rather than the current task's note.
            taskUpdateMap = new HashMap();

            taskUpdateMap.put("Process Instance.Task Details.Status", "P");

            taskUpdateMap.put("Process Instance.Task Details.Note", "Holder Task is in Pending Status.");

            long holderTaskInstanceKey = SODUtils.findPendingTaskInstance(null, "HOLD", key);
            provisioningIntf = Platform.getService(tcProvisioningOperationsIntf.class);

            provisioningIntf.updateTask(holderTaskInstanceKey, taskUpdateMap);
        } catch (tcAwaitingApprovalDataCompletionException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcAwaitingObjectDataCompletionException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcTaskNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040036", params);
        } finally {
            provisioningIntf.close();
        }
        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }


    /**
     * For each duty whose duty objects are null, appends " : " and the value of its first
     * attribute; duties that carry duty objects add nothing. Each such duty must have at least one
     * attribute.
     */
    private void readDuties(StringBuffer violatingDuties, Duty[] duties) {
        String methodName = "readDuties";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
        for (int dutyIndex = 0; dutyIndex < duties.length; dutyIndex++) {
            if (duties[dutyIndex].getDutyObjects() == null) {
                duties[dutyIndex].getDutyType();
                Attribute[] dutyAttrs = duties[dutyIndex].getAttributes();
                Attribute dutyAttr = dutyAttrs[0];
                violatingDuties.append(" : " + dutyAttr.getValue());
            }
        }
        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }


    /**
     * Identifies the task by its process instance key, so a retry task built with the same keys
     * reports the same id.
     */
    public String getInstanceID() {
        return Long.toString(this.orcKey);
    }

    /**
     * Joins obj, obi and oiu to find the object name for the process instance, binding the key as
     * a parameter. Only the first row is read, and null is returned when nothing matches or the
     * query throws.
     */
    private String getObjectName(long orcKey) {
        String methodName = "getObjectName";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        String objectName = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            con = Platform.getOperationalDS().getConnection();

            String sql = "select obj.obj_name from obj,obi,oiu where obj.obj_key = obi.obj_key and obi.obi_key = oiu.obi_key and oiu.orc_key=?";

            ps = con.prepareStatement(sql);

            ps.setLong(1, orcKey);

            rs = ps.executeQuery();
            if (rs.next()) {
                objectName = rs.getString("obj_name");
            }
        } catch (SQLException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040038", params);
        } finally {
            try {
                ps.close();
                rs.close();
                con.close();
            } catch (SQLException e) {
                params = new Object[]{e.getMessage(), e};
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040038", params);
            }
        }

        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
        return objectName;
    }

    /**
     * Marks the form SODCheckCompletedWithError with the given message and the current formatted
     * time. Failures are only logged, so the caller's rethrow still happens afterwards.
     */
    private void updateFormForError(long orcKey, String formName, String msg) {
        String methodName = "updateFormForError";
        Object[] params = {className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        Map formUpdateMap = new HashMap();
        long timestamp = System.currentTimeMillis();
        String formattedDateTime = SODUtils.getFormattedDate(null, timestamp);

        formUpdateMap = SODUtils.populateFormUpdateMap(formName, "SODCheckCompletedWithError", "", msg, "", formattedDateTime);
        tcFormInstanceOperationsIntf formInstanceIntf = null;
        try {
            SODLogger.LOGGER.log(Level.FINE, "Updating form with error message : " + msg);
            formInstanceIntf = Platform.getService(tcFormInstanceOperationsIntf.class);

            formInstanceIntf.setProcessFormData(orcKey, formUpdateMap);
        } catch (tcAPIException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcInvalidValueException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcNotAtomicProcessException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcFormNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcRequiredDataMissingException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } catch (tcProcessNotFoundException e) {
            params = new Object[]{e.getMessage(), e};
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040031", params);
        } finally {
            formInstanceIntf.close();
        }

        params = new Object[]{className, methodName};
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }
}
