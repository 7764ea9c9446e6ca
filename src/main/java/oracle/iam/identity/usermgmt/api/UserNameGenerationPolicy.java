package oracle.iam.identity.usermgmt.api;

import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;

/**
 * A user name policy plug-in that takes the user's data with its values as they are (multi-valued
 * and multi-language values included).
 */
public interface UserNameGenerationPolicy extends UserNamePolicy {

    /**
     * Like getUserNameFromPolicy, but the values need not be strings.
     */
    String getUserName(Map<String, Object> reqData) throws UserNameGenerationException;

    /**
     * Like isUserNameValid, over the same untyped data.
     */
    boolean isGivenUserNameValid(String userName, Map<String, Object> reqData);
}
