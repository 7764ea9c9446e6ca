/*
 * Sends status-change callbacks as one-way SOAP calls through ports borrowed from the shared Pool.
 * processRequestStatusChange gets a port from getPostProcessingPort, which reads the configured
 * security policy, lets the setup method for that policy take a port from the pool and fill its
 * request context (credentials, tenant header, recipient alias), and makes sure the port's handler
 * chain holds a ClientHandler. After the call, whether it succeeded or threw, the port goes back
 * to the pool under the policy read at that moment. The policy is read from configuration at each
 * step rather than cached, so a change shows up on the next call.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.CSFCredentialProvider;
import oracle.iam.wsschema.transformer.MultiTenancyUtility;

public class RequestStatusChangeServiceImpl {

    /**
     * Creates every port the pool builds; passed to Pool.getInstance in the constructor.
     */
    private FaCallbackClientEp service = new FaCallbackClientEp();
    private Pool portsPool;

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static RequestStatusChangeServiceImpl client = null;

    private RequestStatusChangeServiceImpl() {
        super();
        // Pool.getInstance uses this policy only if the pool does not exist yet; otherwise the
        // pool keeps its own policy until take sees a different one.
        String policyName = getOWSMSecurityPolicy();
        portsPool = Pool.getInstance(service, policyName);
    }

    public static synchronized RequestStatusChangeServiceImpl getInstance() {
        if (client == null)
            client = new RequestStatusChangeServiceImpl();
        return client;
    }

    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The port is declared before the try so the finally block can return it to the pool even when
     * the send throws; if getting the port failed, it stays null and nothing is recycled.
     */
    public void processRequestStatusChange(StatusChangeRequest request, String endPoint, String tenantName) throws Exception {
        PostProcessingPluginRequestPort port = null;

        try {
            port = getPostProcessingPort(endPoint, tenantName);
            if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
                CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030079");
            }
            // The operation is one-way, so this returns once the message is sent and no reply is
            // read.
            port.processRequestStatusChange(request);

            if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
                CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030080");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (port != null) {
                // The policy is read again here; if it changed after the port was taken, recycle
                // sees a name different from the pool's and drops the port instead of queuing it.
                String policyName = getOWSMSecurityPolicy();
                // getOWSMSecurityPolicy already maps unsupported names to an empty string, so both
                // branches pass the same name the setup method used with take.
                if (isNoOWSMPolicy(policyName))
                    portsPool.recycle(endPoint, "", port);
                else
                    portsPool.recycle(endPoint, policyName, port);

            }
        }

    }


    /**
     * Returns a pooled port whose request context is set up for the configured policy and whose
     * handler chain includes a ClientHandler.
     */
    private PostProcessingPluginRequestPort getPostProcessingPort(String endPoint, String tenantName) throws Exception {
        String policyName = getOWSMSecurityPolicy();
        PostProcessingPluginRequestPort port;

        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            Object args[] = { policyName };
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030098", policyName);
        }

        //
        // Check the configured OWSM policy and set up the port
        // accordingly
        //
        if (policyName != null && policyName.equalsIgnoreCase("oracle/wss_username_token_client_policy")) {
            // Each branch takes its port from the pool under the same policy name it then
            // configures, keeping pool entries and policies in step.
            port = setupForUsernameTokenPolicy(endPoint, policyName, tenantName);
        } else if (policyName != null && policyName.equalsIgnoreCase("oracle/wss11_username_token_with_message_protection_client_policy")) {
            port = setupForUsernameTokenWithMessageProtectionPolicy(endPoint, policyName, tenantName);
        } else if (policyName != null && policyName.equalsIgnoreCase("oracle/wss11_saml_token_with_message_protection_client_policy")) {
            port = setupForSamlTokenWithMessageProtectionPolicy(endPoint, policyName, tenantName);
        } else {
            // getOWSMSecurityPolicy returns only the three supported names or an empty string, so
            // an empty string always lands here.
            port = setupForNoPolicy(endPoint);
        }

        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030099");
        }
        // append the client handler to the port's handler chain
        Binding binding = ((javax.xml.ws.BindingProvider)port).getBinding();
        // Under JAX-WS getHandlerChain returns a copy, so the edited list takes effect only
        // through setHandlerChain below.
        List<Handler> handlerList = binding.getHandlerChain();
        boolean hasClientHandler = false;
        // Pooled ports keep their handlers between uses, so this check stops a reused port from
        // getting a second ClientHandler.
        for (Handler h : handlerList)
            hasClientHandler |= h instanceof ClientHandler;
        if (!hasClientHandler)
            handlerList.add(new ClientHandler());
        binding.setHandlerChain(handlerList);
        return port;
    }

    private PostProcessingPluginRequestPort setupForNoPolicy(String endPoint) {
        PostProcessingPluginRequestPort port;
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030122");
        // The empty name matches the pool's plain ports, built without a SecurityPolicyFeature.
        port = portsPool.take(endPoint, "");
        return port;
    }

    /**
     * Credentials are picked up from the credential store.
     * 
     * @param endPoint
     * @param policyName
     * @param tenantName
     */
    private PostProcessingPluginRequestPort setupForUsernameTokenPolicy(String endPoint, String policyName, String tenantName) throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030120");
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);

        // initializing the wss_username_token
        // security policy
        String username = null;
        String password = null;
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();


        // credentials might be configured via key sub aliases for each
        // tenant, e.g. appid.credentials.tenant1
        String key = "appid.credentials";
        // In a multi-tenant environment the credential key gets the lower-cased tenant name, e.g.
        // tenant Tenant1 reads appid.credentials.tenant1, and the tenant name is also sent as the
        // X-ID-TENANT-NAME HTTP header.
        if (MultiTenancyUtility.isMultiTenancyEnv()) {
            // Without a tenant name, any header left in the request context by an earlier use of
            // this pooled port is removed.
            if (tenantName != null) {
                key += "." + tenantName.toLowerCase();
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME", Collections.singletonList(tenantName));
                ((javax.xml.ws.BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((javax.xml.ws.BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030179");
            }
        }
        // If the lookup throws, the error is only printed and the request goes on with whatever
        // was read before it, possibly null username and password.
        try {
            username = credentialProvider.getUser(key);
            password = new String(credentialProvider.getPassword(key));
            Object args[] = { username };
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", args);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ((javax.xml.ws.BindingProvider)port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, username);
        ((javax.xml.ws.BindingProvider)port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);

        return port;
    }


    /**
     * Reads the recipient alias from the oracle.wsm.security map and sets it as the keystore
     * recipient alias used to encrypt the message; unlike the username-token setup, no username or
     * password is set.
     */
    private PostProcessingPluginRequestPort setupForUsernameTokenWithMessageProtectionPolicy(String endPoint, String policyName, String tenantName) throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030121");
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);

        // initializing the wss11_username_token_with_message_protection
        // security policy
        String recipientAlias = null;
        String recipientAliasKey = "recipient-alias-key";
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
        try {
            // Get the key from specific key (recipient of the message) from
            // oracle.wsm.security map
            credentialProvider.setMap("oracle.wsm.security");
            recipientAlias = credentialProvider.getUser(recipientAliasKey);
            Object args[] = { recipientAlias };
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //
        // if tenant name is available
        //
        if (MultiTenancyUtility.isMultiTenancyEnv()) {
            // Same tenant header handling as the username-token setup, but no credential key is
            // read here so there is no tenant suffix.
            if (tenantName != null) {
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME", Collections.singletonList(tenantName));
                ((javax.xml.ws.BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((javax.xml.ws.BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030179");
            }
        }

        //
        // Certificate key alias to encrypt a message
        //
        ((javax.xml.ws.BindingProvider)port).getRequestContext().put("oracle.wsm.keystore.recipient.alias", recipientAlias);

        return port;
    }

    /**
     * Sets a username from the tenant-aware appid.credentials key with
     * oracle.wsm.subject.precedence set to false, plus the recipient alias for message protection;
     * no password is set.
     */
    private PostProcessingPluginRequestPort setupForSamlTokenWithMessageProtectionPolicy(String endPoint, String policyName, String tenantName) throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030133");
        PostProcessingPluginRequestPort port = portsPool.take(endPoint, policyName);
        // initializing the wss11_saml_token_with_message_protection
        // security policy
        String username = null;
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
        String key = "appid.credentials";
        //
        // in a multi-tenant environment use the tenant-specific credentials
        // key and send the tenant name as an HTTP header
        //
        if (MultiTenancyUtility.isMultiTenancyEnv()) {
            if (tenantName != null) {
                key += "." + tenantName.toLowerCase();
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME", Collections.singletonList(tenantName));
                ((javax.xml.ws.BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                ((javax.xml.ws.BindingProvider)port).getRequestContext().remove(MessageContext.HTTP_REQUEST_HEADERS);
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030179");
            }
        }
        try {
            username = credentialProvider.getUser(key);
            Object args[] = { username };
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //
        // if tenant name is available
        //
        if (MultiTenancyUtility.isMultiTenancyEnv()) {
            if (tenantName != null) {
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("X-ID-TENANT-NAME", Collections.singletonList(tenantName));
                ((javax.xml.ws.BindingProvider)port).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
            } else {
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030179");
            }
        }
        ((javax.xml.ws.BindingProvider)port).getRequestContext().put(
            BindingProvider.USERNAME_PROPERTY, username);
        ((javax.xml.ws.BindingProvider)port).getRequestContext().put("oracle.wsm.subject.precedence", "false");

        String recipientAlias = null;
        String recipientAliasKey = "recipient-alias-key";
        // A separate provider is switched to the oracle.wsm.security map so the credential lookup
        // above is not affected by the map change.
        credentialProvider = new CSFCredentialProvider();
        try {
            // Get the key from specific key (recipient of the message) from
            // oracle.wsm.security map
            credentialProvider.setMap("oracle.wsm.security");
            recipientAlias = credentialProvider.getUser(recipientAliasKey);
            Object args[] = { recipientAlias };
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", args);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //
        // Certificate key alias to encrypt a message
        //
        ((javax.xml.ws.BindingProvider)port).getRequestContext().put("oracle.wsm.keystore.recipient.alias", recipientAlias);
        return port;
    }

    /**
     * Returns the configured policy only when it is one of the three supported names; anything
     * else becomes an empty string, meaning no policy.
     */
    private String getOWSMSecurityPolicy() {
        String policy;

        policy = Platform.getConfiguration().getCallbackOwsmSecurityPolicy();
        if (isNoOWSMPolicy(policy)) {
            return "";
        }
        return policy;
    }

    /**
     * Case-sensitive match: oracle/wss_username_token_client_policy gives false, while the same
     * name in upper case or any other policy gives true and is treated as no policy.
     */
    private boolean isNoOWSMPolicy(String policy) {
        if (policy.equals("oracle/wss_username_token_client_policy") ||
            policy.equals("oracle/wss11_saml_token_with_message_protection_client_policy") ||
            policy.equals("oracle/wss11_username_token_with_message_protection_client_policy")) {
            return false;
        }

        return true;
    }


}
