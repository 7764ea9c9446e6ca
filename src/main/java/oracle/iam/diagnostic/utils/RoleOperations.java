package oracle.iam.diagnostic.utils;

import java.util.HashMap;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;
import oracle.iam.wsschema.model.spmlv2.core.AddRequestType;
import oracle.iam.wsschema.transformer.ObjectTransformer;

/**
 * The diagnostic tool's tests of roles: adds a role through the SPML web service.
 */
public class RoleOperations {

	/**
	 * One shared instance, created when the class loads; it holds no state, so callers may share
	 * it.
	 */
	private static RoleOperations roleOperations = new RoleOperations();

	public static RoleOperations getRoleOperationsInstance() {
		return roleOperations;
	}

	/**
	 * Adds a role through the SPML web service.
	 */
	public String testAddRole(String spmlUserName, char[] spmlPassword) throws Exception {
		// The time in milliseconds makes the name unique on each call, unless two calls fall in
		// the same millisecond.
		String name = "DIAGROLE" + System.currentTimeMillis();
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		attrs.put(RoleManagerConstants.ROLE_NAME, name);
		attrs.put(RoleManagerConstants.ROLE_DISPLAY_NAME, name);
		ProvisioningObjectType data = new ProvisioningObjectType();
		// The role is turned into the SPML identity form before it is sent.
		data.setRole(ObjectTransformer.transformRoleToIdentity(new Role(attrs)));
		AddRequestType request = new AddRequestType();
		request.setData(data);
		return SpmlOperUtil.invoke("addRequest", request, spmlUserName, spmlPassword);
	}
}
