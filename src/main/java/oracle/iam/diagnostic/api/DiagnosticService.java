package oracle.iam.diagnostic.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The diagnostic tool's service: details of the components that make up the server, and tests
 * of its SPML web service, its user name policy, its directory and its connectors.
 */
public interface DiagnosticService {

	String getWSDL(String endpointReference) throws Exception;

	/**
	 * Passwords are taken as char arrays, not Strings, so a caller can clear them after use.
	 */
	String testOwsmHeader(String spmlUsername, char[] spmlPassword) throws Exception;

	String testSpmlOimReqInvocation(String userName, String spmlUserName, char[] spmlPassword) throws Exception;

	Map<String, String> getSPMLOIMAttrMap();

	Map<String, String> generateUserName();

	String getUserNameGenPolicy() throws Exception;

	String testUserCreate(String spmlUserName, char[] spmlPassword) throws Exception;

	String testRoleCreate(String spmlUserName, char[] spmlPassword) throws Exception;

	String testOvdConnect() throws Exception;

	String testLdapUserReserveContainer() throws Exception;

	/**
	 * Takes a raw HashMap, so the types of its keys and values are not checked.
	 */
	boolean testConnector(HashMap paramMap, String methodName, String nameOftheClass, StringBuffer response)
			throws Exception;
}
