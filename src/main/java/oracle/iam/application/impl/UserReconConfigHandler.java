/*
 * Builds User-type reconciliation profiles for an application's object classes. Each object
 * class's form schema attributes become recon target attributes with staging fields. These,
 * together with an owner matching rule and action rules, form a Profile that is configured with
 * indexes before the recon scheduled jobs are created or updated. addReconConfig uses the form
 * attributes as they stand, while updateReconConfig can pull attribute and default mappings from
 * lookups and reuse an existing profile's staging table. createReconForm splits attributes into
 * mapped and default groups and hands each group to generateFormAttributesWithMapings, which
 * resolves lengths and types against the User entity metadata.
 */
package oracle.iam.application.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.exception.ConfigException;

public class UserReconConfigHandler extends AbstractReconConfigHandler {

    /**
     * Fixes the handler's resource type to User; every entity-metadata lookup, matching rule and
     * Profile built here reads this inherited field.
     */
    public UserReconConfigHandler() {
        resourceType = ResourceType.User;
    }

    /**
     * Creates the reconciliation profile, its indexes and the recon scheduled jobs
     * for the object classes of the given application.
     * 
     * @param application
     * @throws Exception
     */
    @Override
    public void addReconConfig(Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "addReconConfig", new Object[] { application.getApplicationName() });
        List<ObjectClass> objClasses = application.getObjectClass();
        for (ObjectClass objClass : objClasses) {
            ReconConfig reconConfig = objClass.getReconConfig();
            // A missing recon config ends the whole method with a return, so object classes after
            // this one are not processed either.
            if (null == reconConfig) {
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050502", new Object[] { application.getApplicationName() }));
                return;
            }
            String profileName = application.getApplicationName();
            Form parentForm = objClass.getForm();
            // The empty maps passed to createReconForm mean no lookup mappings apply and no
            // attributes are split off as default-valued.
            String stagingTblName = getUniqueNameForDB(profileName, 26, "RA_");
            oracle.iam.reconciliation.config.vo.Form reconForm =
                    createReconForm(reconConfig, parentForm, stagingTblName, new HashMap<String, String>(), new HashMap<String, String>());
            // createReconForm returns null only when no target attribute was produced; like a
            // missing recon config, this stops the remaining loop.
            if (null == reconForm) {
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050507", new Object[] { profileName }));
                return;
            }
            ActionRules actionRules = generateActionRules(reconConfig);
            Profile p = new Profile(profileName, resourceType, reconForm, actionRules);
            // create db indexes with this profile
            configureReconProfileWithIndexes(p);
            /**
             * Schedule Job details
             */
            createUpdateScheduleTaskAndJobsForRecon(reconConfig, false);
            // Exit is logged inside the loop, once per processed object class.
            ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "addReconConfig");
        }
    }

    /**
     * @param application
     * @param isAppCreatedViaCI
     * @throws Exception
     */
    @Override
    public void updateReconConfig(Application application, boolean isAppCreatedViaCI) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "updateReconConfig", new Object[] { application.getApplicationName() });
        List<ObjectClass> objClasses = application.getObjectClass();
        ReconConfigService reconService = Platform.getService(ReconConfigService.class);
        // profileName is declared outside the loop, so once the CI branch replaces it, later
        // iterations derive their staging table name from the replaced value.
        String profileName = application.getApplicationName();
        for (ObjectClass objClass : objClasses) {
            ReconConfig reconConfig = objClass.getReconConfig();
            if (null == reconConfig) {
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050504", new Object[] { application.getApplicationName() }));
                return;
            }
            Form parentFormInTemplate = objClass.getForm();
            String stagingTblName = getUniqueNameForDB(profileName, 26, "RA_");
            // For CI-created applications the profile is named from the object name, and an
            // existing profile's staging table replaces the freshly derived name so the update
            // keeps writing to the same table.
            if (isAppCreatedViaCI) {
                profileName = getObjectNameFromAppInstanceName(application.getApplicationName());
                Profile existingProfile = reconService.getProfile(profileName);
                if (null != existingProfile) {
                    stagingTblName = existingProfile.getForm().getStagingTableName();
                }
            }

            HashMap<String, String> lookupReconAttrMap = new HashMap<String, String>();
            HashMap<String, String> lookupReconDefaultAttrMap = new HashMap<String, String>();
            if (isAppCreatedViaCI) {
                // With no object-class entry in the advanced config the name stays empty and
                // becomes just ".Trusted"; otherwise the suffix is appended once, e.g.
                // Lookup.Users becomes Lookup.Users.Trusted while Lookup.Users.Trusted is left
                // unchanged.
                String objClassLookupName = "";
                Map.Entry<String, String> objClassLookupEntry =
                        CommonUtil.getObjectClassNameEntry(getMainLookUpNameFromBasicConfig(application), application.getAdvanceConfig());
                objClassLookupName = objClassLookupEntry == null ? objClassLookupName : objClassLookupEntry.getValue();
                if (!objClassLookupName.endsWith(".Trusted")) {
                    objClassLookupName = objClassLookupName + ".Trusted";
                }
                // Both maps are read from the same trusted lookup; a non-empty defaults map is
                // what makes createReconForm treat some attributes as default-valued.
                lookupReconAttrMap =
                        CommonUtil
                                .getOimToTargetAttrNameMap("Recon Attribute Map",
                                        objClassLookupName);
                lookupReconDefaultAttrMap =
                        CommonUtil.getOimToTargetAttrNameMap("Recon Attribute Defaults", objClassLookupName);

            }
            oracle.iam.reconciliation.config.vo.Form reconForm =
                    createReconForm(reconConfig, parentFormInTemplate, stagingTblName, lookupReconAttrMap, lookupReconDefaultAttrMap);
            if (null == reconForm) {
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050507", new Object[] { application.getApplicationName() }));
                return;
            }

            ActionRules actionRules = generateActionRules(reconConfig);
            Profile p = new Profile(profileName, resourceType, reconForm, actionRules);
            configureReconProfileWithIndexes(p);

            /**
             * Create/Update Trigger job details
             */
            createUpdateScheduleTaskAndJobsForRecon(reconConfig, true);
            ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "updateReconConfig");
        }
    }

    /**
     * Builds the recon form from the schema attributes and returns null when neither group yields
     * a target attribute, which both callers treat as nothing to configure.
     */
    private oracle.iam.reconciliation.config.vo.Form createReconForm(ReconConfig reconConfig, Form form, String stagingTblName,
            HashMap<String, String> lookupReconAttrMap, HashMap<String, String> lookupReconAttrDefaults) throws Exception {
        String formName = form.getName();
        List<SchemaAttribute> schemaAttributes = form.getSchemaAttribute();

        ArrayList<TargetAttribute> taList = new ArrayList<TargetAttribute>();
        List<SchemaAttribute> mappedSchemaAttributes = new ArrayList<SchemaAttribute>(schemaAttributes);
        List<SchemaAttribute> defaultSchemaAttributes = new ArrayList<SchemaAttribute>(schemaAttributes);
        // Only with a non-empty defaults map are the attributes split: one that has a default
        // value but no name goes only to the default group, and every other goes only to the
        // mapped group. Without defaults both lists stay full copies and only the mapped one is
        // used.
        if (!lookupReconAttrDefaults.isEmpty()) {
            for (SchemaAttribute attr : schemaAttributes) {

                System.out.println("Schema Attr being processed while reon form generation " + attr.getDisplayName() + " Default val "
                        + attr.getDefaultValue() + " Name : " + attr.getName());
                if (null != attr.getDefaultValue() && null == attr.getName()) {
                    mappedSchemaAttributes.remove(attr);
                } else {
                    defaultSchemaAttributes.remove(attr);
                }
            }
        }
        taList = generateFormAttributesWithMapings(mappedSchemaAttributes, lookupReconAttrMap, false);
        if (!lookupReconAttrDefaults.isEmpty()) {
            // Default-valued attributes are matched against the defaults lookup by their default
            // value rather than their name.
            taList.addAll(generateFormAttributesWithMapings(defaultSchemaAttributes, lookupReconAttrDefaults, true));
        }

        if (taList.isEmpty()) {
            return null;
        }
        // The matching rule is given the full schema list plus the combined target attributes,
        // including default-valued ones.
        String matchingRule =
                createOwnerMatchingRule(stagingTblName, "USR", resourceType, reconConfig, form.getSchemaAttribute(),
                        taList);
        oracle.iam.reconciliation.config.vo.Form reconForm =
                new oracle.iam.reconciliation.config.vo.Form(formName, stagingTblName, "USR", matchingRule,
                        taList.toArray(new TargetAttribute[] {}));
        // MLS staging tables are added only when at least one target attribute was flagged MLS in
        // generateFormAttributesWithMapings.
        if (null != reconForm.getMlsTargetAttributes() && reconForm.getMlsTargetAttributes().length > 0) {
            reconForm.setMlsTables(getUniqueNameForDB(formName, 26, "RAMLS_"), "MLS_USR"); //$NON-NLS-1$ 
        }

        return reconForm;
    }

    /**
     * Turns schema attributes into target attributes with staging fields; isDefault selects
     * whether each attribute is matched against the lookup by its default value or by its name.
     * Throws ConfigException when a needed attribute is missing from the User entity definition.
     */
    private ArrayList<TargetAttribute> generateFormAttributesWithMapings(List<SchemaAttribute> schemaAttributes,
            HashMap<String, String> lookupReconAttrMap, boolean isDefault) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "generateProfileAttributesWithMapings", new Object[] { schemaAttributes });
        HashMap<String, String> reversedLookupReconAttrMap = new HashMap<String, String>();

        // The lookup is inverted so a schema name or default value finds its lookup key; when two
        // keys share a value, only one survives, chosen by HashMap iteration order.
        if (!lookupReconAttrMap.isEmpty()) {
            for (Map.Entry<String, String> lookupRecon : lookupReconAttrMap.entrySet()) {
                reversedLookupReconAttrMap.put(lookupRecon.getValue(), lookupRecon.getKey());
            }
        }

        EntityManager entityMgr = Platform.getService(EntityManager.class);
        EntityMetadata entityMetadata = entityMgr.getEntityMetadata(resourceType.toString());
        // The entity's backing table name is the first entry of the "table" provider parameter,
        // upper-cased before it is passed to the field length lookups below.
        String oimTblName = ((List<String>) entityMetadata.getProviderParameters().get("table")).get(0).toUpperCase();
        ArrayList<TargetAttribute> taList = new ArrayList<TargetAttribute>();

        HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();
        for (SchemaAttribute schemaAttr : schemaAttributes) {
            Type datatype = Type.typeOf(schemaAttr.getDataType().getLegacyDataType());
            String oimDisplayName = schemaAttr.getDisplayName();
            String stagingName = oimDisplayName;
            TargetAttribute targetAttribute = null;
            Integer length = schemaAttr.getLength();
            // A zero length is filled in: from CommonUtil.getFieldLength for the entity field
            // behind the display name when one exists, otherwise from the data type's default
            // length.
            if (length == 0) {
                if (null != oimDisplayName && !oimDisplayName.isEmpty()) {
                    AttributeDefinition oimUsrAttrib = entityMetadata.getAttribute(oimDisplayName);
                    if (null == oimUsrAttrib) {
                        throw new ConfigException("Attribute not present in EntityDefinition of " + resourceType.toString() + " :: " + oimDisplayName);
                    }

                    FieldDefinition oimField = entityMetadata.getField((String) entityMetadata.getAttributeMap().get(oimDisplayName));
                    length = CommonUtil.getFieldLength(oimTblName, oimField.getName());
                } else {
                    DataType dataType = schemaAttr.getDataType();
                    length = dataType.getDefaultLength();
                }

            }
            String decodeVal = isDefault ? schemaAttr.getDefaultValue() : schemaAttr.getName();
            // A matching lookup key, cut at its first "[", replaces the display name as the
            // staging name; e.g. key "Status[X]" gives "Status". Unmatched attributes keep the
            // display name.
            if (reversedLookupReconAttrMap.containsKey(decodeVal)) {
                stagingName = reversedLookupReconAttrMap.get(decodeVal);
                stagingName = stagingName.contains("[") ? stagingName.split("\\[")[0] : stagingName;
            }
            StagingField sf = new StagingField(getUniqueNameForDB(stagingName, 30, "RA_"), datatype, length); //$NON-NLS-1$ 
            targetAttribute = new TargetAttribute(stagingName, datatype, schemaAttr.isKeyField(), schemaAttr.isEncrypted(), schemaAttr.isRequired(), sf);
            // MLS or multi-represented entity attributes are flagged here so that createReconForm
            // adds the MLS tables.
            if (null != entityMetadata.getAttribute(oimDisplayName)) {
                if (entityMetadata.getAttribute(oimDisplayName).isMLS() || entityMetadata.getAttribute(oimDisplayName).isMultiRepresented()) {
                    targetAttribute.setMls(true);
                }
            }

            // A fixed attribute yields two target attributes: the one built above is added as is,
            // and a second one named after the mapped OIM attribute, typed and sized from its
            // entity field and never a key field, refers back to the first by name.
            boolean isHardCoded = fixedAttribs.containsKey(oimDisplayName);
            if (isHardCoded) {
                oimDisplayName = fixedAttribs.get(oimDisplayName);

                TargetAttribute ta = targetAttribute;
                taList.add(ta);
                AttributeDefinition oimUsrAttrib = entityMetadata.getAttribute(oimDisplayName);
                if (null == oimUsrAttrib) {
                    throw new ConfigException("Attribute not present in EntityDefinition of " + resourceType.toString() + " :: " + oimDisplayName);
                }

                FieldDefinition oimField = entityMetadata.getField((String) entityMetadata.getAttributeMap().get(oimDisplayName));
                Integer fieldLen = CommonUtil.getFieldLength(oimTblName, oimField.getName());
                datatype = Type.valueOfEMType(oimField.getType());
                StagingField stagingfld = new StagingField(getUniqueNameForDB(oimDisplayName, 30, "RA_"), datatype, fieldLen);
                targetAttribute = new TargetAttribute(oimDisplayName, datatype, false, CommonUtil.isEncrypted(oimUsrAttrib), oimField.isRequired(), stagingfld);
                targetAttribute.setRef(ta.getName());
            }

            // prepare OIMAttribute (if already present in OIM)
            String usrColName = getOIMFieldForOIMAttr(resourceType, oimDisplayName);
            // For fixed attributes the OIM mapping goes on the second target attribute; it is
            // skipped when no column is found for the attribute.
            if (null != usrColName) {
                targetAttribute.setOIMAttribute(new OIMAttribute(oimDisplayName, datatype, usrColName, datatype));
            }
            System.out.println("Printing target Attribute for recon : " + targetAttribute.getName());
            taList.add(targetAttribute);

        }
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "generateProfileAttributesWithMapings");
        return taList;
    }

}
