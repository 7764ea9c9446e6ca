package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the first name and the last name joined by a dot, cut to the 20 characters of an Active Directory login.
 */
public class FirstNameLastNamePolicyForAD extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        // Composed as FirstNameLastNamePolicy; the 20-character bound comes from getMaxLength
        // below.
        return require(reqData, AttributeName.FIRSTNAME) + "." + require(reqData, AttributeName.LASTNAME);
    }

    /** Logins of a directory of Active Directory kind hold at most 20 characters. */
    protected int getMaxLength() {
        // Christopher.Richardson has 22 characters, two over this bound.
        return 20;
    }
}
