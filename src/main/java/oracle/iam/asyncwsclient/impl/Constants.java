/*
 * Holds shared string constants: three client security policy names and several callback and
 * request-model labels.
 */
package oracle.iam.asyncwsclient.impl;

public interface Constants
{
	/**
	 * These three policy names are compared with the configured name, ignoring case, to choose how
	 * the completion client secures its call.
	 */
	public static final String USERNAME_TOKEN_CLIENT_POLICY = "oracle/wss_username_token_client_policy";
	public static final String USERNAME_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_username_token_with_message_protection_client_policy";
	public static final String SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_saml_token_with_message_protection_client_policy";
	public static final String ALLOW_ADMIN_CALLBACKS = "DIRECT";
	public static final String ALLOW_RECON_CALLBACKS = "RECON";
	public static final String ALLOW_ALL_CALLBACKS = "ALL";
	public static final String CREATE_USER_REQ_MODEL_NAME = "Create User";
	public static final String CREATE_ROLE_REQ_MODEL_NAME = "Create Role";

}
