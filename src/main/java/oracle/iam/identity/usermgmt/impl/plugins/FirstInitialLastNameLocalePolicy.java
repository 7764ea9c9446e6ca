package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the first letter of the first name and the last name, in the letters of the user's locale.
 */
public class FirstInitialLastNameLocalePolicy extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        // Composed exactly as FirstInitialLastNamePolicy; only keepsLocaleLetters below sets the
        // two apart.
        return initial(reqData, AttributeName.FIRSTNAME) + require(reqData, AttributeName.LASTNAME);
    }

    /**
     * Returning true is what makes this the locale variant.
     */
    protected boolean keepsLocaleLetters() {
        return true;
    }
}
