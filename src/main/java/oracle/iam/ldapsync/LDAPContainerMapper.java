package oracle.iam.ldapsync;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.ldapsync.exception.LDAPContainerMappingException;

/**
 * Plug-in point that maps the attributes of a user or role to the LDAP container it lives in,
 * and containers to their descriptions.
 */
public interface LDAPContainerMapper {

	/**
	 * Each method reports failure as LDAPContainerMappingException, whose error code is set only
	 * after construction.
	 */
	public String getUserContainerDN(HashMap<String, Object> attrs) throws LDAPContainerMappingException;

	public String getRoleContainerDN(HashMap<String, Object> attrs) throws LDAPContainerMappingException;

	public String getRoleContainerDescription(HashMap<String, Object> attrs) throws LDAPContainerMappingException;

	/**
	 * The returned map goes from container to its description, for containers of the given type.
	 */
	public Map<String, String> getContainerToDescriptionMap(String type) throws LDAPContainerMappingException;
}
