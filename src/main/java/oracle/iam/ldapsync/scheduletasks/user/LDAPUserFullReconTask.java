package oracle.iam.ldapsync.scheduletasks.user;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.exception.ProcessLDAPReconDataException;
import oracle.iam.ldapsync.exception.ReconEventCreationException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * This class is the core part of LDAP User Reconciliation - which preforms initial load
 * it utilises the in-built APIs (ListalbeAPI) from the LDAPDataProvider and converts the LDAP User attributes
 * into a HashMap and creates a reconciliation event using API available in the OIM framework for creating
 * reconciliation events. The reconciliation engine(posting engine) takes care of the rest. The Reconciliation
 * Rule is responsible for linking 'NEW' OIM User account to a LDAP User Account attribute or to create 'NEW' OIM
 * User account
 */
public class LDAPUserFullReconTask extends TaskSupport {
 

	/**
	 * Replaces an "orclaccountenabled" value of "1" in the first pass; any other value becomes
	 * STATUS_DISABLED.
	 */
	private static final String STATUS_ENABLED = "Active";
	private static final String STATUS_DISABLED = "Disabled";
	private static final String USER_LOGIN = "uid";
	
	private EntityManager mgr = null;
	private ConfigManager configMgrService = null;
	private ReconOperationsService reconSrvce;
	
	private String reconSearchBase;
	private String reconSearchFilter;
	
	private String oimUserType;
	private String oimUserOrg;
	private String oimEmpType;
    
    EntityMetadata entityMetadata;
    Set<String> attributeListToBeignored = null;
    private boolean dataErrorDetected = false;
    private boolean firstRunReconErrorDetected = false;
    private boolean secondRunReconErrorDetected = false;
    private StringBuilder errors = new StringBuilder();
    
    /**
     * Entries are lowercase because keys are lowercased before the lookup. These attributes are
     * never copied into an event in either pass.
     */
    private static final List<String> EXCLUDE_ATTRS = Arrays.asList("pwdchangedtime","userpassword","orclpassword");

	private SimpleDateFormat ldapDateFormat;


	public LDAPUserFullReconTask()
			throws Exception {
		
		reconSrvce = Platform.getService(ReconOperationsService.class);
		mgr = Platform.getService(EntityManager.class);
		configMgrService = Platform.getService(ConfigManager.class);
		
        entityMetadata = mgr.getEntityMetadata("LDAPUser");
		// This pattern must match the date format set on the event at line 337, because Date
		// values are sent as strings in this format.
		ldapDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
	}

	/**
	 * Overriding task execute method for this class.
	 */
	@Override
	public void execute(HashMap attributes)
			throws Exception {
		
		// Cleared on each execution so that record-level errors from one run do not make the next
		// run fail.
		this.dataErrorDetected = false;
		this.firstRunReconErrorDetected = false;
		this.secondRunReconErrorDetected = false;
		this.errors.setLength(0);
		//Retrieving parameter values of the LDAPUserFullReconTask scheduled task  
		int count = ((Long)attributes.get("Batch Size")).intValue();
		reconSearchBase = (String) attributes.get("Reconciliation Search Base");
		__.LOGGER.log(Level.FINE,"LDAPUserFullReconTask invoked with attributes" + attributes);
		reconSearchFilter = (String) attributes.get("Reconciliation User Search Filter");
		oimUserType = (String) attributes.get("OIM User Type");
		oimUserOrg = (String) attributes.get("OIM User Organization Name");
		oimEmpType = (String) attributes.get("OIM Employee Type");
		//Method return list of attribute on which Recon need to happen
		attributeListToBeignored = getAttributesOfEntityTypeUser();
		//Running LDAPUserFullReconTask with default filter
		process(reconSearchBase, reconSearchFilter, count, true);
		// Runs between the passes, so the end-of-job step for the first pass completes before the
		// second pass's events are created.
		reconSrvce.callingEndOfJobAPI();
		//Running LDAPUserFullReconTask with managed filter
		String searchFilterWithManager = getFilter();
		process(reconSearchBase, searchFilterWithManager, count, false);
		
		// A missing result set in either pass takes priority over record-level errors. The
		// collected record errors are reported only when both passes returned result sets.
		if (firstRunReconErrorDetected || secondRunReconErrorDetected) {
	          __.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3010090"));
	          throw new ProcessLDAPReconDataException(LRB.DEFAULT.getString("IAM-3010090"));
	      } else {
	          if (dataErrorDetected) {
	              throw new Exception(LRB.DEFAULT.getString("IAM-3010091", new Object[]{errors}));
	          }
	          return;
	      }

	}

	/**
	 * In case the user needs to update any attributes while running the Scheduled Job. In this
	 * case not attributes apart the rdered parameters are required to be updated. In a scenario
	 * where an attribute would be required in subsequent next task run then such an approach can be
	 * preferable.
	 */
	@Override
	public void setAttributes() {
	}

	/**
	 * This returns the attributes
	 */
	@Override
	public HashMap getAttributes() {
		return null;
	}

    /**
     * This method with call the List herlper provided by LDAP Data-Provider framework
     * in a paged manner. If run for the first time this will create all the reconciliation
     * event into OIM
     * @param searchBase
     * @param searchFilter
     * @param count
     * @param firstRun
     * @throws Exception
     */
    private void process(String searchBase, String searchFilter, int count, boolean firstRun) throws Exception {
      Listable listable =
        (Listable) mgr.getEntityCapability("LDAPUser", Listable.class);
      // The first page is requested with search base and filter. Later pages get a fresh map
      // holding only the cookie, and the base and filter are added again at the top of the loop.
      HashMap<String, Object> controls = new HashMap<String, Object>();
      int loopCnt = 0;

      while (true) {
        // Stop is checked before and after each page fetch, so a stop request ends the pass
        // without processing a page already fetched.
        if (isStop()) {
                return;
        }
        loopCnt++;
        controls.put("Reconciliation Search Base", searchBase);
        controls.put("Reconciliation Search Filter", searchFilter);
        __.LOGGER.logp(Level.FINEST,"LDAPUserFullReconTask", "process" , "Loop Count : " + loopCnt + 
            ", searchBase = " + searchBase + " searchFilter = " + searchFilter);   


        LDAPDataProviderSearchResult result =
          (LDAPDataProviderSearchResult) listable.list(count, controls, new HashSet());

        if (isStop()) {
                return;
        }
        
        // Add Recon Attributes with null value if not retrieved as part of 
        // the search results migth be the case if the org/ent schema doesn't 
        // have these attributes
    	if (firstRun) {
	        List<DataProviderResult> resultList = result.getResultSet();
	        String dataKey = null;
	        Object dataDefaultValue = null;
	        for (String referentialAttrKey : attributeListToBeignored) {
	            dataKey = referentialAttrKey.toLowerCase();
	            for(int i = 0; i < resultList.size(); i++){
	                DataProviderLookupResult data = (DataProviderLookupResult)resultList.get(i);
	                if(data != null && data.getResult() != null && !data.getResult().containsKey(dataKey)){
	                	 data.getResult().put(dataKey, dataDefaultValue);
	                }
	            }
	        }
    	}
        
        __.LOGGER.logp(Level.FINEST,"LDAPUserFullReconTask", "process" , "Size of results : " + (result.getResultSet() == null ? null : result.getResultSet().size()));
        processResult(result, firstRun);
        // A new map is used so that the hasNext check sees only the paging cookie from this page.
        controls = new HashMap<String, Object>();
        controls.put("cookie", result.getCookie());

        // A missing result set ends only the current pass. Record-level errors do not stop paging.
        if (firstRun && firstRunReconErrorDetected) {
            break;
        } else if (!firstRun && secondRunReconErrorDetected) {
            break;
        } else if (!listable.hasNext(controls)) {
          break;
        }

      }
      
    }


    /**
     * This class would be invoked by the process method to parse the returned DataProvider List Result
     * which would then have details of the LDAP USER object. The logic below extracts the attributes of
     * the User and prepare HashMap objects that can be consumed by the APIs available for creating
     * reconciliation events
     * @param result
     * @param firstRun
     * @throws Exception
     */
    private void processResult(DataProviderSearchResult result, Boolean firstRun) throws Exception {
        List<DataProviderResult> resultList = result.getResultSet();
        if (resultList != null) {
            for(int i = 0; i < resultList.size(); i++){
                    String userDN = null;
                    String userGuid = null;
                    // Each record has its own try block, so one bad record is logged with its DN
                    // and GUID, added to the error text, and skipped while the rest of the page
                    // continues.
                    try{
                        if (isStop()) {
                                return;
                        }
                        DataProviderLookupResult rs = (DataProviderLookupResult)resultList.get(i);
                        DataProviderResult.Status resultStatus = rs.getStatus();
                        __.LOGGER.logp(Level.FINEST,"LDAPUserFullReconTask", "processResult" , "rsetSequence : " + i + ", resultStatus : " + resultStatus);

                        // Records with FAILURE status are skipped silently and are not counted as
                        // errors.
                        if (!resultStatus.equals(DataProviderResult.Status.FAILURE)) {

                            HashMap<String, Object> reconData = new HashMap();
                            HashMap<String, Object> data = rs.getResult();
                            if (data != null) {
                                userDN = (String)data.get("dn");
                                userGuid = (String)data.get("orclguid");
                                Iterator iter = data.keySet().iterator();
                                while(iter.hasNext()) {
                                    String key = (String)iter.next();
                                    if (EXCLUDE_ATTRS.contains(key.toLowerCase())) {
                                        continue;
                                    }
                                    // This selects which keys each pass sends. The first pass
                                    // drops referential attributes that have a value and keeps
                                    // everything else, including the null placeholders. The second
                                    // pass keeps only referential attributes plus orclguid, dn and
                                    // uid, so its events can be matched to the users created in
                                    // the first pass.
                                    if ((firstRun) ?
                                        ((attributeListToBeignored.contains(key.toLowerCase()) && data.get(key) != null)) :
                                        ((!attributeListToBeignored.contains(key.toLowerCase()) && !key.equalsIgnoreCase("orclguid") && !key.equalsIgnoreCase("dn") && !key.equalsIgnoreCase("uid")))
                                    ) {
                                        continue;
                                    }

                                    // Dates are formatted here so the event's date format can
                                    // parse them back.
                                    if (data.get(key) instanceof Date) {
                                        String date = ldapDateFormat.format((Date)data.get(key));
                                        reconData.put(key, date);
                                    } else if (key.equalsIgnoreCase("dn")) {
                                        // The DN is normalized before it is sent, presumably so
                                        // that events match existing users whatever the DN's
                                        // spelling or spacing.
                                        reconData.put(key,LDAPUtil.OIMNormalizeDN((String)data.get(key)));
                                    } else if (key.equalsIgnoreCase("uid") && Utils.isMTFriendly()) {
                                        // For MT the user login should come across as well as orclMTUid in the reconciliation event.
                                        String tenantName = (String)data.get("orclmttenantuname");
        								String userName = (String)data.get(USER_LOGIN);
        								reconData.put(key, userName);
        								// The plain login stays under "uid", and the
        								// tenant-qualified name is added as a separate orclMTUid
        								// attribute.
        								userName = Utils.generateName(tenantName, userName);
        								reconData.put("orclMTUid", userName);
                                    } else {
                                        Object val = null;
                                        // Only the first value of a multi-valued attribute is
                                        // sent, and the other values are dropped.
                                        if (data.get(key) != null && (data.get(key).getClass().isArray())) {
                                            val = ((Object[])data.get(key))[0];
                                        } else {
                                            val = data.get(key);
                                        }
                                        reconData.put(key, val);
                                    }
                                }

                                // Status mapping and the OIM defaults apply only to the first
                                // pass, which is the pass that can create users.
                                if (firstRun) {
                                	if (reconData.containsKey("orclaccountenabled")) {
                                		String status = (String)reconData.get("orclaccountenabled");
                                    	if (status.equals("1"))
                                    		reconData.put("orclaccountenabled", STATUS_ENABLED);
                                    	else
                                    		reconData.put("orclaccountenabled", STATUS_DISABLED);
                                    }
                                	if(reconData.containsKey("employeetype")){
                                		String employeeType = (String)reconData.get("employeetype");
                                		// An empty employee type is treated like a missing one and
                                		// replaced by the job's "OIM Employee Type" parameter.
                                		if(employeeType != null && employeeType.equals("")){
                                			reconData.put("employeetype",oimEmpType);
                                		}
                                		
                                	} else {
                                		reconData.put("employeetype",oimEmpType);
                                	}
                                	reconData.put("OIM User Type", oimUserType);
                                	reconData.put("Organization Name", oimUserOrg);
                                }
                                __.LOGGER.logp(Level.FINEST,"LDAPUserFullReconTask", "processResult" , "size of reconData : " + reconData.size() + ", userDN : " + data.get("dn") + ", userGuid : " + data.get("orclguid"));
                                // No event is created when every key was filtered out.
                                if(reconData.size()>0){
                                	createUserReconciliationEvent(reconData);
                                }
                            } else {
                                // A success result with no attribute map counts as a data error,
                                // not as a pass error.
                                __.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3010090"));
                                this.errors.append(LRB.DEFAULT.getString("IAM-3010090"));
                                dataErrorDetected = true;
                            }
                        }
                    } catch(Exception e){
                        String error = LRB.DEFAULT.getString("IAM-3010092", new Object[]{userDN, userGuid, e.getMessage()});
                        __.LOGGER.log(Level.SEVERE, error, e);
                        this.errors.append(error);
                        dataErrorDetected = true;
                    }
            }
        } else {
            if (firstRun) {
                firstRunReconErrorDetected = true;
            } else {
                secondRunReconErrorDetected = true;
            }
        }
    }

    
    /**
     * This method is used for creating reconciliation event. Once the User profile reconciliation event 
     * has been populated this method would be invoked which would make use of the OIM provider APIs for 
     * creating reconciliation events
     * @param userReconData
     * @throws Exception
     */

	private void createUserReconciliationEvent(HashMap<String, Object> userReconData) throws Exception {
		try {

			EventAttributes evntAttr = new EventAttributes();
			// Every event is created as already finished, so it goes straight to processing.
			evntAttr.setChangeType(ChangeType.CHANGELOG);
			evntAttr.setEventFinished(true);
			evntAttr.setDateFormat("yyyy/MM/dd HH:mm:ss z");
       
     
			long rceKey = reconSrvce.createReconciliationEvent("LDAPUser", userReconData, evntAttr);
			__.LOGGER.logp(Level.FINEST, "LDAPUserFullReconTask", "createUserReconciliationEvent",
					"Created ReconEvent : " + rceKey);

			
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3010038", new Object[]{e.getMessage()}), e);
			// Failure to create an event is rethrown. The per-record catch in processResult
			// records it as a data error, and paging continues.
			throw new ReconEventCreationException(e);

		}
    
	}
	
	/**
	 * This methods finds out the attributes of the user which are referential in nature i.e. Role, Org
	 * Such attributes are not best to be part of the resource profile. But still these attributes needs
	 * to be reconcilied on. Hence the corresponding better target attribute mapping to such this attribute
	 * is fetched and based on that appropriate filter is constructed that is passed as an additional
	 * parameter the LDAP Reconciliation Job
	 * @return
	 * @throws Exception
	 */
	private Set<String> getAttributesOfEntityTypeUser() throws Exception {
		Map<String, AttributeDefinition> entityUserAttrs ;
	
		 try{
			 // Collects the names of attributes of the User entity whose entity type is "User".
			 // The next line maps them to LDAPUser target field names.
			 entityUserAttrs = configMgrService.getAttributes(Constants.Entity.USER, Constants.Properties.ENTITY_TYPE, "User");
		 }
		  catch (Exception e) {
			  __.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3010085", new Object[]{e.getMessage()}));				 
			  throw new ReconEventCreationException(e);			
	        }
        
         Set<String> attributeListToBeignored = mgr.getTargetFields(Constants.Entity.LDAP_USER.getValue(), entityUserAttrs.keySet());
		

		return attributeListToBeignored;
	}
	
    private  String getFilter(){
    	
    	StringBuilder sb = new StringBuilder();
		// Each attribute becomes a presence test. With more than one attribute, each test is
		// parenthesized and OR'ed together. For example, attributes {manager, owner} with filter
		// "objectclass=person" give "&(objectclass=person)(|(manager=*)(owner=*))".
		boolean filterAttrib = (attributeListToBeignored.size()>1);
		for(String str : attributeListToBeignored){
			if(filterAttrib){
			sb.append("("+str+"=*)");} 
			else {sb.append(str+"=*");}
		}
		
		if (reconSearchFilter != null && reconSearchFilter.length() > 0) { 
			if(filterAttrib){
				return "&(" + reconSearchFilter + ")" + "(|"+sb.toString()+")";
			} else{
				// With a single attribute, the result is "&(objectclass=person)(manager=*)".
				// Without a configured filter, it is just "manager=*", and the multi-attribute
				// case is "|(manager=*)(owner=*)". No outer parentheses are added in any case.
				return "&(" + reconSearchFilter + ")" + "(" +sb.toString() + ")";
			}} else if(filterAttrib){
				return  "|" +sb.toString();
			}else{
				return sb.toString();}
 	
    	
    }
	

}
