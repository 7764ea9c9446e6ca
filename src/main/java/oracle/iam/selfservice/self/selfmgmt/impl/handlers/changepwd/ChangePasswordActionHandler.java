/*
 * Takes the new password out of the request parameter map under the user manager's password
 * attribute id, removing that entry from the map.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd;

import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;

public class ChangePasswordActionHandler extends
	oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base.ChangePasswordActionHandler {

    @Override
    protected String retrievePasswordFromParams(Map<String,Object> params) {
	return (String) params.remove(UserManagerConstants.AttributeName.PASSWORD
		.getId());
    }
}
