package oracle.iam.identity.usermgmt.api;

import java.util.Locale;
import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;

/**
 * A user name policy plug-in: makes a user name out of the user's data and tells whether a
 * name keeps to the policy. The data comes as attribute name to string value.
 */
public interface UserNamePolicy {

    /**
     * Throws when the data can't yield a name under this policy.
     */
    String getUserNameFromPolicy(Map<String, String> reqData) throws UserNameGenerationException;

    /**
     * Checks a name the caller chose against the policy and the user's data.
     */
    boolean isUserNameValid(String userName, Map<String, String> reqData);

    /** What the policy makes of a user's data, in the given locale. */
    String getDescription(Locale locale);
}
