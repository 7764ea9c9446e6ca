package oracle.iam.passwordmgmt.domain.repository;

import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;

/**
 * The users of this server as the password framework reaches them: a user's common id is the
 * user login.
 */
public class OIMIDStoreRepository implements IdentityStoreDpi {

    public WellKnownSchemaAttributes getWellKnownSchemaAttributes(Map<String, Object> appContext) {
        // The user login attribute serves as the well-known id. A new object is made on each call.
        return new WellKnownSchemaAttributes(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    }
}
