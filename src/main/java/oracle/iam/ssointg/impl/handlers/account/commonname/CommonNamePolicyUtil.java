/*
 * Checks whether a directory entry exists by appending an RDN, built from the configured RDN
 * attribute and the given common name, to the base DN and looking it up as a "User" through the
 * connector. Only a SUCCESS status counts as existing, and any failure becomes a
 * CommonNameGenerationException.
 */
package oracle.iam.ssointg.impl.handlers.account.commonname;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.ssointg.exception.CommonNameGenerationException;
import oracle.iam.ssointg.util.ConnectorLDAPUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class CommonNamePolicyUtil {

	private static final String CLASS_NAME = "oracle.iam.ssointg.impl.handlers.account.commonname.CommonNamePolicyUtil";

	/*
	 * Check if an entry with the given common name exists under the supplied
	 * baseDN. If yes, then return "true" else return "false"
	 */

	public static boolean isUserExists(String baseDN, String commonName) throws CommonNameGenerationException {
		final String METHOD_NAME = "isUserExists";
		boolean userExists = false;

		try {

			String targetAttrName = SSOIntegrationUtil.getRDNAttribute();
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(targetAttrName);
			LdapName entryDN = new LdapName(baseDN);
			// add appends the RDN as the leftmost component and Rdn escapes special characters, so
			// base "ou=People,dc=x" with cn and "Ann" gives "cn=Ann,ou=People,dc=x".
			entryDN.add(new Rdn(targetAttrName, commonName));

			DataProviderLookupResult result = ConnectorLDAPUtil.lookup("User", entryDN.toString(), retAttrs);
			oracle.iam.ssointg.util.__.LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
					"CommonNamePolicyUtil.isUserExists: result.status = " + result.getStatus());
			// Any other status yields false.
			if (result.getStatus() == DataProviderResult.Status.SUCCESS) {
				userExists = true;
			}

			return userExists;

		} catch (Exception e) {

			// A malformed base DN or a lookup failure both end up here and surface under this one
			// error code.
			CommonNameGenerationException exp = new CommonNameGenerationException(e.getMessage(), "IAM-3010183");
			exp.setParameters(new String[] { "Common Name", LDAPSyncUtil.extractErrorMessage(e.getMessage()) });
			throw exp;
		}

	}

}
