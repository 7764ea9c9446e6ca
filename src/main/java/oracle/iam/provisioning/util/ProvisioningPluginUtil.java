package oracle.iam.provisioning.util;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.requestactions.plugins.PluginUtil;

/**
 * Helpers of the provisioning request plug-ins: the account data of a request, as the parent and
 * child data of the orchestration that provisions or modifies the account.
 */
public class ProvisioningPluginUtil {

    /**
     * Puts the request's account attributes into the orchestration's data, each under the form
     * field that the data set refers it to: plain attributes into the parent data, attributes with
     * children as records of their child form. On create the records of a form replace those
     * there; on modify they are added to them.
     */
    public static void populateAccountDataInOrchastration(HashMap<String, Object> parentData,
            HashMap<String, ArrayList<ChildTableRecord>> childData, List<RequestBeneficiaryEntityAttribute> entityData,
            RequestDataSet requestDataSet, boolean create) {
        // Null entity data leaves both maps unchanged.
        if (entityData == null) {
            return;
        }
        for (RequestBeneficiaryEntityAttribute attribute : entityData) {
            AttributeReference reference = PluginUtil.getAttributeReference(attribute.getName(), requestDataSet);
            // Attributes that the data set refers to no form field are dropped.
            if (reference == null) {
                continue;
            }
            if (attribute.hasChild()) {
                // On create the list starts empty, so the new records replace those stored under
                // the form. On modify they are appended to the existing list.
                ArrayList<ChildTableRecord> records = create ? null : childData.get(reference.getAttrRef());
                childData.put(reference.getAttrRef(), getChildTableRecordList(reference.getAttributeReference(), attribute,
                        records == null ? new ArrayList<ChildTableRecord>() : records));
            } else {
                parentData.put(reference.getAttrRef(), ProvisioningUtil.getEntityAttributeValue(attribute.getValue()));
            }
        }
    }

    /**
     * Adds to the records one record a child of the attribute (a row of its child form): its
     * action and row key, and its values under the form fields that the child references name.
     */
    public static ArrayList<ChildTableRecord> getChildTableRecordList(List<AttributeReference> childReferences,
            RequestBeneficiaryEntityAttribute attribute, ArrayList<ChildTableRecord> records) {
        for (RequestBeneficiaryEntityAttribute row : attribute.getChildAttributes()) {
            ChildTableRecord record = new ChildTableRecord();
            // A row without an action is added. Otherwise the action's name must also be a
            // constant of ChildTableRecord.ACTION, or valueOf throws IllegalArgumentException.
            record.setAction(row.getAction() == null ? ChildTableRecord.ACTION.Add
                    : ChildTableRecord.ACTION.valueOf(row.getAction().name()));
            record.setRowKey(row.getRowKey());
            HashMap<String, Object> values = new HashMap<String, Object>();
            for (RequestBeneficiaryEntityAttribute field : row.getChildAttributes()) {
                for (AttributeReference reference : childReferences) {
                    // Fields are matched to references by name. A field with no matching reference
                    // is dropped, and a reference without a name matches nothing.
                    if (reference.getName() != null && reference.getName().equals(field.getName())) {
                        values.put(reference.getAttrRef(), ProvisioningUtil.getEntityAttributeValue(field.getValue()));
                    }
                }
            }
            record.setChildData(values);
            records.add(record);
        }
        return records;
    }

    /**
     * Encrypts, when asked, the values of the parent data that stand under a password field of
     * the account's form.
     */
    public static void encryptPasswordFields(boolean encrypt, String accountKey, HashMap<String, Object> parentData)
            throws Exception {
        // Nothing is encrypted when encryption is off or there is no parent data.
        if (!encrypt || parentData == null) {
            return;
        }
        // The form's password fields are found through the account's application instance, its
        // resource object and process, and the form of that process. The keys looked up in
        // parentData are the field labels.
        List<String> passwordFields = new DBAccessTemplate().executeQuery("SELECT SDC.SDC_LABEL FROM OIU "
                + "JOIN APP_INSTANCE AI ON AI.APP_INSTANCE_KEY = OIU.APP_INSTANCE_KEY JOIN PKG ON PKG.OBJ_KEY = AI.OBJECT_KEY "
                + "JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY JOIN SDC ON SDC.SDK_KEY = TOS.SDK_KEY "
                + "WHERE OIU.OIU_KEY = ? AND SDC.SDC_FIELD_TYPE = 'PasswordField'", new Object[] { accountKey },
                new QueryProcessor<List<String>>() {
                    public List<String> process(ResultSet rs) throws Exception {
                        List<String> labels = new ArrayList<String>();
                        while (rs.next()) {
                            labels.add(rs.getString(1));
                        }
                        return labels;
                    }
                });
        for (String field : passwordFields) {
            Object value = parentData.get(field);
            // Null values are left as they are. Any other value is encrypted from its toString
            // text.
            if (value != null) {
                parentData.put(field, CryptoUtil.getEncryptedPassword(value.toString().toCharArray(), null));
            }
        }
    }

    /** The names of the fields of the child form that holds the entitlement. */
    public static Set<String> getChildFormFields(Entitlement entitlement) {
        // One name for each field of the entitlement's form. A form with no fields gives an empty
        // set.
        return new DBAccessTemplate().executeQuery("SELECT SDC_NAME FROM SDC WHERE SDK_KEY = ?",
                new Object[] { Long.valueOf(entitlement.getFormKey()) }, new QueryProcessor<Set<String>>() {
                    public Set<String> process(ResultSet rs) throws Exception {
                        Set<String> names = new HashSet<String>();
                        while (rs.next()) {
                            names.add(rs.getString(1));
                        }
                        return names;
                    }
                });
    }
}
