package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the last name and the first name, joined by a dot (Doe.John).
 */
public class LastNameFirstNamePolicy extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        // The order of FirstNameLastNamePolicy reversed, with the same dot: John Doe gives
        // Doe.John.
        return require(reqData, AttributeName.LASTNAME) + "." + require(reqData, AttributeName.FIRSTNAME);
    }
}
