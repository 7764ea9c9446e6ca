// Stand-in for oracle.idm.common.ipf.api.IpfApi, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api;

import java.util.Locale;
import java.util.Map;

import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.schema.Schema;
import oracle.idm.common.ipf.api.vo.PasswordChangeResult;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserChallenges;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;

/**
 * The identity and password framework: reads and writes users' status and password data in the
 * identity store and checks passwords against policies. Its implementation comes from IpfApiMgr.
 */
public interface IpfApi {

    /** Where the framework reads users from. */
    enum Mode {
        GET_FROM_IDSTORE_DPI
    }

    void setIsUseNativeAttrValues(boolean useNativeValues);

    Schema getAttributeSchema();

    /** The user's data that the mask selects. */
    UserInfo getInfo(UserId userId, int mask, Object attributes, Object policy, Locale locale, Map appContext)
        throws PasswordManagementException;

    /** Writes the user's data that the mask selects. */
    void setInfo(UserInfo info, int mask, boolean validate, Map appContext) throws PasswordManagementException;

    Map<String, Object> getIdStoreAttrsFromInfo(UserInfo info, int mask, boolean withDefaults, boolean nativeValues,
                                                Map appContext) throws PasswordManagementException;

    UserInfo getInfoFromIdStoreAttrs(UserId userId, int mask, Map<String, Object> attributes,
                                     Map<String, Object> operationalAttributes, Object policy, Locale locale,
                                     Map appContext) throws PasswordManagementException;

    /** Sets up the status, password and challenges of a user being created; the answer holds the password set. */
    PasswordChangeResult updateInfoForNewUser(UserInfo info, UserId userId, UserStatus.PasswordChangeType changeType, char[] password,
                              UserChallenges challenges, PasswordPolicy policy, Object attributes, boolean generate,
                              boolean validate, boolean passwordMustChange, boolean notify, Map appContext)
        throws PasswordManagementException;

    PasswordValidationResult validatePasswordAgainstPolicy(UserId userId, UserStatus.PasswordChangeType changeType,
                                                           char[] password, PasswordPolicy policy, Locale locale,
                                                           Map appContext) throws PasswordManagementException;

    PasswordValidationResult validatePasswordAgainstPolicyForNewUser(UserInfo info,
                                                                     UserStatus.PasswordChangeType changeType,
                                                                     char[] password, PasswordPolicy policy,
                                                                     Locale locale, Map appContext)
        throws PasswordManagementException;
}
