/*
 * Checks an Application value object before it is stored and throws an Exception carrying a
 * localized message at the first rule it breaks, logging the same message at SEVERE first.
 * validate is the entry point: it sets appType from the disconnected and authoritative flags, runs
 * the XSD and field-length rules, and then sends each object class through validateObjectClass.
 * validateObjectClass chains validateForm (which recurses over child forms and calls
 * validateSchemaAttribute), then validateProvisioningConfig, then validateReconciliationConfig.
 * The action fixed at construction decides which checks run, and on UPDATE the stored application
 * is loaded so data types, lengths and job names can be compared against it. Some steps write back
 * into the application, and one can add a lookup code.
 */
package oracle.iam.application.impl.util;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Operations.tcLookupOperationsIntf;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.impl.ApplicationEngine;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.impl.ApplicationManagerImpl;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.CorrelationRule;
import oracle.iam.application.vo.CorrelationRuleElement;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.ReconJobDetail;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;

/**
 * Checks an Application before it is stored. An instance holds its ACTION and the appType worked
 * out by validate, so each instance serves one action, and appType is worked out again on each
 * validate call.
 */
public class ValidationUtil {

  /**
   * Passed as the source class to the entering, exiting and log calls on the shared logger.
   */
  private static String CLASS_NAME = "oracle.iam.application.impl.util.ValidationUtil";
  /**
   * Decides which checks validate runs, and the no-argument constructor leaves it as CREATE.
   * CREATE and INSTANCE_CREATE add the basic config filter and the existence checks. UPDATE adds
   * comparison with the stored application. The two INSTANCE actions skip the advanced config and
   * object class checks.
   */
  private ACTION       action = ACTION.CREATE;
  /**
   * Starts as TARGET. validate sets it on each call to DISCONNECTED, TRUSTED or TARGET from the
   * application being checked.
   */
  private TYPE         appType = TYPE.TARGET;

  /**
   * Each constant carries a display name that getName returns. The checks in this class compare
   * only the constants themselves.
   */
  public enum ACTION {
    CREATE("Create"), UPDATE("Update"), INSTANCE_CREATE("InstanceCreate"), INSTANCE_UPDATE("InstanceUpdate");

    private String name;

    private ACTION(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
 }
  
  /**
   * Application Type
   */
   public enum TYPE {
    /**
     * DISCONNECTED skips the advanced config and IT resource checks. TRUSTED forbids catalog
     * attributes and provisioning config, and it needs a correlation rule and situation responses
     * whenever a recon config is present.
     */
    TARGET, TRUSTED, DISCONNECTED
  }
  
  public ValidationUtil() {
    this.action = ACTION.CREATE;
  }
  
  /**
   * The action stays fixed for the life of the instance because the class has no setter for it.
   */
  public ValidationUtil(ACTION action) {
    this.action = action;
  }

  public void validate(Application application) throws Exception {

    // Order matters here: appType is set before any other step because validateAdvanceConfig, the
    // IT resource guard and the object class checks all read it. For example, an INSTANCE_UPDATE
    // call runs only the XSD, name, SAP, length, description and base-name checks, and then the
    // catalog attribute check.
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validate", new Object[] { application.getApplicationName() });
     // determine the application type
     if (application.isDisconnected()) {
      // disconnected application check
      appType = TYPE.DISCONNECTED;
    } else if (application.isAuthoritative()) {
      appType = TYPE.TRUSTED;
    } else {
      appType = TYPE.TARGET;
    }

    // Validate XSD
    Utility.validateObjectAgainstXSD(Application.class, application);

    String applicationName = application.getApplicationName();
    
    // Null, empty and whitespace-only names all fail here. The later calls to trim on the name
    // depend on this check passing first.
    if(ckForNullOrBlank(applicationName)) {
    	ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050200"));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050200"));
    }
    
    String connectorName = application.getConnectorDisplayName();
    // The connector display name is matched case-insensitively against two values. A null or empty
    // name gives false without reaching equalsIgnoreCase.
    boolean isSAP = (null != connectorName && !connectorName.isEmpty()) ? connectorName.equalsIgnoreCase("SAPACUME") || connectorName.equalsIgnoreCase("SAPACUM") : false; 
    if(isSAP) {
    	// For those connectors, a null adapter key returned for this adapter name fails
    	// validation.
    	String key = ProcessTaskUtil.getAdapterKeyForName("adpUPDATESINGLEVALUEOLDMAPWITHOPERATIONOPTIONS", false);
    	if(key == null) {
    		ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050234"));
            throw new Exception(LRB.DEFAULT.getString("IAM-9050234"));
    	}
    }
    
    // The limit counts characters after trimming. For example, a 205-character name with 10
    // leading spaces trims to 195 and passes.
    if (applicationName.trim().length() > 200) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050219"));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050219"));
    }
    
    
    // A null display name is filled from the application name, which changes the caller's object.
    // A blank display name is kept as it is, and only its trimmed length is capped at 200.
    if (application.getApplicationDisplayName() == null) {
      application.setApplicationDisplayName(applicationName);
    } else if (application.getApplicationDisplayName().trim().length() > 200) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050220"));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050220"));  
    }

    // The description is optional, and only a non-blank description has its trimmed length capped
    // at 500.
    if(!ckForNullOrBlank(application.getDescription()) && application.getDescription().trim().length() > 500) {
    	ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050221"));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050221"));  
    }

    // The action and the base application name must agree: instance actions need a base name, and
    // CREATE or UPDATE must not have one.
    if ((action == ACTION.INSTANCE_CREATE || action == ACTION.INSTANCE_UPDATE) && ckForNullOrBlank(application.getBaseApplicationName())) {
     	ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050224"));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050224"));     
    }

    if ((action == ACTION.CREATE || action == ACTION.UPDATE) && !ckForNullOrBlank(application.getBaseApplicationName())) {
    	ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050225"));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050225")); 
    }
    // Only the create actions filter the basic config, so on update the list is kept as it was
    // sent.
    if (action == ACTION.CREATE || action == ACTION.INSTANCE_CREATE) {
      // validate basic configuration
      validateBasicConfig(application);
    }

    

    // Advanced config is checked for CREATE and UPDATE only.
    if (action != ACTION.INSTANCE_CREATE && action != ACTION.INSTANCE_UPDATE) {
        // validate advance configuration
        validateAdvanceConfig(application);
    }

    // Name uniqueness is checked against the database only on the create actions.
    if (action == ACTION.CREATE || action == ACTION.INSTANCE_CREATE) {
      // ckApplicationExists
      if (ckApplicationExists(applicationName)) {
        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050201", new Object[] { applicationName }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050201", new Object[] { applicationName }));
      }

      // check if IT Resource exist
      if (appType != TYPE.DISCONNECTED && checkIfITResourceExists(applicationName)) {
        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050203", new Object[] { applicationName }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050203", new Object[] { applicationName }));
      }
    }
    // Instance actions skip every object class check, including the rule that at least one object
    // class is required.
    if (action == ACTION.INSTANCE_CREATE || action == ACTION.INSTANCE_UPDATE) {
      // ObjectClass same as base instance.
    } else {
      // at least one object class is required
      if (null == application.getObjectClass()
          || (null != application.getObjectClass() && (application.getObjectClass().size() == 0))) {
        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050204"));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050204"));
      }

      List<ObjectClass> objectClassses = application.getObjectClass();

      // Object classes are checked in list order, and the first one that fails stops the loop.
      for (ObjectClass objectClass : objectClassses) {
        // validate objectclass
        validateObjectClass(objectClass, application.getApplicationName());

      }
    }
    
    //validate catalog attributes
    validateCatalogAttributes(application);
    
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validate");

  }
  
  /**
   * This method is used to validate the catalog attributes and throws an exception in case of INVALID data.
   * @param app
   * @throws Exception
   */
  private void validateCatalogAttributes(Application app) throws Exception{
		// Reads the appType that validate set. A null or empty list passes for any type.
		List<Attribute> catalogAttributes = app.getCatalogAttribute();
		// for TRUSTED applications catalog attributes should not be configured.
		if(appType == TYPE.TRUSTED && catalogAttributes!=null && catalogAttributes.size()>0){
		  ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050229",new Object[] {app.getApplicationName()}));
		  throw new Exception(LRB.DEFAULT.getString("IAM-9050229",new Object[] {app.getApplicationName()}));
		}
  }
  
  /**
   * This method is used to validate the ICR of User object
   * @param app
   * @throws Exception
   */
  public void validateICRUserAttribute(Application app) throws Exception{
	 // Public and separate from validate's flow, since it calls only validateUserAttribute and
	 // that method uses no instance state. Each object class is expected to carry a recon config
	 // because its identity correlation rule is read from it directly. A null rule passes.
	 ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateICRUserAttribute", new Object[] { app });
	 List<ObjectClass> objectClassses = app.getObjectClass();
     for (ObjectClass objectClass : objectClassses) {
       ReconConfig reconConfig = objectClass.getReconConfig();
       CorrelationRule correlationRule = reconConfig.getIdentityCorrelationRule(); 
       validateUserAttribute(correlationRule);
     }
     ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateICRUserAttribute");
  }
  
 
  /**
   * This Method validates the correlation rule for User read table attributes.
   * @param correlationRule
   * @throws Exception
   */
  private void validateUserAttribute(CorrelationRule correlationRule) throws Exception {
    // A null rule passes. Each rule element whose user attribute is not blank must name a key of
    // the User database attribute mapping or of the trusted recon fixed attributes. For example,
    // an element that names an attribute found in neither map fails with IAM-9050236, which
    // carries that name.
    if (null != correlationRule) {
      Map<String, String> dbAttributesMap = Utility.getAllAttrsDBMapping("User");
      HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();
      List<CorrelationRuleElement> ruleElements = correlationRule.getRuleElements();
      
      for (CorrelationRuleElement cre : ruleElements) {
        // If (User Atribute) !=null && !empty && !(in User_D read table)
        // && not a matching fixed field then throw Error
        if (!ckForNullOrBlank(cre.getUserAttribute()) && !dbAttributesMap.containsKey(cre.getUserAttribute()) && !fixedAttribs.containsKey(cre.getUserAttribute()) ) {
          ApplicationLogger.LOGGER.log(Level.SEVERE,
              LRB.DEFAULT.getString("IAM-9050236", new Object[] { cre.getUserAttribute() }));
          throw new Exception(
              LRB.DEFAULT.getString("IAM-9050236", new Object[] { cre.getUserAttribute() }));
        }
      }
    }
  }

  /**
   * @param applicationName
   * @return
   * @throws Exception
   */
  private boolean ckApplicationExists(String applicationName) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "ckApplicationExists", new Object[] { applicationName });
    // The uniqueness query is fetched from the engine and bound with the name as its only
    // parameter. The method returns true when at least one row comes back, and only the first row
    // is read.
    return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("APPLICATION_NAME_UNIQUENESS_QUERY"),
        new String[] { applicationName }, new QueryProcessor<Boolean>() {
          @Override
          public Boolean process(ResultSet rs) throws Exception {
            if (rs.next()) {
              return true;
            } else {
              return false;
            }
          }
        });
  }

  /**
   * @param application
   * @throws Exception
   */
  private void validateBasicConfig(Application application) throws Exception {
    // TODO we can also validate if such config is present in config lookup.
    // but should we allow putting custom valued basic config
    List<BasicAttribute> basicConfigs = application.getBasicConfig();
    // Builds a new list that leaves out entries named exactly "Configuration Lookup" and sets that
    // list back on the application. The match is case-sensitive, so an entry named "configuration
    // lookup" is kept. A null list stays null, and nothing in this method throws.
    List<BasicAttribute> updatedBasicConfigs = new ArrayList<BasicAttribute>();
    if (basicConfigs != null) {
      for (BasicAttribute basicAttribute : basicConfigs) {
        // Ignore values of Configuration Lookup attribute.
        if(!basicAttribute.getName().equals("Configuration Lookup")){
        	updatedBasicConfigs.add(basicAttribute);
        }
      }
      application.setBasicConfig(updatedBasicConfigs);
    }
  }

  /**
   * @param application
   * @throws Exception
   */
  private void validateAdvanceConfig(Application application) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateAdvanceConfig");

    // These start as empty strings so that a setting absent from the list counts as blank in the
    // check below.
    String connectorName = "";
    String bundleName = "";
    String connectorVersion = "";
    
    // Disconnected applications return before the list is read, so they need no bundle settings.
    if(appType == TYPE.DISCONNECTED){
    	return;
    }
    
    List<Attribute> advConfigs = application.getAdvanceConfig();

    // Names are matched exactly and with case. If a name repeats in the list, the last value wins.
    for (Attribute attribute : advConfigs) {
    	if (attribute.getName().equals("Bundle Name")) {
	      bundleName = attribute.getValue();
    	} else if (attribute.getName().equals("Bundle Version")) {
    		connectorVersion = attribute.getValue();
    	} else if (attribute.getName().equals("Connector Name")) {
    		connectorName = attribute.getValue();
    	}
    }

    
    // Bundle Name, Bundle Version and Connector Name must all be non-blank, and a missing one
    // fails with the same message whichever it is.
    if (ckForNullOrBlank(bundleName) || ckForNullOrBlank(connectorVersion) || ckForNullOrBlank(connectorName)) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050214"));    
      throw new Exception(LRB.DEFAULT.getString("IAM-9050214")); 
    }

  }

  /**
 * @param objectClass
 * @param applicationName
 * @throws Exception
 */
private void validateObjectClass(ObjectClass objectClass, String applicationName) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateObjectClass", new Object[] { objectClass });

    String objectClassName = objectClass.getName();

    // objectClassName needs to be provided.
    if (ckForNullOrBlank(objectClassName)) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050205"));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050205"));
    }

    if (objectClass.getForm() == null) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050206", new Object[] { objectClassName }));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050206", new Object[] { objectClassName }));
    }

    ObjectClass oldObjClassFromTemplate = null;
    // On UPDATE the stored application is loaded by name, and the object class with the same name
    // becomes the baseline, with the last match winning. If nothing matches, the baseline stays
    // null. The form then has no saved types or lengths to compare against, and no saved job names
    // exist, so a new object class can't reuse any job name the scheduler already holds.
    if(action==ACTION.UPDATE){
    	  ApplicationManager appMngr = new ApplicationManagerImpl();
    	  Application savedTemplate = appMngr.getApplication(applicationName);
    	  List<ObjectClass> objClasses =savedTemplate.getObjectClass();  
    	  for(ObjectClass objClass : objClasses){
    		  if(objClass.getName().equals(objectClassName)){
    			  oldObjClassFromTemplate = objClass;
    		  }
    	  }
    }
    
    // validateForm's result counts only attributes of the top-level form, because the results from
    // child forms are discarded. That flag then decides whether the recon config must carry a
    // correlation rule and situation responses.
    boolean isReconcilable = validateForm(objectClassName, objectClass.getForm(), false, oldObjClassFromTemplate);
    validateProvisioningConfig(objectClass);
    validateReconciliationConfig(objectClass, applicationName, isReconcilable, oldObjClassFromTemplate);
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateObjectClass");
  }
  
  private void validateReconciliationConfig(ObjectClass objectClass, String applicationName, boolean isReconcilable, ObjectClass oldObjClassFromTemplate) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateReconciliationConfig");

    ReconConfig reconConfig = objectClass.getReconConfig();
    // A missing recon config is only logged at INFO, and every recon check, including the job name
    // checks, is skipped.
    if (null == reconConfig) {
      ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050502", new Object[] { applicationName }));
      // Dont do any check
      return;
    }

    CorrelationRule correlationRule = reconConfig.getIdentityCorrelationRule();
    // A correlation rule is required for trusted applications, and for target ones only when the
    // form has a reconcilable attribute. For example, a TARGET form with no reconcilable attribute
    // may omit it, and a disconnected application never needs one.
    if ((appType == TYPE.TARGET && isReconcilable) || appType == TYPE.TRUSTED) {
      if (null == correlationRule) {
        ApplicationLogger.LOGGER.log(Level.SEVERE,
            LRB.DEFAULT.getString("IAM-9050232", new Object[] { objectClass.getName() }));
        throw new Exception(
            LRB.DEFAULT.getString("IAM-9050232", new Object[] { objectClass.getName() }));
      }

    }
    // Only on UPDATE are the rule's user attributes checked against the User mappings, and a null
    // rule passes that check.
    if (action == ACTION.UPDATE) {
      validateUserAttribute(correlationRule);
    }

    List<SituationResponse> situationResponse = reconConfig.getSituationResponse();
    if ((appType == TYPE.TARGET && isReconcilable) || appType == TYPE.TRUSTED) {
      // Uses the same condition as the correlation rule check, and a null list and an empty list
      // both fail it.
      if (null == situationResponse || (null != situationResponse && situationResponse.size() == 0)) {
        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050233", new Object[] { objectClass.getName() }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050233", new Object[] { objectClass.getName() }));
      }

    }
    
    List<ReconJobDetail> reconJobDetails = reconConfig.getJobDetail();
    
    // Check If Job should be unique or not,
    List<String> oldSavedJobNamesList = new ArrayList<String>();
    // Collects the job names the stored object class already owns, so an update may keep its own
    // jobs even though the scheduler already holds them.
    if(action==ACTION.UPDATE && null!=oldObjClassFromTemplate){
    	if(oldObjClassFromTemplate.getReconConfig()!=null){
    		List<ReconJobDetail> oldSavedReconJobDetails = oldObjClassFromTemplate.getReconConfig().getJobDetail();
    		if(oldSavedReconJobDetails!=null){
    			for(ReconJobDetail oldSavedJob : oldSavedReconJobDetails){
    				oldSavedJobNamesList.add(oldSavedJob.getJobName());
    			}
    		}   		
    	} 	
    }
    SchedulerService schedulerSvc = Platform.getService(SchedulerService.class);
    List<String> reconJobNamesList = new ArrayList<String>();
    if(reconJobDetails!=null){
    	for(ReconJobDetail reconJobDetail : reconJobDetails){
    		String jobName = reconJobDetail.getJobName();
            // A null or blank job name fails, and the message names the job's mode. This check
            // runs before the length and uniqueness tests.
            if(null==jobName || jobName.trim().isEmpty()){
            	// We have mode Name for which the recon and jobs have been defined.. 
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050508", new Object[] { reconJobDetail.getMode() }));
                throw new Exception(LRB.DEFAULT.getString("IAM-9050508", new Object[] { reconJobDetail.getMode() }));
            } else {
            	 // The 80-character limit applies to the untrimmed name, unlike the trimmed limits
            	 // applied to names elsewhere.
            	 if(jobName.length()>80){
            		 ApplicationLogger.LOGGER.log(Level.SEVERE,
                     LRB.DEFAULT.getString("IAM-9050231", new Object[] { objectClass.getName(), reconJobDetail.getJobName() }));
            		 throw new Exception(LRB.DEFAULT.getString("IAM-9050231", new Object[] { objectClass.getName(), jobName }));
            	 }
            	 // The name is added before the UPDATE duplicate test, so the frequency count
            	 // includes the current job. A second job with the same name therefore counts 2
            	 // and fails.
            	 reconJobNamesList.add(jobName);
            	 // On CREATE, only the scheduler is consulted, and any existing scheduler job with
            	 // this name fails.
            	 if(action==ACTION.CREATE){
            		 JobDetails matchingJobDetails = schedulerSvc.getJobDetail(jobName);
            		 if(null!= matchingJobDetails){
            			 ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050509", new Object[] { jobName }));
                         throw new Exception(LRB.DEFAULT.getString("IAM-9050509", new Object[] { jobName }));
            		 }
            		 
            	 } else if(action==ACTION.UPDATE){
            		 JobDetails matchingJobDetails = schedulerSvc.getJobDetail(jobName);
            		 
            		 // On UPDATE a name fails if it appears twice in this request, or if the
            		 // scheduler has it but the stored object class did not own it. For example,
            		 // with stored jobs [A] and a request of [A, B] where the scheduler holds
            		 // both, A passes and B fails.
            		 if(Collections.frequency(reconJobNamesList, jobName) > 1 || (!oldSavedJobNamesList.contains(jobName) && matchingJobDetails!=null) ){
            			 ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050509", new Object[] {jobName }));
            			 throw new Exception(LRB.DEFAULT.getString("IAM-9050509", new Object[] {jobName }));
            		 }
            	 }
            } 	
    	}
    }
  
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateReconciliationConfig");
  }

  /**
 * @param objectClass
 * @throws Exception
 */
private void validateProvisioningConfig(ObjectClass objectClass) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateProvisioningConfig");
    
    // Trusted applications may not carry a provisioning config, while the other types pass with or
    // without one.
    if(appType == TYPE.TRUSTED && objectClass.getProvisioningConfig() != null){
    	ApplicationLogger.LOGGER.log(Level.SEVERE,
    		      LRB.DEFAULT.getString("IAM-9050228", new Object[] { objectClass.getName() }));
    	    	throw new Exception(
    		          LRB.DEFAULT.getString("IAM-9050228", new Object[] { objectClass.getName() }));
    }
    
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateProvisioningConfig");
  }

  /**
   * @param objectClassName
   *          name of object/form {process form}
   * @param form
   * @param child
   * @throws Exception
   */
  
  private boolean validateForm(String objectClassName, Form form, boolean child, ObjectClass oldObjClassFromTemplate) throws Exception {
    // Returns true when any schema attribute of this form itself is reconcilable. It recurses into
    // child forms with child set to true and the same baseline object class, but their results do
    // not change the return value.
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateForm", new Object[] { objectClassName, form, child });

    String formName = form.getName();
    HashMap<String,DataType> oldSchemaDispNameToTypeMap = new HashMap<String,DataType>();
    HashMap<String,Integer> oldSchemaDispNameToLengthMap = new HashMap<String,Integer>();
    
    // On UPDATE the saved form with the same name is found, checking the stored parent form first
    // and then its children, where the last matching child wins. The data types and lengths of its
    // attributes are indexed by their saved display names for validateSchemaAttribute, so an
    // attribute whose display name changed has no baseline.
    if(action==ACTION.UPDATE){
    	//Form
    	Form savedFormFromTemplate = null;
    	if(null!=oldObjClassFromTemplate){
    		Form oldParentForm = oldObjClassFromTemplate.getForm();
    		List<Form> childFormList =  oldParentForm.getForm();
        	if(oldParentForm.getName().equals(formName)){
        		savedFormFromTemplate = oldParentForm;
        	} else {
        		if(null!=childFormList){
        			for(Form childForm : childFormList){
        				if(childForm.getName().equals(formName)){
        					savedFormFromTemplate = childForm;
                  }
              }
					}
				}
			}

			List<SchemaAttribute> schemaAttrsFromSavedTemplate = null;
			if (null != savedFormFromTemplate) {
				schemaAttrsFromSavedTemplate = savedFormFromTemplate.getSchemaAttribute();
			}
    	
    	if(null!=schemaAttrsFromSavedTemplate){
    		for(SchemaAttribute schemaAttr : schemaAttrsFromSavedTemplate){
          oldSchemaDispNameToTypeMap.put(schemaAttr.getDisplayName(), schemaAttr.getDataType());
    		}
    	}
    	
    	
    	if(null!=schemaAttrsFromSavedTemplate){
    		for(SchemaAttribute schemaAttr : schemaAttrsFromSavedTemplate){
          oldSchemaDispNameToLengthMap.put(schemaAttr.getDisplayName(), schemaAttr.getLength());
    		}
		}
    	
	}

    boolean isReconcilable = false;
    // A form without a name fails, and the message names the object class.
    if (ckForNullOrBlank(formName)) {
    	ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050207", new Object[] { objectClassName }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050207", new Object[] { objectClassName }));
    }

    List<SchemaAttribute> schemaAttributes = form.getSchemaAttribute();
    
    // These maps are loaded again for each form, including each child form.
    Map<String, String> dbAttributesMap = Utility.getAllAttrsDBMapping("User");
    HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();
    
    // This list will store unique column display names present on the form.
    List<String> schemaAttributeNames = new ArrayList<String>();
    Set<String> mappedIdentityAttibSet = new HashSet<String>(); // New List to check unique identity attributes
    if (schemaAttributes != null) {
      for (SchemaAttribute schemaAttribute : schemaAttributes) {
    	// Check if Column Name is unique for the current child or parent form or not.
        if(schemaAttributeNames.contains(schemaAttribute.getDisplayName().toUpperCase())){
        	ApplicationLogger.LOGGER.log(Level.SEVERE,
                LRB.DEFAULT.getString("IAM-9050222", new Object[] { objectClassName, formName, schemaAttribute.getDisplayName() }));
        	throw new Exception(LRB.DEFAULT.getString("IAM-9050222", new Object[] { objectClassName, formName, schemaAttribute.getDisplayName() }));
        }
        schemaAttributeNames.add(schemaAttribute.getDisplayName().toUpperCase());
        // Mapped Identity Attribute should be either a User attribute or a fixed trusted recon attribute
        String identityAttr = schemaAttribute.getIdentityAttribute(); 
        if (!ckForNullOrBlank(identityAttr) && !dbAttributesMap.containsKey(identityAttr) && !fixedAttribs.containsKey(identityAttr)) {
          ApplicationLogger.LOGGER.log(Level.SEVERE,
              LRB.DEFAULT
              .getString(
                  "IAM-9050230",
                  new Object[] { objectClassName, formName, schemaAttribute.getDisplayName(),
                      schemaAttribute.getIdentityAttribute() }));
          throw new Exception(
              LRB.DEFAULT
              .getString(
                  "IAM-9050230",
                  new Object[] { objectClassName, formName, schemaAttribute.getDisplayName(),
                      schemaAttribute.getIdentityAttribute() }));

        }
        
        // Check If Mapped Identity Attributes are unique, if not throw error
        if (!ckForNullOrBlank(identityAttr) && mappedIdentityAttibSet.contains(identityAttr)) {
        	      ApplicationLogger.LOGGER.log(Level.SEVERE,
                      LRB.DEFAULT
                      .getString("IAM-9050237",
                          new Object[] {identityAttr, formName, objectClassName }));
          throw new Exception(LRB.DEFAULT.getString("IAM-9050237", new Object[] {identityAttr, formName, objectClassName }));
        }
        
        // The name is added only after both checks pass. Identity names are compared with case
        // here, unlike display names.
        if (!ckForNullOrBlank(identityAttr)) {
       	     mappedIdentityAttibSet.add(identityAttr);
       	}
        

        // One reconcilable attribute is enough to mark the form as reconcilable.
        if (schemaAttribute.isReconcileable()) {
          isReconcilable = true;
        }

        // Each attribute is fully checked right after its own uniqueness checks, so attribute
        // order decides which error is reported first.
        validateSchemaAttribute(objectClassName, formName, schemaAttribute, child, oldSchemaDispNameToTypeMap, oldSchemaDispNameToLengthMap);

      }
    }

    // Child forms are validated after all of the parent's attributes, with child set to true. That
    // flag forbids identity attributes and allows entitlements.
    if (form.getForm() != null) {
      for (Form childForm : form.getForm()) {
        validateForm(objectClassName, childForm, true, oldObjClassFromTemplate);
      }
    }
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateForm");
    return isReconcilable;
  }

  /**
   * @param objectClassName
   * @param formName
   * @param schemaAttribute
   * @param child
   * @throws Exception
 * @param oldSchemaDispNameToLengthMap 
 * @param oldSchemaDispNameToTypeMap 
   */
  private void validateSchemaAttribute(String objectClassName, String formName, SchemaAttribute schemaAttribute, boolean child, HashMap<String,DataType> oldSchemaDispNameToTypeMap, HashMap<String,Integer> oldSchemaDispNameToLengthMap)
      throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateSchemaAttribute", new Object[] { objectClassName, formName, schemaAttribute, child });

    String displayName = schemaAttribute.getDisplayName();

    // A blank display name fails, and the message names the attribute's internal name instead.
    if (ckForNullOrBlank(displayName)) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050208",
          new Object[] { schemaAttribute.getName(), formName, objectClassName }));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050208", new Object[] { schemaAttribute.getName(), formName, objectClassName }));
    }
    // Display Name can not be more than 40 characters.
   
    if (displayName !=null && displayName.trim().length() > 40) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050223", new Object[] { displayName, objectClassName, formName }));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050223", new Object[] { displayName, objectClassName, formName }));
    }    

    DataType dataType = schemaAttribute.getDataType();
    if (dataType == null) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050209", new Object[] { displayName, formName, objectClassName }));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050209", new Object[] { displayName, formName, objectClassName }));
    }
    // On UPDATE, an attribute whose display name existed on the saved form must keep the saved
    // data type, and any change fails.
    if(action==ACTION.UPDATE){
    	//check if old form has this schemaAttr with different Data Type.
        if(oldSchemaDispNameToTypeMap.containsKey(schemaAttribute.getDisplayName())){
    		DataType oldDataType = oldSchemaDispNameToTypeMap.get(schemaAttribute.getDisplayName());
    		if(oldDataType!=dataType){
    			ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050210", new Object[] { displayName, formName, objectClassName, oldDataType, dataType }));
    		      throw new Exception(LRB.DEFAULT.getString("IAM-9050210", new Object[] { displayName, formName, objectClassName, oldDataType, dataType }));
    		}
    	}
    	// Check old length vs new length
    	//To validate length when it is of string DataType.
    	if(dataType == DataType.String && oldSchemaDispNameToLengthMap.containsKey(schemaAttribute.getDisplayName())){
    		Integer oldLength = oldSchemaDispNameToLengthMap.get(schemaAttribute.getDisplayName());
        Integer newLength = schemaAttribute.getLength();
    		// A length may grow but not shrink. For example, saved 100 with new 50 fails and saved
    		// 100 with new 150 passes. The default length is applied only further down, so saved
    		// 100 with new 0 fails as well.
    		if(newLength < oldLength){
    			  // throw an error
    			   ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050241", new Object[] { displayName, formName, objectClassName, oldLength, newLength }));
    		       throw new Exception(LRB.DEFAULT.getString("IAM-9050241", new Object[] { displayName, formName, objectClassName, oldLength, newLength }));
    		}
    	}
    }
    
    // A zero length on any type other than Date is replaced in the caller's attribute by the
    // type's default length, and Date attributes keep 0.
    if (dataType != null && dataType != DataType.Date && 0 == schemaAttribute.getLength()) {
      if (action == ACTION.UPDATE && schemaAttribute.getName() != null && schemaAttribute.getName().equals("__ENABLE__") ) {
    	  // Keep the length of __ENABLE__ unchanged on update.
      } else {
    	  schemaAttribute.setLength(dataType.getDefaultLength());
      }
    }

    boolean entitlement = false;

    // Entitlements are allowed only on child forms, so an entitlement on a top-level form fails.
    if (schemaAttribute.isEntitlement()) {
      if (!child) {
        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050211", new Object[] { displayName, formName, objectClassName }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050211", new Object[] { displayName, formName, objectClassName }));
      }
      entitlement = true;

    }

    if (entitlement) {
      String listOfValue = schemaAttribute.getListOfValues();
      // An entitlement needs a list-of-values code. The code is trimmed before use, so " Lkp " and
      // "Lkp" name the same lookup.
      if (ckForNullOrBlank(listOfValue)) {
        ApplicationLogger.LOGGER.log(Level.SEVERE,
            LRB.DEFAULT.getString("IAM-9050212", new Object[] { displayName, formName, objectClassName }));
        throw new Exception(LRB.DEFAULT.getString("IAM-9050212", new Object[] { displayName, formName, objectClassName }));
      }

      // This method will check if Lookup Exist, If not then automatically create a
      // new LookUp in the system!
      validateAndCreateLisOfValuesIfNotExists(listOfValue.trim());
    }

    // Attributes on a child form may not map to an identity attribute, and a non-blank one fails.
    if (child && !ckForNullOrBlank(schemaAttribute.getIdentityAttribute())) {
      ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050213", new Object[] { displayName, formName, objectClassName }));
      throw new Exception(LRB.DEFAULT.getString("IAM-9050213", new Object[] { displayName, formName, objectClassName }));
    }

    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateSchemaAttribute");
  }

  /**
   * @param name
   * @return
   */
  private boolean ckForNullOrBlank(String name) {
    // Returns true for null, empty or whitespace-only strings and false otherwise. For example, "
    // " gives true and " a " gives false.
    return (name != null && (name == null || !name.trim().isEmpty())) ? false : true;
  }

  /**
   * @param lookupCode
   * @throws Exception
   */
private void validateAndCreateLisOfValuesIfNotExists(String lookupCode) throws Exception {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "validateAndCreateLisOfValuesIfNotExists", new Object[] { lookupCode });
	
    // The lookup is searched with the code upper-cased, but a new code is added with the case it
    // was given.
    boolean lookupExists = new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("LOOKUP_SELECT_QUERY"),
        new String[] { lookupCode.toUpperCase() }, new QueryProcessor<Boolean>() {
          @Override
          public Boolean process(ResultSet rs) throws Exception {
            if (rs.next()) {
              return true;
            } else {
              return false;
            }
          }
        });

    if (!lookupExists) {
      ApplicationLogger.LOGGER.log(Level.INFO, "Adding new lookup " + lookupCode);
      tcLookupOperationsIntf lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
      // Both lookup API failures, including a duplicate code, are wrapped in one Exception that
      // carries the code, the cause's message and the cause itself.
      try {
    	  lookupIntf.addLookupCode(lookupCode);
      } catch (tcAPIException | tcDuplicateLookupCodeException e) {
      	ApplicationLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      	throw new Exception(LRB.DEFAULT.getString("IAM-9050139", new Object[] { lookupCode, e.getMessage() }), e);
      }
    }
    ApplicationLogger.LOGGER.exiting(CLASS_NAME, "validateAndCreateLisOfValuesIfNotExists");
  }

  private boolean checkIfITResourceExists(final String itResourceName) {
    ApplicationLogger.LOGGER.entering(CLASS_NAME, "checkIfITResourceExists", new Object[] { itResourceName });
    // Works like ckApplicationExists: it returns true when the IT resource query returns any row
    // for the name, and only the first row is read.
    return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("ITRESOURCE_SINGLE_SELECT_QUERY"),
        new String[] { itResourceName }, new QueryProcessor<Boolean>() {
          @Override
          public Boolean process(ResultSet rs) throws Exception {
            if (rs.next()) {
              return true;
            } else {
              return false;
            }
          }
        });
  }

}
