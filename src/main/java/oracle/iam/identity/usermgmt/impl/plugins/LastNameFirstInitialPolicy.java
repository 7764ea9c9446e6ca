package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the last name and the first letter of the first name (DoeJ).
 */
public class LastNameFirstInitialPolicy extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        // Whole last name, then the initial, with no separator: John Doe gives DoeJ.
        return require(reqData, AttributeName.LASTNAME) + initial(reqData, AttributeName.FIRSTNAME);
    }
}
