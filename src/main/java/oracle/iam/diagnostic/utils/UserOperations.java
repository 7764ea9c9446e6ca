package oracle.iam.diagnostic.utils;

import java.util.HashMap;
import java.util.Locale;

import javax.naming.directory.DirContext;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.utils.UserNameGenerationUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.impl.repository.LDAPConnection;
import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;
import oracle.iam.wsschema.model.spmlv2.core.AddRequestType;
import oracle.iam.wsschema.model.spmlv2.core.ListTargetsRequestType;
import oracle.iam.wsschema.model.spmlv2custom.username.ValidateUsernameRequestType;
import oracle.iam.wsschema.transformer.ObjectTransformer;

/**
 * The diagnostic tool's tests of users: requests to the SPML web service (list targets, validate
 * a user name, add a user), the user name policy, and the directory (the OVD connection and the
 * user reservation container of the "Directory Server" IT resource).
 */
public class UserOperations {

	/**
	 * Returned by the directory tests when no exception was thrown.
	 */
	private static final String SUCCESS = "Success";

	/** The parameters of the "Directory Server" IT resource that a directory connection is made with. */
	private static final String[] DIRECTORY_PARAMS = { "Use SSL", "Server URL", "Server SSL URL", "Admin Login",
			"Connection wait timeout" };

	private static final String USER_RESERVATION_CONTAINER = "User Reservation Container";

	/**
	 * The class holds no state of its own, so one instance serves every caller.
	 */
	private static UserOperations userOperations = new UserOperations();

	public static UserOperations getUserOperationsInstance() {
		return userOperations;
	}

	/**
	 * Lists the SPML web service's targets as the SPML user: shows that the security header is
	 * accepted.
	 */
	public String testListTargets(String spmlUserName, char[] spmlPassword) throws Exception {
		return SpmlOperUtil.invoke("listTargetsRequest", new ListTargetsRequestType(), spmlUserName, spmlPassword);
	}

	/**
	 * Asks the SPML web service whether the user name is valid.
	 */
	public String testValidateUserName(String userName, String spmlUserName, char[] spmlPassword) throws Exception {
		ValidateUsernameRequestType request = new ValidateUsernameRequestType();
		request.setUsername(userName);
		return SpmlOperUtil.invoke("validateUsernameRequest", request, spmlUserName, spmlPassword);
	}

	/**
	 * Returns the description of the user name policy plug-in in the locale.
	 */
	public String getUserNamePolicyDescription(String userNamePolicyId, Locale locale) {
		return UserNameGenerationUtil.getInstance().getPolicyDescription(userNamePolicyId, locale);
	}

	/**
	 * Adds a user through the SPML web service.
	 */
	public String testAddUser(String spmlUserName, char[] spmlPassword) throws Exception {
		// The millisecond count makes each run's login differ, such as DIAGUSER123; two adds in
		// the same millisecond get the same name.
		String name = "DIAGUSER" + System.currentTimeMillis();
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		attrs.put(AttributeName.USER_LOGIN.getId(), name);
		// The login also serves as first and last name, so no other input is needed.
		attrs.put(AttributeName.FIRSTNAME.getId(), name);
		attrs.put(AttributeName.LASTNAME.getId(), name);
		ProvisioningObjectType data = new ProvisioningObjectType();
		// A User with a null id is a new user, carrying only the three attributes above.
		data.setIdentity(ObjectTransformer.transformUserToIdentity(new User(null, attrs)));
		AddRequestType request = new AddRequestType();
		request.setData(data);
		return SpmlOperUtil.invoke("addRequest", request, spmlUserName, spmlPassword);
	}

	/**
	 * Connects to the directory, as the "Directory Server" IT resource names it.
	 */
	public String testOvdConnect() throws Exception {
		// The connection is only opened and closed; a failure reaches the caller as the thrown
		// exception.
		connect().close();
		return SUCCESS;
	}

	/**
	 * Looks up the directory's user reservation container, as the "Directory Server" IT resource
	 * names it.
	 */
	public String testLdapUserReserveContainer() throws Exception {
		String container = LDAPConnection.getITResourceParamValue(USER_RESERVATION_CONTAINER);
		// A missing or empty parameter fails with the parameter's name as the message.
		if (container == null || container.length() == 0) {
			throw new Exception(USER_RESERVATION_CONTAINER);
		}
		DirContext ctx = connect();
		try {
			// The attributes are not used: the lookup is there for the exception it throws when
			// the container is not found.
			ctx.getAttributes(container);
		} finally {
			ctx.close();
		}
		return SUCCESS;
	}

	private DirContext connect() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each value is taken from the IT resource as it is, null included.
		for (String name : DIRECTORY_PARAMS) {
			params.put(name, LDAPConnection.getITResourceParamValue(name));
		}
		LDAPConnection connection = new LDAPConnection();
		connection.createConnection(params);
		return (DirContext) connection.getContext();
	}
}
