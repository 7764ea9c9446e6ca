/*
 * Reads and writes an application's connector configuration. Basic parameters are stored on an IT
 * resource instance, and advance parameters are stored as lookup values. addBasicConfig resolves
 * or creates an IT resource type (an SVD row) and adds any parameters the type lacks as SPD rows.
 * It then rejects a name already used by an IT resource, creates the instance and fills in its
 * parameter values. Reads use the IT resource instance service or SQL run through
 * DBAccessTemplate. The update methods overwrite instance parameters or add lookup values.
 */
package oracle.iam.application.impl;

import Thor.API.Operations.tcITResourceDefinitionOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcSPD;
import com.thortech.xl.dataobj.tcSVD;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.exception.ConfigurationException;
import oracle.iam.application.impl.spi.ConfigurationManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.platform.Platform;

import org.identityconnectors.common.StringUtil;

public class ConfigurationManagerImpl implements ConfigurationManager {

	/**
	 * Assigned inside createITResource on every call and used only there, so its value before that
	 * call does not matter.
	 */
	private tcITResourceInstanceOperationsIntf itResInstanceOperationsSvc = null;

	/**
	 * For the application associated with applicationName it retrieves its connector parameters.
	 * <br/><b>Note:</b> In case of disconnected application it will return null.
	 * 
	 * @param applicationName Application name
	 * @throws Exception in case connector configuration information is not available. 
	 * @returns List of connector parameters.  
	 */
	@Override
	public List<BasicAttribute> getBasicConfig(String applicationName)
			throws Exception {

		ApplicationLogger.LOGGER.entering(getClass().getName(), "getBasicConfig", new Object[] { applicationName });

		// The returned map supplies the "appType" and "itResKey" entries read below.
		HashMap<String, Object> objITResMap = CommonUtil
				.getAppInstance(applicationName);
		// The match ignores case, so "Disconnected" also gives null rather than an empty list,
		// because such an application has no IT resource to read.
		if (((String) objITResMap.get("appType"))
				.equalsIgnoreCase("disconnected")) {
			return null;
		}
		List<BasicAttribute> attributes = new ArrayList<BasicAttribute>();
		tcITResourceInstanceOperationsIntf itRes = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		tcResultSet rs = itRes.getITResourceInstanceParameters((Long) objITResMap
				.get("itResKey"));
		// Each row is one parameter of the instance, and goToRow must select the row before any
		// value is read from it.
		for (int i = 0; i < rs.getRowCount(); i++) {
			rs.goToRow(i);
			BasicAttribute basicAttr = new BasicAttribute(rs
					.getStringValue("IT Resources Type Parameter.Name"), rs
					.getStringValue("IT Resource.Parameter.Value"));
			// The flag comes back as a string, and only a trimmed "1" marks encryption. For
			// example " 1" is encrypted, while "0" or any other text is not.
			if (rs.getStringValue("IT Resources Type Parameter.Encrypted")
					.trim().equals("1")) {
				basicAttr.setEncrypted(true);
			} else {
				basicAttr.setEncrypted(false);
			}
			attributes.add(basicAttr);
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getBasicConfig");

		return attributes;
	}

	/**
	 * Retrieves the connector advance parameters from lookup table associated with given connector.
	 * 
	 * @param lookupName Name of advance configuration lookup.
	 * 
	 * @returns Connector advance parameters
	 */
	@Override
	public List<Attribute> getAdvanceConfig(String lookupName) {

		ApplicationLogger.LOGGER.entering(getClass().getName(), "getAdvanceConfig", new Object[] { lookupName });
		
		// The subquery turns the lookup's code name into its key. If no lookup has that name, no
		// key matches and the result is an empty list.
		String sql = "select lkv_encoded, lkv_decoded from lkv where lku_key = (select lku_key from lku where lku_type_string_key =?) ";

		// DBAccessTemplate binds lookupName to the placeholder and hands the ResultSet to the
		// processor, whose return value becomes this method's result.
		List<Attribute> attributes = new DBAccessTemplate().executeQuery(sql, new String[] { lookupName }, new QueryProcessor<List<Attribute>>() {
			@Override
			public List<Attribute> process(ResultSet rs) throws Exception {
				List<Attribute> attributes = new ArrayList<Attribute>();
				// Each lookup row becomes one Attribute, with the encoded value as its name and
				// the decoded value as its value.
				while (rs.next()) {
					Attribute attribute = new Attribute(rs
							.getString("lkv_encoded"), rs
							.getString("lkv_decoded"));
					attributes.add(attribute);
				}
				return attributes;

			}
		});
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getAdvanceConfig");
		return attributes;
	}

	/**
	 * Adds the give basic connector parameters.
	 * If a base application is given, its IT resource type is used and the new parameters are added to it.
	 * Otherwise it will check if itresource type with given name exists in system than this new parameters will be added to existing IT Resource type definition. 
	 * In case itresource type definition is not available than it will create itresource type definition for give parameters.
	 * An IT resource is then created for the application.
	 * 
	 * @param application Application holding name, connector display name and basic parameters
	 * @param baseApplication Application whose I/T resource type is used, may be null.
	 * 
	 * @returns IT Resource key in case of success. 
	 */
	@Override
	public long addBasicConfig(Application application, Application baseApplication) {
	    
	    String applicationName = application.getApplicationName();
        String basicConfigTemplateName;
        // The type name is the connector display name unless that is blank. For example,
        // application "HR" with display name "Flat File" resolves its type as "Flat File", and
        // with a blank display name as "HR".
        if  (StringUtil.isBlank((application.getConnectorDisplayName()))) {
            basicConfigTemplateName = application.getApplicationName();
        }
        else {
            basicConfigTemplateName = application.getConnectorDisplayName();
        }
        List<BasicAttribute> basicConfig =  application.getBasicConfig();
		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"addBasicConfig", new Object[] { applicationName,
				        basicConfigTemplateName, basicConfig });
		
		long itrTypeKey = 0;
		boolean create = false;
		// With a base application, its type is reused and create stays false, so the parameters it
		// lacks are added to that type below.
		if (baseApplication != null) {
		    itrTypeKey = CommonUtil.getITResourceTypeKeyByApplicationName(baseApplication.getApplicationName());
		} else {			
			itrTypeKey = checkIfITResourceTypeExists(basicConfigTemplateName);
			// Zero is the "not found" value returned by checkIfITResourceTypeExists.
			if (itrTypeKey == 0) {
				ApplicationLogger.LOGGER.log(Level.INFO,
						"Adding ITResource type.");
				itrTypeKey = createITResourceType(basicConfigTemplateName,
						basicConfig);
				create = true;
			}
		}
		// A newly created type already holds every parameter in basicConfig. An existing type only
		// receives the names it is missing.
		if (!create) {
		    updateITResourceTypeParameters(itrTypeKey, basicConfigTemplateName, basicConfig);
		}
		// The type is resolved, created or extended before this duplicate-name check runs.
		if (checkIfITResourceExists(applicationName)) {
			throw new ConfigurationException(LRB.DEFAULT.getString(
					"IAM-9050105", applicationName));
		}
		ApplicationLogger.LOGGER.log(Level.INFO, "Adding ITResource.");
		long itrKey = createITResource(applicationName, basicConfig, itrTypeKey);
		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"addBasicConfig", new Object[] { applicationName ,itrKey });
		
		return itrKey;
	}
	
	/**
     * Adds the give basic connector parameters without a base application.
     * 
     * @param application Application holding name, connector display name and basic parameters
     * 
     * @returns IT Resource key in case of success. 
     */
    @Override
    public long addBasicConfig(Application application) {
        // A null base makes the type resolve by the connector display name or the application
        // name.
        return addBasicConfig(application, null);
    }

	private long createITResource(String applicationName,
			List<BasicAttribute> basicConfig, long itrTypeKey) {

		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"createITResource", new Object[] { applicationName,
						basicConfig, itrTypeKey });
		itResInstanceOperationsSvc = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		
		// Keys are the instance service's attribute names, and the type key is passed as a decimal
		// string, e.g. 42 becomes "42".
		Map itResAttribute = new HashMap();
		itResAttribute.put("IT Resources.Name", applicationName);
		itResAttribute.put("IT Resources Type Definition.Key", itrTypeKey + "");
		long itRKey;
		try {
			itRKey = itResInstanceOperationsSvc.createITResourceInstance(itResAttribute);

		} catch (Exception e) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-9050103", applicationName), e);
			throw new ConfigurationException(LRB.DEFAULT.getString(
					"IAM-9050103", applicationName), e);
		}
		// A zero key is treated as a failed creation even when no exception was thrown.
		if (itRKey == 0) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-9050106", applicationName));
			throw new ConfigurationException(LRB.DEFAULT.getString(
					"IAM-9050106", applicationName));
		}
		// The type's parameter names are read back so that every defined parameter gets an entry
		// when the instance values are written.
		List<String> paramSetFromITResourceTypeDef = new ArrayList<String>();
		tcITResourceDefinitionOperationsIntf intf = Platform.getService(tcITResourceDefinitionOperationsIntf.class);
		try {
			tcResultSet resultSet = intf.getITResourceDefinitionParameters(itrTypeKey);
			for (int i = 0; i < resultSet.getRowCount(); i++) {
				resultSet.goToRow(i);
				paramSetFromITResourceTypeDef.add(resultSet.getStringValue("IT Resources Type Parameter.Name").trim());
			}
		} catch (Exception e) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-9050153", applicationName), e);
			throw new ConfigurationException(LRB.DEFAULT.getString(
					"IAM-9050153", applicationName), e);
		}		
		// The map holds the supplied values plus null entries for type parameters the caller did
		// not supply.
		Map<String, String> itResParamMap = getITResourceParams(basicConfig, paramSetFromITResourceTypeDef);
		try {
			itResInstanceOperationsSvc.updateITResourceInstanceParameters(itRKey, itResParamMap);
		} catch (Exception e) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-9050107", applicationName), e);
			throw new ConfigurationException(LRB.DEFAULT.getString(
					"IAM-9050107", applicationName), e);
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"createITResource");
		return itRKey;
	}

	private void updateITResourceTypeParameters(long itrTypeKey, String itResourceTypeName, List<BasicAttribute> basicConfig) {
	    tcITResourceDefinitionOperationsIntf intf = Platform.getService(tcITResourceDefinitionOperationsIntf.class);
	    // Names are trimmed before being stored, while incoming names are compared as given. So "
	    // host" would count as new even if "host" is saved.
	    HashSet<String> savedParameterSet = new HashSet<String>();
	    try {
            tcResultSet resultSet = intf.getITResourceDefinitionParameters(itrTypeKey);
            for (int i = 0; i < resultSet.getRowCount(); i++) {
                resultSet.goToRow(i);
                savedParameterSet.add(resultSet.getStringValue("IT Resources Type Parameter.Name").trim());
            }
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
                    "IAM-9050141", itResourceTypeName), e);
            throw new ConfigurationException(LRB.DEFAULT.getString(
                    "IAM-9050141", itResourceTypeName), e);
        }		
		List<BasicAttribute> newBasicConfigAttr = new ArrayList<BasicAttribute>();
		// Example: the type holds "host" and "port" and the config holds "host" and "user", so
		// only "user" is added.
		for (BasicAttribute basicAttr : basicConfig) {
		    if (!savedParameterSet.contains(basicAttr.getName())) {
                newBasicConfigAttr.add(basicAttr);   
		    }
		}
		// An empty list adds nothing, because the loop in addITResourceDefinitionParameter does
		// not run.
		addITResourceDefinitionParameter(itResourceTypeName, newBasicConfigAttr, itrTypeKey);
	}
	
	private long createITResourceType(String itResourceTypeName,
			List<BasicAttribute> basicConfig) {
		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"createITResourceType", new Object[] { itResourceTypeName,
						basicConfig });

		// A new SVD data object that gets only the type name before being saved as a new type row.
		tcSVD moSVD = new tcSVD(CommonUtil.getDataBase(), null, new byte[0]);

		moSVD.setString("SVD_SVR_TYPE", itResourceTypeName);

		// save returns false on failure. Its errors and rejections go to
		// handleLegacyDataObjFailure with message code IAM-9050108.
		if (!moSVD.save()) {
			ProvisioningUtil.getInstance().handleLegacyDataObjFailure(moSVD.getErrors(), moSVD.getRejections(), "IAM-9050108", itResourceTypeName);
		}
		// The key is read after save, and it links the SPD rows added next to this type.
		long svdKey = moSVD.getLong("SVD_KEY");
		addITResourceDefinitionParameter(itResourceTypeName, basicConfig, svdKey);
		
		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"createITResourceType");
		
		return svdKey;
	}

	private void addITResourceDefinitionParameter(String itResourceTypeName, List<BasicAttribute> basicConfig, long svdKey) {
		// One SPD row is saved per attribute. The "1"/"0" encrypted flag written here is what
		// getBasicConfig later tests.
		for (BasicAttribute basicAttr : basicConfig) {
			tcSPD moSPD = new tcSPD(CommonUtil.getDataBase(), null,
					new byte[0]);
			moSPD.setLong("SVD_KEY", svdKey);
			moSPD.setString("SPD_FIELD_NAME", basicAttr.getName());
			if (basicAttr.isEncrypted()) {
				moSPD.setString("SPD_FIELD_ENCRYPTED", "1");
			} else {
				moSPD.setString("SPD_FIELD_ENCRYPTED", "0");
			}
			// A failed save goes to handleLegacyDataObjFailure with message code IAM-9050109 and
			// the type name.
			if (!moSPD.save()) {
	            ProvisioningUtil.getInstance().handleLegacyDataObjFailure(moSPD.getErrors(), moSPD.getRejections(), "IAM-9050109", itResourceTypeName);
			}
		}
	}

	
	private Map<String, String> getITResourceParams( List<BasicAttribute> basicConfig, List<String> paramSetFromITResourceTypeDef) {
		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"getITResourceParams");
		Map<String, String> itResParamMap = new HashMap<String, String>();
		// If two attributes share a name, the later one's value wins.
		for (Attribute attribute : basicConfig) {
			itResParamMap.put(attribute.getName(), attribute.getValue());
		}
		// Parameters defined on the type but not supplied are set to null
		for(String field : paramSetFromITResourceTypeDef){
			if(!itResParamMap.containsKey(field)){				
				itResParamMap.put(field, null);				
			}
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"getITResourceParams");
		return itResParamMap;
	}

    /**
     * Looks up IT resource instances (SVR rows) by exact name.
     */
    private static String ITRESOURCE_SINGLE_SELECT_QUERY = "SELECT SVR_KEY FROM SVR WHERE SVR_NAME=?";

    private boolean checkIfITResourceExists(String itResourceName) {
        ApplicationLogger.LOGGER.entering(getClass().getName(),
                "checkIfITResourceExists");
        Boolean isITREsourceAvailable = new DBAccessTemplate().executeQuery(
                ITRESOURCE_SINGLE_SELECT_QUERY, new String[] { itResourceName },
                new QueryProcessor<Boolean>() {
                    @Override
                    public Boolean process(ResultSet rs) throws Exception {
                        // Any matching row means the name is taken; the row's content is not read.
                        if (rs.next()) {
                            return true;
                        }
                        return false;
                    }
                });
        return isITREsourceAvailable;
    }

    /**
     * Looks up IT resource types (SVD rows) by exact type name.
     */
    private static String ITRESOURCE_TYPE_SINGLE_SELECT_QUERY = "SELECT SVD_KEY FROM SVD WHERE SVD_SVR_TYPE=?";

    private long checkIfITResourceTypeExists(String itResourceName) {
        ApplicationLogger.LOGGER.entering(getClass().getName(),
                "checkIfITResourceTypeExists");

        long dbSeqVal = new DBAccessTemplate().executeQuery(
                ITRESOURCE_TYPE_SINGLE_SELECT_QUERY,
                new String[] { itResourceName }, new QueryProcessor<Long>() {
                    @Override
                    public Long process(ResultSet rs) throws Exception {
                        // Only the first matching row's key is used, and 0 signals that no type
                        // has this name.
                        if (rs.next()) {
                            return rs.getLong("SVD_KEY");
                        }
                        return 0L;
                    }
                });

        return dbSeqVal;
    }

    @Override
    public void addAdvanceConfig(String applicationName, List<Attribute> advanceConfig) {

    }

    @Override
    public String updateBasicConfig(Long itResKey, List<BasicAttribute> basicConfig) {
        String lookupCodeName = null;
        // Only the supplied names are written, so parameters left out of basicConfig keep their
        // current values.
        HashMap<String, String> itResMap = new HashMap<String, String>();
        for(Attribute config : basicConfig ){
            itResMap.put(config.getName(), config.getValue());
        }
        try{
            tcITResourceInstanceOperationsIntf itRes = Platform.getService(tcITResourceInstanceOperationsIntf.class);
            tcResultSet rs = itRes.getITResourceInstanceParameters(itResKey);
            for (int i = 0; i < rs.getRowCount(); i++) {
                rs.goToRow(i);
                // The "Configuration Lookup" value is read before the update below. The returned
                // name is therefore the stored value, not one supplied in basicConfig, and it is
                // null when the instance lacks that parameter.
                if("Configuration Lookup".equals(rs.getStringValue("IT Resources Type Parameter.Name"))){
                    lookupCodeName = rs.getStringValue("IT Resource.Parameter.Value");
                    System.out.println("Lookup code from IT Res is :  "+ lookupCodeName);
                }                
            }
            itRes.updateITResourceInstanceParameters(itResKey, itResMap);
            return lookupCodeName;
        }catch(Exception e){
            // Any failure, including the read, is logged and rethrown as ConfigurationException
            // with message code IAM-9050107.
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT
                    .getString("IAM-9050107", itResKey), e);
            throw new ConfigurationException(LRB.DEFAULT
                    .getString("IAM-9050107", itResKey), e);            
        }
        
    }

    @Override
    public Map.Entry<String, String> updateAdvanceConfig(String lookupName, List<Attribute> advanceConfig,
            boolean isAppCreatedViaCI) {
        // Lookup values are added only for applications created via CI. Otherwise the lookup is
        // left unchanged, but the entry is still computed.
        if(isAppCreatedViaCI){
            tcLookupOperationsIntf lookup = Platform.getService(tcLookupOperationsIntf.class);
            Map<String, String> lookupValuesMap = new HashMap<String, String>();
            // If two attributes share a name, the later one's value is the one sent.
            for(Attribute config : advanceConfig){
                lookupValuesMap.put(config.getName(), config.getValue());
            }
            
            try {
                lookup.addBulkLookupValues(lookupName,lookupValuesMap , "", "");
    
            } catch (Exception e) {
                // A failed bulk add is logged and rethrown as ConfigurationException with message
                // code IAM-9050131.
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050131", lookupName), e);
                throw new ConfigurationException(LRB.DEFAULT.getString("IAM-9050131", lookupName),e);
            }
        }
        // The entry is derived from the lookup name and the given attributes whichever branch was
        // taken.
        return CommonUtil.getObjectClassNameEntry(lookupName, advanceConfig);
    }

}
