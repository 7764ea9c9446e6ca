/*
 * Creates a configured connector facade for an application by finding its connector either on a
 * remote connector server or in a local bundle jar, then copying the application's string settings
 * into the connector's typed configuration properties. getConnectorFacade drives this path:
 * getConnectorInfo picks a remote manager when a "Connector Server Name" basic attribute has a
 * value and a local manager otherwise, then looks the connector up by a key built from the
 * advanced attributes; setConfigurationProperties fills in values through convertValueType.
 * fillAttributesMetaData reuses the same lookup to copy help text, type, required and confidential
 * flags back onto the application's attributes. convertValueType and parseArrayValue turn strings,
 * including quoted comma-separated lists, into framework types, and readSchemaAttributesFromBundle
 * with covertToOIMDataType maps a connector schema to SchemaAttribute objects.
 */
package oracle.iam.application.impl.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.CIBean;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.connectormgmt.internal.api.ConnectorBundleStore;
import oracle.iam.connectormgmt.vo.ConnectorBundle;
import oracle.iam.platform.Platform;

import org.identityconnectors.common.IOUtil;
import org.identityconnectors.common.StringUtil;
import org.identityconnectors.common.security.GuardedByteArray;
import org.identityconnectors.common.security.GuardedString;
import org.identityconnectors.framework.api.APIConfiguration;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConfigurationProperty;
import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.api.ConnectorFacadeFactory;
import org.identityconnectors.framework.api.ConnectorInfo;
import org.identityconnectors.framework.api.ConnectorInfoManager;
import org.identityconnectors.framework.api.ConnectorInfoManagerFactory;
import org.identityconnectors.framework.api.ConnectorKey;
import org.identityconnectors.framework.api.RemoteFrameworkConnectionInfo;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.ObjectClassInfo;
import org.identityconnectors.framework.common.objects.Schema;

public class ICFIntegrationUtil {

    /**
     * Source class name passed to every entering and exiting log call in this class.
     */
    private static String CLASS_NAME = "ICFIntegrationUtil";
    /**
     * Keys read from the connector server's IT resource properties in
     * getRemoteConnectorInfoManager; Host, Port and Key must have values, while UseSSL falls back
     * to "false" and Timeout to "0".
     */
    private static final String SERVER_HOST = "Host";
    private static final String SERVER_PORT = "Port";
    private static final String SERVER_KEY = "Key";
    private static final String SERVER_USE_SSL = "UseSSL";
    private static final String SERVER_TIMEOUT = "Timeout";
    /**
     * Greedy match from the first '[' to the last ']', so "schemaFile[LOADFROMURL]" becomes
     * "schemaFile" once the match is replaced, and "a[x]b[y]" becomes "a".
     */
    private static final Pattern bracketPattern = Pattern.compile("\\[(.*)\\]");

    public static ConnectorFacade getConnectorFacade(Application application) throws Exception {
        // The lookup and configuration run in a fixed order: find the connector, take its default
        // configuration, overwrite it with the application's values, and only then build the
        // facade from it.
        final String METHOD_NAME = "getConnectorFacadeForConnector";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        ConnectorInfoManager infoManager = null;
        String conServerName = null;

        List<BasicAttribute> basicConfigs = application.getBasicConfig();
        // Rejecting an empty basic configuration here also guarantees a non-null list for
        // getConnectorInfo, which scans it for the connector server name.
        if(basicConfigs == null || basicConfigs.isEmpty()) {
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            throw new Exception(LRB.DEFAULT.getString("IAM-9050007", application.getApplicationName()));
        }

        // Throws if no remote or local manager can be built or if no connector matches the bundle
        // name, version and connector name.
        ConnectorInfo connectorInfo = getConnectorInfo(application);

        //Create the APIConfiguration
        APIConfiguration apiConfig = connectorInfo.createDefaultAPIConfiguration();
        // These properties belong to apiConfig, so values set on them below take effect in the
        // facade created from apiConfig afterwards.
        ConfigurationProperties icfConfigProps = apiConfig.getConfigurationProperties();

        // Set property values in the ConfigurationProperties Object.
        setConfigurationProperties(application, icfConfigProps);

        //Create ConnectorFacade.
        ConnectorFacade connector= ConnectorFacadeFactory.getInstance().newInstance(apiConfig);
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return connector;
    }

    /**
     * Sets configuration properties from the application's basic and advanced configuration.
     *
     * @param application      the provisioning application info
     * @param configurationProperties the configuration properties to fill
     * @throws Exception if a required value is missing or a value cannot be converted
     */
    private static void setConfigurationProperties(Application application, ConfigurationProperties configurationProperties) throws Exception {
        // Basic attributes are applied before advanced ones, so when both lists carry the same
        // property name the advanced value is set last and wins.
        final String METHOD_NAME = "setConfigurationProperties";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        List<BasicAttribute> basicConfigs = application.getBasicConfig();
        List<Attribute> advanceConfigs = application.getAdvanceConfig();

        // Only names the connector declares are applied from the basic list; any other basic
        // attribute is ignored without an error.
        List<String> icfConfigPropsNames = configurationProperties.getPropertyNames();
        String propName = "";
        ConfigurationProperty icfProp = null;

        for (BasicAttribute basicConf : basicConfigs) {
            propName = basicConf.getName();
            if (icfConfigPropsNames.contains(propName)) {
                icfProp = configurationProperties.getProperty(propName);
                // The declared Java type of the property decides how the string is converted, for
                // example Integer for a port or GuardedString for a password.
                Class type = icfProp.getType();
                // check for required data
                if(basicConf.isRequired() && StringUtil.isBlank(basicConf.getValue())) {
                    ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
                    // A required attribute whose value is null, empty or only whitespace stops
                    // configuration with an error naming the attribute and the application.
                    throw new Exception(LRB.DEFAULT.getString("IAM-9050600", basicConf.getName(),application.getApplicationName()));
                }
                // Blank values for non-String types convert to null and are not set, so the
                // connector's default stays; for a String property a blank value is kept and set
                // as is.
                Object icfValueToSet = convertValueType(basicConf.getValue(), type);
                if (icfValueToSet != null)
                    configurationProperties.setPropertyValue(propName, icfValueToSet);
            }
        }
        // Advanced attributes take one of two routes: names containing LOADFROMURL have their
        // value fetched from a URL, and other names declared by the connector are converted like
        // the basic ones.
        for (Attribute advanceConf : advanceConfigs) {
            String urlData = null;
            propName = advanceConf.getName();

            //check for LOADFROMURL in propName
            if(!CommonUtil.ckForNullOrBlank(propName) && !CommonUtil.ckForNullOrBlank(advanceConf.getValue()) && propName.contains("LOADFROMURL")) {
                //load the content from the URL given as value and strip the bracketed part from the property name
                urlData = loadFromURL(advanceConf.getValue());
                // The bracketed marker is cut from the name, so "certificate[LOADFROMURL]" sets
                // the property "certificate"; a name without brackets is used unchanged.
                Matcher matcher = bracketPattern.matcher(propName);
                if(matcher.find()) {
                    matcher.group(1);
                    StringBuffer sb = new StringBuffer();
                    matcher.appendReplacement(sb, "");
                    matcher.appendTail(sb);
                    //now propName is the string that must be used to set CP
                    propName =  sb.toString();
                }
                if(urlData != null)
                    configurationProperties.setPropertyValue(propName, urlData);
            }
            else if (icfConfigPropsNames.contains(propName)) {
                icfProp = configurationProperties.getProperty(propName);
                Class type = icfProp.getType();
                // check for required data
                if(advanceConf.isRequired() && StringUtil.isBlank(advanceConf.getValue())) {
                    ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
                    // Uses its own message key so an error shows whether the missing value came
                    // from the advanced rather than the basic configuration.
                    throw new Exception(LRB.DEFAULT.getString("IAM-9050601", advanceConf.getName(), application.getApplicationName()));
                }
                Object icfValueToSet = convertValueType(advanceConf.getValue(), type);
                if (icfValueToSet != null)
                    configurationProperties.setPropertyValue(propName, icfValueToSet);
            }
        }

        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Get the value from the URL mentioned in the property.
     * @param url the String specifying the url to load from
     * @return String the content of the file from the URL
     */
    private static String loadFromURL(String url) throws Exception {
        // Declared outside the try so the finally block can close the reader whether reading
        // succeeded or failed.
        Reader inputStream = null;
        try {
            URL urlToLoadFrom= new URL(url);
            // InputStreamReader without a charset decodes with the platform default charset.
            inputStream= new InputStreamReader(urlToLoadFrom.openStream());
            String readFromUrlValue = IOUtil.readerToString(inputStream);
            return readFromUrlValue;
        }catch(MalformedURLException e) {
            // A malformed address and a failed read map to different message keys, each naming the
            // URL.
            throw new Exception(LRB.DEFAULT.getString("IAM-9050614", url));
        } catch (IOException e) {
            throw new Exception(LRB.DEFAULT.getString("IAM-9050615", url));
        } finally {
            IOUtil.quietClose(inputStream);
        }
    }

    //get the values for bundlename, version amd connectorname from the List
    //and create and return an object of connector key
    private static ConnectorKey getConnectorKey(List<Attribute> advanceProperties) {
        // A key attribute that is absent stays an empty string, and if a name appears more than
        // once the last value wins; names are matched case-sensitively, unlike the
        // case-insensitive "Connector Server Name" lookup.
        String bundleName = "";
        String bundleVersion = "";
        String connectorName = "";
        for(Attribute attrib : advanceProperties) {
            if(attrib.getName().equals("Bundle Name"))
                bundleName = attrib.getValue();
            else if(attrib.getName().equals("Bundle Version"))
                bundleVersion = attrib.getValue();
            else if(attrib.getName().equals("Connector Name"))
                connectorName = attrib.getValue();
        }

        return new ConnectorKey(bundleName, bundleVersion, connectorName);
    }

    /**
     * Creates and configure the {@code ConnectorInfoManager} to retrieve remote connector.
     *
     * @return {configured ConnectorInfoManager object}
     */
    private static ConnectorInfoManager getRemoteConnectorInfoManager(String conServerName) throws Exception {
        // Reads host, port, shared key, SSL flag and timeout from the IT resource named after the
        // connector server and builds a remote manager from them.
        final String METHOD_NAME = "getRemoteConnectorInfoManager";
        // Create the ConnectorInfoManager
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        Map itResProperties = CommonUtil.getITResourceProperties(conServerName);
        // An unknown or empty IT resource fails here with a message naming the server, before any
        // single key is read.
        if(itResProperties == null || itResProperties.size() <=0) {
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            throw new Exception(LRB.DEFAULT.getString("IAM-9050602", conServerName));
        }
        String host = getRequiredValue(itResProperties, SERVER_HOST);
        // Goes through convertValueType, so a non-numeric port such as "80a" throws
        // NumberFormatException.
        int port = convertValueType(getRequiredValue(itResProperties, SERVER_PORT), Integer.class);

        // The shared key is wrapped in a GuardedString as the remote connection info requires.
        GuardedString key = new GuardedString(getRequiredValue(itResProperties, SERVER_KEY).toCharArray());

        // The flag accepts true/yes/1 and false/no/0 in any letter case; any other text throws.
        boolean useSSL = convertValueType(getValue(itResProperties, SERVER_USE_SSL, "false"), Boolean.class);
        int timeout = convertValueType(getValue(itResProperties, SERVER_TIMEOUT, "0"), Integer.class);

        RemoteFrameworkConnectionInfo remoteInfo = new RemoteFrameworkConnectionInfo(host, port, key, useSSL, null, timeout);
        //Create the remoteConnectorInfoManager
        return ConnectorInfoManagerFactory.getInstance().getRemoteManager(remoteInfo);
    }

    private static ConnectorInfoManager getLocalConnectorInfoManager(String connectorDispName, String  connectorVersion, String  connectorDeploymentPath) throws Exception{
        // Chooses between two local sources: every bundle in the connector bundle store, or the
        // single jar of a named connector package.
        final String METHOD_NAME = "getLocalConnectorInfoManager";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // A blank display name or version selects the store-wide lookup, so the key lookup later
        // searches every registered bundle.
        if(StringUtil.isBlank(connectorDispName) || StringUtil.isBlank(connectorVersion)) {
            //Assuming HOSTED Connector
            //Create the ConnectorInfoManager for Local Connector
            URL[] urls = getBundleURLs();
            //Create the localConnectorInfoManager
            return ConnectorInfoManagerFactory.getInstance().getLocalManager(urls);
        }

        // Resolves the package's bundle jar and package paths from the display name, version and
        // deployment path.
        CIBean ciBean = BundleUploadUtil.getConnectorPkgInfo(connectorDispName, connectorVersion, connectorDeploymentPath);

        if(ciBean != null) {
            String bundleJarPath = ciBean.getBundleJarPath();
            // A package without a bundle jar path and a path that does not exist on disk both fail
            // with the same message key, each naming the path checked.
            if(bundleJarPath == null) {
                ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050603", connectorDeploymentPath, connectorDispName, connectorVersion));
                throw new Exception(LRB.DEFAULT.getString("IAM-9050603", connectorDeploymentPath, connectorDispName, connectorVersion));
            }
            if(!(new File(bundleJarPath).exists())) {
                ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050603", bundleJarPath, connectorDispName, connectorVersion));
                throw new Exception(LRB.DEFAULT.getString("IAM-9050603", bundleJarPath, connectorDispName, connectorVersion));
            }

            // The jar actually loaded is whichever file getJarToBeUploaded returns for the bundle
            // jar and the package path.
            File bundleJar=BundleUploadUtil.getJarToBeUploaded(new File(bundleJarPath),ciBean.getBundlePkgPath());
            // The absolute path is turned into a file URI and then a URL, which the local manager
            // factory accepts.
            URL url= new File(bundleJar.getAbsolutePath()).toURI().toURL();
            //Create the localConnectorInfoManager
            return ConnectorInfoManagerFactory.getInstance().getLocalManager(new URL[]{url});
        } else {
            // No package info for the name, version and path is logged as severe before the same
            // message is thrown.
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050604", connectorDeploymentPath, connectorDispName, connectorVersion));
            throw new Exception(LRB.DEFAULT.getString("IAM-9050604", connectorDeploymentPath, connectorDispName, connectorVersion));
        }
    }

    private static ConnectorInfo getConnectorInfo(Application application) throws Exception {
        // Resolves the ConnectorInfo for an application; getConnectorFacade and
        // fillAttributesMetaData both depend on it.
        final String METHOD_NAME = "getConnectorInfo";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        ConnectorInfoManager infoManager = null;
        String conServerName = null;

        List<BasicAttribute> basicConfigs = application.getBasicConfig();
        // The first basic attribute named "Connector Server Name", in any letter case, supplies
        // the server; later matches are ignored.
        for(BasicAttribute basicAttribute : basicConfigs) {
            if("Connector Server Name".equalsIgnoreCase(basicAttribute.getName())) {
                conServerName = basicAttribute.getValue();
                break;
            }
        }

        // An empty server name counts as none, so the connector is looked up locally.
        if(conServerName != null && !conServerName.isEmpty()){
            //Getting the remote infoManager.
            infoManager = getRemoteConnectorInfoManager(conServerName);
        }
        else {
            String connectorDispName = application.getConnectorDisplayName();
            String connectorVersion = application.getConnectorVersion();
            String connectorDeploymentPath = application.getConnectorDeploymentPath();
            infoManager = getLocalConnectorInfoManager(connectorDispName, connectorVersion, connectorDeploymentPath);
        }

        // Get the connector key of the Connector required for the TagetApplication.
        ConnectorKey connectorKey = getConnectorKey(application.getAdvanceConfig());
        // Returns null when the manager knows no connector with this bundle name, version and
        // connector name.
        ConnectorInfo info = infoManager.findConnectorInfo(connectorKey);
        if(info == null) {
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            // The message is logged as severe and also thrown, carrying all three key parts so a
            // mismatch can be traced.
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050605", connectorKey.getBundleName(), connectorKey.getBundleVersion(), connectorKey.getConnectorName()));
            throw new Exception(LRB.DEFAULT.getString("IAM-9050605", connectorKey.getBundleName(), connectorKey.getBundleVersion(), connectorKey.getConnectorName()));
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return info;
    }

    /**
     * For the common properties in the format, fill the help text, isRequired, Encrypted flag etc.
     */
    public static void fillAttributesMetaData(Application app) {
        // Metadata filling is best effort: attributes are left as they were when the connector
        // cannot be found.
        final String METHOD_NAME = "fillAttributesMetaData";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        List<BasicAttribute> basicConfig = app.getBasicConfig();
        List<Attribute> advanceConfig = app.getAdvanceConfig();
        // Any exception from the lookup or the copying is logged at INFO with the application name
        // and not rethrown to the caller.
        try{
            ConnectorInfo connectorInfo = getConnectorInfo(app);
            APIConfiguration apiConfig = connectorInfo.createDefaultAPIConfiguration();
            ConfigurationProperties properties= apiConfig.getConfigurationProperties();
            // Basic attributes are updated before advanced ones; a failure during the basic pass
            // also skips the advanced pass.
            setAttributeMetaData(basicConfig, properties);
            setAttributeMetaData(advanceConfig, properties);
        }catch(Exception e) {
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050606", app.getApplicationName()));
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    private static void setAttributeMetaData(List<? extends Attribute> attributes, ConfigurationProperties properties) {
        // Changes the passed attributes in place; attributes whose names the connector does not
        // declare are skipped.
        for(Attribute attr: attributes) {
            ConfigurationProperty prop= properties.getProperty(attr.getName());
            if(prop!=null) {
                // Help text already on the attribute is kept; only missing or empty text is taken
                // from the connector's help message.
                if(attr.getHelpText()==null || attr.getHelpText().isEmpty()) {
                    attr.setHelpText(prop.getHelpMessage(attr.getName()));
                }
                if(prop.getType()!=null) {
                    // Stores the simple class name, so Integer gives "Integer", int gives "int"
                    // and GuardedString gives "GuardedString"; a property without a type becomes
                    // "String".
                    attr.setDataType(prop.getType().getSimpleName());
                }
                else
                    attr.setDataType("String");
                // The required flag is overwritten in both directions to match the connector.
                attr.setRequired(prop.isRequired());
                // Encryption is only ever switched on here; an attribute already marked encrypted
                // stays so even when the property is not confidential.
                if(prop.isConfidential()) {
                    attr.setEncrypted(prop.isConfidential());
                }
            }
        }
    }

    /**
     * Converts the passed in value, which is in a String form into object of respective data type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convertValueType(String originalToConvert, Class<T> type) throws Exception{
        // Picks the conversion by exact class comparison, so primitive and boxed forms are listed
        // together and only the types named here are supported.
        final String METHOD_NAME = "convertValueType";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        Object result = null;
        // Null input gives null; input that is empty or whitespace gives null for every type but
        // String, which keeps it, so "  " stays "  " as a String but becomes null as an Integer.
        if(originalToConvert == null || (originalToConvert.trim().isEmpty() && type != String.class)) {
            result = null;
        } else if(type == String.class) {
            result = originalToConvert;
        } else if(type == File.class) {
            result = new File(originalToConvert);
        } else if(type == BigInteger.class) {
            // Numeric parses use the text as given without trimming, so " 42" throws
            // NumberFormatException while "42" gives 42.
            result = new BigInteger(originalToConvert);
        } else if(type == BigDecimal.class) {
            result = new BigDecimal(originalToConvert);
        } else if(type == boolean.class || type == Boolean.class) {
            // Matching ignores letter case for the words but not for digits, so "YES" is true and
            // "0" is false; anything else, such as "y", throws.
            if("true".equalsIgnoreCase(originalToConvert) || "yes".equalsIgnoreCase(originalToConvert) || "1".equals(originalToConvert)) {
                result = true;
            } else if("false".equalsIgnoreCase(originalToConvert) || "no".equalsIgnoreCase(originalToConvert) || "0".equals(originalToConvert)) {
                result = false;
            } else {
                throw new Exception(LRB.DEFAULT.getString("IAM-9050008"));
            }
        } else if(type == int.class || type == Integer.class) {
            result = Integer.valueOf(originalToConvert);
        } else if(type == long.class || type == Long.class) {
            result = Long.valueOf(originalToConvert);
        } else if(type == float.class || type == Float.class) {
            result = Float.valueOf(originalToConvert);
        } else if(type == double.class || type == Double.class) {
            result = Double.valueOf(originalToConvert);
        } else if(type == Character.class || type == char.class) {
            char[] charArray = originalToConvert.toCharArray();
            // Keeps only the first character, so "abc" gives 'a'; the blank check above ensures
            // the array is not empty.
            result = charArray[0];
        } else if(String[].class.isAssignableFrom(type) || GuardedString[].class.isAssignableFrom(type) || GuardedByteArray[].class.isAssignableFrom(type) || URI[].class.isAssignableFrom(type) || File[].class.isAssignableFrom(type)) {
            // The raw cast resolves to the String[] overload, which returns an array whose runtime
            // type is the component type.
            result = convertValueType(parseArrayValue(originalToConvert), (Class)type.getComponentType());
        } else if(type == char[].class) {
            result = originalToConvert.toCharArray();
        } else if(type == Character[].class) {
            // Each char is boxed into the Character array, keeping length and order.
            char[] charArray = originalToConvert.toCharArray();
            Character[] characterArray = new Character[charArray.length];
            for (int i = 0; i < charArray.length; i++)
                characterArray[i] = charArray[i];
            result = characterArray;
        } else if(type == URI.class) {
            // Invalid syntax throws URISyntaxException for URI and MalformedURLException for URL.
            result = new URI(originalToConvert);
        } else if(type == URL.class) {
            result = new URL(originalToConvert);
        } else if(type == GuardedByteArray.class) {
            // The value is taken as a file path, and the file's bytes, not the path text, become
            // the guarded value.
            byte[] fileContentsAsBytes= IOUtil.readFileBytes(new File(originalToConvert));
            result = new GuardedByteArray(fileContentsAsBytes);
        } else if(type == GuardedString.class) {
            result = new GuardedString(originalToConvert.toCharArray());
        } else {
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            throw new Exception(LRB.DEFAULT.getString("IAM-9050009", type.getName()));
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return (T)result;
    }

    /**
     * Converts the passed in value, which is in a List<String> form into List<>  
     * of respective data type.
     */
    public static <T> List<T> convertValueType(List<String> originalValue, Class<T> type) throws Exception {
        // Keeps input order and one output per input, including nulls for blank entries of
        // non-String types.
        List<T> convertedValue = new ArrayList<T>(originalValue.size());
        for(String value: originalValue) {
            convertedValue.add(convertValueType(value, type));
        }
        return convertedValue;
    }

    /**
     * Converts the passed in value, which is in a {@code String[]} form into an 
     * array of type {@code T}.
     *
     * @param <T>
     * @param originalValue The value to convert
     * @param componentType The result type
     * @return An array of type {@code T} containing the converted values
     * @throws Exception
     */
    private static <T> T[] convertValueType(String[] originalValue, Class<T> componentType) throws Exception {
        // Converts through the List overload, so element rules match the scalar conversion.
        List<?> convertedValues = convertValueType(Arrays.asList(originalValue), componentType);
        // A zero-length array of the component type makes toArray allocate a result with the right
        // runtime type, such as GuardedString[].
        T[] array = (T[])Array.newInstance(componentType, 0);
        return (T[])convertedValues.toArray(array);
    }

    /**
     * Parses the passed in value into array the format is typically with strings contained in double quotes
     * and separated by commas:<p>
     * <pre>
     * "value 1", "value 2", "value 3"
     * </pre>
     *
     * @param value The value to separate into array
     * @return The array, {@code null} if the input is null and empty array if input is empty or blank
     */
    public static String[] parseArrayValue(String value) {
        // Null gives null, while empty or blank input gives an empty array, as traced through the
        // checks at the end.
        if(value == null) {
            return null;
        }

        String inValue = value.trim();
        // inQuotes tracks whether a quoted element is open; noQuotes stays true only while no
        // opening quote has been seen.
        boolean inQuotes = false;
        boolean noQuotes = true;
        // A LinkedList gives cheap access to the last character, which the escape handling
        // inspects and removes.
        LinkedList<Character> chars = new LinkedList<Character>();
        List<String> retValues = new ArrayList<String>();

        for(char c : inValue.toCharArray()) {
            switch(c) {
                // Quotes open an element, close it, or stand for a literal quote when preceded by
                // a backslash inside an element.
                case '"':
                    // Handle escaped double quote via backslash and stay in quotes
                    if(!inQuotes) {
                        // Opening of quoted string should not have any pending chars
                        if(chars.size() == 0) {
                            // For "\"a\",\"b\"" the first quote opens, 'a' is collected, the next
                            // quote closes and stores "a", the comma is dropped, and "b" follows
                            // the same way, giving ["a","b"].
                            inQuotes = true;
                            noQuotes = false;
                        } else {
                            throw new IllegalArgumentException("Invalid value [" + value + "]");
                        }
                    } else if(!chars.isEmpty() && chars.peekLast() == '\\') {
                        chars.removeLast();
                        chars.add(c);
                    } else {
                        // Closing a quote stores the collected text even when empty, so two
                        // adjacent quote marks give one empty string element.
                        retValues.add(toString(chars));
                        chars.clear();
                        inQuotes = false;
                    }
                break;

                case ',':
                    // Commas inside quotes are kept as text, so "\"a,b\"" gives ["a,b"]; commas
                    // outside quotes only separate and are dropped.
                    if(inQuotes) {
                        chars.add(c);
                    }
                break;

                default:
                    // Characters outside quotes, spaces included, are collected too, so a space
                    // between a comma and the next opening quote makes that quote throw.
                    chars.add(c);
                break;
            }
        }

        // End of string should show that we're not in quotes
        if(inQuotes) {
            // An unterminated element such as "\"a" is rejected.
            throw new IllegalArgumentException("Invalid value [" + value + "]");
        }

        // Check for no quotes at all to represent
        // a single string value
        if(noQuotes && StringUtil.isNotBlank(value)) {
            // With no quotes at all the whole original value becomes one element, untrimmed and
            // with commas kept, so "a,b" gives ["a,b"].
            retValues.add(value);
        }
        // Otherwise chars left outside of quotes are invalid
        else if(chars.size() > 0) {
            // Text left over after quoted elements, as in "\"a\"x", is rejected.
            throw new IllegalArgumentException("Invalid value [" + value + "]");
        }

        // The list is copied into a String array of exactly its size.
        return retValues.toArray(new String[retValues.size()]);
    }

    // Converts a collection of characters to string
    private static String toString(Collection<Character> chars) {
        // Appends the characters in the collection's iteration order, which for the LinkedList
        // above is the order they were read.
        StringBuilder sb = new StringBuilder();
        for (Character character : chars) {
            sb.append(character);
        }
        return sb.toString();
    }

    public static List<SchemaAttribute> readSchemaAttributesFromBundle (ConnectorFacade connectorFacade, String objectClassName) throws Exception {
        // Asks the connector for its schema on every call and keeps only the attributes of one
        // object class.
        final String METHOD_NAME = "readSchemaAttributesFromBundle";
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        SchemaAttribute attribute = null;
        List<SchemaAttribute> list = new ArrayList<SchemaAttribute>();
        Schema schema = connectorFacade.schema();
        Set<ObjectClassInfo> ociSet = schema.getObjectClassInfo();
        for (ObjectClassInfo objectClassInfo : ociSet) {
            // The class name is compared exactly with the connector's type string, so it must be
            // given in the connector's own form rather than as "User" or "Group".
            if (objectClassInfo != null && objectClassInfo.getType().equals(objectClassName)) {
                Set<AttributeInfo> aiSet = objectClassInfo.getAttributeInfo();
                for (AttributeInfo attributeInfo : aiSet) {
                    attribute = new SchemaAttribute();
                    attribute.setName(attributeInfo.getName());

                    // Set the correct data Type
                    Class orgDataType = attributeInfo.getType();
                    // Attributes of short, byte, byte array or GuardedByteArray type are left out
                    // of the result entirely.
                    if(orgDataType == short.class || orgDataType == Short.class
                       || orgDataType == byte.class || orgDataType == Byte.class
                       || orgDataType == byte[].class || orgDataType == GuardedByteArray.class)
                        continue;

                    // Types with no mapping, such as BigDecimal or Character, still produce an
                    // attribute but with no data type set.
                    DataType type = covertToOIMDataType(orgDataType);
                    if (type != null) {
                        attribute.setDataType(type);
                    }

                    if (attributeInfo.getType() == GuardedString.class) {
                        // A GuardedString attribute is marked encrypted and, through the mapping,
                        // typed as String.
                        attribute.setEncrypted(true);
                    }
                    // Only the REQUIRED flag is carried over; other framework flags are not
                    // copied.
                    if(attributeInfo.getFlags().contains(AttributeInfo.Flags.REQUIRED))
                        attribute.setRequired(true);
                    list.add(attribute);
                }
            }
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return list;
    }

    // get the corresponding OIMDatatype for ICF schema datatypes.
    @SuppressWarnings("rawtypes")
    public static DataType covertToOIMDataType(Class type) {
        final String METHOD_NAME = "covertToOIMDataType";
        // Returns null for any class not listed, which callers treat as "no data type".
        ApplicationLogger.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        DataType result = null;
        // Timestamp, java.util.Date and java.sql.Date all map to the same Date type.
        if (type == Timestamp.class || type == Date.class || type == java.sql.Date.class)
            result = DataType.Date;
        else if (type == String.class)
            result = DataType.String;
        else if (type == boolean.class || type == Boolean.class)
            result = DataType.Boolean;
        else if (type == int.class || type == Integer.class)
            result = DataType.Int;
        else if (type == long.class || type == Long.class)
            result = DataType.Long;
        else if (type == float.class || type == Float.class)
            result = DataType.Double;
        else if (type == double.class || type == Double.class)
            result = DataType.Double;
        else if (type == GuardedString.class)
            result = DataType.String;
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return result;
    }

    /**
     * Gets value in string form from the specified map with the specified key.
     *
     * @param map  the map to retrive from
     * @param key  the key to retrieve for
     * @param dflt the value returned when the key has no value or an empty one
     * @return the scalar string value
     */
    public static String getValue(Map<String, String> map, String key, String dflt) {
        // An empty string counts as missing, so a Timeout entry of "" returns the default "0".
        String value = map.get(key);
        if(value == null || value.isEmpty()) {
            value = dflt;
        }
        return value;
    }

    // get the required values from the map. throws exception if required value is missing.
    public static String getRequiredValue(Map<String, String> map, String key) throws Exception {
        // An empty string counts as missing here too, so such a value fails exactly like an absent
        // key.
        String value = map.get(key);
        if(value == null || value.isEmpty()) {
            // The message names only the key, so the stored values never appear in the error.
            throw new Exception(String.format("The value for a key [%s] is not defined in the provided map.", key));
        }

        return value;
    }


    public static ObjectClass convertObjectType(String objectType) {
        // "User" and "Group" match in any letter case and map to the framework's account and group
        // classes; any other text, such as "Role", becomes a new object class with that name
        // unchanged.
        if("User".equalsIgnoreCase(objectType))
            return ObjectClass.ACCOUNT;
        else if("Group".equalsIgnoreCase(objectType))
            return ObjectClass.GROUP;
        else
            return new ObjectClass(objectType);
    }

    /**
     * Builds the URLs of all bundles known to the connector bundle store,
     * to be passed to the connector info manager factory.
     */
    private static URL[] getBundleURLs() {
        // Produces one URL per bundle in the store, in the set's iteration order, for the local
        // manager when no specific connector package is named.
        try {
            // The bundle store is obtained from the platform's bean registry on every call.
            ConnectorBundleStore connectorStore = Platform.getBean(ConnectorBundleStore.class);
            Set<ConnectorBundle> bundles = connectorStore.getConnectorBundles();
            URL[] urls = new URL[bundles.size()];
            int idx = 0;
            for (ConnectorBundle bundle: bundles) {
                // Passing a Handler instance makes the URL constructor use it instead of looking
                // up a registered handler for the "oimjar" protocol; the bundle name becomes the
                // URL's file part, with host "local" and port 0.
                urls[idx] = new URL("oimjar", "local", 0, bundle.getName(), new Handler());
                idx++;
            }
            return urls;
        } catch (MalformedURLException e) {
            // The checked exception is rethrown unchecked, so callers such as
            // getLocalConnectorInfoManager need no handling of their own.
            throw new IllegalStateException(e);
        }
    }
}
