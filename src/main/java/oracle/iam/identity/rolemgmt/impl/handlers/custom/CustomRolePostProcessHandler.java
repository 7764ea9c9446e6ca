/*
 * Runs custom adapter events after a role is created, modified or deleted. execute flattens the
 * orchestration parameters and translates them to upper-case role column names through entity
 * metadata (getData). It then queries the event definitions linked to the role data object for
 * that operation's post sequence and runs each matching adapter through runEvent. Values an
 * adapter returns are mapped back from columns to attribute names and written to the role with
 * RoleManager.modify. params, roleKey, orchestrationData and both maps are instance fields that
 * each execute overwrites and that the helpers it calls read.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;

public class CustomRolePostProcessHandler implements PostProcessHandler {
    /**
     * The data object name that getEventQueryBase uses to select event definitions.
     */
    private static final String dobName = "com.thortech.xl.dataobj.tcUGP";
	Orchestration orchestrationData;
    /**
     * Upper-cased column name to value, built by getData and handed to every adapter run.
     */
    private HashMap<String, Object> dbcolumnAttrNameValueMap = null;
    /**
     * Attribute name to column name from the Role entity metadata. It is set in getData and read
     * in populateReturnValuesToOrchestration, so getData must run first.
     */
    private Map<String ,String> attrDBFieldMap = null ;

    /**
     * The current orchestration's parameters, unwrapped; set on each execute, like roleKey.
     */
    Map<String, Object> params = new  HashMap<String, Object>();
    /**
     * Taken from the ugp_key parameter; it stays empty until the first execute and becomes null if
     * that parameter is absent.
     */
    private String roleKey = "";
    
    
    static final Logger LOGGER = SuperLogger.getLogger();

    static final boolean DEBUG = false;
    
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

        LOGGER.entering(this.getClass().getName(), "Inside custom pre process handler execute", new Object [] {processId, eventId});

        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();
        
        // A new map per call, so no values carry over from an earlier orchestration.
        params = new HashMap<String, Object>();
        if (contextParams != null) {
            for (String name : contextParams.keySet()) {
                Object value = contextParams.get(name);
                if (value instanceof ContextAware) {
                    // ContextAware wrappers are unwrapped so later lookups and comparisons see
                    // plain values.
                    value = ((ContextAware)value).getObjectValue();
                }
                params.put(name, value);
            }
        }
        roleKey = (String) params.get("ugp_key");
        orchestrationData = orchestration;
        HashMap orchParameters = new HashMap<String, Object>(params);
        dbcolumnAttrNameValueMap = getData(orchParameters);

        // Other operations skip the event lookup but still return an empty EventResult.
        if ("CREATE".equals(operation) || "MODIFY".equals(operation) || "DELETE".equals(operation)){
            try{
                // For MODIFY, only events with dvt_post_update_sequence above 0 are kept, in
                // ascending order, so sequence 1 runs before sequence 2.
                String querySuffix = "";
                if ("CREATE".equals(operation)){
                    querySuffix = " and dvt.dvt_post_insert_sequence>0 order by dvt.dvt_post_insert_sequence";
                }
                if ("MODIFY".equals(operation)){
                    querySuffix = " and dvt.dvt_post_update_sequence>0 order by dvt.dvt_post_update_sequence";
                }
                if ("DELETE".equals(operation)){
                    querySuffix = " and dvt.dvt_post_delete_sequence>0 order by dvt.dvt_post_delete_sequence";
                }

                String query = this.getEventQueryBase() + querySuffix;
                
                tcDataSet dataSet  = new tcDataSet();
                dataSet.setQuery(XLDatabase.getInstance(), query);
                dataSet.executeQuery();

                if ( ! dataSet.isEmpty() ){
                    for (int i = 0; i < dataSet.getRowCount(); i++) {
                        dataSet.goToRow(i);
                        String eventPackage = dataSet.getString(2);
                        // Only rows whose string at column index 2 contains adapterGlue are run;
                        // other rows are skipped.
                        if (eventPackage.indexOf("adapterGlue") > -1 ){
                            this.runEvent(dataSet, true, orchestration);
                        }
                    }
                } 

            }
            catch (Throwable e) {
                LOGGER.logp(Level.SEVERE,
                        this.getClass().getName(),
                        "custompreprocess handler", e.getMessage());
                throw new SuperRuntimeException(e);

            }
        } 
        EventResult result = new EventResult();
        return result;
    }

	/**
	 * Bulk orchestrations are accepted but no events are run.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
		return result;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		throw new RuntimeException("method not implemented");

	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		throw new RuntimeException("method not implemented");

	}

	@Override
	public void initialize(HashMap<String, String> args) { 

	}
	
    /**
     * Builds the select up to the dob_name condition; callers append a suffix that begins with
     * "and", which continues this where clause.
     */
    private  String getEventQueryBase(){
        String s = "select evt.evt_key, evt.evt_name, evt.evt_package " +
                "from dob dob, evt evt, dvt dvt " +
                "where dob.dob_key=dvt.dob_key and " +
                "dvt.evt_key=evt.evt_key and " +
                "(";
        s += "dob.dob_name='" + dobName + "' ";
        s += ") ";
        return s;
    }
    
    /**
     * Returns 12245934 when the adapter is awaiting recompile, which is only logged, never thrown;
     * throws when the adapter cannot be loaded.
     */
    private int runEvent(tcDataSet dataSet, boolean pbPreWrite, Orchestration orchestration)
    throws Exception {

    	// The class name is package plus "." plus event name, both trimmed; for example, package p
    	// and name E give p.E.
    	String msEvtName = dataSet.getString("evt_name").trim();
        String msFullClassName = dataSet.getString("evt_package").trim() + "." + msEvtName;
    	tcAdpEvent moEvent = null;
    	long mlEvtKey = -1l;
    	try {
	    	if (msFullClassName.startsWith("com.thortech.xl.adapterGlue"))
	    	{
	            //Load the adapter
	            tcADPClassLoader moAdpClassLoader = tcADPClassLoader.getClassLoader(XLDatabase.getInstance());
	            
	            String msEvtKey = dataSet.getString("evt_key").trim();
	            mlEvtKey = Long.parseLong(msEvtKey);
	            
	            // confirm the correct state
	            int adpStatus = checkAdapterStatus(mlEvtKey);
	            // The adapter is not loaded or run in this state, and the caller carries on with
	            // the next row.
	            if(adpStatus == 12245934){
	            	LOGGER.log(Level.FINEST, "adapter not in a valid state");
	                return 12245934;
	            }
	            moEvent = (tcAdpEvent) moAdpClassLoader.loadAdapter(mlEvtKey, msFullClassName, true);
	    	} 
	    	else 
	    	{
	    		// Classes outside the adapterGlue package are instantiated reflectively through
	    		// their no-argument constructor.
	    		moEvent = (tcAdpEvent) Class.forName(msFullClassName, true, tcADPClassLoader.getClassLoader()).newInstance();
	    	}
    	}
    	catch(Exception e){
    		LOGGER.log(Level.FINEST, "adapter class not found");
    		throw e;
    	}
    	
        try {
            // Create the role data object handed to the adapter
            tcUGP tcUgp = new tcUGP();

            // Mark it as a post event
            tcUgp.setPostEvent();
            long startTime = System.currentTimeMillis();
            // The adapter receives the column-keyed map that getData built from the orchestration
            // parameters.
            moEvent.setHandlerEntityData(dbcolumnAttrNameValueMap);
            // Run the adapter
            int mnRetVal = moEvent.run(XLDatabase.getInstance(), tcUgp);
            long endTime = System.currentTimeMillis();
            LOGGER.log(Level.FINEST, "time for execution in mili seconds : " +  (endTime-startTime));
            // get the values the adapter modified
            HashMap<String, Object> map =  moEvent.getAdapterFieldValueMap();
            populateReturnValuesToOrchestration(map, orchestration);
            LOGGER.log(Level.FINEST, "orchestration parameters : " +  orchestration.getParameters());
            return mnRetVal;
        } 
        catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                         "custom preprocess handler while executing entity adapter ", t.getMessage());
            throw new SuperRuntimeException(t);
        }        	
    }

    /**
     * Each returned key is matched against every upper-cased column name in attrDBFieldMap. For
     * example, with attrDBFieldMap {A to col_a} and returned key COL_A, updateRole is called for
     * A. Returned keys that are not upper case match nothing.
     */
    private void populateReturnValuesToOrchestration(HashMap<String, Object> returnValuesMap,  Orchestration orchestration)
    {
    	LOGGER.log(Level.FINEST, "Values to be populated in orchestration : " +  returnValuesMap);
    	
       for(String key : returnValuesMap.keySet()){
			Iterator iter = attrDBFieldMap.keySet().iterator();
			while(iter.hasNext()){
				String  attributeName = (String)iter.next();
				String value = attrDBFieldMap.get(attributeName).toUpperCase();
			    if(key.equals(value)){
			        Object attributeValue = returnValuesMap.get(key);
			        updateRole(attributeName ,attributeValue);
			    }
			}

		}
   }    
    
	/**
	 * Looks up the attribute definition only to convert date values. Any config failure, including
	 * an attribute with no definition, is logged, and the modify below still runs with the value
	 * unconverted.
	 */
	private void  updateRole(String attributeName, Object attributeValue ) {
        ConfigManager confMgr = Platform.getService(ConfigManager.class);

		
		try {
			
			Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.ROLE);
				AttributeDefinition attrDef = map.get(attributeName);

		                String dataType  = attrDef.getType();
		                
		              if("date".equalsIgnoreCase(dataType)){
		            	  // A date arrives as a String of epoch milliseconds; for example, "1000"
		            	  // becomes one second after the epoch.
		            	  attributeValue =  new Date(Long.parseLong((String)attributeValue));
		              }
		              
		                
			}catch (AccessDeniedException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess",
		                "IAM-3050070", e);
			}catch (NoSuchEntityException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess",
		                "IAM-3050070", e);
			}catch (ConfigManagerException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess",
		                "IAM-3050070", e);
			}catch (Exception e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess",
		                "IAM-3050070", e);
			}

        // Update the role details
		
			RoleManager roleMgr = Platform.getService(RoleManager.class);
			// Each call modifies a single attribute, so an adapter returning three fields can
			// trigger up to three modify calls.
			HashMap roleAttr = new HashMap();
	        roleAttr.put(attributeName, attributeValue);
	        try {
				// Modify failures are logged, not thrown, so the orchestration still succeeds. A value
				// this orchestration already carries is not modified again, as that modify would run
				// this handler and its adapters once more.
				if (!params.containsKey(attributeName) || !Objects.equals(attributeValue, params.get(attributeName)))
					roleMgr.modify(new Role(roleKey, roleAttr));
				
			} catch (ValidationFailedException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess ",
		                "error while validating", e);						
			} catch (oracle.iam.platform.authz.exception.AccessDeniedException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess ",
		                "IAM-3050070", e);	
			} catch (RoleModifyException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess ",
		                "IAM-3050070", e);	
			} catch (NoSuchRoleException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		                "custompostprocess ",
		                "IAM-3050070", e);	
			}

    }
	

	/**
	 * Returns 12245934 only when the adapter's status is Recompile, compared ignoring case. A
	 * missing row, an SQL error or a naming error gives 1, so loading proceeds in those cases.
	 */
	private int checkAdapterStatus(long mlEvtKey)
    {

        Connection con = null;
        Statement stmt = null;
        try
        {
            con = com.thortech.xl.util.DirectDB.getConnection(1);

            String adpQuery = "select adp.adp_status from adp where evt_key = " + mlEvtKey;

            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(adpQuery);
            if (!rs.next())
            {
                return 0x1;
            }
            String adpStatus = rs.getString("adp_status");
            if (adpStatus.equalsIgnoreCase("Recompile"))
            {
                return 12245934;
            }
            else
            {
                return 1;
            }
        }
        catch (SQLException e)
        {
            LOGGER.logp(Level.SEVERE,
                    this.getClass().getName(),
                    "checkAdapterStatus ", "IAM-3050070", e);
            return 1;
        }
        catch(NamingException ne)
        {
            LOGGER.logp(Level.SEVERE,
            this.getClass().getName(),
            "checkAdapterStatus ", "IAM-3050070", ne);
            return 1;
        }
        finally
        {
            // The statement is closed and the connection returned on every path, including the
            // early returns.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                            "checkAdapterStatus ", "IAM-3050070", e);
                }
            }
            com.thortech.xl.util.DirectDB.returnConnection(con);
        }

    }
  
	/**
	 * Builds a map from upper-cased column name to value, for example {A: x} with A mapped to
	 * col_a gives {COL_A: x}. Parameters without a column mapping are dropped. If metadata cannot
	 * be read, the failure is logged and the map is returned as far as it was built.
	 */
	private HashMap<String, Object>  getData(HashMap uimap) 
	        {
	
	            EntityManager em = Platform.getService(EntityManager.class);
	            
	            HashMap<String, Object>  returnMap = new HashMap <String, Object>();
	
	            try {
	                EntityMetadata entityMetaData =  em.getEntityMetadata("Role");
	                attrDBFieldMap = entityMetaData.getAttributeMap();
	                Set uikeySet = uimap.keySet();
	                Iterator iter = uikeySet.iterator();
	                String dbColumnName = "";
	
	                while(iter.hasNext()){
	
	                    String key = (String)iter.next();
	                    
	                    if(attrDBFieldMap.containsKey(key)){
	
	                        dbColumnName = attrDBFieldMap.get(key).toUpperCase();
	                        Object value = getFieldValue(key, uimap);
	
	                        returnMap.put(dbColumnName,value);
	                    }
	                }
	
	            } 
	        	catch (Exception e) {
	        		LOGGER.logp(Level.SEVERE, this.getClass().getName(),
	                "custompreprocess", "IAM-3050070", e);
	        	}

	            return returnMap;
	
	        }
	    

	 /**
	  * Reduces multi-language map values for the adapters. If the definition lookup fails, the
	  * failure is logged and the raw parameter value is returned unchanged.
	  */
	 private Object getFieldValue(String key, HashMap uimap) 
	    {
	    	ConfigManager confMgr = Platform.getService(ConfigManager.class);
	        Map<String, Object> mlsMap = null;
	        Object returnValue = uimap.get(key);
	    	try {
	    		Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.ROLE);
	    		AttributeDefinition attrDef = map.get(key);
	          // multi-language values are reduced to their en_US entry
	          boolean isMLS = attrDef.isMLS();
	          if(isMLS && returnValue instanceof Map ){
	        	  mlsMap =  (HashMap)returnValue;
	        	  returnValue = mlsMap.get("en_US");
	          }
	    	}
	    	catch (NoSuchEntityException e) {
        		LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                "custompreprocess", "IAM-3050070", e);
	    	}
	    	catch (ConfigManagerException e) {
	    		LOGGER.logp(Level.SEVERE, this.getClass().getName(),
	                "custompreprocess", "IAM-3050070", e);
	    	}
	    	catch (Exception e) {
	    		LOGGER.logp(Level.SEVERE, this.getClass().getName(),
	                "custompreprocess", "IAM-3050070", e);
	    	}
	    	
	    	return returnValue;
	        
	    }
}
