/*
 * Acts as the deployment-manager handler for application templates, converting between Template
 * value objects that carry XML and Application objects. createObject and updateObject parse the
 * template XML into an Application. createObject stores it with createAndUpdateTemplate and may
 * then refresh an existing instance; updateObject writes the template only when no instance of
 * that name exists. searchObject and reteriveChildren go the other way, marshalling Applications
 * back into Template XML with each basic-config value replaced by asterisks. Whether an instance
 * exists is decided from the appKey in the map returned by CommonUtil.getAppInstance.
 */
package oracle.iam.application.dmhandler;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.ddm.repositories.api.handler.ApiHandler;
import com.thortech.xl.ddm.repositories.api.handler.PopulateVOObject;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.impl.spi.ConfigFactory;
import oracle.iam.application.impl.spi.ConfigurationManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.vo.Template;
import oracle.iam.application.internal.api.ApplicationManagerInternal;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class TemplateHandler extends PopulateVOObject implements ApiHandler {

    ApplicationManager appMgr = Platform.getService(ApplicationManager.class);
    ApplicationManagerInternal appInternalMgr = Platform
	    .getService(ApplicationManagerInternal.class);
    /**
     * Assigned only in createObject, so it is null until the first create.
     */
    ConfigurationManager confMgr;

    @Override
    public void createObject(ApiSchemaInstanceIntf apiSchemaInstance)
	    throws Exception {
	ApplicationLogger.LOGGER.entering(this.getClass().getName(),
		"createObject");
	// When an instance with this name already exists, its stored basic config from the
	// configuration manager replaces the config carried in the imported XML.
	confMgr = ConfigFactory.getInstance().getConfigurationManager();
	Application app = getApplicationVO(apiSchemaInstance);
	if (isAppInstanceAlreadyExist(app)) {
	    app.setBasicConfig(confMgr.getBasicConfig(app.getApplicationName()));
	}
	appInternalMgr.createAndUpdateTemplate(app);
	// The stored instance is re-saved only when its IT resource has no non-blank Configuration
	// Lookup parameter.
	if (!isCIInstalledApp(app)) {
	    updateApplication(app);
	}
	ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
		"createObject");

    }

    /**
     * Scans every parameter row of the instance's IT resource, and the last row named
     * Configuration Lookup wins. Returns false when no instance is found or the value is null or
     * blank. For example, a value of "  " trims to empty and gives false.
     */
    private boolean isCIInstalledApp(Application app) throws Exception {
	String lookupCodeName = null;
	HashMap<String, Object> objITResMap = CommonUtil.getAppInstance(app
		.getApplicationName());
	if (objITResMap != null && objITResMap.size() > 0) {
	    Long itResKey = (Long) objITResMap.get("itResKey");
	    tcITResourceInstanceOperationsIntf itRes = Platform
		    .getService(tcITResourceInstanceOperationsIntf.class);
	    tcResultSet rs = itRes.getITResourceInstanceParameters(itResKey);

	    for (int i = 0; i < rs.getRowCount(); i++) {
		rs.goToRow(i);
		if ("Configuration Lookup".equals(rs
			.getStringValue("IT Resources Type Parameter.Name"))) {
		    lookupCodeName = rs
			    .getStringValue("IT Resource.Parameter.Value");
		}
	    }

	}
	if (null != lookupCodeName && !lookupCodeName.trim().isEmpty()) {
	    return true;
	} else {
	    return false;
	}

    }

    private boolean isAppInstanceAlreadyExist(Application app) throws Exception {
	HashMap<String, Object> appInst = CommonUtil.getAppInstance(app
		.getApplicationName());
	// An empty map counts as no instance. Otherwise appKey is unboxed, and a key of 0 is also
	// treated as absent.
	long appId = (appInst.isEmpty()) ? 0 : (Long) appInst.get("appKey");
	if (appId != 0) {
	    return true;
	}
	return false;
    }

    private Application getApplicationVO(ApiSchemaInstanceIntf apiSchemaInstance)
	    throws Exception {
	Template template = populateTemplateVo(apiSchemaInstance);
	StringReader templateData = new StringReader(template.getTemplateData());
	Application app = Utility.unmarshallXML(Application.class,
		templateData);
	return app;
    }

    /**
     * Checks existence again after the template write. It then loads the stored instance by name
     * and passes it unchanged to update, skipping the update if the lookup returns null.
     */
    private void updateApplication(Application app) throws Exception {
	if (isAppInstanceAlreadyExist(app)) {
	    Application appInstance = appInternalMgr.getApplication(app
		    .getApplicationName());
	    if (appInstance != null) {
		appInternalMgr.update(appInstance);
	    }
	}
    }

    /**
     * Used by updateObject. If no stored template exists, or it has no basic config, the config
     * from the XML is kept as is.
     */
    private Application readTemplateAndSetBasicConfig(
	    ApiSchemaInstanceIntf apiSchemaInstance) throws Exception {

	Application app = getApplicationVO(apiSchemaInstance);

	// Keep the basic config of the existing template, if it has one.
	Application existingApp = appMgr.getTemplate(app.getApplicationName());
	if (existingApp != null && existingApp.getBasicConfig() != null) {
	    app.setBasicConfig(existingApp.getBasicConfig());
	}
	return app;
    }

    private Template populateTemplateVo(ApiSchemaInstanceIntf apiSchemaInstance)
	    throws Exception {
	Template template = new Template();
	populateVoObject(template, apiSchemaInstance);
	return template;
    }

    @Override
    public Object searchObject(ApiSchemaMetaDataIntf schemaMetadata,
	    String searchString) throws Exception {
	ApplicationLogger.LOGGER.entering(this.getClass().getName(),
		"searchObject");
	// CONTAINS matches anywhere in the name, so a search for "AD" returns every template whose
	// name includes AD.
	SearchCriteria sc = new SearchCriteria(
		"name", searchString,
		SearchCriteria.Operator.CONTAINS);
	List<Application> templateList = appMgr.findTemplates(sc);
	List<Template> templates = null;

	// A null result from findTemplates yields null rather than an empty list.
	if (templateList != null) {
	    templates = new ArrayList<Template>();
	    for (Application templateInstance : templateList) {
		Template template = hideBasicConfigAndSetTemplateVO(templateInstance);
		templates.add(template);
	    }
	}
	return templates;
    }

    /**
     * Masks the values in place on the Application it is given, so the caller's attributes are
     * changed too. Masking happens before marshalling, so the produced XML never carries real
     * basic-config values.
     */
    private Template hideBasicConfigAndSetTemplateVO(
	    Application templateInstance) throws Exception {
	Template template = new Template();
	if (templateInstance.getBasicConfig() != null) {
	    for (Attribute config : templateInstance.getBasicConfig()) {
		config.setValue("*********");
	    }
	}
	StringWriter sw = new StringWriter();
	Utility.marshallApplicationVO(Application.class, templateInstance, sw);
	String templateXMLData = sw.toString();
	String templateName = templateInstance.getApplicationName();
	template.setDisplayName(templateName);
	template.setTemplateData(templateXMLData);

	return template;

    }

    @Override
    public void updateObject(ApiSchemaInstanceIntf apiSchemaInstance)
	    throws Exception {
	ApplicationLogger.LOGGER.entering(this.getClass().getName(),
		"updateObject");
	Application app = readTemplateAndSetBasicConfig(apiSchemaInstance);

	HashMap<String, Object> appInst = CommonUtil.getAppInstance(app
		.getApplicationName());
	long appId = (appInst.isEmpty()) ? 0 : (Long) appInst.get("appKey");
	// Templates that already have an instance are left unchanged, and no error is reported.
	if (appId == 0) {
	    appMgr.updateTemplate(app);
	}
	ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
		"updateObject");
    }

    /**
     * Looks up the application by the name in valuesToInvokeMethod. It builds a fresh
     * BasicAttribute for each config entry, copying its fields one by one. Masking then alters
     * only these copies, not the attributes of the fetched application.
     */
    @Override
    public Object reteriveChildren(ApiSchemaMetaDataIntf apiSchemaMetaData,
	    String keyColumn, String valuesToInvokeMethod, String parentXmlTag)
	    throws Exception {
	ApplicationLogger.LOGGER.entering(this.getClass().getName(),
		"reteriveChildren");
	Application appTypeTemplate = appMgr
		.getApplication(valuesToInvokeMethod);
	// The clone's basic config is cleared and later set to the rebuilt list, so the clone holds
	// none of the original attribute objects.
	Application appTypeTemplate2 = (Application) appTypeTemplate.clone();
	appTypeTemplate2.setBasicConfig(null);

	List<BasicAttribute> basicConfigList = new ArrayList<BasicAttribute>();
	BasicAttribute newAttr = null;
	List<BasicAttribute> basicAttrs = appTypeTemplate.getBasicConfig();
	Iterator ite = basicAttrs.iterator();
	while (ite.hasNext()) {
	    BasicAttribute attr = (BasicAttribute) ite.next();
	    newAttr = new BasicAttribute();
	    newAttr.setName(attr.getName());
	    newAttr.setCategory(attr.getCategory());
	    newAttr.setDataType(attr.getDataType());
	    newAttr.setDisplayName(attr.getDisplayName());
	    newAttr.setEncrypted(attr.isEncrypted());
	    newAttr.setRequired(attr.isRequired());
	    newAttr.setHelpText(attr.getHelpText());
	    newAttr.setValue(attr.getValue());
	    basicConfigList.add(newAttr);
	}
	appTypeTemplate2.setBasicConfig(basicConfigList);
	Template template = hideBasicConfigAndSetTemplateVO(appTypeTemplate2);
	ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
		"reteriveChildren");
	return template;
    }

    @Override
    public Object getAttributeValue(String name, Object obj) throws Exception {
	// Always returns null, so this handler exposes no attribute values.
	return null;
    }

}
