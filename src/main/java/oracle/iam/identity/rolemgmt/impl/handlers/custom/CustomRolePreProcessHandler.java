/*
 * Runs custom pre-event entity adapters for role create, modify and delete orchestrations, then
 * writes the values they produce back into the orchestration. execute unwraps the orchestration
 * parameters, and getData turns role attribute names into uppercased database column names using
 * the Role entity metadata. A query over the dob, dvt and evt tables then picks the adapter events
 * registered for the role data object, in their configured sequence. runEvent loads and runs each
 * adapter against the column map and hands its output to populateReturnValuesToOrchestration,
 * which maps columns back to attribute names for addOrchParameter. getData must run first because
 * it fills attrDBFieldMap, which the write-back step reads.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.custom;

import com.thortech.xl.adapterfactory.events.tcAdpEvent;
import com.thortech.xl.dataobj.tcADPClassLoader;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcUGP;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.util.DirectDB;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Only the single-orchestration execute does real work; the bulk execute returns an empty result,
 * compensate only logs, cancel throws and initialize is empty.
 */
public class CustomRolePreProcessHandler implements
        oracle.iam.platform.kernel.spi.PreProcessHandler {

    // Data object name for roles in Oracle Identity Manager
    private static final String dobName = "com.thortech.xl.dataobj.tcUGP";
    /**
     * Set to the current orchestration on each execute call; the helper methods take the
     * orchestration as an argument rather than reading this field.
     */
    Orchestration orchestrationData;

    // Stores DB column name and value of the orchestration attributes
    private HashMap<String, Object> dbcolumnAttrNameValueMap = null;
    // Stores Role entity attribute name and DB field name in Map
    private Map<String, String> attrDBFieldMap = null;
    /**
     * Written by addOrchParameter with the multi-language maps it builds, or cleared of a name
     * when none can be built; execute declares its own local params, so this field is separate
     * from the unwrapped copy.
     */
    Map<String, Object> params = new HashMap<String, Object>();


    // Initialize Logger  
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
    /** Constructor */
    public CustomRolePreProcessHandler() {
        super();
    }

    /**
     *  Execute pre process event in context of the orchestrator.
     *
     * Runs the pre-event entity adapters attached to the role data object
     * for create, modify and delete operations.
     *
     * @param processId the internal process identifier.
     * @param eventId  the internal event identifier.
     * @param orch  the place holder for the parameter information.
     *
     * @return {@link oracle.iam.platform.kernel.vo.EventResult} 
     * the results of the pre operation inquiry.
     */

    public EventResult execute(long processId, long eventId, Orchestration orch) {       
        LOGGER.entering(this.getClass().getName(), "Inside custom pre process handler execute", 
			new Object[] { new Long(processId),
						   new Long(eventId)});
        // Parameters may be wrapped in ContextAware holders; the loop unwraps each to its plain
        // value so the metadata lookup and the adapters see raw values. A null parameter map
        // leaves params empty, so getData returns an empty column map and adapters receive no
        // attribute data.
        HashMap<String, Serializable> contextParams = orch.getParameters();
        OrchestrationTarget target = orch.getTarget();
        String operation = orch.getOperation();
        // Get target object type and key
        String objectType = target.getType(); // "Role"
        String userKey = target.getEntityId();

        // Local map; the field of the same name is not touched here.
        Map<String, Object> params = new HashMap<String, Object>();
        if (contextParams != null) {
            for (String name : contextParams.keySet()) {
                Object value = contextParams.get(name);
                if (value instanceof ContextAware) {
                    value = ((ContextAware) value).getObjectValue();
                }
                params.put(name, value);
            }
        }
        //assign the orchestation data to a global variable
        orchestrationData = orch;

        // Get orchestration parameters data
        HashMap orchParameters = new HashMap<String, Object>(params);
        // Using orchestration parameters get attribute and value in HashMap
        dbcolumnAttrNameValueMap = getData(orchParameters);
        
        // Run the pre-event adapters for create, modify and delete operations
        if ("CREATE".equals(operation) || "MODIFY".equals(operation)||
                "DELETE".equals(operation)) {

            // Any other operation skips this block and returns an empty EventResult.
            try {
                // Exactly one of the three branches matches and picks the sequence column for the
                // operation; e.g. MODIFY keeps rows with dvt_pre_update_sequence greater than 0,
                // so an event at sequence 0 is not run, and an adapter at sequence 1 runs before
                // one at 2.
                String querySuffix = "";
                if ("CREATE".toString().equals(operation)) {
                    querySuffix = " and dvt.dvt_pre_insert_sequence>0 order by dvt.dvt_pre_insert_sequence";
                }

                if ("MODIFY".equals(operation)) {
                    querySuffix = " and dvt.dvt_pre_update_sequence>0 order by dvt.dvt_pre_update_sequence";
                }

                if ("DELETE".equals(operation)) {
                    querySuffix = " and dvt.dvt_pre_delete_sequence>0 order by dvt.dvt_pre_delete_sequence";
                }

                // The suffix begins with " and", so it continues the where clause that
                // getEventQueryBase leaves open after the closing parenthesis.
                String query = getEventQueryBase() + querySuffix;
                tcDataSet dataSet = new tcDataSet();
                dataSet.setQuery(XLDatabase.getInstance(), query);
                dataSet.executeQuery();

                //run the user defined event handlers
                if (!dataSet.isEmpty()) {
                    // Rows are visited in query order, and only rows whose package contains
                    // "adapterGlue" reach runEvent; others are skipped silently. The return code
                    // of runEvent, including the recompile status, is ignored, so the loop moves
                    // on to the next adapter.
                    for (int i = 0; i < dataSet.getRowCount(); i++) {
                        dataSet.goToRow(i);
                        String eventPackage = dataSet.getString(2);
                        if (eventPackage.indexOf("adapterGlue") > -1)
                        {
                            runEvent(dataSet, true, orch);
                        }
                    }
                }                
            } catch (Throwable e) {
                // Any failure, including the SuperRuntimeException thrown by runEvent, stops the
                // remaining adapters and is rethrown wrapped, so the operation fails in the
                // orchestration.
                LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                            "custompreprocess handler",
                            e.getMessage());
                throw new SuperRuntimeException(e);
            }
        }
        EventResult result = new EventResult();
        return result;
    }

    public BulkEventResult execute(long processId, long eventId,
                                   BulkOrchestration orch) {
        // Bulk orchestrations run no adapters.
        BulkEventResult result = new BulkEventResult();
        return result;
    }

    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orch) {
        // Nothing is undone; only the operation and ids are recorded.
        LOGGER.logp(Level.INFO, this.getClass().getName(), "compensate",
                    "IAM-3050144", new Object[] { orch.getOperation(),
                                         new Long(processId),
                                         new Long(eventId) });
    }

    public boolean cancel(long processId, long eventId,
                          AbstractGenericOrchestration orch) {
        throw new RuntimeException("method not implemented");
    }

    public void initialize(HashMap<String, String> params) {

    }

    /**
     * Selects evt_key, evt_name and evt_package, which runEvent later reads by column name, for
     * events linked through dvt to the role data object.
     */
    private String getEventQueryBase() {
        String s = "";
        s = s +
                "select evt.evt_key, evt.evt_name, evt.evt_package from dob dob, evt evt, dvt dvt where dob.dob_key=dvt.dob_key and dvt.evt_key=evt.evt_key and (";
        s = s + "dob.dob_name='" + dobName + "' ";
        s = s + ") ";
        return s;
    }

    
    /**
     * Loads the adapter for the current dataset row and runs it as a pre-event with the role
     * column map. It returns the adapter's result code, or returns 12245934 without loading or
     * running anything when checkAdapterStatus reports that status.
     */
    private int runEvent(tcDataSet dataSet, boolean pbPreWrite,
                         Orchestration orch) throws Exception {
        String msEvtName = dataSet.getString("evt_name").trim(); // adapter to run for role operation
        // Example: package com.thortech.xl.adapterGlue.P with event name E gives the class name
        // com.thortech.xl.adapterGlue.P.E.
        String msFullClassName =
            dataSet.getString("evt_package").trim() + "." + msEvtName;
        tcAdpEvent moEvent = null;
        long mlEvtKey = -1;
        try {
            // Classes under this prefix are status-checked and then loaded through the adapter
            // class loader by event key; a package that contains "adapterGlue" elsewhere falls to
            // the Class.forName branch, which skips the status check.
            if (msFullClassName.startsWith("com.thortech.xl.adapterGlue"))
            {
                tcADPClassLoader moAdpClassLoader =
                    // instantiate the adapter class loader
                    tcADPClassLoader.getClassLoader(XLDatabase.getInstance()); // create the adp class loader instance
                String msEvtKey = dataSet.getString("evt_key").trim();
                mlEvtKey = Long.parseLong(msEvtKey);
                // The check comes before loading, so an adapter flagged for recompilation is never
                // loaded.
                int adpStatus = this.checkAdapterStatus(mlEvtKey);
                if (adpStatus ==
                    12245934) // case if the adapter must first be recompiled.
                {
                    LOGGER.log(Level.FINEST, "adapter not in a valid state");
                    return 12245934;
                }
                moEvent =
                        (tcAdpEvent)moAdpClassLoader.loadAdapter(mlEvtKey, msFullClassName,
                                                              true);
            } else {
                moEvent =
                        (tcAdpEvent)Class.forName(msFullClassName, true, tcADPClassLoader.getClassLoader()).newInstance();
            }
            
        } catch (Exception e) {
            // Load errors are rethrown unwrapped; execute wraps them.
            LOGGER.log(Level.FINEST, "adapter class not found");
            // adapter class could not be loaded
            throw e;
        }

        
        try {
            // A fresh data object is created for each run and marked as a pre-event before the
            // adapter receives it; the role's values reach the adapter through
            // setHandlerEntityData.
            tcUGP tcUgp = new tcUGP();
            tcUgp.setPreEvent();
            long startTime = System.currentTimeMillis();
            // update the current DOB entity info first.
            moEvent.setHandlerEntityData(dbcolumnAttrNameValueMap);
            int mnRetVal = moEvent.run(XLDatabase.getInstance(), tcUgp); // execute the adapter
            long endTime = System.currentTimeMillis();
            LOGGER.log(Level.FINEST,
                       "time for execution in mili seconds : " + (endTime -
                                                             startTime));
            // Adapter outputs are keyed by column name and copied into the orchestration
            // parameters before the result code is returned.
            HashMap map = moEvent.getAdapterFieldValueMap();
            populateReturnValuesToOrchestration(map, orch);
            LOGGER.log(Level.FINEST,
                       "orchestration parameters : " + orch.getParameters());
            return mnRetVal;
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                        "custom preprocess handler while executing entity adapter ",
                        t.getMessage());
            throw new SuperRuntimeException(t);
        }
    }

    /**
     * Maps each adapter output key back to every role attribute whose DB field, uppercased, equals
     * it. Keys are compared exactly, so an adapter key must already be uppercase. Example: output
     * {X_COL: 5}, with attribute A mapped to x_col, calls addOrchParameter(orch, "A", 5);
     * unmatched keys are dropped. This depends on attrDBFieldMap having been filled by getData.
     */
    private void populateReturnValuesToOrchestration(HashMap<String, Object> returnValuesMap, Orchestration orch) {
        LOGGER.log(Level.FINEST,
                   "Values to be populated in orchestration : " + returnValuesMap);
        //  Add adapter set values to orchestration parameters.
        for (String key: returnValuesMap.keySet())
        {
          
           // The whole attribute map is scanned for each key, so an output key shared by two
           // attributes updates both.
           for (String attributeName: attrDBFieldMap.keySet())
            {
                String value= attrDBFieldMap.get(attributeName).toUpperCase();
                if (key.equals(value))
                {
                  Object attributeValue=  returnValuesMap.get(key);
                    addOrchParameter(orch,attributeName,attributeValue);
                }
            }

        }
        return;
    }

    /**
     * Method which determines whether the adapter must be recompiled
     * @param mlEvtKey  the Event Key or Adapter Id
     * @return int : 12245934 if the adapter must be recompiled, otherwise 1
     */
    private int checkAdapterStatus(long mlEvtKey) {
        Connection con = null;
        Statement stmt = null;
        try {
            // Only the first row for the event key is inspected. A status equal to Recompile in
            // any letter case yields 12245934. Any other status, no row at all, or a caught SQL or
            // naming error yields 1, so lookup errors do not block the adapter.
            con = DirectDB.getConnection(1);
            String adpQuery =
                "select adp.adp_status from adp where evt_key = " + mlEvtKey;
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(adpQuery);
            if (rs.next()) {
                String adpStatus = rs.getString("adp_status");
                if (adpStatus.equalsIgnoreCase("Recompile")) {
                    return 12245934;
                }
            }
        } catch (SQLException e) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                        "checkAdapterStatus", "IAM-3050070", e);
            // result not important since this is simply an additional check
        } catch (NamingException ne) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                        "checkAdapterStatus", "IAM-3050070", ne);
            // result not important since this is simply an additional check
        } finally {
            // Closing the statement also closes its result set under JDBC, and the connection goes
            // back to DirectDB even when the query fails.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                "checkAdapterStatus", "IAM-3050070", e);
                }
            }
            DirectDB.returnConnection(con);
        }
        return 1;
    }

    /**
     * Writes one value into the orchestration under a role attribute name, converted according to
     * the attribute's definition. For a multi-language attribute with a non-null value, the stored
     * value is the locale map from LocaleUtil.populateWithDefault; a null map removes the name
     * from the params field and leaves the orchestration unchanged. Other values, null included,
     * are stored through UserManagerUtils.getSerializable. Existing names are replaced with put,
     * and new ones are added with addParameter.
     */
    private void addOrchParameter(Orchestration orch, String paramName, Object val)
    {
        oracle.iam.configservice.internal.api.ConfigManagerInternal confMgr =
            Platform.getService(oracle.iam.configservice.internal.api.ConfigManagerInternal.class);
        try
        {
            Map<String, AttributeDefinition> map =
                confMgr.getAttributes(Constants.Entity.ROLE);
            LocaleUtil.getAvailableLocales();
            
            // A name missing from the role definitions makes attrDef null; the resulting exception
            // is caught below and logged, so nothing is written.
            AttributeDefinition attrDef = (AttributeDefinition)map.get(paramName);
            if (attrDef.isMLS() && val!= null) {
              Map<String,Object> mlsMap =LocaleUtil.populateWithDefault(val, null);
              if(mlsMap == null)
                params.remove(paramName);
              else {
                params.put(paramName, mlsMap);
                if (orch.getParameters().containsKey(paramName))
                {
                    orch.getParameters().put(paramName, 
                                          (Serializable)UserManagerUtils.getSerializable(mlsMap));
                }
                else
                {
                    orch.addParameter(paramName, 
                                          (Serializable)UserManagerUtils.getSerializable(mlsMap));
                }

              }
              
            } else {
                if (orch.getParameters().containsKey(paramName))
                {
                    orch.getParameters().put(paramName, 
                                          (Serializable)UserManagerUtils.getSerializable(val));
                }
                else
                {
                    orch.addParameter(paramName, 
                                          (Serializable)UserManagerUtils.getSerializable(val));
                }
            }
        } catch (NoSuchEntityException e) {
           // Errors are logged, not rethrown, so a failed write-back does not stop runEvent from
           // returning the adapter's result code.
           LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        } catch (ConfigManagerException e) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        } catch (Exception e) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        }

          return;
   }

    /**This Method checks the Role entity attributes for coresponding Orchestration attributes
     * and get the value from Orchestration attributes and prepare a Hashmap 
     * with DB Column name and the attribute value
     * @return HashMap--Hashmap with DB column name and value
     */
    private HashMap<String, Object> getData(HashMap uimap) {
        EntityManager em =
            Platform.getService(EntityManager.class);
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        try {
            EntityMetadata entityMetaData;
            /****************************************************************
             *  Using EntityManager object get the EntityMetadata
             */
            entityMetaData = em.getEntityMetadata("Role");
            /****************************************************************
             *  Using EntityMetadata get Role entity attributes with DB field 
             *  and attribute name in a Map type object
             */
            attrDBFieldMap = entityMetaData.getAttributeMap();
            /****************************************************************
             *  Get orchestration attribute names in a Set type object
             */
            Set uikeySet = uimap.keySet();
            
            Iterator iter = uikeySet.iterator();
            String key = "", dbColumnName = "";
            Object value;
        
            /****************************************************************
             * get orchestration attributes one by one from Set object
             */
            while (iter.hasNext()) {
                
                key = (String)iter.next();
                // Orchestration keys that are not role entity attributes are skipped. Example: key
                // A with DB field x_col and value "v" becomes X_COL -> "v". When two keys map to
                // the same column, the one the iterator reaches last wins.
                if(attrDBFieldMap.containsKey(key)) {
                    dbColumnName = attrDBFieldMap.get(key).toUpperCase();
                    value = getFieldValue(key, uimap);
                    returnMap.put(dbColumnName, value);
                }
            }
        
        } catch (Exception e) {
            // On any failure the entries gathered so far are returned, and the adapters still run
            // with them.
            LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                    "custompreprocess",
                    "IAM-3050070", e);
        }
        return returnMap;
    }

    /**
     * Returns the raw orchestration value, except that a multi-language attribute holding a Map
     * yields only its en_US entry; e.g. {en_US: Sales, fr_FR: Ventes} gives Sales, and a map
     * without en_US gives null. Errors, including an attribute with no definition, are logged and
     * the raw value is returned.
     */
    private Object getFieldValue(String key,HashMap uimap)
    {
        oracle.iam.configservice.internal.api.ConfigManagerInternal confMgr =
            Platform.getService(oracle.iam.configservice.internal.api.ConfigManagerInternal.class);
        Object returnValue=uimap.get(key);
        try
        {
            Map<String, AttributeDefinition> map =
                confMgr.getAttributes(Constants.Entity.ROLE);
            AttributeDefinition attrDef = (AttributeDefinition)map.get(key);
            if (attrDef.isMLS()  && returnValue instanceof Map) {
                Map<String,Object> mlsMap =(HashMap) returnValue;
                returnValue =  mlsMap.get("en_US");
            }
        } catch (NoSuchEntityException e) {
           LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        } catch (ConfigManagerException e) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        } catch (Exception e) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), "custompreprocess", "IAM-3050070", e);
        }
        
        return returnValue;
    }
}
