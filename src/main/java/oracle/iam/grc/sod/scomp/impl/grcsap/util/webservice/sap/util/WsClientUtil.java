package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;
import com.thortech.util.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import oracle.iam.platform.Platform;

/**
 * What the clients of the SAP access control risk analysis services share: the connector's SoD
 * settings, the credentials and address of a call, the service URL and the splitting of role and
 * profile values.
 */
public class WsClientUtil {
    private static Logger LOG = Logger.getLogger("OIMCP.SAPSOD");

    /**
     * The settings of the connector whose configuration lookup is empty: the parameters of its IT
     * resource, by name. Errors are logged and give the parameters read before them.
     */
    public HashMap<String, String> getConfigurationDetails(long itResKey, String objectName) {
        LOG.info("Configuration of IT resource " + itResKey + " for object " + objectName);
        HashMap<String, String> configuration = new HashMap<String, String>();
        try {
            tcITResourceInstanceOperationsIntf itResAPI =
                Platform.getService(tcITResourceInstanceOperationsIntf.class);
            tcResultSet params = itResAPI.getITResourceInstanceParameters(itResKey);
            // Rows are visited by index from 0, and goToRow moves the result set's cursor before
            // each read.
            for (int i = 0; i < params.getRowCount(); i++) {
                params.goToRow(i);
                String name = params.getStringValue("spd_field_name");
                // A row without a name is skipped; a null value is stored as it is.
                if (name != null) {
                    configuration.put(name, params.getStringValue("svp_field_value"));
                }
            }
        } catch (Exception e) {
            LOG.error("getConfigurationDetails: " + e.getMessage());
        }
        return configuration;
    }

    /**
     * Puts the "username" and "password" of the parameters on the port's requests and, when
     * asked, the "AC_URL" as the address the port calls (its WSDL being a local file).
     */
    public void setCredentials(BindingProvider port, Map<String, Object> hmParameters,
                               boolean setEndpoint) {
        Map<String, Object> requestContext = port.getRequestContext();
        // A missing username or password puts null in the request context.
        requestContext.put(BindingProvider.USERNAME_PROPERTY, hmParameters.get("username"));
        requestContext.put(BindingProvider.PASSWORD_PROPERTY, hmParameters.get("password"));
        if (setEndpoint) {
            // Without this the port calls the address from its WSDL.
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, hmParameters.get("AC_URL"));
        }
    }

    /**
     * Whether the configuration marks the system as of the given type: the type's code holds
     * "YES" (any case), as the same lookup's "is CUA Enabled" flag does.
     */
    public Boolean isGivenType(Map<String, String> configMap, String type) {
        // Boolean.valueOf keeps the result non-null: a null map or an absent code gives FALSE.
        return Boolean.valueOf(configMap != null && "YES".equalsIgnoreCase(configMap.get(type)));
    }

    /**
     * The role name of a UME role value "ROLE.Datasource.RoleName": what follows the last ":" of
     * its third part; null for a value of another form.
     */
    public String getSapumeRole(String value) {
        String[] parts = getValues(value, "\\.");
        // For example, "ROLE.DS.x:Admin" gives "Admin". A role name containing a dot makes more
        // than three parts and gives null.
        if (parts.length != 3) {
            return null;
        }
        String[] names = getValues(parts[2], ":");
        return names[names.length - 1];
    }

    /** The parts of the value between the matches of the expression; none for a null value. */
    public String[] getValues(String value, String regex) {
        // String.split drops trailing empty parts, so "a,b,," gives two parts, and "" gives one
        // empty part.
        return value == null ? new String[0] : value.split(regex);
    }

    /** The http URL of the path on the server's port. */
    public String buildURL(String server, String port, String path) {
        return "http://" + server + ":" + port + "/" + path;
    }
}
