/*
 * Reconciliation transformer that converts a manager identifier to a user key and back. The
 * transform method replaces the value stored under the target attribute's OIM descriptive name
 * with a user key found through ReconActionDao. The lookup goes by DN when connector-based SSO
 * integration is off and the input carries a non-empty LDAP DN; otherwise it goes by login. If no
 * key is found, a null is stored and InvalidEventException is thrown. The reverseTransform method
 * turns a stored key back into a login.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.exception.InvalidEventException;

public class UserManagerLoginToKeyTransformer implements Transformer {
	
	public void transform(Profile profile, Form resource,
			TargetAttribute targetAttribute, Map<String, Serializable> input) {
		
		String usrManagerKey = targetAttribute.getOIMDescName();
		// Inputs without the manager key are left untouched; a key that is present but null also
		// passes through unchanged.
		if (input.containsKey(usrManagerKey)){
			Object managerLogin = input.get(usrManagerKey);
			
			//If the manager login is null then there is nothing to be transformed 
			if (null == managerLogin){
				return ;
			}
			
			ReconActionDao dao = new ReconActionDao();
			String dn= null;
			// The DN is read only when connector-based SSO integration is off, so with that
			// integration on the lookup is always by login.
			if (!isConnectorBasedSSOIntegrationEnabled())
				dn = (String)input.get(UserManagerConstants.AttributeName.LDAP_DN.getId());
				
			Long userId = null!= dn && 0!=dn.length() ? dao.getUserIdFromDN((String)managerLogin):dao.getUserIdFromLogin((String)managerLogin);

			// The result is written before the null check, so on failure the map already holds
			// null under this key.
			input.put(usrManagerKey,userId);
			//If after transformation, the value of lookup is null then throw invalid event exception
			if (null == userId){
				throw new InvalidEventException("Invalid ManagerLogin : "+managerLogin);
			}			
		}
	}

	public void reverseTransform(Profile profile, Form resource, TargetAttribute targetAttribute,
			Map<String, Serializable> input) {
		// Returns a login for the stored user key and writes it under the attribute's ref, or
		// under its name when ref is null; the map is left unchanged when no login is found.
		Long usrId = (Long) input.get(targetAttribute.getOIMDescName());
		ReconActionDao dao = new ReconActionDao();
		String userLogin = dao.getUserLoginFromId(usrId);
		
		String attrName = null == targetAttribute.getRef() ? targetAttribute.getName() : targetAttribute.getRef();
		if (null != userLogin) {
			input.put(attrName,userLogin);
		}
	}
	
	private boolean isConnectorBasedSSOIntegrationEnabled() {
		return EntityUtil.isConnectorBasedOAMIntegration();
	}
}
