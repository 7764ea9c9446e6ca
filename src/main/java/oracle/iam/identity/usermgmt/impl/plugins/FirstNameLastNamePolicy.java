package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the first name and the last name, joined by a dot (John.Doe).
 */
public class FirstNameLastNamePolicy extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        // The dot is the only separator: John and Doe give John.Doe, 8 characters.
        return require(reqData, AttributeName.FIRSTNAME) + "." + require(reqData, AttributeName.LASTNAME);
    }
}
