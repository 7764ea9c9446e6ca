/*
 * Fills an Application value object from an installed application's stored data and, outside the
 * pre-upgrade case, generates a template from it. getInstalledApplication resolves the name to an
 * object key and looks for a base application. It then either copies connector and object-class
 * settings from that base application or derives them itself. Basic config yields the
 * configuration lookup name, and advanced config yields connector display name, version and the
 * object-class lookup. getObjectClass then assembles form, provisioning and reconciliation
 * settings. The confMgr field must be set, as getInstalledApplication does first, before
 * getBasicConfig runs. Catalog attributes and organization publications are added last.
 */
package oracle.iam.application.impl;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.exception.ConfigurationException;
import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.impl.spi.ConfigFactory;
import oracle.iam.application.impl.spi.ConfigurationManager;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.spi.ReconciliationConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ICFIntegrationUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.Constants;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.TemplateGenerationError;

public class TemplateManagerImpl {

    /**
     * Assigned at the start of getInstalledApplication and again in getAdvanceConfig.
     * getBasicConfig reads it without assigning it.
     */
    ConfigurationManager confMgr;

	
    /**
     * Fills app in place instead of returning a new object. In the pre-upgrade scenario it skips
     * the base-application lookup, the connector display name lookup and template creation. There,
     * a missing configuration lookup is recorded in templateGenError with an early return instead
     * of throwing.
     */
    public  void getInstalledApplication(final Application app, String applicationName, boolean isPreUpgradeScenario, TemplateGenerationError templateGenError) throws Exception {
        String objClassLookupName = null;
        String objClassLookupKey = null;

        confMgr = ConfigFactory.getInstance().getConfigurationManager();
        HashMap<String, Object> objITResMap = CommonUtil.getAppInstance(applicationName);
        if (objITResMap.isEmpty()) {
            throw new NoApplicationException("Application does not exist with the name " + applicationName);
        }
        Long objKey = (Long) objITResMap.get("objKey");

        String baseApplicationName = null;
        // The base application is looked up only outside the pre-upgrade scenario, so pre-upgrade
        // always takes the derive-it-yourself branch.
        if(!isPreUpgradeScenario){
        	baseApplicationName = getBaseApplicationName(objKey);
        }
        Application baseApplication = null;
        if (baseApplicationName != null) {
        	baseApplication = CommonUtil.getApplication(baseApplicationName);
        }
        app.setApplicationName((String) objITResMap.get("appName"));
        app.setDescription((String) objITResMap.get("appDecription"));
        app.setApplicationDisplayName((String) objITResMap.get("appDisplayName"));
        Long parentAppKey = (Long) objITResMap.get("parentAppKey");
        // A parent key of null or 0 means there is no parent. The processor calls rs.next()
        // without checking it, so the key is expected to resolve to a row.
        if(null!=parentAppKey&& 0!=parentAppKey){
        new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_APP_NAME_FROM_KEY"), new Long[]{ parentAppKey}, new QueryProcessor<Object>() {

			@Override
			public Object process(ResultSet rs) throws Exception {
				rs.next();
				app.setParentApplicationName(rs.getString("app_instance_name"));
				return null;
			}        	
        });
        }
        // Runs before the branch, so the basic attributes are stored on app whichever branch
        // follows.
        String lookupName = getBasicConfig(app, (Long) objITResMap.get("itResKey"));
        if(baseApplication==null){
        	// appType is compared with "disconnected" ignoring case.
        	app.setDisconnected(((String) objITResMap.get("appType")).equalsIgnoreCase("disconnected"));
            app.setAuthoritative((Boolean) objITResMap.get("isAuthoritative"));
            // A connected application with no configuration lookup cannot be described; this
            // raises IAM-9050146 unless pre-upgrade.
            if (!app.isDisconnected() && CommonUtil.ckForNullOrBlank(lookupName)) {
            	if(isPreUpgradeScenario){
                	templateGenError.addError("Main Configuration LookUp is missing, so either its a non ICF application or application is not configured properly. Hence, this application will not work with application on-boarding UI. ");
                	return;
                }
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050146", new Object[]{app.getApplicationName()}));
                throw new ConfigurationException(LRB.DEFAULT.getString("IAM-9050146", new Object[]{app.getApplicationName()}));
            }
            Map.Entry<String, String> objClassLookupEntry = getAdvanceConfig(app, lookupName, isPreUpgradeScenario);
            if(objClassLookupEntry!=null){
            	objClassLookupName = objClassLookupEntry.getValue();
            	objClassLookupKey = objClassLookupEntry.getKey();
            }
            ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050002", new Object[]{objITResMap.get("itResKey"),lookupName});
            if (app.isAuthoritative()) {
                // Authoritative applications use the trusted object-class lookup. The ".Trusted"
                // suffix is added only if absent, so "Lookup.Sample" becomes
                // "Lookup.Sample.Trusted" and "Lookup.Sample.Trusted" stays as is.
                objClassLookupName = objClassLookupName.endsWith(".Trusted") ? objClassLookupName : (objClassLookupName + ".Trusted");
            }
            ObjectClass objectClass = getObjectClass(app, objITResMap, objClassLookupName,objClassLookupKey, templateGenError);            
            ArrayList<ObjectClass> objectLassList = new ArrayList<>();
            objectLassList.add(objectClass);
            app.setObjectClass(objectLassList);
        }else{
        	ApplicationLogger.LOGGER.log(Level.INFO, "Base application found with name " + baseApplicationName);
        	app.setBaseApplicationName(baseApplicationName);
        	app.setAdvanceConfig(baseApplication.getAdvanceConfig());
        	app.setAuthoritative(baseApplication.isAuthoritative());
        	app.setConnectorDeploymentPath(baseApplication.getConnectorDeploymentPath());
        	app.setConnectorDisplayName(baseApplication.getConnectorDisplayName());
        	app.setConnectorVersion(baseApplication.getConnectorVersion());
        	app.setDeploymentMode(baseApplication.getDeploymentMode());
        	app.setDisconnected(baseApplication.isDisconnected());
        	app.setObjectClass(baseApplication.getObjectClass());
        }
        Boolean isAppDeleted=(Boolean) objITResMap.get("isAppDeleted");
        System.out.println("For CI application with name : "+applicationName+" isAppDeleted = "+isAppDeleted);
       // A deleted flag gives status DELETED; otherwise ACTIVE.
       Constants.Status status=isAppDeleted? Constants.Status.DELETED :Constants.Status.ACTIVE; 
        app.setStatus(status);
        // Catalog attributes are filled only for non-authoritative applications.
        if(!app.isAuthoritative()){
        	getCatalogAttributes(app);
        }
        app.setOrganization(getAppInstancePublication(String.valueOf(objITResMap.get("appKey"))));
        final ApplicationManagerImpl appMngrImpl = new ApplicationManagerImpl();
		// Attribute metadata is filled before createTemplate, so the template is built from the
		// completed application.
		if(!isPreUpgradeScenario){
    		ICFIntegrationUtil.fillAttributesMetaData(app);
    		 appMngrImpl.createTemplate(app);
        }

	}

	
	/**
	 * Returns BASE_APPLICATION_NAME from the first row, or null when the object has no base
	 * application.
	 */
	private String getBaseApplicationName(final Long objKey){
		ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getBaseApplicationName", new Object[] { objKey });
		return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_BASE_APPLICATION_FOR_CI"),
				new Long[] { objKey }, new QueryProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws Exception {
						if(rs.next()){
							return  rs.getString("BASE_APPLICATION_NAME");
						}
						return null;
					}
				});
	}

    /**
     * The name is "User" for disconnected applications. Otherwise, when the lookup key ends with
     * "Configuration Lookup", the name is the text before the first space, so "Groups
     * Configuration Lookup" gives "Groups". Any other key leaves the name unset.
     */
    private ObjectClass getObjectClass(final Application app,final HashMap<String, Object> objITResMap,final String objClassLookupName, String objClassLookupKey,TemplateGenerationError templateGenerationError)
            throws Exception {
    	long objKey=(Long) objITResMap.get("objKey");
        ObjectClass objectClass = new ObjectClass();
        if (app.isDisconnected()) {
            objectClass.setName("User");
        } else if(objClassLookupKey!=null && objClassLookupKey.trim().endsWith("Configuration Lookup")){
        	objectClass.setName((objClassLookupKey.trim().substring(0,objClassLookupKey.indexOf(" "))));
        }
        // The form is read first because the provisioning config takes it as an argument.
        // getReconConfig also reads its schema attributes to map staging names to target names.
        ProvisioningConfigManager provMgr = ConfigFactory.getInstance().getProvisioningConfig();
        Form form = provMgr.getForm(app, objKey, objClassLookupName, templateGenerationError);
        objectClass.setForm(form);
        // Provisioning settings are loaded only for non-authoritative applications; reconciliation
        // settings are loaded for both.
        if (!app.isAuthoritative()) {
        	objectClass.setProvisioningConfig(provMgr.getProvisioningConfig(app.getApplicationName(), form));
        }
        ReconciliationConfigManager reconMgr = ConfigFactory.getInstance().getReconciliationConfigManager();
        ReconConfig reconConfig = reconMgr.getReconConfig(app.getApplicationName(), objectClass);
        objectClass.setReconConfig(reconConfig);
        return objectClass;
    }

  

    /**
     * Uses the basic config already on app when present, otherwise loads it from confMgr by
     * application name. Returns the value of the last attribute named "Configuration Lookup", or
     * null if there is none. Stores the list back on app.
     */
    private String getBasicConfig(Application app, long itResourceKey) throws Exception {
        List<BasicAttribute> attributes = null;
        if(app.getBasicConfig()==null){
        	 attributes = confMgr.getBasicConfig(app.getApplicationName());
        }else{
        	 attributes = app.getBasicConfig();
        }
        String lookupCodeName = null;
        if(attributes !=null){
	        for (BasicAttribute attr : attributes) {
	           
				if ("Configuration Lookup".equals(attr.getName())) {
	                lookupCodeName = attr.getValue();
	            }
	        }
        }
        app.setBasicConfig(attributes);
        return lookupCodeName;
    }
    /**
     * Returns the object-class lookup entry chosen by CommonUtil.getObjectClassNameEntry.
     * getInstalledApplication uses its key to name the object class and its value as the lookup
     * name.
     */
    private Map.Entry<String, String> getAdvanceConfig(Application application, String lookupName, boolean isPreUpgradeScenario) throws Exception {
        confMgr = ConfigFactory.getInstance().getConfigurationManager();
        List<Attribute> attributes = confMgr.getAdvanceConfig(lookupName);
        for (Attribute attr : attributes) {
			// "Bundle Version" is applied only when no version is set yet.
			if ("Bundle Version".equals(attr.getName()) && null==application.getConnectorVersion()) {
				application.setConnectorVersion(attr.getValue());
			}
			if ("Bundle Name".equals(attr.getName())) {
				String bundleName = attr.getValue();
				String connDispName = null;
				if(!isPreUpgradeScenario){
					connDispName = getConnectorDisplayName(application.getApplicationName(), bundleName);
				}
				// A version found in the connector catalog overrides any version from the bundle
				// attributes. If "Bundle Name" comes before "Bundle Version" in the list, the
				// catalog version is set first, so the later "Bundle Version" is skipped.
				if (null != connDispName) {
					application.setConnectorDisplayName(connDispName);
					String connVersion = getConnectorVersion(connDispName);
					if (null != connVersion) {
						application.setConnectorVersion(connVersion);
					}
			    }
			}
        }
		application.setAdvanceConfig(attributes);
        return CommonUtil.getObjectClassNameEntry(lookupName, attributes);
    }

    /**
     * The display name is bound as a LIKE pattern, so any wildcard characters in it match as
     * patterns. Only the first row's version is returned, or null when none matches.
     */
    private String getConnectorVersion(final String connDispName) {
  	  final String sql = "select cih_version from cih where cih_name like ? ";
  	  return new DBAccessTemplate().executeQuery(sql, new String[]{connDispName}, new QueryProcessor<String>() {
  		@Override
  		public String process(ResultSet rs) throws Exception {
  			String connVersion =null; 
  			if(rs.next()){
  				connVersion = rs.getString("cih_version");  
  			}
  			ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050152", new Object[]{connVersion, connDispName}));
  			return connVersion;
  		}
  	  });
    }	
    
    /**
     * Maps a bundle name to a connector display name through the certified bundles lookup, using
     * only the first matching row. Returns null when the decoded value is "Unidentified", and
     * throws ConfigurationException when the bundle is not listed at all.
     */
    private String getConnectorDisplayName(final String appName,final String bundleName) {
  	  final String sql = "select lkv_encoded,lkv_decoded from lkv,lku where lkv_encoded =? and lkv.lku_key = lku.lku_key and lku_type_string_key ='Lookup.AOB.Certified.Bundles' ";
  	  return new DBAccessTemplate().executeQuery(sql, new String[]{bundleName}, new QueryProcessor<String>() {
  		@Override
  		public String process(ResultSet rs) throws Exception {
  			String connDispName =null; 
  			if(rs.next()){
  				if("Unidentified".equals(rs.getString("lkv_decoded"))){
  	  				ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050151", new Object[]{appName, bundleName}));
  	  				}else{
  	  					connDispName = rs.getString("lkv_decoded");  
  	  				}
  				ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050149", new Object[]{connDispName,bundleName}));
  				return connDispName;
  			}else {
  				ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050150", new Object[]{ appName, bundleName}));
  				throw new ConfigurationException(LRB.DEFAULT.getString("IAM-9050150", new Object[]{ appName, bundleName}));
  			}
  		}
  	  });
    }		

    private void getCatalogAttributes(Application app) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "getCatalogAttributes",
                new Object[]{app.getApplicationName()});
        // The elapsed milliseconds around fillCatalogAttributes are logged under IAM-9050110.
        long startTime = System.currentTimeMillis();

        CommonUtil.fillCatalogAttributes(app);

        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050110", new Object[]{"getCatalogAttributes", (endTime - startTime)}));

        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "getCatalogAttributes");

    }	
    
    private List<Organization> getAppInstancePublication(final String appId) throws Exception{
		return CommonUtil.listAppInstancePublications(appId);
    	}
    }
