/*
 * Runs the adapters attached to the organization entity as a pre-process step for create, modify
 * and delete operations. execute unwraps the orchestration parameters. getData then turns them
 * into a map keyed by upper-cased database column and also keeps the attribute-to-column map, both
 * in fields. Next it selects the events registered on the tcACT data object that have a positive
 * pre-insert, pre-update or pre-delete sequence, and runEvent loads and runs each adapterGlue
 * event in sequence order. Values an adapter hands back are matched from column names to attribute
 * names and written into the orchestration parameters by addOrchParameter.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.custom;

import com.thortech.xl.adapterfactory.events.tcAdpEvent;
import com.thortech.xl.dataobj.tcACT;
import com.thortech.xl.dataobj.tcADPClassLoader;
import com.thortech.xl.dataobj.tcDataSet;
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

import javax.naming.NamingException;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.custom.CustomHandlerUtil;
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

public class CustomOrganizationPreProcessHandler implements
		PreProcessHandler {
	/**
	 * Data object name that getEventQueryBase puts into the query, so only events attached to this
	 * data object are selected.
	 */
	private static final String dobName = "com.thortech.xl.dataobj.tcACT"; 
	 Orchestration orchestrationData;
	 /**
	  * Maps each upper-cased column name to its value; getData rebuilds it on every execute and it
	  * is handed to each adapter before that adapter runs.
	  */
	 private HashMap<String, Object> dbcolumnAttrNameValueMap = null;
	 /**
	  * Maps each attribute name to its database column, taken from the Organization entity
	  * metadata; getData sets it and populateReturnValuesToOrchestration reads it.
	  */
	 private Map<String, String> attrDBFieldMap = null;
	 /**
	  * addOrchParameter writes the locale map of an MLS attribute here, or removes the entry when
	  * that map is null; execute works with its own local map of the same name.
	  */
	 Map<String,Object> params=new HashMap<String,Object>();
	
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		HandlerLog.LOGGER.entering(this.getClass().getName(),"Inside custom pre process handler execute",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
		
	
		
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		 String operation = orchestration.getOperation();
		 target.getType();
		 target.getEntityId();
	
		 Map<String, Object> params = new HashMap<>();
		// Null parameters leave params empty, so getData yields an empty column map and adapters
		// receive no entity data.
		if (contextParams != null) {
		    // iterate through all parameters
		    for (String name : contextParams.keySet()) {

		      Object value = contextParams.get(name);
		      // ContextAware wrappers are unwrapped so that getData and the adapters work with
		      // plain values.
		      if (value instanceof ContextAware) {
		        // if context aware, retrieve the object
		        value = ((ContextAware) value).getObjectValue();
		      }
		      params.put(name, value);
		    }
		    
		    
		  }
		orchestrationData = orchestration;
		HashMap orchParameters = new HashMap<String, Object>(params);
	     
		 // Runs before the operation check, so the column map and attrDBFieldMap are in place
		 // before any adapter result is mapped back.
		 dbcolumnAttrNameValueMap = getData(orchParameters);
		
		// Any other operation runs no adapters and returns an empty result.
		if ((OrganizationManagerConstants.Operations.CREATE.toString().equals(operation))
				||OrganizationManagerConstants.Operations.MODIFY.toString().equals(operation)
				||OrganizationManagerConstants.Operations.DELETE.toString().equals(operation)) {
			try {
				String querySuffix = "";
				// Each operation string matches at most one of these ifs, which picks that
				// operation's sequence column; a MODIFY, for example, selects only events with
				// dvt_pre_update_sequence > 0, ordered by it.
				if (OrganizationManagerConstants.Operations.CREATE.toString().equals(operation)) {
				    querySuffix = " and dvt.dvt_pre_insert_sequence>0 order by dvt.dvt_pre_insert_sequence";
				  }if (OrganizationManagerConstants.Operations.MODIFY.toString().equals(operation)) {
					    querySuffix = " and dvt.dvt_pre_update_sequence>0 order by dvt.dvt_pre_update_sequence";
					  }if (OrganizationManagerConstants.Operations.DELETE.toString().equals(operation)) {
						    querySuffix = " and dvt.dvt_pre_delete_sequence>0 order by dvt.dvt_pre_delete_sequence";
						  }
				String query = getEventQueryBase() + querySuffix;
				
				tcDataSet dataSet = new tcDataSet();
				dataSet.setQuery(XLDatabase.getInstance(), query);
				dataSet.executeQuery();
				if (!dataSet.isEmpty()) {
					// Rows are walked in query order, so adapters run in ascending sequence.
					for (int i = 0; i < dataSet.getRowCount(); i++) {
						dataSet.goToRow(i);
						
						String eventPackage = dataSet.getString(2);
	// Only rows whose value contains adapterGlue are run; all other rows are passed over.
	if(eventPackage.indexOf("adapterGlue")>-1){
	// The int status returned by runEvent is ignored, so an adapter that needs recompiling is
	// skipped silently; one that fails to load fails the event.
	runEvent(dataSet, true,orchestration);
						}
					}
				}

			} catch (Throwable t) {
				// Any failure, including one from an adapter, is logged and rethrown unchecked,
				// which fails the event and stops the adapters after it.
				HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass()
						.getName(), "custompreprocess handler", t.getMessage());
				throw new RuntimeException(t);

			}
		}

		// Adapter results reach the caller only through the orchestration parameters; the returned
		// result carries nothing.
		EventResult result = new EventResult();
	
		return result;
	}

	/**
	 * Bulk orchestrations run no adapters and get an empty result.
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
	
		return result;
	}

	

	/**
	 * Throws on every call.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

		throw new RuntimeException("method not implemented");
	}

	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Only logs the operation, process id and event id under message IAM-3050144; nothing an
		// adapter did is undone.
		HandlerLog.LOGGER.logp(Level.INFO, this.getClass().getName(),"compensate","IAM-3050144",
				new Object[] {orchestration.getOperation(), Long.valueOf(processId), Long.valueOf(eventId)
						});
	}

	/**
	 * No arguments are read.
	 */
	public void initialize(HashMap<String, String> args) {

	}

	/**
	 * Builds the shared part of the event query, joining dob, dvt and evt for the tcACT data
	 * object. It ends in "and (dob.dob_name='com.thortech.xl.dataobj.tcACT' ) ", and execute
	 * appends the operation's sequence filter and ordering.
	 */
	private String getEventQueryBase() {
		String baseQuery = "select evt.evt_key, evt.evt_name, evt.evt_package from dob dob, evt evt, dvt dvt where dob.dob_key=dvt.dob_key and dvt.evt_key=evt.evt_key and (";

		baseQuery += "dob.dob_name='" + dobName + "' ";
		baseQuery = baseQuery + ") ";
		return baseQuery;
	}

	/**
	 * Returns 12245934 when the adapter is flagged for recompile, or else the adapter's own run
	 * result; throws when its class cannot be loaded.
	 */
	private int runEvent(tcDataSet dataSet, boolean pbPreWrite,
			Orchestration orchestration) throws Exception {
		String msEvtName = dataSet.getString("evt_name").trim();
		// The class name is the package and the event name joined by a dot, so package P and event
		// E give P.E.
		String msFullClassName = dataSet.getString("evt_package").trim()+ "." + msEvtName;
		tcAdpEvent moEvent = null;
		long mlEvtKey = -1;
		try {
			// adapterGlue classes are loaded by event key through the adapter class loader after a
			// status check; other classes are instantiated by name using the same loader.
			if (msFullClassName.startsWith("com.thortech.xl.adapterGlue")) {
				tcADPClassLoader moAdpClassLoader = tcADPClassLoader.getClassLoader(XLDatabase.getInstance());
				String msEvtKey = dataSet.getString("evt_key").trim();
				mlEvtKey = Long.parseLong(msEvtKey);
				// If checkAdapterStatus cannot read the status it returns 1, so the adapter is
				// still loaded.
				int adpStatus = checkAdapterStatus(mlEvtKey);
				// 12245934: adapter needs to be recompiled
				if (adpStatus == 12245934) {
					HandlerLog.LOGGER.log(Level.FINEST,"adapter not in a valid state");
					return 12245934;
				}
				moEvent = (tcAdpEvent) moAdpClassLoader.loadAdapter(mlEvtKey,msFullClassName, true);
		
			} else {
				moEvent = (tcAdpEvent) Class.forName(msFullClassName, true,
					tcADPClassLoader.getClassLoader()).newInstance();
			}
		} catch (Exception e) {
			HandlerLog.LOGGER.log(Level.FINEST,"adapter class not found");
			throw e;
		}
		try {
			tcACT tcAct = new tcACT();
		
			// A new tcACT marked as a pre-event is passed to the adapter's run call.
			tcAct.setPreEvent();
		
			long startTime,endTime;
			startTime = System.currentTimeMillis();
			// Every adapter in one execute gets the same column map from getData, so a value an
			// earlier adapter writes into the orchestration does not appear in this map.
			moEvent.setHandlerEntityData(dbcolumnAttrNameValueMap);
			int mnRetVal = moEvent.run(XLDatabase.getInstance(), tcAct);
			 endTime = System.currentTimeMillis();
			HandlerLog.LOGGER.log(Level.FINEST,"time for execution in mili seconds : "+(endTime-startTime));
			 // The returned values are keyed by column name; populateReturnValuesToOrchestration
			 // maps them back to attribute names.
			 HashMap<String ,Object> map=moEvent.getAdapterFieldValueMap();
		
			populateReturnValuesToOrchestration(map, orchestration);
			HandlerLog.LOGGER.log(Level.FINEST,"orchestration parameters : "+orchestration.getParameters());
			return mnRetVal;
		} catch (Throwable t) {
			// Errors while an adapter runs are wrapped unchecked, so execute fails the event.
			HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custom preprocess handler while executing entity adapter ",t.getMessage());
			throw new RuntimeException(t);
		}
	}
	/**
	 * For each returned key, scans every attribute and compares the key with that attribute's
	 * upper-cased column. Say an attribute maps to org_name: the key ORG_NAME matches it, while a
	 * lower-case key matches nothing and is dropped. A column shared by two attributes sets both
	 * of them.
	 */
	private void populateReturnValuesToOrchestration(HashMap<String ,Object> returnValuesMap,Orchestration orchestration){
		HandlerLog.LOGGER.log(Level.FINEST,"Values to be populated in orchestration : "+returnValuesMap);
		Set key=returnValuesMap.keySet();
		  Iterator iterRet = key.iterator();
		  String dbColumnNameRet="",attrName="",value1="",dbcolumnInAdapter="";
		 
		  Object value="";
		  while(iterRet.hasNext())
		  {
			  dbColumnNameRet=(String) iterRet.next();
			  Set keyUser = attrDBFieldMap.keySet();
			  Iterator iterUser = keyUser.iterator();
			  while(iterUser.hasNext())
			  {
				  attrName = (String) iterUser.next();
				  value1 = attrDBFieldMap.get(attrName);
				  dbcolumnInAdapter=value1.toUpperCase();
				  if (dbColumnNameRet.equals(dbcolumnInAdapter))
				  {
					  value = returnValuesMap.get(dbColumnNameRet);
					  addOrchParameter(orchestration, attrName, value);
				  }
				  
			  }
		  }
	}
	
/**
 * Returns 1 unless the first adp row for the event key has the status Recompile (in any case),
 * which yields 12245934. A missing row, a SQL error or a naming error also yields 1.
 */
private int checkAdapterStatus(long mlEvtKey) {
		
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		int adpEntityCount = 1;
		try  {
			con = DirectDB.getConnection(1);
			String adpQuery;
			adpQuery = "select adp.adp_status from adp where evt_key = "+ mlEvtKey;
			stmt = con.createStatement();
			rs = stmt.executeQuery(adpQuery);
			if (rs.next())
			{
				String adpStatus = rs.getString("adp_status");
				if(adpStatus.equalsIgnoreCase("Recompile")) {
					adpEntityCount = 12245934;
				}
			}
		} catch (SQLException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"checkAdapterStatus", "IAM-3050070",e);
		} catch (NamingException ne) {
			HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"checkAdapterStatus", "IAM-3050070",ne);
		}
		finally{
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"checkAdapterStatus", "IAM-3050070",e);
			}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"checkAdapterStatus", "IAM-3050070",e);
			}
			// The connection goes back in the finally block whether or not the query succeeded.
			DirectDB.returnConnection(con);
		}
		
		 return adpEntityCount;
	}

/**
 * Stores a ContextAware value as it is, with no conversion. populateReturnValuesToOrchestration
 * passes an Object, so Java's overload resolution sends that call to the other overload.
 */
private void addOrchParameter(Orchestration orch,
		String paramName, ContextAware val) {
	if (orch.getParameters().containsKey(paramName)) {
		orch.getParameters().put(paramName, val);
	} else {
	
		orch.addParameter(paramName, val);
	}

}


/**
 * Converts val to the attribute's configured type, wraps it in a default-locale map for MLS
 * attributes, and stores it through UserManagerUtils.getSerializable. Any exception is logged and
 * leaves the parameter unchanged, including the one thrown when the attribute has no definition.
 */
private void addOrchParameter(Orchestration orch,
		String paramName, Object val) {
	ConfigManagerInternal confMgr = Platform
			.getService(ConfigManagerInternal.class);
	try

	{
		Map<String, AttributeDefinition> map = confMgr
				.getAttributes(Constants.Entity.ORGANIZATION);
		LocaleUtil.getAvailableLocales();
		AttributeDefinition attrDef = map.get(paramName);
		String targetType = attrDef.getType();
		val = CustomHandlerUtil.getActualValueForOrchestration(targetType,val);
		// A null value skips the MLS branch and is stored as a plain value.
		if (attrDef.isMLS() && val!=null) {
			Map<String, Object> mlsMap = LocaleUtil.populateWithDefault(val,null);
			// A null locale map removes the entry only from params; the orchestration keeps its
			// current value.
			if (mlsMap == null)
				params.remove(paramName);
			else {
				params.put(paramName, mlsMap);
				if (orch.getParameters().containsKey(paramName))
					orch.getParameters().put(paramName,UserManagerUtils.getSerializable(mlsMap));
				else
					orch.addParameter(paramName,UserManagerUtils.getSerializable(mlsMap));
			}
		} else {
			// An existing key is overwritten through getParameters; a new key is added through
			// addParameter.
			if (orch.getParameters().containsKey(paramName)) {
				orch.getParameters().put(paramName,
						UserManagerUtils.getSerializable(val));
			} else {
				orch.addParameter(paramName,
						UserManagerUtils.getSerializable(val));
			}
		}
	} catch (NoSuchEntityException e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	} catch (ConfigManagerException e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	} catch (Exception e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	}
}


/**
 * Keeps only parameter names that are Organization attributes and stores each value under its
 * upper-cased column. An attribute with column org_name and value Sales, for example, gives
 * ORG_NAME mapped to Sales. If an exception occurs, it is logged and the map built so far is
 * returned.
 */
private HashMap<String,Object> getData(HashMap uimap)
{
	
EntityManager em = Platform.getService(EntityManager.class);
HashMap<String,Object> returnMap = new HashMap<String,Object>();
try
{
	
	EntityMetadata entityMetaData =em.getEntityMetadata("Organization");
	 attrDBFieldMap = entityMetaData.getAttributeMap();
	Set uikeySet=uimap.keySet();
	
	Iterator iter = uikeySet.iterator();
	String key="",dbColumnName="";
	while(iter.hasNext())
	{
		key = (String)iter.next();
	if(attrDBFieldMap.containsKey(key))
	{
 dbColumnName = attrDBFieldMap.get(key);
 dbColumnName = dbColumnName.toUpperCase();
	Object value = getFieldValue(key,uimap);
	returnMap.put(dbColumnName, value);
	}


	}
}
catch(Exception e)
{
	HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
}

	return returnMap;

}
/**
 * For an MLS attribute given as a map, keeps only the en_US entry, so adapters receive a single
 * value. Any other value is returned unchanged, and so is the raw value when the configuration
 * lookup fails.
 */
private Object getFieldValue(String key,HashMap uimap)
{
	ConfigManagerInternal confMgr = Platform
			.getService(ConfigManagerInternal.class);
	
	Object returnValue=uimap.get(key);
	try {
		Map<String, AttributeDefinition> map = confMgr
				.getAttributes(Constants.Entity.ORGANIZATION);
		AttributeDefinition attrDef = map.get(key);
		if (attrDef.isMLS() && returnValue instanceof Map) {
		Map<String, Object> mlsMap = (HashMap)returnValue;
		returnValue = mlsMap.get("en_US");
		}
	} catch (NoSuchEntityException e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	} catch (ConfigManagerException e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	} catch (Exception e) {
		HandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),"custompreprocess", "IAM-3050070",e);
	}
	return returnValue;
}
}
