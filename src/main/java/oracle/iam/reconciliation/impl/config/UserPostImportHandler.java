/*
 * Builds the reconciliation Profile for a user resource object. It reads the object's top-level,
 * non-multi-valued form fields and their column mappings from the orf and prf tables. Each mapped
 * column is then resolved against the User entity metadata and the database column length. The
 * resulting target attributes are wrapped, with a matching rule and the object's action rules, in
 * a Form and a Profile. getProfile drives the whole flow: getTargetAttributes runs one query and
 * calls updateMapping for each row. addHardCodedAttributes and getDefaultVAlue are hooks that do
 * nothing here.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public class UserPostImportHandler extends AbstractPostImportHandler {
    
    /**
     * resourceType is inherited, and setting it to User makes the OIM table name, entity metadata
     * and matching-rule lookups all target the user entity.
     */
    public UserPostImportHandler() {
        resourceType = ResourceType.User;
    }

    public Profile getProfile(ResourceObject obj) {

        String objName = obj.getName();

        ActionRules actionRules = getActionRules(obj.getKey()); 
        
        String stagingTableName = getStagingTableName(objName);
        String oimTableName = ProfileUtil.getOIMTableName(resourceType);

        // The same array goes to both the matching rule and the Form, so both work from one set of
        // attributes.
        TargetAttribute[] targetAttribs = getTargetAttributes(obj.getKey());

        Form form =
            new Form(objName, stagingTableName, oimTableName, getMatchingRule(obj.getKey(),
                                                                              stagingTableName, oimTableName,
                                                                              resourceType,
                                                                              targetAttribs,
                                                                              getFixedAttributes()),
                     targetAttribs);

        // MLS tables are set only when updateMapping flagged at least one attribute as MLS or
        // multi-represented; for an OIM table named T the MLS table is MLS_T.
        if(form.getMlsTargetAttributes().length>0)
            form.setMlsTables(getMlsStagingTableName(objName),
                              "MLS_" + oimTableName);

        Profile p = new Profile(objName, resourceType, form, actionRules);
        return p;
    }

    private TargetAttribute[] getTargetAttributes(final Long objKey) {
        HashMap<String, String> fixedAttribs = getFixedAttributes();
        final ArrayList<TargetAttribute> targetAttributes = new ArrayList<TargetAttribute>();
        // The left outer join keeps form fields that have no prf row; their prf_columnname is
        // null, so updateMapping leaves them unmapped.
        String sql =
            "select orf.orf_fieldname orf_fieldname,orf.orf_fieldtype orf_fieldtype,orf.orf_required orf_required,prf.prf_columnname prf_columnname,prf.prf_iskey prf_iskey from orf left outer join prf on orf.orf_key=prf.orf_key where orf.orf_parent_orf_key is null and orf.orf_fieldtype != 'Multi-Valued' and orf.obj_key=" +
            objKey;
        return new DBAccessTemplate().executeQuery(sql, new QueryProcessor<TargetAttribute[]>() {
                public TargetAttribute[] process(ResultSet rs) throws Exception {
                    
                    //get meta data for User
                    EntityManager entityMgr = Platform.getService(EntityManager.class);
                    // Entity metadata is fetched once and reused for every row.
                    EntityMetadata entityMetadata = entityMgr.getEntityMetadata(resourceType.toString());
                    
                    while (rs.next()) {

                        Type type = Type.typeOf(rs.getString("orf_fieldtype"));

                        // The length comes from the field type; updateMapping replaces it with the
                        // real column length when the field is mapped.
                        StagingField stagingfld =
                            new StagingField(getStagingField(rs.getString("orf_fieldname")), type, getFieldLength(type));

                        TargetAttribute targetAttr =
                            new TargetAttribute(rs.getString("orf_fieldname"), type, false, false,
                                                rs.getBoolean("orf_required"), stagingfld);

                        // For a fixed attribute, updateMapping appends its derived attribute
                        // first, so that one precedes the form-field attribute in the list.
                        updateMapping(rs, entityMetadata, targetAttributes, targetAttr, fixedAttribs);
                        
                        targetAttributes.add(targetAttr);
                    }
                    // The subclass hook runs after all rows, so any attributes it adds come last.
                    addHardCodedAttributes(targetAttributes);
                    return 
                        targetAttributes.toArray(new TargetAttribute[0]);
                }
            });
    }

    /**
     * Subclasses may append extra attributes; nothing is added here.
     */
    protected void addHardCodedAttributes(ArrayList<TargetAttribute> targetAttributes) {
    }

    // Form field names that resolve to fixed OIM attributes, mapped to those attribute names.
    protected HashMap<String, String> getFixedAttributes() {
        HashMap<String, String> fixedAttribs = new HashMap<String, String>();
        // updateMapping looks these keys up by the prf column name of a row. The last two identity
        // entries let a mapping that already names act_key or usr_manager_key count as fixed too.
        fixedAttribs.put("Organization Name", "act_key");
        fixedAttribs.put("Manager Login", "usr_manager_key");
        fixedAttribs.put("act_key", "act_key");
        fixedAttribs.put("usr_manager_key", "usr_manager_key");
        return fixedAttribs;
    }

    private void updateMapping(ResultSet rs, EntityMetadata entityMetadata, ArrayList<TargetAttribute> targetAttribsList,
                               TargetAttribute targetAttribute,
                               HashMap<String, String> fixedAttribs) throws Exception {
        String oimAttribName = rs.getString("prf_columnname");
        // An unmapped field keeps its type-based staging length and gets no OIM attribute, key
        // flag or default value.
        if (null == oimAttribName)
            return;

        // For example, a prf column of "Manager Login" becomes "usr_manager_key" here.
        boolean isHardCoded = fixedAttribs.containsKey(oimAttribName);
        if (isHardCoded)
            oimAttribName = fixedAttribs.get(oimAttribName);
        AttributeDefinition oimAttrib = entityMetadata.getAttribute(oimAttribName);
        // A missing attribute aborts the whole profile build.
        if(null == oimAttrib)
            throw new ConfigException("Attribute not present in EntityDefinition of " + resourceType + " :: " + oimAttribName);
        // The attribute name is mapped to its field name, and that name is used to look up the
        // FieldDefinition.
        FieldDefinition oimField = entityMetadata.getField(entityMetadata.getAttributeMap().get(oimAttribName));
        boolean mls = (oimAttrib.isMLS()|| oimAttrib.isMultiRepresented());
        // This is set on the form-field attribute before any copy, so a derived fixed attribute
        // inherits it through ta.isEncrypted().
        targetAttribute.setEncrypted(isEncrypted(oimAttrib));
        // For a fixed mapping, a new attribute named after the OIM attribute is appended, with a
        // ref back to the form field. Because targetAttribute is reassigned, every step below
        // applies to the new attribute only. For example, for "Organization Name" the caller still
        // adds that field with just its encryption flag, while "act_key" carries the key flag,
        // length, default and OIM mapping.
        if (isHardCoded) {
            TargetAttribute ta = targetAttribute;
            StagingField stagingfld =
                new StagingField(getStagingField(oimField.getName()), Type.valueOfEMType(oimField.getType()), null);

            targetAttribute =
                new TargetAttribute(oimAttribName, Type.valueOfEMType(oimAttrib.getType()),
                                    false, ta.isEncrypted(), ta.isRequired(),  stagingfld);
            
            targetAttribute.setRef(ta.getName());
            targetAttribsList.add(targetAttribute);
        }

        targetAttribute.setKeyField(rs.getBoolean("prf_iskey"));
        String oimTblName = ProfileUtil.getOIMTableName(resourceType);
        // The length is read from the real database column and replaces the type-based or null
        // staging length.
        Integer fieldLen = getFieldLength(oimTblName, oimField.getName());
        targetAttribute.getStagingField().setLength(fieldLen);
        targetAttribute.setDefaultValue(getDefaultVAlue(targetAttribute, oimAttribName));

        OIMAttribute oimAttribute =
            new OIMAttribute(oimAttribName, Type.valueOfEMType(oimAttrib.getType()), oimField.getName(),
                             Type.valueOfEMType(oimField.getType()));
        
        targetAttribute.setOIMAttribute(oimAttribute);
        
        // The flag is set only when true, so non-MLS attributes keep their existing value.
        if(mls)
            targetAttribute.setMls(mls);
    }

    /**
     * Reads "encryption" from the attribute's "properties" metadata; only the exact value
     * "ENCRYPT" counts, and a null value gives false.
     */
    private boolean isEncrypted(AttributeDefinition oimAttrib) {
        String encryptionValue = (String)oimAttrib.
            getAttachedMetadata("properties").get("encryption");
        return "ENCRYPT".equals(encryptionValue);
    }

    /**
     * Returns null here; subclasses may supply a default per attribute.
     */
    protected String getDefaultVAlue(TargetAttribute targetAttr, String oimAttribName) {
        String defaultValue = null;
        return defaultValue;
    }
    
    /**
     * Reads the column size from Oracle's USER_TAB_COLUMNS: precision for NUMBER, character length
     * for character types, and byte length otherwise. The column name is uppercased to match how
     * the dictionary stores unquoted names.
     */
    private Integer getFieldLength(String oimTableName, String oimColName) throws Exception {
       String sql = 
            "SELECT COLUMN_NAME, DATA_TYPE, " + 
            "CASE " + 
            "WHEN DATA_TYPE = 'NUMBER' THEN DATA_PRECISION " + 
            "WHEN DATA_TYPE IN ('VARCHAR', 'NVARCHAR', 'NVARCHAR2', 'VARCHAR2', 'CHAR') THEN CHAR_LENGTH  "  + 
            "ELSE DATA_LENGTH " + 
            "END AS COL_LEN " + 
            "FROM USER_TAB_COLUMNS " + 
            "WHERE TABLE_NAME = '" + oimTableName + "' " +
            " AND   COLUMN_NAME IN ('" + oimColName.toUpperCase() + "' ) ";
        
        return new DBAccessTemplate().executeQuery(sql, new QueryProcessor<Integer>() {
                public Integer process(ResultSet rs) throws Exception {
                    // Only the first row is read, since the filter names a single column. getInt
                    // returns 0 when COL_LEN is SQL NULL, for example a NUMBER with no precision.
                    rs.next();
                    Integer len = rs.getInt("COL_LEN");
                    return len;
                }
            }) ;
    }
}
