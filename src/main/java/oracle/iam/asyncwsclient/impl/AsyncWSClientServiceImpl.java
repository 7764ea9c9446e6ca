/*
 * Sends callback SOAP calls to an external endpoint through pooled ports. Each public process
 * method takes a port from getPostProcessingPort, which reads the configured OWSM client policy
 * and picks the setup method that puts credentials, the tenant header and the keystore alias into
 * the port's request context. It also makes sure the handler chain holds a ClientHandler. After
 * the call, the finally block returns the port to the shared Pool under an endpoint and policy key
 * rebuilt from the configuration. The class is a lazily created singleton, and its three process
 * methods share its one pool.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.rpc.Stub;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.CSFCredentialProvider;
import oracle.iam.wsschema.transformer.MultiTenancyUtility;

public class AsyncWSClientServiceImpl {

    /**
     * Created lazily by getInstance; the synchronized accessor stops two concurrent first callers
     * from building two instances and two pool lookups.
     */
    private static AsyncWSClientServiceImpl client;
    /**
     * Passed to Pool.getInstance together with the policy; this class never asks it for ports
     * itself.
     */
    private FaCallbackClientEp service = new FaCallbackClientEp();
    private Pool portsPool ;

    //private constructor; sets up the port pool for the configured policy
    private AsyncWSClientServiceImpl(){
        // The policy is read once here to pick the pool instance; the per-call methods read it
        // again, so a later configuration change alters the port keys but not which Pool is used.
        String policyName = getOWSMSecurityPolicy();
        portsPool = Pool.getInstance(service,policyName);
    }

    //returns the singleton AsyncWSClientServiceImpl instance
    public static synchronized AsyncWSClientServiceImpl getInstance() {

        if(client==null){
            client = new AsyncWSClientServiceImpl();
        }
        return client;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps the singleton from being copied.
        throw new CloneNotSupportedException();
    }

    /**
     * Sends a post-processing request with explicit transport timeouts. Any exception is logged at
     * SEVERE and rethrown unchanged. The port is recycled in finally only when
     * getPostProcessingPort returned one, so a failure while taking a port recycles nothing.
     */
    public void processCallback(PostProcessingRequest request, String endPoint, String tenantName)throws Exception {
        PostProcessingPluginRequestPort port = null;
        try {
            port = getPostProcessingPort(endPoint, tenantName);

            CallbackLogger.LOGGER.log(Level.FINEST, "Mehod:processCallback : Configuring webservice call timeout to 3 minutes explicitly."); 
            Stub stub = (Stub) port;
            // 3 * 60 = 180, the three minutes named in the log line above; the read and connection
            // timeouts get the same value.
            int timeOut = 3 * 60;
            stub._setProperty("weblogic.wsee.transport.read.timeout", timeOut);
            stub._setProperty("weblogic.wsee.transport.connection.timeout", timeOut);

            port.initiate(request);
            if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                Object params[] = {"PrcessCallback"};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAMCALLBACKS-00070",params);
            }
        } catch (Exception e) {
            Object params[] = {"PrcessCallback"};
            CallbackLogger.LOGGER.log(Level.SEVERE, "Configuration timeout 3 minutes Reached. ", params);
            CallbackLogger.LOGGER.log(Level.SEVERE, "callbacks to the registered webservices failed due to webservice is unavailable", params);
            throw e;
        }finally {
            // getOWSMSecurityPolicy already turns unsupported policies into "", so the first
            // branch recycles under "" and the second under the policy name, the same keys the
            // setup methods take ports with.
            if(port != null){
                String policyName = this.getOWSMSecurityPolicy();
                if(isNoOWSMPolicy(policyName)) {
                    portsPool.recycle(endPoint,"",port);
                }else{
                    portsPool.recycle(endPoint,policyName,port);
                }
            }
        }
    }

    /**
     * Follows the same take, call and recycle sequence as processCallback, but sets no timeouts
     * and logs nothing on failure; exceptions pass through as thrown.
     */
    public void processNotification(NotifyRequestType request, String endPoint, String tenantName)throws Exception {
        PostProcessingPluginRequestPort port = null;
        try {
            port = getPostProcessingPort(endPoint, tenantName);
            port.processNotification(request);
            if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                Object params[] = {"PrcessNotification"};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAMCALLBACKS-00070",params);
            }
        } catch (Exception e) {
            throw e;
        }finally {
            if(port != null){
                String policyName = this.getOWSMSecurityPolicy();
                if(isNoOWSMPolicy(policyName)) {
                    portsPool.recycle(endPoint,"",port);
                }else{
                    portsPool.recycle(endPoint,policyName,port);
                }
            }
        }
    }

    /**
     * Sends every notification in the BulkNotifyRequest in one call on one pooled port, with the
     * same recycle rule as processNotification.
     */
    public void processBulkNotification(BulkNotifyRequest request, String endPoint, String tenantName)throws Exception {
        PostProcessingPluginRequestPort port = null;
        try {
            port = getPostProcessingPort(endPoint, tenantName);
            port.processBulkNotification(request);
            if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                Object params[] = {"PrcessBulkNotification"};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAMCALLBACKS-00070",params);
            }
        } catch (Exception e) {
           throw e;
        }finally {
            if(port != null){
                String policyName = this.getOWSMSecurityPolicy();
                if(isNoOWSMPolicy(policyName)) {
                    portsPool.recycle(endPoint,"",port);
                }else{
                    portsPool.recycle(endPoint,policyName,port);
                }
            }
        }
    }


    /**
     * Because getOWSMSecurityPolicy returns only one of the three supported names or "", the
     * case-insensitive checks below in effect see exact names. Anything else, "" included, goes to
     * the no-policy setup.
     */
    private PostProcessingPluginRequestPort getPostProcessingPort(String endPoint, String tenantName)throws Exception {


        PostProcessingPluginRequestPort port = null;
        String policyName = this.getOWSMSecurityPolicy();
        if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
            Object params[] = {policyName};
            CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030098",params);
        }
        if(policyName != null && policyName.equalsIgnoreCase("oracle/wss_username_token_client_policy")) {
            port = setupForUsernameTokenPolicy(policyName,endPoint,tenantName);
        } else if(policyName != null && policyName.equalsIgnoreCase("oracle/wss11_username_token_with_message_protection_client_policy")) {
            port = setupForUsernameTokenWithMessageProtectionPolicy(policyName,endPoint,tenantName);
        } else if(policyName != null && policyName.equalsIgnoreCase("oracle/wss11_saml_token_with_message_protection_client_policy")) {
            port = setupForSamlTokenWithMessageProtectionPolicy(policyName,endPoint,tenantName);
        } else {
            port = setupForNoPolicy(endPoint);
        }
        if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
            CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030099");
        }
        Binding binding = ((BindingProvider)port).getBinding();
        List<Handler> handlerList = binding.getHandlerChain();
        // getHandlerChain returns a copy, so the modified list has to be set back for the handler
        // to take effect. A ClientHandler is appended only when the chain has none yet, so a
        // recycled port keeps a single one.
        boolean hasClientHandler = false;
        // The whole chain is scanned; any ClientHandler instance, a subclass included, counts as
        // present.
        for (Handler h : handlerList) {
            if (h instanceof ClientHandler) {
                hasClientHandler = true;
            }
        }
        if (!hasClientHandler) {
            handlerList.add(new ClientHandler());
            binding.setHandlerChain(handlerList);
        }
        if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
            CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030078");
        }
        return port;
    }

    /***
     * Reads the callback OWSM security policy from the platform configuration.
     * @return the policy name, or an empty string if no supported policy is configured
     */
    private String getOWSMSecurityPolicy() {
        String policy = Platform.getConfiguration().getCallbackOwsmSecurityPolicy();
        // Null, or any name other than the three supported ones compared case-sensitively,
        // collapses to "", which the callers use as the pool key for ports without a policy.
        if(isNoOWSMPolicy(policy)) {
            return "";
        }
        return policy;
    }

    /**
     * Returns a service port instance. No handlers are set
     * @return  PostProcessingPluginRequestPort port with no policy set
     */
    private PostProcessingPluginRequestPort setupForNoPolicy(String endPoint) {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030119");
        // "" is the pool key for unsecured ports; this path sets no credentials, tenant header or
        // alias in the request context.
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, "");
        return port;
    }

    /**
     * Returns a service port instance configured with username token security policy
     *
     * WARNING: This method sets username and password as plain text.
     *
     * @param policyName the client policy name
     * @return PostProcessingPluginRequestPort port with username token security policy
     */
    private PostProcessingPluginRequestPort setupForUsernameTokenPolicy(String policyName, String endPoint, String tenantName)
        throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030117");
        // The port is taken before the credentials are read, so it is still returned, and later
        // recycled, when the lookup fails.
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);
        String userNameEntry = null;
        String passwordEntry = null;
        CSFCredentialProvider credentialProvider =new CSFCredentialProvider();
        String usernamePasswordKey = "appid.credentials";

        // In a multi-tenant environment the credential key gets the lowercased tenant appended, so
        // tenant "Sales" reads "appid.credentials.sales", and the tenant name is sent as the
        // X-ID-TENANT-NAME HTTP header. Without a tenant the header map is removed, so a pooled
        // port does not keep one set on an earlier call.
        if(MultiTenancyUtility.isMultiTenancyEnv()) {
            if(tenantName!=null) {
                usernamePasswordKey = usernamePasswordKey + "." + tenantName.toLowerCase();
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME" , Collections.singletonList(tenantName));
                ((BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030179");
            }
        }
        // A failed lookup is only printed. Username and password then stay null and are still
        // written below into the standard JAX-WS username and password properties.
        try {

            userNameEntry = credentialProvider.getUser(usernamePasswordKey);
            passwordEntry = new String(credentialProvider.getPassword(usernamePasswordKey));

            Object params[] = {userNameEntry};
            CallbackLogger.LOGGER.log(Level.INFO,"IAM-2030116",params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((BindingProvider)port).getRequestContext().put("javax.xml.ws.security.auth.username",userNameEntry);
        ((BindingProvider)port).getRequestContext().put("javax.xml.ws.security.auth.password",passwordEntry);

        return port;
    }

    /**
     * Returns a service port instance configured with username token with message protection security policy
     *
     * @param policyName the client policy name
     * @return PostProcessingPluginRequestPort port with username token with message protection security policy
     */
    private PostProcessingPluginRequestPort setupForUsernameTokenWithMessageProtectionPolicy(String policyName, String endPoint, String tenantName)
        throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030118");
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);
        String recipientAliasEntry = null;
        String recipientAliasKey = "recipient-alias-key";
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();

        try {
            // Switches the provider to the oracle.wsm.security map and reads the user field of
            // recipient-alias-key as the alias. No tenant suffix is used. On failure the alias
            // stays null and is still set as the recipient alias property.
            credentialProvider.setMap("oracle.wsm.security");
            recipientAliasEntry = credentialProvider.getUser(recipientAliasKey);

            Object params[] = {recipientAliasEntry};
            CallbackLogger.LOGGER.log(Level.INFO,"IAM-2030116",params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handles the tenant header as the username-token setup does, but here the tenant does not
        // change any credential key.
        if(MultiTenancyUtility.isMultiTenancyEnv()) {
            if(tenantName!=null) {
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME" , Collections.singletonList(tenantName));
                ((BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030179");
            }
        }

        ((BindingProvider)port).getRequestContext().put("oracle.wsm.keystore.recipient.alias",recipientAliasEntry);

        return port;
    }


    /**
     * Returns a service port instance configured with SAML token with message protection security policy
     *
     * @param policyName the client policy name
     * @return PostProcessingPluginRequestPort port with SAML token with message protection security policy
     */
    private PostProcessingPluginRequestPort setupForSamlTokenWithMessageProtectionPolicy(String policyName, String endPoint, String tenantName)
        throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030132");
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);
        String userNameEntry = null;
        CSFCredentialProvider credentialProvider =new CSFCredentialProvider();
        // Only a username is read from the application credential key. The request context gets no
        // password on this path, and subject precedence is set to "false".
        String usernamePasswordKey = "appid.credentials";

        if(MultiTenancyUtility.isMultiTenancyEnv()) {
            if(tenantName!=null) {
                usernamePasswordKey = usernamePasswordKey + "." + tenantName.toLowerCase();
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME" , Collections.singletonList(tenantName));
                ((BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030179");
            }
        }

        try {

            userNameEntry = credentialProvider.getUser(usernamePasswordKey);

            Object params[] = {userNameEntry};
            CallbackLogger.LOGGER.log(Level.INFO,"IAM-2030116",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the same tenant header map a second time. With no tenant this block only logs and
        // leaves the removal to the block above.
        if(MultiTenancyUtility.isMultiTenancyEnv()) {
            if(tenantName!=null) {
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME" , Collections.singletonList(tenantName));
                ((BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL,"IAM-2030179");
            }
        }
        ((BindingProvider)port).getRequestContext().put("javax.xml.ws.security.auth.username",userNameEntry);
        ((BindingProvider)port).getRequestContext().put("oracle.wsm.subject.precedence","false");


        // The recipient alias comes from a fresh provider set to the oracle.wsm.security map, as
        // in the message-protection setup. The username above was read without any setMap call.
        String recipientAliasEntry = null;
        String recipientAliasKey = "recipient-alias-key";
        credentialProvider = new CSFCredentialProvider();

        try {
            credentialProvider.setMap("oracle.wsm.security");
            recipientAliasEntry = credentialProvider.getUser(recipientAliasKey);

            Object params[] = {recipientAliasEntry};
            CallbackLogger.LOGGER.log(Level.INFO,"IAM-2030116",params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((BindingProvider)port).getRequestContext().put("oracle.wsm.keystore.recipient.alias",recipientAliasEntry);

        return port;

    }

    /**
     * Returns true for null and for every string except the three supported names, compared
     * case-sensitively; "ORACLE/wss_username_token_client_policy", for example, counts as no
     * policy.
     */
    private boolean isNoOWSMPolicy(String policy){
        if(policy != null && (policy.equals("oracle/wss_username_token_client_policy") || policy.equals("oracle/wss11_saml_token_with_message_protection_client_policy") || policy.equals("oracle/wss11_username_token_with_message_protection_client_policy"))){
            return false;
        } else {
            return true;
        }
    }


}
