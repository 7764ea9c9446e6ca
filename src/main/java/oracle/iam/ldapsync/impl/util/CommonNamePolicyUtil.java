/*
 * Reports whether a user entry already exists at a given container DN and common name, using the
 * entity manager's Lookupable capability for the user entity. The naming attribute comes from the
 * entity metadata's "Common Name" mapping, or from LDAPSyncUtil's user RDN attribute when OIMEnv
 * reports the LDAP data provider. Every failure, including a malformed DN, is rethrown as
 * IAM-3010183.
 */
package oracle.iam.ldapsync.impl.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.exception.CommonNameGenerationException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.utils.OIMEnv;

public class CommonNamePolicyUtil
{

    @SuppressWarnings("unchecked")
    public static boolean isUserExists(String baseDN, String commonName)
        throws CommonNameGenerationException
    {
        boolean userExists = false;
        try
        {
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            Lookupable lookupable =
                (Lookupable) entityMgr.getEntityCapability(Utils.getEntityType(oracle.iam.configservice.api.Constants.Entity.USER.getValue()), Lookupable.class);
            EntityMetadata entityMetadata =
                entityMgr.getEntityMetadata(Utils.getEntityType(oracle.iam.configservice.api.Constants.Entity.USER.getValue()));
            Map<String, String> attrMap = entityMetadata.getAttributeMap();

            String targetAttrName = null;
            // This mode flag decides where the naming attribute for the RDN is taken from.
            boolean isXEMode = OIMEnv.isLDAPDataProvider();
            
            if (!isXEMode)
            {
                targetAttrName = attrMap.get("Common Name");
            }
            else
            {
                targetAttrName =
                    LDAPSyncUtil.getRDNAttribute(oracle.iam.configservice.api.Constants.Entity.USER.getValue());
            }
            
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(targetAttrName);

            HashMap<String, Object> controls = new HashMap<String, Object>();
            LdapName entryDN = new LdapName(baseDN);
            // The new RDN is appended as the leftmost component, and Rdn escapes special
            // characters in the value. For example, base "ou=People,dc=x" with attribute "cn" and
            // value "Smith, J" gives "cn=Smith\, J,ou=People,dc=x".
            entryDN.add(new Rdn(targetAttrName, commonName));
            controls.put("dn", entryDN.toString());
            controls.put("scope", 0);

            DataProviderLookupResult result =
                lookupable.lookup(entryDN.toString(), retAttrs, controls);

            // Only a SUCCESS status counts as an existing entry; any other status yields false.
            if (result.getStatus() == DataProviderResult.Status.SUCCESS)
            {
                userExists = true;
            }
            return userExists;
        }
        catch (Exception e)
        {
            CommonNameGenerationException exp = new CommonNameGenerationException(e.getMessage(), "IAM-3010183");
            // The parameters are the fixed label "Common Name" and the extracted error text.
            exp.setParameters(new String[]{ "Common Name", LDAPSyncUtil.extractErrorMessage(e.getMessage())});
            throw exp;
        }
    }
}
