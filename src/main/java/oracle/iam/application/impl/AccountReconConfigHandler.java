/*
 * Builds account reconciliation profiles for an application's object classes and hands them to the
 * inherited setup methods. For each object class, addReconConfig and updateReconConfig turn the
 * parent form, plus every child form that has a reconcilable attribute and a backend name, into
 * recon forms through createReconForm. createReconForm gets UD column names from
 * getOimAttrUDColMap, builds target attributes with staging fields in
 * generateFormAttributesWithMapings, and joins the key fields into an account matching rule with
 * getAccountMatchingRule. The finished Profile gets an owner matching rule against users, audit
 * on, index setup, and then its scheduled tasks and jobs.
 */
package oracle.iam.application.impl;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;

public class AccountReconConfigHandler extends AbstractReconConfigHandler {


    /**
     * Sets the inherited resourceType to Account; addReconConfig passes it to the Profile, while
     * updateReconConfig names ResourceType.Account directly.
     */
    public AccountReconConfigHandler(){
        this.resourceType = ResourceType.Account;
    }


    /**
     * Handles object classes in list order and configures one profile per class. A missing recon
     * config, or a parent form that yields no recon form, returns from the whole method, so later
     * object classes are skipped.
     */
    @Override
    public void addReconConfig(Application application) throws Exception {

        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "addReconConfig", new Object[]{application.getApplicationName()});
        List<ObjectClass> objClasses = application.getObjectClass();
        for(ObjectClass objClass: objClasses){
            ReconConfig reconConfig = objClass.getReconConfig();
            // Returning here ends every remaining iteration, not just this one; profiles already
            // configured for earlier object classes stay in place.
            if(null == reconConfig){
               ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050502",new Object[]{application.getApplicationName()}));
               return;
            }
            Form parentForm = objClass.getForm();
            List<SchemaAttribute> schemaAttributeList = parentForm.getSchemaAttribute();
            boolean parentRecociliationFlag = isReconcilableAttributeExist(schemaAttributeList);
            oracle.iam.reconciliation.config.vo.Form reconForm = null;
            String stagingTblName = null;
            if(parentRecociliationFlag){//only if reconciliation is enabled for any field
                // The UD_ prefix is removed before the name is made unique, so a backend name
                // UD_ABC feeds ABC, with 26 and the RA_ prefix, into getUniqueNameForDB.
                String oimUDTableName = parentForm.getBackendName();  //it starts with UD_ prefix
                if(oimUDTableName.startsWith("UD_"))
                    oimUDTableName = oimUDTableName.substring(3);
                stagingTblName = getUniqueNameForDB(oimUDTableName, 26, "RA_");
                reconForm = createReconForm(parentForm, stagingTblName);
            }
            // reconForm stays null when no parent attribute is reconcilable, or when
            // createReconForm built no target attributes.
            if(null == reconForm){
              ApplicationLogger.LOGGER.log(Level.INFO,LRB.DEFAULT.getString("IAM-9050507",new Object[]{application.getApplicationName()}));
            return;
            }
            List<Form> childForms = parentForm.getForm();

            if(null != childForms && !childForms.isEmpty()){
                List<oracle.iam.reconciliation.config.vo.Form> reconChildFormsList = new ArrayList<oracle.iam.reconciliation.config.vo.Form>();
                oracle.iam.reconciliation.config.vo.Form reconChildform = null;
                for(Form childForm : childForms){
                    List<SchemaAttribute> childSchemaAttributeList = childForm.getSchemaAttribute();
                    boolean childRecociliationFlag = isReconcilableAttributeExist(childSchemaAttributeList);
                    // A child is skipped unless it has a reconcilable attribute and a non-null
                    // backend name, and it is dropped silently when createReconForm returns null
                    // for it.
                    if(childRecociliationFlag && null !=childForm.getBackendName()){//only if reconciliation is enabled for any field
                        String childOimUDTblName = childForm.getBackendName();  //it starts with UD_ prefix
                        if(childOimUDTblName.startsWith("UD_"))
                            childOimUDTblName = childOimUDTblName.substring(3);
                        String childStagingTblName = getUniqueNameForDB(childOimUDTblName, 26, "RA_");
                        reconChildform = createReconForm(childForm, childStagingTblName);
                        if(null != reconChildform)
                            reconChildFormsList.add(reconChildform);

                    }
                }
                // setForm is called only when at least one child recon form was built; otherwise
                // the parent form keeps whatever child forms its constructor gave it.
                if(!reconChildFormsList.isEmpty()){
                    reconForm.setForm(reconChildFormsList.toArray(new oracle.iam.reconciliation.config.vo.Form[]{}));
                }
            }
            ActionRules actionRules = generateActionRules(reconConfig);
            // The owner rule links the parent staging table to USR as a User resource and draws on
            // the parent schema attributes and the recon form's target attributes.
            String ownerMatchingRule = createOwnerMatchingRule(stagingTblName,"USR", ResourceType.User, reconConfig, parentForm.getSchemaAttribute(),Arrays.asList(reconForm.getTargetAttributes()));
            Profile p = new Profile(application.getApplicationName(),resourceType,reconForm,actionRules,ResourceType.User);
            p.setMatchingRule(ownerMatchingRule);
            p.setAuditEnabled(true);
            // By this point getAccountMatchingRule has added the matching columns of the parent
            // and child forms to indexList, and the matching rule is already set on the profile.
            configureReconProfileWithIndexes(p);

            // false marks this as an add; updateReconConfig passes true.
            createUpdateScheduleTaskAndJobsForRecon(reconConfig, false);
            ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "addReconConfig");
        }
    }

    /**
     * Works like addReconConfig, except when the application came in through CI. In that case the
     * profile name comes from getObjectNameFromAppInstanceName, and the staging table names of an
     * existing profile are reused: the parent's as a whole, and each child's where the form name
     * matches. Existing staging tables therefore keep their names.
     */
    @Override
    public void updateReconConfig(Application application, boolean isAppCreatedViaCI) throws Exception {

        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "updateReconConfig", new Object[]{application.getApplicationName()});
        List<ObjectClass> objClasses = application.getObjectClass();

        // The service is looked up once and used only for the CI profile lookup below.
        ReconConfigService reconService = Platform.getService(ReconConfigService.class);
        // Declared outside the loop, so a name set in the CI branch carries over to later object
        // classes.
        String profileName = application.getApplicationName();

        for(ObjectClass objClass : objClasses){
            ReconConfig reconConfig = objClass.getReconConfig();
            if(null == reconConfig){
                ApplicationLogger.LOGGER.log(Level.INFO,LRB.DEFAULT.getString("IAM-9050504",new Object[]{application.getApplicationName()}));
                return;
            }

            Form parentFormInTemplate = objClass.getForm();
            List<SchemaAttribute> schemaAttributeList = parentFormInTemplate.getSchemaAttribute();

            boolean parentRecociliationFlag = isReconcilableAttributeExist(schemaAttributeList);
            oracle.iam.reconciliation.config.vo.Form reconForm = null;
            String stagingTblName = null;
            HashMap<String,String> existingChildFormNameToStagingNameMap = new HashMap<String,String>();

            if(parentRecociliationFlag){//only if reconciliation is enabled for any field
                String oimUDTblName = parentFormInTemplate.getBackendName();  //it starts with UD_ prefix
                if(oimUDTblName.startsWith("UD_"))
                    oimUDTblName = oimUDTblName.substring(3);
                stagingTblName = getUniqueNameForDB(oimUDTblName, 26, "RA_");
                // The existing profile is consulted only inside the reconcilable branch. If no
                // profile exists under the derived name, the freshly generated staging name is
                // kept.
                if(isAppCreatedViaCI){
                    profileName = getObjectNameFromAppInstanceName(application.getApplicationName());
                    Profile existingProfile = reconService.getProfile(profileName);
                    if(null != existingProfile){
                        stagingTblName = existingProfile.getForm().getStagingTableName();
                        oracle.iam.reconciliation.config.vo.Form[] existingChildForms = existingProfile.getForm().getForm();
                        for(oracle.iam.reconciliation.config.vo.Form existingChildForm : Arrays.asList(existingChildForms)){
                            // Maps each existing child form name to its staging table, so children
                            // matched by name below reuse that table.
                            existingChildFormNameToStagingNameMap.put(existingChildForm.getName(),existingChildForm.getStagingTableName());
                        }
                    }

                }
                reconForm = createReconForm(parentFormInTemplate, stagingTblName);
            }
            if(null == reconForm){
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050507",new Object[]{application.getApplicationName()}));
                return;
            }

            //add child forms as well: fetch all the forms which contains at least 1 reconcilable attribute
            List<Form> childFormsInTemplate = parentFormInTemplate.getForm();

            if(null != childFormsInTemplate && !childFormsInTemplate.isEmpty()){
                List<oracle.iam.reconciliation.config.vo.Form> reconChildFormsList = new ArrayList<oracle.iam.reconciliation.config.vo.Form>();
                oracle.iam.reconciliation.config.vo.Form reconChildform = null;
                for(Form childForm : childFormsInTemplate){
                    List<SchemaAttribute> childSchemaAttributeList = childForm.getSchemaAttribute();
                    boolean childRecociliationFlag = isReconcilableAttributeExist(childSchemaAttributeList);
                    if(childRecociliationFlag && null !=childForm.getBackendName()){ //only if reconciliation is enabled for any child field

                        String childOimUDTblName = childForm.getBackendName();  //it starts with UD_ prefix
                        if(childOimUDTblName.startsWith("UD_"))
                            childOimUDTblName = childOimUDTblName.substring(3);

                        String childFormName = childForm.getName();
                        String childStagingTblName = getUniqueNameForDB(childOimUDTblName, 26, "RA_");
                        // A unique name is still generated first and is replaced only for a CI
                        // application whose child form name was found in the existing profile.
                        if(isAppCreatedViaCI && existingChildFormNameToStagingNameMap.containsKey(childFormName))
                            childStagingTblName = existingChildFormNameToStagingNameMap.get(childFormName);

                        System.out.println("Processing recon form with name : "+childForm.getName() +" and backend Name :"+childForm.getBackendName());

                        reconChildform = createReconForm(childForm, childStagingTblName);
                        if(null != reconChildform)
                            reconChildFormsList.add(reconChildform);

                    }
                }
                if(!reconChildFormsList.isEmpty()){
                    reconForm.setForm(reconChildFormsList.toArray(new oracle.iam.reconciliation.config.vo.Form[]{}));
                }
            }
            ActionRules actionRules = generateActionRules(reconConfig);
            String ownerMatchingRule = createOwnerMatchingRule(stagingTblName,"USR", ResourceType.User, reconConfig, parentFormInTemplate.getSchemaAttribute(),Arrays.asList(reconForm.getTargetAttributes()));
            // Unlike addReconConfig, the name is profileName, which may come from the CI lookup,
            // and the resource type is given literally.
            Profile p = new Profile(profileName, ResourceType.Account,reconForm,actionRules,ResourceType.User);
            p.setMatchingRule(ownerMatchingRule);
            p.setAuditEnabled(true);
            configureReconProfileWithIndexes(p);
            // true marks this as an update of an existing configuration.
            createUpdateScheduleTaskAndJobsForRecon(reconConfig, true);
            ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "updateReconConfig");
        }
    }

    /**
     * The backend name is upper-cased, and the UD_ prefix is kept as the OIM table name, which
     * differs from the prefix-stripped name used for staging. keyFields is filled as a side effect
     * of generating the attributes and then drives the matching rule. Returns null when no target
     * attribute is produced.
     */
    private oracle.iam.reconciliation.config.vo.Form createReconForm(Form form, String stagingTblName) {
        String formName = form.getName();
        String oimUDTblName = form.getBackendName().toUpperCase();   //it starts with UD_ prefix
        List<SchemaAttribute> schemaAttributes = form.getSchemaAttribute();
        HashMap<String, String> oimAtrributeUDColMap = getOimAttrUDColMap(schemaAttributes, oimUDTblName);
        HashMap<TargetAttribute, Boolean> keyFields = new HashMap<TargetAttribute, Boolean>();

        ArrayList<TargetAttribute> taList = generateFormAttributesWithMapings(schemaAttributes, oimAtrributeUDColMap, keyFields);

        if(taList.isEmpty()){
            return null;
        }

        String accountMatchingRule = getAccountMatchingRule(keyFields, stagingTblName, oimUDTblName);
        oracle.iam.reconciliation.config.vo.Form reconForm = new oracle.iam.reconciliation.config.vo.Form(formName, stagingTblName, oimUDTblName, accountMatchingRule, taList.toArray(new TargetAttribute[] {}));
        return reconForm;
    }

    /**
     * Maps each schema attribute's display name, matched against SDC_LABEL, to its SDC_NAME column
     * for the form whose SDK_NAME matches the table name, on the form's active version.
     */
    private HashMap<String, String> getOimAttrUDColMap(List<SchemaAttribute> schemaAttributes, final String oimUDTblName) {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "getOimAttrUDColMap", new Object[] { schemaAttributes,oimUDTblName });
        ArrayList<String> oimDisplayNamesList = new ArrayList<String>();
        for (SchemaAttribute schemaAttr : schemaAttributes) {
            oimDisplayNamesList.add(schemaAttr.getDisplayName());
        }
        String oimDisplayNames = Utility.listToString(oimDisplayNamesList, "','");
        // one bind placeholder per display name
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < oimDisplayNamesList.size(); i++) {
            builder.append("?,");
        }
        // Example: three display names append "?,?,?," and dropping the last character leaves
        // "?,?,?".
        if (oimDisplayNamesList.size() > 0)
            oimDisplayNames = builder.deleteCharAt(builder.length() - 1).toString();
        else {
            // With no attributes, one placeholder is still written so the IN clause is valid SQL,
            // and an empty entry is added so that placeholder has a value to bind.
            oimDisplayNames = builder.append("?").toString();
            oimDisplayNamesList.add("");
        }
        final String stmt = "SELECT SDC_NAME UDCOLNAME,SDC_LABEL OIMNAME FROM SDC,SDK WHERE SDC_LABEL IN ("
                + oimDisplayNames
                + ") AND SDK.SDK_KEY=SDC.SDK_KEY AND SDC.SDC_VERSION=SDK.SDK_ACTIVE_VERSION AND UPPER(SDK.SDK_NAME) LIKE ?";
        // The bind arguments are the display-name list and the upper-cased table name, in that
        // order, matching the IN clause followed by the LIKE.
        HashMap<String, String> oimAtrributeUDColMap = new DBAccessTemplate().executeQuery(stmt, new Object[] { oimDisplayNamesList, oimUDTblName}, new QueryProcessor<HashMap<String, String>>() {

            @Override
            public HashMap<String, String> process(ResultSet rs) throws Exception {

                HashMap<String, String> oimAtrributeUDColMap = new HashMap<String, String>();
                while (rs.next()) {
                    System.out.println(rs.getString("oimName") + " -- " + rs.getString("udColName"));
                    // JDBC column labels match regardless of case, so oimName and udColName read
                    // the OIMNAME and UDCOLNAME aliases. If two rows share a label, the later row
                    // wins.
                    oimAtrributeUDColMap.put(rs.getString("oimName"), rs.getString("udColName"));
                }
                return oimAtrributeUDColMap;
            }

        });
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "getOimAttrUDColMap", new Object[] { oimAtrributeUDColMap });
        return oimAtrributeUDColMap;
    }

    /**
     * Makes one TargetAttribute per schema attribute, in schema order, each with a staging field
     * and, where a UD column was found, an OIM mapping. Every key field is also added to keyFields
     * along with its case-insensitive flag.
     */
    private ArrayList<TargetAttribute> generateFormAttributesWithMapings(List<SchemaAttribute> schemaAttributes, HashMap<String, String> oimAtrributeUDColMap, HashMap<TargetAttribute, Boolean> keyFields) {

        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "generateProfileAttributesWithMapings",
                new Object[] { schemaAttributes, oimAtrributeUDColMap, keyFields });
        ArrayList<TargetAttribute> taList = new ArrayList<TargetAttribute>();
        for (SchemaAttribute schemaAttr : schemaAttributes) {
            // Only password fields are dropped when not reconcilable; other non-reconcilable
            // attributes are still included.
            if(!schemaAttr.isReconcileable() && schemaAttr.getFieldType().equals(FieldType.PasswordField.getName())) //if password field is not set as reconcilable then ignore that attribute
                continue;
            Type datatype = Type.typeOf(schemaAttr.getDataType().getLegacyDataType());
            String targetName = schemaAttr.getName();
            String oimDisplayName = schemaAttr.getDisplayName();
            TargetAttribute ta = null;
            // The enable flag always becomes a 256-length String staging field mapped to
            // OIM_OBJECT_STATUS, with no UD column lookup.
            if ("__ENABLE__".equals(targetName)) { //enable attribute maps to the object status
                StagingField sf = new StagingField(getUniqueNameForDB(oimDisplayName, 30, "RA_"), Type.String, 256);
                ta = new TargetAttribute(oimDisplayName, Type.String, schemaAttr.isKeyField(), schemaAttr.isEncrypted(), schemaAttr.isRequired(), sf);
                ta.setOIMAttribute(new OIMAttribute("OIM_OBJECT_STATUS", Type.String, "OIM_OBJECT_STATUS", Type.String));
            } else if ("ITResourceLookupField".equals(schemaAttr.getFieldType())) {
                targetName = "IT Resource Name";
                StagingField sf = new StagingField(getUniqueNameForDB(targetName, 30, "RA_"), Type.ITResource, 19);
                ta = new TargetAttribute(targetName, Type.ITResource, schemaAttr.isKeyField(), schemaAttr.isEncrypted(), schemaAttr.isRequired(), sf);
                String udColName = oimAtrributeUDColMap.get(oimDisplayName);
                if (null != udColName) {
                    ta.setOIMAttribute(new OIMAttribute(oimDisplayName, datatype, udColName, datatype));
                }
            } else {
                // Staging column names are made unique from the display name with 30 and the RA_
                // prefix, and the length comes from the schema attribute.
                StagingField sf = new StagingField(getUniqueNameForDB(oimDisplayName, 30, "RA_"), datatype, schemaAttr.getLength());
                ta = new TargetAttribute(oimDisplayName, datatype, schemaAttr.isKeyField(), schemaAttr.isEncrypted(), schemaAttr.isRequired(), sf);

                String udColName = oimAtrributeUDColMap.get(oimDisplayName);

                // With no matching UD column, the attribute is still added, but without an OIM
                // mapping.
                if (null != udColName) {
                    ta.setOIMAttribute(new OIMAttribute(oimDisplayName, datatype, udColName, datatype));
                }
            }
            System.out.println("Printing target Attribute for recon : "+ta.getName());
            taList.add(ta);

            if (schemaAttr.isKeyField()) {
                keyFields.put(ta, schemaAttr.isKeyFieldCaseInsensitive());
            }
        }

        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "generateProfileAttributesWithMapings");
        return taList;
    }

    /**
     * ANDs together one equality per key field between the OIM table column and the staging
     * column, wrapped in parentheses. Example: two key fields, the second case-insensitive, give
     * (UD_X.C1=RA_X.S1 and UPPER(UD_X.C2)=UPPER(RA_X.S2)). No key fields give an empty string. The
     * order of terms follows HashMap iteration, not schema order.
     */
    private String getAccountMatchingRule(HashMap<TargetAttribute, Boolean> keyFields, String stgTableName, String oimTableName) {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "getAccountMatchingRule", new Object[] { keyFields, stgTableName, oimTableName });
        StringBuilder rule = new StringBuilder(0);
        for (TargetAttribute ta : keyFields.keySet()) {
            Boolean caseInsensitive = keyFields.get(ta);
            if (rule.length() > 0) {
                rule.append(" and ");
            }
            System.out.println("Printing Account matching urle field: "+ ta.getName());
            String stgColumn = stgTableName + "." + ta.getStagingField().getName();
            // The OIM side uses the UD column name stored in the attribute's OIM mapping.
            String oimColumn = oimTableName + "." + ta.getOIMAttribute().getFieldName();
            if (caseInsensitive) {
                stgColumn = "UPPER(" + stgColumn + ")";
                oimColumn = "UPPER(" + oimColumn + ")";
            }
            rule.append(oimColumn).append("=").append(stgColumn);
            // indexList is keyed by the column expression, including any UPPER wrapper, and maps
            // it to its table; a repeated expression overwrites the earlier entry.
            indexList.put(stgColumn, stgTableName);
            indexList.put(oimColumn, oimTableName);
        }

        if (rule.length() > 0) {
            rule.insert(0, "(").append(")");
        }
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "getAccountMatchingRule", new Object[] { rule.toString() });
        return rule.toString();
    }

    /**
     * Returns true at the first reconcilable attribute, and false for an empty list.
     */
    private boolean isReconcilableAttributeExist(List<SchemaAttribute> schemaAttributeList) {
        for(SchemaAttribute schemaAttribute : schemaAttributeList){
            if(schemaAttribute.isReconcileable())
                return true;
        }
        return false;
    }

}
