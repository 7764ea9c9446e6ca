/*
 * Sends a completion request to an endpoint the caller supplies, securing the call according to
 * the security policy name in the platform configuration. complete() creates a new service,
 * compares the policy name with three known names and runs one of four setup methods. Each setup
 * method assigns the port field, and those for secured policies also put credentials or a
 * recipient alias into the port's request context. complete() then sets the endpoint address,
 * appends ClientHandler and makes the call. The service and port fields are rewritten on every
 * call, so the setup methods have to run after the service is created and before the port is used.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.List;
import java.util.logging.Level;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.CSFCredentialProvider;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

public class CompletionClientServiceImpl {

	private CompletionClientEp service;
	private CompletionPluginPort port;

	public void complete(CompletionRequest request, String endPoint) 
			throws Exception {
		
		// Created first because every setup method reads this.service to obtain the port.
		this.service = new CompletionClientEp();
		String policyName = Platform.getConfiguration().getCallbackOwsmSecurityPolicy();
				
		if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
			Object[] params = { policyName };
			CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030098", policyName);
		}
		// The match ignores case, so "ORACLE/WSS_USERNAME_TOKEN_CLIENT_POLICY" still takes this
		// branch; a null or unrecognised name falls through to the no-policy setup.
		if (policyName != null && policyName.equalsIgnoreCase(Constants.USERNAME_TOKEN_CLIENT_POLICY)) 
		{
			setupForUsernameTokenPolicy(policyName);
		}
		else if (policyName != null && policyName.equalsIgnoreCase(Constants.USERNAME_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY)) 
		{
			setupForUsernameTokenWithMessageProtectionPolicy(policyName);
		}
		else if (policyName != null && policyName.equalsIgnoreCase(Constants.SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY))
		{
			setupForSamlTokenWithMessageProtectionPolicy(policyName);
		}
		else
		{
			setupForNoPolicy();
		}
		if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
			CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030099");
		}
		
		((BindingProvider)this.port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPoint);
		// Runs after setup because the port, and therefore its binding, exists only once a setup
		// method has assigned it.
		Binding binding = ((BindingProvider)this.port).getBinding();
		// The JAX-WS Binding returns a copy of the chain, so adding to this list has no effect
		// until it is passed back through setHandlerChain.
		List<Handler> handlerList = binding.getHandlerChain();
		handlerList.add(new ClientHandler());
		binding.setHandlerChain(handlerList);
		if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
			CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030079");
		}
		// The operation is one-way, so this returns without a reply, and there is no result to
		// check.
		this.port.complete(request);
		
		if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
			CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030080");
		}
	}

	/**
	 * Proxy with no features and no credentials in the request context; used for a null or
	 * unrecognised policy name.
	 */
	private void setupForNoPolicy() 
	{
		CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030122");
		this.port = this.service.getCompletionPluginPortPt();
	}

	/**
	 * Builds the proxy with the named policy feature, then reads the user and password stored
	 * under the "appid.credentials" key.
	 */
	private void setupForUsernameTokenPolicy(String policyName) throws Exception 
	{
		CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030120");
		SecurityPolicyFeature[] securityFeature = new SecurityPolicyFeature[] { 						
			new SecurityPolicyFeature(policyName)};
		this.port = this.service.getCompletionPluginPortPt(securityFeature);
		String username = null;
		String password = null;
		CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
		String key = "appid.credentials";
		// Any failure in the lookup is only printed, so username and password can stay null and
		// are still written into the request context.
		try {
			username = credentialProvider.getUser(key);
            password = new String(credentialProvider.getPassword(key));
            Object[] params = { username };
            CallbackLogger.LOGGER.log(java.util.logging.Level.INFO, "IAM-2030116", params);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BindingProvider)this.port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, username);
		((BindingProvider)this.port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);
	}
	
	/**
	 * Runs the full username-token setup first, so the port and the user/password properties
	 * already exist, then adds a recipient alias.
	 */
	private void setupForUsernameTokenWithMessageProtectionPolicy(String policyName) throws Exception 
	{
		CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030121");
		setupForUsernameTokenPolicy(policyName);
		
		String recipientAlias = null;
		String recipientAliasKey = "recipient-alias-key";
		CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
		try {
	        // Switches the provider's map before the lookup, so the alias is read from that map
	        // instead of the one used for the application credentials.
	        credentialProvider.setMap("oracle.wsm.security");
	        recipientAlias = credentialProvider.getUser(recipientAliasKey);
	        Object[] params = { recipientAlias };
            CallbackLogger.LOGGER.log(java.util.logging.Level.INFO, "IAM-2030116", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BindingProvider)this.port).getRequestContext().put("oracle.wsm.keystore.recipient.alias", recipientAlias);
	}
	
	/**
	 * Like the username-token setup but places only a user name, no password, plus a
	 * subject-precedence property and a recipient alias.
	 */
	private void setupForSamlTokenWithMessageProtectionPolicy(String policyName) throws Exception 
	{
		CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030133");
		SecurityPolicyFeature[] securityFeature = new SecurityPolicyFeature[] { 						
			new SecurityPolicyFeature(policyName)};
		this.port = this.service.getCompletionPluginPortPt(securityFeature);
		String username = null;
		CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
		String key = "appid.credentials";
		try {
			username = credentialProvider.getUser(key);
            Object[] params = { username };
            CallbackLogger.LOGGER.log(java.util.logging.Level.INFO, "IAM-2030116", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        ((BindingProvider)this.port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, username);
        ((BindingProvider)this.port).getRequestContext().put("oracle.wsm.subject.precedence", "false");
        
		String recipientAlias = null;
        String recipientAliasKey = "recipient-alias-key";
        // A new provider is used so that switching maps for the alias lookup does not touch the
        // instance that read the application user.
        credentialProvider = new CSFCredentialProvider();
		try {
	        credentialProvider.setMap("oracle.wsm.security");
	        recipientAlias = credentialProvider.getUser(recipientAliasKey);
	        Object[] params = { recipientAlias };
            CallbackLogger.LOGGER.log(java.util.logging.Level.INFO, "IAM-2030116", params);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		((BindingProvider)this.port).getRequestContext().put("oracle.wsm.keystore.recipient.alias", recipientAlias);
	}
}
