package oracle.iam.provisioning.util;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.BasicAttribute;
import oracle.iam.provisioning.vo.ComplexAttribute;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * Reads the schema of an application instance (the fields of its account form, and each child
 * form as a complex attribute) and the texts of the connector resource bundles.
 */
public class ApplicationConfigUtil {

    /** The resource type under which the connectors' resource bundles are uploaded (table RESOURCES). */
    private static final String CONNECTOR_RESOURCES = "connectorResources";

    /** The application instance key that the criteria give for the application instance id, or null. */
    public static String getAppInsKeyFromSearchCriteria(SearchCriteria criteria) {
        // A nested first argument is an AND/OR node: its left side is searched first, and the
        // right side only when the left gives no key and is itself criteria. For (name = x AND
        // appInstanceId = 5) the result is "5".
        Object first = criteria.getFirstArgument();
        if (first instanceof SearchCriteria) {
            String key = getAppInsKeyFromSearchCriteria((SearchCriteria) first);
            return key != null || !(criteria.getSecondArgument() instanceof SearchCriteria) ? key
                    : getAppInsKeyFromSearchCriteria((SearchCriteria) criteria.getSecondArgument());
        }
        // A leaf counts only when its attribute is the application instance id and its value is
        // not null; the value is turned into text, so 5L gives "5".
        if (ProvisioningConstants.AccountSearchAttribute.APPINST_ID.getId().equals(first)
                && criteria.getSecondArgument() != null) {
            return String.valueOf(criteria.getSecondArgument());
        }
        return null;
    }

    /**
     * The schema of the application instance that the criteria name: a basic attribute for each
     * field of its account form, a complex attribute for each child form; empty when there is no
     * such instance.
     */
    public static Set<BasicAttribute> getSchemaForAppInstance(SearchCriteria criteria)
            throws GenericAppInstanceServiceException {
        Set<BasicAttribute> attributes = new HashSet<BasicAttribute>();
        String key = getAppInsKeyFromSearchCriteria(criteria);
        if (key == null) {
            return attributes;
        }
        // The key must parse as a long, or Long.valueOf throws NumberFormatException; only the
        // first instance found is used.
        List<ApplicationInstance> instances = ApplicationInstanceUtil.findAppInstances(
                new SearchCriteria("appInstanceKey", Long.valueOf(key), SearchCriteria.Operator.EQUAL), null);
        // No instance, or an instance without an account form, gives an empty schema.
        if (instances.isEmpty() || instances.get(0).getAccountForm() == null) {
            return attributes;
        }
        ApplicationInstance instance = instances.get(0);
        addFields(attributes, instance.getAccountForm());
        for (FormInfo childForm : instance.getChildForms()) {
            ComplexAttribute complex = new ComplexAttribute();
            complex.setName(childForm.getName());
            // The child form's name serves as both name and display name.
            complex.setDisplayName(childForm.getName());
            addFields(complex.getChildAttrs(), childForm);
            attributes.add(complex);
        }
        return attributes;
    }

    private static void addFields(Collection<BasicAttribute> attributes, FormInfo form) {
        // A form with no field list adds nothing.
        if (form.getFormFields() == null) {
            return;
        }
        for (FormField field : form.getFormFields()) {
            BasicAttribute attribute = new BasicAttribute();
            attribute.setName(field.getName());
            attribute.setDisplayName(field.getLabel());
            attribute.setType(field.getVariantType());
            attributes.add(attribute);
        }
    }

    /**
     * The text of the key in the connector resource bundles of the locale (uploaded files named
     * "&lt;bundle&gt;_&lt;locale&gt;.properties"), or null when none holds it.
     */
    public static String getMsgFromConnectorRes(Locale locale, final String key) {
        // Built from Locale.toString: Locale.US gives "_en_US.properties", so a bundle named for
        // "en" alone does not match en_US.
        final String suffix = "_" + locale + ".properties";
        return new DBAccessTemplate().executeQuery("SELECT RES_NAME, RES_RESOURCE FROM RESOURCES WHERE RES_TYPE = ?",
                new Object[] { CONNECTOR_RESOURCES }, new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        // Rows come in no set order; the first bundle of the locale that holds the
                        // key wins, and bundles without it are passed over.
                        while (rs.next()) {
                            if (rs.getString(1) != null && rs.getString(1).endsWith(suffix)) {
                                Properties bundle = new Properties();
                                // Properties.load reads the bytes as ISO 8859-1, with escapes for
                                // other characters.
                                bundle.load(new ByteArrayInputStream(rs.getBytes(2)));
                                if (bundle.getProperty(key) != null) {
                                    return bundle.getProperty(key);
                                }
                            }
                        }
                        return null;
                    }
                });
    }
}
