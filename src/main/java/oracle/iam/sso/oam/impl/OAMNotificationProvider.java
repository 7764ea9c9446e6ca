/*
 * Sends user lock, disable, update and delete events for one user to the access server, trying the
 * REST session API first and falling back to a sync call through ObAAAServiceClient. Each public
 * send method sets the instance field recordType, builds an ObSyncInfo, and hands it to
 * sendNotification, which first calls deleteUserSession. deleteUserSession probes the sessions
 * endpoint with validateRESTExists and, if that succeeds, removes sessions with deleteSession;
 * syncInfo runs, with retries, only when that path returns false. The configuration and the client
 * are static fields, built once in the static initializer and shared by every instance; initialize
 * can later replace only the configuration.
 */
package oracle.iam.sso.oam.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.api.NotificationProvider;
import oracle.iam.sso.logging.SSOIntgLogger;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObSyncInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class OAMNotificationProvider implements NotificationProvider {

    /**
     * Record type for the next ObSyncInfo; each send method assigns it first, because
     * getObSyncInfo reads this field rather than taking a parameter.
     */
    private ObSyncInfo.ObSyncRecordType recordType;
    /**
     * Passed as the sequence number of every ObSyncInfo; nothing in this class changes it from -1.
     */
    private long globalSynNo = -1L;
    /**
     * The REST methods read this again on each call, so a later initialize affects them, while the
     * static initializer reads it once to build aaaInstance.
     */
    private static SSOConfig accessInfo;
    /**
     * Stays null if client construction in the static initializer throws; each sync attempt then
     * ends in an exception and goes through the retry path.
     */
    private static ObAAAServiceClient aaaInstance;
    private static Logger logger = null;
    private static int minConnections = 5;
    private static int maxConnections = 10;
    private static boolean isDebug = false;
    private static int timeout = 30000;
    /**
     * RETRY bounds the number of syncInfo attempts in sendNotification, and SLEEP is the pause
     * between attempts in seconds, multiplied by 1000 for Thread.sleep.
     */
    private static int RETRY = 5;
    private static int SLEEP = 1;

    static {
        logger = SSOIntgLogger.LOGGER;
        accessInfo = OAMConfigUtil.getSSOConfig();
        // Parsed outside any try block, so the port string must be numeric for the class to
        // initialize; an unrecognised mode maps to -1 through getModeVal.
        int serverPort = Integer.parseInt(accessInfo.getAccessServerPort());
        String mode = accessInfo.getTransferMode();
        int modeVal = OAMPropertyConstants.getModeVal(mode);
        // These reads run in order; if one throws, the later ones keep their field defaults, and
        // RETRY is not checked again in the catch.
        try {
            isDebug = accessInfo.isDebug();
            minConnections = accessInfo.getMinConnections();
            maxConnections = accessInfo.getMaxConnections();
            timeout = accessInfo.getTimeout();
            RETRY = accessInfo.getRetry();
        } catch (Exception e) {
            // A field is zero here only if its getter returned 0 before a later getter threw; for
            // example, getMinConnections returning 0 and getMaxConnections throwing resets min to
            // 5 while max keeps 10.
            if (minConnections == 0) {
                minConnections = 5;
            }
            if (maxConnections == 0) {
                maxConnections = 10;
            }
            if (timeout == 0) {
                timeout = 30000;
            }
        }
        try {
            // Each secret is fetched twice, once for the null test and once for the conversion,
            // and reaches the client as a char array or null.
            char[] accessGatePassword = OAMConfigUtil.getAccessGatePassword() == null ? null
                    : OAMConfigUtil.getAccessGatePassword().toCharArray();

            char[] ssoKeystorePassword = null;
            char[] ssoGlobalPassphrase = null;
            // The keystore password and global passphrase are read only in SIMPLE mode; in other
            // modes both stay null.
            if (accessInfo.getTransferMode().equalsIgnoreCase(OAMPropertyConstants.SIMPLE_MODE)) {
                try {
                    ssoKeystorePassword = OAMConfigUtil.getSSOKeystorePassword() == null ? null
                            : OAMConfigUtil.getSSOKeystorePassword().toCharArray();
                    ssoGlobalPassphrase = OAMConfigUtil.getSSOGlobalPassphrase() == null ? null
                            : OAMConfigUtil.getSSOGlobalPassphrase().toCharArray();
                } catch (Exception e) {
                    // The failure is logged but not rethrown, so the client is still built with
                    // whichever of the two values was read before the exception.
                    if (ssoKeystorePassword == null || ssoGlobalPassphrase == null) {
                        logger.severe("Error while connecting to OAM in " + OAMPropertyConstants.SIMPLE_MODE
                                + " mode: SSOKeystoreKey and/or SSOGlobalPP are null in the Credential Store");
                    }
                    OAMConfigUtil.logExceptionStackTrace(e, logger);
                }
            }

            // Extra connection parameters for the client; only the NAP version is supplied.
            HashMap<String, String> oamConnectionParams = new HashMap<String, String>();
            oamConnectionParams.put("NAPVersion", String.valueOf(accessInfo.getNapVersion()));
            // The same keystore path is passed as truststore and keystore, and the pool limits and
            // timeout come from the config or the defaults above.
            aaaInstance = new ObAAAServiceClient(serverPort,
                    accessInfo.getAccessServerHost(), accessInfo.getAccessGateID(),
                    accessGatePassword == null ? null : accessGatePassword, modeVal,
                    OAMPropertyConstants.getTruststoreLocation(), OAMPropertyConstants.getKeystoreLocation(),
                    ssoKeystorePassword == null ? null : ssoKeystorePassword,
                    ssoGlobalPassphrase == null ? null : ssoGlobalPassphrase, isDebug,
                    minConnections, maxConnections, timeout, oamConnectionParams);
        } catch (Exception e) {
            // A failure to build the client is only logged, leaving aaaInstance null instead of
            // failing class loading.
            logger.severe("Error sending notifications " + e);
            OAMConfigUtil.logExceptionStackTrace(e, logger);
        }
    }

    public OAMNotificationProvider() {
    }

    public Set getPropertyKeySet() {
        return OAMPropertyConstants.getPropertyKeySet();
    }

    /**
     * Replaces the static config shared by all instances; aaaInstance is not rebuilt, so only the
     * REST calls see the new values.
     */
    public void initialize(Map props) {
        accessInfo = OAMConfigUtil.initializeSSOConfig(props);
    }

    /**
     * Returns true when REST removal succeeded, otherwise the result of the last syncInfo attempt.
     */
    private boolean sendNotification(String userName, ObSyncInfo synInfo) {

        boolean result = true;
        try {
            // deleteUserSession catches its own exceptions and returns false, so a REST failure
            // leads to the sync fallback rather than the outer catch.
            boolean restValid = deleteUserSession(userName);
            // Fall back to the access server sync only when the REST session removal did not happen
            if (!restValid) {
                // retry counts attempts from 1; with RETRY = 5 the loop makes at most five
                // syncInfo calls and stops once retry reaches 6.
                int retry = 1;
                Throwable t = null;
                do
                    try {
                        ObAAAStatus status = new ObAAAStatus();
                        // A false return without an exception also repeats the loop, but with no
                        // pause.
                        result = aaaInstance.syncInfo(synInfo, status);
                        t = null;
                        retry++;
                    } catch (Exception e) {
                        result = false;
                        t = e;
                        retry++;
                        logger.severe("Error sending notifications " + e);
                        OAMConfigUtil.logExceptionStackTrace(e, logger);
                        // retry is already incremented here: with RETRY = 5, pauses follow
                        // attempts 1 to 3, and attempt 5 runs right after attempt 4.
                        if (retry < RETRY) {
                            logger.severe("Retrying sending notification (" + retry + " of " + RETRY + ")");
                            try {
                                Thread.sleep(1000 * SLEEP);
                            } catch (Exception ex) {
                            }
                        }
                    }
                while ((!result || t != null) && (retry <= RETRY));
            }
        } catch (Exception e) {
            logger.severe("Error deleting user session - " + e.toString());
        }

        logger.info("Notification status " + result);
        return result;
    }

    /**
     * Builds a modification record for the user from the current recordType, the fixed sequence
     * number and the current time.
     */
    private ObSyncInfo getObSyncInfo(String userid) {
        return new ObSyncInfo(recordType,
                ObSyncInfo.ObSyncChangeType.SYNC_MOD, globalSynNo, userid, new Date());
    }

    /**
     * Lock, disable and update share the SYNC_MOD change type and differ only in record type;
     * delete uses SYNC_USER with SYNC_DELETE.
     */
    public boolean sendUserLockedNotification(String userName) {
        recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER_LOCKED;
        ObSyncInfo obSyncInfo = getObSyncInfo(userName);
        logger.info("Sending the lock notification for user : " + userName);

        return sendNotification(userName, obSyncInfo);
    }

    public boolean sendUserStatusNotification(String userName) {
        recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER_DISABLED;
        ObSyncInfo obSyncInfo = getObSyncInfo(userName);
        logger.info("Sending status notification for user : " + userName);
        return sendNotification(userName, obSyncInfo);
    }

    public boolean sendUserDeletedNotification(String userName) {
        recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER;
        // Built directly because getObSyncInfo always uses SYNC_MOD.
        ObSyncInfo obSyncInfo = new ObSyncInfo(recordType,
                ObSyncInfo.ObSyncChangeType.SYNC_DELETE, globalSynNo, userName, new Date());
        logger.info("Sending delete notification for user :" + userName);
        return sendNotification(userName, obSyncInfo);
    }

    public boolean sendUserUpdatedNotification(String userName) {
        recordType = ObSyncInfo.ObSyncRecordType.SYNC_USER;
        ObSyncInfo obSyncInfo = getObSyncInfo(userName);
        logger.info("Sending update notification for user : " + userName);
        return sendNotification(userName, obSyncInfo);
    }

    /**
     * Returns true only when the sessions endpoint answered 200 and deleteSession did not throw;
     * deleteSession's boolean is not checked, so a false from it still counts as success.
     */
    @Override
    public boolean deleteUserSession(String userName) {
        boolean restValid = false;
        try {
            // check if REST API exists
            if (validateRESTExists(userName)) {
                // delete user session
                deleteSession(userName);
                logger.info("Deleted user session for " + userName);
                restValid = true;
            }
        } catch (Exception e) {
            logger.severe("Unable to delete user session: " + e);
            OAMConfigUtil.logExceptionStackTrace(e, logger);
            restValid = false;
        }
        return restValid;
    }

    /**
     * Probes the sessions endpoint with a POST for the user: true on 200 with a parsable body,
     * false on 404 or incomplete settings, and an exception on any other status.
     */
    private boolean validateRESTExists(String userLogin) throws Exception {
        String host = accessInfo.getAccessServerHost();
        String port = accessInfo.getOamServerPort();
        String admin = accessInfo.getOamAdminUser();
        String password = OAMConfigUtil.getOAMAdminPassword();
        // Uses oamServerPort, not the access server port that aaaInstance connects to.
        String urlString = "http://" + host + ":" + port + "/oam/services/rest/access/api/v1/sessions";
        URL url = null;
        // Missing settings are checked after this, by the emptiness test on host, port, admin user
        // and password.
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            logger.fine("OAM REST configuration imcomplete. Please verify the following properties are set in "
                    + "oim-config.xml { accessServerHost, oamServerPort, oamAdminUser }"
                    + " and password for oamAdminUser is seeded in CSF {oim map -> OAMAdminPassword}");
            return false;
        }
        if (!Utils.isEmpty(host) && !Utils.isEmpty(port) && !Utils.isEmpty(admin) && !Utils.isEmpty(password)) {

            logger.fine("Invoking OAM REST to check active sessions for user {" + userLogin + "}: " + url.toString());

            // setDefault installs a JVM-wide authenticator that supplies the admin credentials
            // when the server asks for them; it is installed again on each call, so a changed
            // password is picked up.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(admin, password.toCharArray());
                }
            });

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled: user a"b\ becomes {"userId":"a\"b\\"}, and a null user becomes the text
            // null.
            String input = "{\"userId\":\""
                    + String.valueOf(userLogin).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";

            OutputStream os = conn.getOutputStream();

            // getBytes uses the platform default charset; the response code is read only after the
            // body is flushed.
            os.write(input.getBytes());

            os.flush();

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            logger.info("OAMNotificationProvider:: getSessions Response Code = " + responseCode + " : " + responseMessage);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                logger.info("OAMNotificationProvider:: Successfully invoked OAM Rest API");
                // The body is read line by line and rejoined with newlines before it is parsed as
                // XML.
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                StringBuilder result = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    result.append(output).append("\n");
                }
                logger.info("OAMNotificationProvider:: Result of OAM call to get sessions\n" + result.toString());

                // External general and parameter entities are turned off and entity references are
                // not expanded before the response is parsed.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(result.toString()));

                Document doc = db.parse(is);
                // Only the first totalRecords element is logged; if there is none, item(0) is null
                // and the resulting NullPointerException reaches deleteUserSession, which returns
                // false.
                Node total = doc.getElementsByTagName("totalRecords").item(0);
                logger.info("OAMNotificationProvider:: Total sessions = " + total.getTextContent());

                return true;

            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // A 404 means the REST API is absent, so returning false sends the caller to the
                // sync fallback.
                logger.severe("OAMNotificationProvider:: The REST API does not exist at " + urlString);
                return false;
            } else {
                // deleteUserSession catches this exception and also returns false.
                throw new RuntimeException("Failed : HTTP response code : "
                        + responseCode + ": " + responseMessage);
            }
        } else {
            logger.fine("OAM REST configuration imcomplete. Please verify the following properties are set in "
                    + "oim-config.xml { accessServerHost, oamServerPort, oamAdminUser }"
                    + " and password for oamAdminUser is seeded in CSF {oim map -> OAMAdminPassword}");
            return false;
        }
    }
    
    /**
     * Removes the user's sessions with a DELETE: true on 200 or 404, false on incomplete settings,
     * and an exception on any other status.
     */
    private boolean deleteSession(String userLogin) throws Exception {
        String host = accessInfo.getAccessServerHost();
        String port = accessInfo.getOamServerPort();
        String admin = accessInfo.getOamAdminUser();
        String password = OAMConfigUtil.getOAMAdminPassword();
        
        // The user id goes in the query string, URL-encoded as UTF-8, so john doe becomes
        // john+doe.
        String urlString = "http://" + host + ":" + port + "/oam/services/rest/access/api/v1/session?userId="
                + URLEncoder.encode(String.valueOf(userLogin), "UTF-8");
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            logger.info("OAM REST configuration incomplete. Please verify the following properties are set in "
                    + "oim-config.xml { accessServerHost, oamServerPort, oamAdminUser }"
                    + " and password for oamAdminUser is seeded in CSF {oim map -> OAMAdminPassword}");
            return false;
        }
        if (!Utils.isEmpty(host) && !Utils.isEmpty(port) && !Utils.isEmpty(admin) && !Utils.isEmpty(password)) {

            logger.info("OAMNotificationProvider:: Invoking OAM REST to delete active sessions for user {" + userLogin + "}: " + url.toString());
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(admin, password.toCharArray());
                }
            });

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Content-Type", "application/json");

            // No body is written; getResponseCode sends the request.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            logger.info("OAMNotificationProvider:: deleteSession Response Code = " + responseCode + " : " + responseMessage);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                logger.info("OAMNotificationProvider:: Successfully deleted the user sessions");
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                StringBuilder result = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    result.append(output).append("\n");
                }
                logger.info("OAMNotificationProvider:: Result of OAM call to delete sessions\n" + result.toString());

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(result.toString()));

                Document doc = db.parse(is);
                Node total = doc.getElementsByTagName("totalRecords").item(0);
                logger.info("OAMNotificationProvider:: Total sessions deleted = " + total.getTextContent());

                return true;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // 404 counts as success, logged as no sessions found.
                logger.info("OAMNotificationProvider:: Deleting user sessions ... No user sessions found");
                return true;
            } else {
                // Logged here as well as thrown; deleteUserSession turns the exception into false.
                String message = "Failed : HTTP response code : " + responseCode + ": " + responseMessage;
                logger.severe(message);
                throw new RuntimeException(message);
            }
        } else {
            logger.info("OAM REST configuration incomplete. Please verify the following properties are set in "
                    + "oim-config.xml { accessServerHost, oamServerPort, oamAdminUser }"
                    + " and password for oamAdminUser is seeded in CSF {oim map -> OAMAdminPassword}");
            return false;
        }
    }
}
