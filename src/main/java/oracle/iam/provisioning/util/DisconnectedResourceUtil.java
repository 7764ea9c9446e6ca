package oracle.iam.provisioning.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceNameException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.resources.LRB;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcImportOperationsIntf;

/**
 * Creates what a disconnected application instance needs: unique names for its resource object,
 * process, form, IT resource type and IT resource, the import of those entities
 * (META-INF/DisconnectedResource.xml) and its IT resource.
 */
public class DisconnectedResourceUtil {

    private static final String TEMPLATE = "META-INF/DisconnectedResource.xml";

    /** Fails when an application instance of the name exists already. */
    public static void validateAppInstanceName(String appInstanceName) throws DuplicateApplicationInstanceNameException {
        if (ApplicationInstanceUtil.first("SELECT APP_INSTANCE_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_NAME = ?",
                appInstanceName) != null) {
            throw new DuplicateApplicationInstanceNameException("IAM-4067026", LRB.DEFAULT.getString("IAM-4067026",
                    appInstanceName), new Serializable[] { appInstanceName });
        }
    }

    /** The name without the characters other than letters, digits, spaces and underscores. */
    public static String removeSpecialChar(String name) {
        return name.replaceAll("[^A-Za-z0-9_ ]", "");
    }

    /**
     * A name of at most the given length made of the base and the suffix (when one is given);
     * when validated, a number is put at its end until the query (which takes the name) finds no
     * entity of that name.
     */
    public static String getReplacementString(String base, String suffix, int maxLength, String validationQuery,
            boolean validate) {
        String name = suffix == null ? base : base + " " + suffix;
        String candidate = cut(name, maxLength);
        // Each pass adds the next number at the end and cuts the name to make room for it, so the
        // result never exceeds maxLength. For example, with maxLength 10, "Payroll App" gives
        // "Payroll Ap", then "Payroll A1", "Payroll A2", … and "Payroll 10". Without validate no
        // query runs and the plain cut name is returned.
        for (int i = 1; validate && ApplicationInstanceUtil.first(validationQuery, candidate) != null; i++) {
            String number = String.valueOf(i);
            candidate = cut(name, maxLength - number.length()) + number;
        }
        return candidate;
    }

    private static String cut(String text, int length) {
        return text.length() > length ? text.substring(0, length) : text;
    }

    /** The key (the column the query selects) that the query finds for the name; -1 when there is none. */
    public static long getKeyForEntity(String query, String name, String column) {
        String value = ApplicationInstanceUtil.first(query, name);
        // The query gives the key as text. A decimal such as "12.0" becomes 12. Text that is not a
        // number throws NumberFormatException.
        return value == null ? -1L : new BigDecimal(value).longValue();
    }

    /** Imports the resource object, process, form, IT resource type and rule of the given names. */
    public void replaceTextAndImport(String resourceName, String processName, String formName, String formDesc,
            String itResType, String ruleName) throws GenericAppInstanceServiceException {
        tcImportOperationsIntf importIntf = null;
        try {
            // String.replace replaces every occurrence of each placeholder. A null name throws
            // inside the try, so it comes out as IAM-4067032.
            String xml = readTemplate().replace("#RESOURCE_NAME#", resourceName).replace("#PROCESS_NAME#", processName)
                    .replace("#FORM_NAME#", formName).replace("#FORM_DESCRIPTION#", formDesc)
                    .replace("#ITRESOURCE_TYPE#", itResType).replace("#RULE_NAME#", ruleName);
            importIntf = Platform.getService(tcImportOperationsIntf.class);
            // The lock is taken before the file is added and imported. The finally closes the
            // service whether or not the import failed.
            importIntf.acquireLock(true);
            Collection items = importIntf.addXMLFile(resourceName + ".xml", xml);
            importIntf.performImport(items);
        } catch (Exception e) {
            throw new GenericAppInstanceServiceException("IAM-4067032", LRB.DEFAULT.getString("IAM-4067032", resourceName),
                    new Serializable[] { resourceName }, e);
        } finally {
            if (importIntf != null) {
                importIntf.close();
            }
        }
    }

    private String readTemplate() throws Exception {
        // When the template is not on the class path, in is null. The NullPointerException that
        // follows reaches the caller as IAM-4067032.
        InputStream in = getClass().getClassLoader().getResourceAsStream(TEMPLATE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            // The template is decoded as UTF-8. Multi-byte characters split across buffer reads
            // are joined again because decoding happens only once, at the end.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Creates the IT resource of the name, of the IT resource type of the key. */
    public long createITResource(long itResTypeKey, String itResName) throws GenericAppInstanceServiceException {
        // The service is obtained outside the try, so it is closed in the finally only once it
        // exists.
        tcITResourceInstanceOperationsIntf itResIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("IT Resources.Name", itResName);
        attributes.put("IT Resources Type Definition.Key", String.valueOf(itResTypeKey));
        try {
            return itResIntf.createITResourceInstance(attributes);
        } catch (Exception e) {
            throw new GenericAppInstanceServiceException("IAM-4067033", LRB.DEFAULT.getString("IAM-4067033", itResName),
                    new Serializable[] { itResName }, e);
        } finally {
            itResIntf.close();
        }
    }
}
