/*
 * Adapts a segregation-of-duties analysis interface to a remote engine reached through
 * RESTUtilityImpl. initialize builds the connection parameters, optionally overlaying values from
 * a platform IT resource instance, then obtains a session token and keeps the engine context; the
 * other methods reuse restImpl, sessionToken and sodEngCtx, so initialize must run first. The
 * asynchronous path starts simulations and later polls each reference, turning the Atom entries of
 * a finished analysis into Violation objects and fetching each policy's type through lookup. The
 * synchronous path runs each input at once and maps its reply to an error message, a retry hint,
 * no conflict, or a list of violations built from control details.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.impl.oaacg.vo.ConflictDetails;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.SystemType;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;

import org.apache.abdera.model.Category;
import org.apache.abdera.model.Entry;

/**
 * Every checked failure from the remote calls is logged and rethrown as
 * SILServiceComponentException, so callers deal with a single exception type.
 */
public class SoDAnalysisExecutionOperOAACG80 implements
		SoDAnalysisExecutionOper {
	
	/**
	 * Runtime class name, used as the prefix of log lines in the synchronous methods.
	 */
	String className = this.getClass().getName();
	/**
	 * Created in initialize and null until then, so calling any analysis or lookup method before
	 * initialize fails on this field.
	 */
	RESTUtilityImpl restImpl;
	/**
	 * Token returned by restImpl.intialize; passed to every later remote call that reads status,
	 * results, policies or controls.
	 */
	private String sessionToken;
	/**
	 * Engine context kept at the end of initialize and passed to the policy and control lookups
	 * made while building violations.
	 */
	SystemContext sodEngCtx;
	/**
	 * Static logger shared by all instances of this class.
	 */
	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

	/**
	 * Returns null without contacting the engine; the same holds for the overload that takes open
	 * requests.
	 */
	@Override
	public String[] getPreventAsynchConflictSimResultRaw() {
		return null;
	}

	@Override
	public String[] getPreventAsynchConflictSimResultRaw(
			AsynchAnalysisReference[] openRequests) {
		return null;
	}

	/**
	 * Returns null; polling is done only by the overload that takes references.
	 */
	@Override
	public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult() {
		return null;
	}

	/**
	 * Returns one result per reference, in the same order as the input array. A null array throws
	 * NullPointerException at the length read, which sits before the try block and so is not
	 * wrapped.
	 */
	@Override
	public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(
			AsynchAnalysisReference[] asynchAnalysisReference)
			throws SILServiceComponentException {
		
		int arrayLength=asynchAnalysisReference.length;
		SoDAnalysisResult[] asyncSoDAnalysisResult=new SoDAnalysisResult[arrayLength];
		try {
			for (int i = 0; i < arrayLength; i++) {
			// Status text is a percentage string read for this reference with the current session
			// token.
			String percentcomplete = restImpl
						.getAnalysisStatus(
								asynchAnalysisReference[i].getReferenceId(),
								sessionToken);
				// Keeps the text up to one digit after the first dot, so "37.51" becomes "37.5"
				// and "100.0" stays "100.0". With no dot, the text is kept whole, so "100"
				// stays "100".
				if (percentcomplete.indexOf(".") >= 0) {
				percentcomplete = percentcomplete.substring(0, percentcomplete
								.indexOf(".") + 2);
				}
				asyncSoDAnalysisResult[i] = new SoDAnalysisResult();
				asyncSoDAnalysisResult[i]
				        .setReferenceId(asynchAnalysisReference[i].getReferenceId());
				// A prefix test, so "100" and "100.0" both count as finished; any other value
				// leaves the result incomplete, with only its percentage set.
				if (percentcomplete.startsWith("100")) {
					asyncSoDAnalysisResult[i].setComplete(true);
					/* get analysis result */
					String response = restImpl
					.getAnalysisResult(
					asynchAnalysisReference[i].getReferenceId(),
					sessionToken);
					// Count is the text between "totalconflictcount=" and the next ">" in the
					// result; text that is not an integer makes parseInt throw
					// NumberFormatException, caught below and wrapped.
					String totalconflictcount = restImpl
					.getAttributeValueFromConflict(response.toString(),
					"totalconflictcount=", ">");
					if (Integer.parseInt(totalconflictcount) == 0) {
	// no conflict set false and move
	// to the next
						asyncSoDAnalysisResult[i].setConflict(false);
						// A clean result carries a null violation list, not an empty array.
						asyncSoDAnalysisResult[i].setViolationList(null);
						
					} else { // yes conflict true
						asyncSoDAnalysisResult[i].setConflict(true);
						
						// Each Atom entry in the result is one violated policy, so the violation
						// array is sized to the entry count and v tracks the iterator.
						List entries=restImpl.getEntries(response);
						
						Violation[] violationList = new Violation[entries.size()];
						int v = 0;
						
						for (Iterator entriesItr = entries.iterator(); entriesItr
									.hasNext(); ) {
								
							violationList[v] = new Violation();
										Entry entry = (Entry) entriesItr.next();									
										// fetch policy type using policy ID in conflict
										Map filter = new HashMap();
										filter.put("ruleid",entry.getId().toString());
										LookupResultSet policyResults = lookup(filter,sodEngCtx,"policyLookup");
										Iterator resultCursor=policyResults.getRecords().iterator();
										Map policyRecord=(Map) resultCursor.next();
										
										// update the policy details
										Policy violatedPolicy = new Policy();
										// The policy carries a single "Name" attribute taken from
										// the entry title, and the looked-up type becomes its
										// severity.
										Attribute[] policyAttributes = new Attribute[1];
										Attribute policyAttribName = new Attribute();
										policyAttribName.setName("Name");
										policyAttribName.setValue(entry.getTitle().toString());
										policyAttributes[0] = policyAttribName;
										violatedPolicy
												.setAttributes(policyAttributes);
										violatedPolicy.setSeverityType((String) policyRecord
												.get("type"));
																				
										// Each category of the entry is one conflicting role, so
										// the duty array is sized to the category count and cat
										// tracks the iterator.
										List categories = entry.getCategories();
									    Duty[] dutyList = new Duty[categories.size()];
                                       	int cat = 0;
	
	           							for (Iterator categoriesItr = categories.iterator(); categoriesItr
	                       			.hasNext();) {
	                      			Duty conflictingDuty = new Duty();
	                       				Category category = (Category) categoriesItr.next();
	                       				String violatedRespName = category
	                       						.getAttributeValue("roledisplayname");
	                       				String violatedRespID = category
	                       						.getAttributeValue("roleid");
	                       
	                       				// Every duty is typed "Responsibility" and is not a set;
	                       				// its two attributes hold the role display name and role
	                       				// id from the category.
	                       				DutyType ebsResp = new DutyType();
	                       				ebsResp.setAttributes(null);
	                       				ebsResp.setName("Responsibility");
	                       
	                       				conflictingDuty.setDutyType(ebsResp);
	                       				conflictingDuty.setSet(false);
	                       
	                       				Attribute[] dutyAttributes = new Attribute[2];
	                       				Attribute dutyAttribName = new Attribute();
	                       				dutyAttribName
	                       						.setName("Responsibility Name");
	                       				dutyAttribName.setValue(violatedRespName);
	                       				dutyAttributes[0] = dutyAttribName;
	                       				Attribute dutyAttribID = new Attribute();
	                       				dutyAttribID
	                       						.setName("Responsibility ID");
	                       				dutyAttribID.setValue(violatedRespID);
	                       				dutyAttributes[1] = dutyAttribID;
	                       				conflictingDuty.setAttributes(dutyAttributes);
	                       
	                       				dutyList[cat] = conflictingDuty;
	                       				cat++;
	           							}
	           							// Policy and duties are attached before v moves on, so
	           							// violationList[v] always holds the entry just read.
	           							violationList[v].setPolicy(violatedPolicy);
	           							violationList[v].setDutyList(dutyList);
	           							v++;
						}
						asyncSoDAnalysisResult[i].setViolationList(violationList);
					}
				} else {
					asyncSoDAnalysisResult[i].setComplete(false);
				}
				// Percentage is parsed from the shortened text, for example "37.5" becomes 37.5f;
				// non-numeric status text throws NumberFormatException, which is wrapped.
				asyncSoDAnalysisResult[i].
				        setPercentageComplete(Float.parseFloat(percentcomplete));
			}
			return asyncSoDAnalysisResult;
		} catch (NumberFormatException e) {
			logger.error("getPreventiveAsynchConflictSimulationResult"
			+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (SocketException e) {
			logger.error("getPreventiveAsynchConflictSimulationResult"
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			logger.error("getPreventiveAsynchConflictSimulationResult"
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("getPreventiveAsynchConflictSimulationResult"
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("getPreventiveAsynchConflictSimulationResult"
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}

	}
	
	/**
	 * Order matters: parameters are completed first, then a session token is obtained, then data
	 * source ids are loaded with that token, and the context is stored last, so a failure leaves
	 * sodEngCtx as it was.
	 */
	@Override
	public void initialize(
			SystemContext systemcontext,
			SystemContext sodenginecontext,
			CallBackIdMOper idmCallback,
			SILConfigXMLRegistry configRegistry,
			Locale consumerLocale, SILContext silContext)
			throws SILServiceComponentException {

		try {
			restImpl = new RESTUtilityImpl();
			// The new map is replaced at once by the one from getParams, and the put calls below
			// write into that returned map.
			Map params = new HashMap();
						
			//IT Resource Support
			params = sodenginecontext.getParams();
			tcITResourceInstanceOperationsIntf ITResInstanceIntf;
			// IT resource values are read only when the context names an instance under "OIM
			// ITResource Instance Name"; otherwise the context parameters are used as given.
			if (params.get("OIM ITResource Instance Name") != null) {
			
			// Service lookup failures are rethrown as RuntimeException, which the outer catch of
			// Exception then wraps as SILServiceComponentException.
			try {
			ITResInstanceIntf = Platform
			.getService(tcITResourceInstanceOperationsIntf.class);
			} catch (NoSuchServiceException e) {
			logger.error("SoDAnalysisExecutionOperOAACG80: initialize: "
			+ e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
			} catch (ServiceInitializationException e) {
			logger.error("SoDAnalysisExecutionOperOAACG80: initialize: "
			+ e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
			}

			// Finds the instance by name and reads its "IT Resources.Key" from the result set;
			// that key then selects the instance's parameter rows.
			Map ItResNameMap = new HashMap();
			ItResNameMap.put("IT Resources.Name", (String)params
			.get("OIM ITResource Instance Name"));

			tcResultSet ITResKeyResultSet = ITResInstanceIntf
			.findITResourceInstances(ItResNameMap);
			long connectorITResKey = ITResKeyResultSet
			.getLongValue("IT Resources.Key");

			tcResultSet ITResParametersResultSet = ITResInstanceIntf
			.getITResourceInstanceParameters(connectorITResKey);

			int ITResRowcount = ITResParametersResultSet.getRowCount();
			// goToRow moves the cursor, and it must be called before each row's name and value are
			// read.
			for (int ITResIndex = 0; ITResIndex < ITResRowcount; ITResIndex++) {
			ITResParametersResultSet.goToRow(ITResIndex);

			String key = ITResParametersResultSet
			.getStringValue("IT Resources Type Parameter.Name");
			String value = ITResParametersResultSet
			.getStringValue("IT Resources Type Parameter Value.Value");
			
			// Names match case-insensitively but are stored under a fixed spelling, so a parameter
			// "PORT" with value 443 is stored as "port"; only the ten names listed are copied,
			// others are ignored, and copied values replace existing entries.
			if("server".equalsIgnoreCase(key)){
			params.put("server", value); 
			} else if("port".equalsIgnoreCase(key)){
			params.put("port", value);
			} else if("sodServerURL".equalsIgnoreCase(key)){
			params.put("sodServerURL", value);
			}else if("username".equalsIgnoreCase(key)){
			params.put("username", value);
			}else if("password".equalsIgnoreCase(key)){ 
			params.put("password", value);
			}else if("jdbcURL".equalsIgnoreCase(key)){
			params.put("jdbcURL", value);
			}else if("dbuser".equalsIgnoreCase(key)){
			params.put("dbuser", value);
			}else if("dbpassword".equalsIgnoreCase(key)){
			params.put("dbpassword", value);
			}else if("sslEnable".equalsIgnoreCase(key)){
			params.put("sslEnable", value);  
      		}else if("Source Datastore Name".equalsIgnoreCase(key)){
			params.put("Source Datastore Name", value);  
      		}	  			
			}
			}
			//End of IT Resource Support

			//Synch Support 
			boolean isSynch = true; // synch is the default.
			// Synchronous mode is the default; only a system type flagged as an engine type
			// supplies its own setting, stored in params as a Boolean under "isSynch".
			SystemType sodSystemType = sodenginecontext.getSystemType();
			if(sodSystemType.isSoDEngineType()){
			isSynch	= sodSystemType.getIsSynch();
			}
			params.put("isSynch",isSynch);
			//End of Synch Support

			// set OAACG session Token
			sessionToken = restImpl.intialize(params, silContext);
			// Runs after the token is obtained because it needs it; the datastore name may come
			// from the IT resource rows copied above.
			restImpl.populateDataSourceIdList(sessionToken, (String)params.get("Source Datastore Name"));
			// setSoDEngCtx
			sodEngCtx = sodenginecontext;
		
		} catch (SocketException e) {
			logger.error("initialize: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			logger.error("initialize: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("initialize: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("initialize: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
	}

	/**
	 * Dispatches on the operation name: "accessorigidLookup" and "policyLookup" are handled, and
	 * any other name returns null.
	 */
	@Override
	public LookupResultSet lookup(Map filter, SystemContext sodCtx,
			String operationName) throws SILServiceComponentException {
		// read filter params

		LookupResultSet result = null;
		if ("accessorigidLookup".equals(operationName)) {
			result = getAccessOrigId(filter, sodCtx);
		} else if ("policyLookup".equals(operationName)) {
			// get violated policy type
			result = getPolicyDetails(filter, sodCtx);
		}
		return result;

	}

	/**
	 * Starts all simulations in one static call with the current token; the five checked exception
	 * types are wrapped, while runtime exceptions pass through unwrapped.
	 */
	@Override
	public AsynchAnalysisReference[] startPreventiveAsynchConflictSimulation(SoDAnalysisInput[] sodinput)
			throws SILServiceComponentException {
		try {
			AsynchAnalysisReference[] asynchAnalysisReference = RESTUtilityImpl
			.startAsyncSimulation(sodinput, sessionToken);
			return asynchAnalysisReference;
		}
		catch (SILRegistrationException e) {
			logger.error("startPreventiveAsynchConflictSimulation: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}catch (SILInfrastructureException e) {
			logger.error("startPreventiveAsynchConflictSimulation: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}catch (IOException e) {
			logger.error("startPreventiveAsynchConflictSimulation: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		catch (SQLException e) {
			logger.error("startPreventiveAsynchConflictSimulation: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		catch (ClassNotFoundException e) {
			logger.error("startPreventiveAsynchConflictSimulation: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
	}

	/**
	 * Reads "accesspointname" from the filter and passes the context parameters, cast to HashMap,
	 * to the remote call.
	 */
	private LookupResultSet getAccessOrigId(Map filter, SystemContext sodCtx)
			throws SILServiceComponentException {

		HashMap connParams = (HashMap) sodCtx.getParams();
		String name = (String) filter.get("accesspointname");

		try {
			List list = restImpl.getAccessOrigId(connParams, name);
			LookupResultSet lookupResultSet = new LookupResultSet();

			// An empty list gives a result set with neither records nor metadata.
			if (list.size() > 0) {
				lookupResultSet.setRecords(list);
				// get set of keys from the first record to be metadata of the
				// lkp result set

				setMetaData(lookupResultSet, list);
			}
			return lookupResultSet;
		} catch (SQLException e) {
			logger.error("getAccessOrigId: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (SILInfrastructureException e) {
			logger.error("getAccessOrigId: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
	}

	/**
	 * Queries the policy by the "ruleid" filter value with the session token; an empty reply
	 * leaves records and metadata unset.
	 */
	private LookupResultSet getPolicyDetails(Map filter,
			SystemContext sodCtx) throws SILServiceComponentException {
		HashMap connParams = (HashMap) sodCtx.getParams();
		String policyId = (String) filter.get("ruleid");

		// Connect to OAACG
		try {
			List list = restImpl.getPolicyDetails(policyId, sessionToken);
			LookupResultSet lookupResultSet = new LookupResultSet();

			if (list.size() > 0) { 
				lookupResultSet.setRecords(list);
				// get set of keys from the first record to be metadata of the
				// lkp result set
				setMetaData(lookupResultSet, list);
			}
			return lookupResultSet;
		} catch (SocketException e) {
			logger.error("getPolicyDetails: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			logger.error("getPolicyDetails: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("getPolicyDetails: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("getPolicyDetails: " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}

	}

	/**
	 * Metadata is the key names of the first record only, in HashMap iteration order, so the list
	 * must not be empty; both callers check its size first. Returns the same object it was given.
	 */
	private LookupResultSet setMetaData(LookupResultSet lookupResultSet,
			List list) {
		// get set of keys from the first record to be metadata of the lkp
		// result set
		HashMap map = (HashMap)list.get(0);
		String[] metadataList = new String[map.size()];
		int i = 0;
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			metadataList[i] = iterator.next().toString();
			i++;
		}
		lookupResultSet.setMetadata(metadataList);
		return lookupResultSet;
	}

	/**
	 * Makes one remote call per input. Each result starts as complete, 100 percent and without
	 * conflict, and those defaults stay unless the reply sets a retry or lists conflicts.
	 */
	@Override
	public SoDAnalysisResult[] startPreventiveSynConflictSimulation(
			SoDAnalysisInput[] sodinput) throws SILServiceComponentException {
		
		String methodName="startPreventiveSynConflictSimulation";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		try {
			RESTUtilityImpl restUtilityImpl=new RESTUtilityImpl();
			SoDAnalysisResult[] sodAnalysisResult=new SoDAnalysisResult[sodinput.length];
			// Declared outside the loop; it holds the last entry read, carried across inputs.
			Entry  entry=null;
			for(int i=0;i<sodinput.length;i++){				
				sodAnalysisResult[i]=new SoDAnalysisResult();
				sodAnalysisResult[i].setComplete(true);
				sodAnalysisResult[i].setPercentageComplete(100);
				sodAnalysisResult[i].setConflict(false);
				String response=RESTUtilityImpl.startSyncSimulation(sodinput[i], sessionToken);
				 String errorMsg="";
				 // A reply beginning with "Invalid" is only logged; processing then goes on to the
				 // error check and entry parsing below.
				 if (response.toString().startsWith("Invalid")){
					errorMsg=response.toString();
					logger.error(className + "/" + methodName + ":Error Message:" + errorMsg);
				}
				 
				// Response will contain "error" if the response message is an error message
				if (RESTUtilityImpl.getAttributeValue(response.toString(),"<error","</error>")!= null){
					errorMsg=response.toString();
					logger.error(className + "/" + methodName + ":Error Message:" + errorMsg);
					sodAnalysisResult[i].setMessage(RESTUtilityImpl.getAttributeValue(response.toString(),"<message","</message>"));
				}
				else {
					List entries=restUtilityImpl.getEntries(response.toString());
					// A null or empty entry list means no conflict.
					if(entries != null && (entries.size() != 0)){
						entry =(Entry) entries.get(0); 
						String responseStatus=entry.getAttributeValue("responseStatus"); 
						// A positive suggestedRetry on the first entry means the engine is not
						// done: the result becomes incomplete at 0 percent with a message, for
						// example "30" gives "Retry Interval: 30". A non-numeric value throws
						// NumberFormatException, which the last catch wraps.
						String retryInterval =entry.getAttributeValue("suggestedRetry");
						logger.info(" Retry Interval : " + retryInterval);
						if(retryInterval!=null && Long.valueOf(retryInterval)>0){
							sodAnalysisResult[i].setComplete(false);
							sodAnalysisResult[i].setPercentageComplete(0);
							sodAnalysisResult[i].setConflict(false);
							logger.debug(className + "/" + methodName + ":Response Status: " + responseStatus +" :Retry Interval: "+retryInterval);
							sodAnalysisResult[i].setMessage("Retry Interval: " + retryInterval);
						} else {
						//Sync Response without a positive suggestedRetry and without error
						sodAnalysisResult[i].setConflict(true);			
						List<ConflictDetails> conflictDetailsList = new ArrayList<ConflictDetails>();
							// Each entry becomes one ConflictDetails carrying its control id,
							// role, privilege and grouping.
							for (Iterator entriesItr = entries.iterator(); entriesItr.hasNext(); ) {
										entry =(Entry) entriesItr.next();
										String controlId = entry.getAttributeValue("controlId"); 
										String roleDisplayName = entry.getAttributeValue("roleDisplayName");
										String privilegeDisplayName = entry.getAttributeValue("privilegeDisplayName");
										String grouping =entry.getAttributeValue("grouping");
										
										// one entry per conflict, several may share a policy
										ConflictDetails conflictDetails=new ConflictDetails();
										conflictDetails.setControlId(controlId);
										conflictDetails.setRoleDisplayName(roleDisplayName);
										conflictDetails.setPrivilegeDisplayName(privilegeDisplayName);
										conflictDetails.setGrouping(grouping);
										conflictDetailsList.add(conflictDetails);
							}

									// One violation per conflict, so three entries that share a
									// control still give three violations, each with its own
									// control lookup.
									Violation[] violationList = new Violation[conflictDetailsList.size()];
									int v = 0;
									for (ConflictDetails cd : conflictDetailsList)
							{
										
										violationList[v] = new Violation();										
										String controlId = cd.getControlId();
										logger.debug(className + "/" + methodName + "controlId:" + controlId);
																				
										//query for policy details including Name and type using Control ID
										Map filter = new HashMap();
										// Calls getControlDetails directly rather than through
										// lookup; the first record supplies the policy name,
										// expression and severity type.
										filter.put("controlDetailIds",controlId);
										LookupResultSet controlResults = getControlDetails(filter,sodEngCtx);
										Iterator resultCursor=controlResults.getRecords().iterator();
										Map policyRecord=(Map) resultCursor.next();
										
										// update the policy details
										Policy violatedPolicy = new Policy();
										Attribute[] policyAttributes = new Attribute[2];
										Attribute policyAttribName = new Attribute();
										policyAttribName.setName("Name");
										String policyName = (String) policyRecord.get("name");
										policyAttribName.setValue(policyName);
										logger.debug(className + "/" + methodName + "Policy Name:" + policyName);
										policyAttributes[0] = policyAttribName;
										Attribute policyAttribExp = new Attribute();
										policyAttribExp.setName("Expression");
										String exp =( String ) policyRecord.get("expression");
										policyAttribExp.setValue(exp);
										logger.debug(className + "/" + methodName + "Conficting Policy Expression:" + exp);
										policyAttributes[1]=policyAttribExp;
										violatedPolicy.setAttributes(policyAttributes);
										violatedPolicy.setSeverityType((String) policyRecord.get("type"));
										
										// Role, privilege and grouping are joined into one string,
										// for example " [Role]: R1 [Privilege]: P1 [Grouping]:
										// G1", and stored as the "Responsibility Name" of a single
										// duty.
										StringBuffer conflictDetailsString=new StringBuffer();
										conflictDetailsString.append(" [Role]: " + cd.getRoleDisplayName());
										conflictDetailsString.append(" [Privilege]: " + cd.getPrivilegeDisplayName());
										conflictDetailsString.append(" [Grouping]: " + cd.getGrouping());
										Duty[] dutyList= new Duty[1];
                     								Duty conflictingDuty = new Duty();
				                       			DutyType ebsResp = new DutyType();
				                       			ebsResp.setAttributes(null);
				                       			ebsResp.setName("Responsibility");
				                       			conflictingDuty.setDutyType(ebsResp);
									            conflictingDuty.setSet(false);
									            Attribute[] dutyAttributes = new Attribute[1];
									            Attribute dutyAttribName = new Attribute();
									            dutyAttribName.setName("Responsibility Name");
									            dutyAttribName.setValue(conflictDetailsString.toString());
									            dutyAttributes[0] = dutyAttribName;
									            conflictingDuty.setAttributes(dutyAttributes);
									            dutyList[0] = conflictingDuty;
											
									            violationList[v].setPolicy(violatedPolicy);
									            violationList[v].setDutyList(dutyList);
									            v++;
						                        	} 
							sodAnalysisResult[i].setViolationList(violationList);
								
						}
					} else {
							sodAnalysisResult[i].setConflict(false);
							logger.debug(className + "/" + methodName + "No Conflicts Found");
						}
				}
			}
			logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
			return sodAnalysisResult;
		} catch (SILRegistrationException e) {
			logger.error(className + "/" + methodName + " : SILRegistrationException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (SILInfrastructureException e) {
			logger.error(className + "/" + methodName + " : SILInfrastructureException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (IOException e) {
			logger.error(className + "/" + methodName + " : IOException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (SQLException e) {
			logger.error(className + "/" + methodName + " : SQLException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (ClassNotFoundException e) {
			logger.error(className + "/" + methodName + " : ClassNotFoundException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (Exception e) {
			logger.error(className + "/" + methodName + ":" + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
	}
	
	/**
	 * Same pattern as getPolicyDetails, but keyed on "controlDetailIds". The exit debug line is
	 * written only when no exception is thrown.
	 */
	private LookupResultSet getControlDetails(Map filter, SystemContext sodCtx) throws SILServiceComponentException {
		String methodName="getControlDetails";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		HashMap connParams = (HashMap) sodCtx.getParams();
		String controlId = (String) filter.get("controlDetailIds");
		LookupResultSet lookupResultSet;
		try
		{
		List list = restImpl.getControlDetails(controlId, sessionToken);
		lookupResultSet = new LookupResultSet();

		// An empty reply leaves records unset, so callers reading the first record get nothing
		// from it.
		if (list.size() > 0) { 
			lookupResultSet.setRecords(list);	
			setMetaData(lookupResultSet, list);
		}
		} 
		catch (SocketException e) {
			logger.error(className + "/" + methodName + " : SocketException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (UnsupportedEncodingException e) {
			logger.error(className + "/" + methodName + " : UnsupportedEncodingException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (IOException e) {
			logger.error(className + "/" + methodName + " : IOException : " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		catch (Exception e) {
			logger.error(className + "/" + methodName + ":" + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
	    }
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return lookupResultSet;
	}
}
