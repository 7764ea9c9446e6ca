package oracle.iam.identity.usermgmt.impl.plugins;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;

/**
 * A user name policy: the email address without its domain (john.doe), or, when there is none, the first name and the last name joined by a dot.
 */
public class ComboWithoutUserDomainNamePolicy extends AbstractUserNamePolicy {

    protected String compose(Map<String, String> reqData) throws UserNameGenerationException {
        return email(reqData) != null ? email(reqData).replaceFirst("@.*$", "") : require(reqData, AttributeName.FIRSTNAME) + "." + require(reqData, AttributeName.LASTNAME);
    }
}
