package oracle.iam.passwordmgmt.utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.PasswordPolicyViolationsDescription;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserStatus;

/**
 * Helpers of password management: the forms of a password policy (stored, value object, the
 * password framework's), access checks, and the policy data handed on to later handlers.
 */
public class Utils {

    /** The inter-event data key of the lifecycle settings of the policy that a password was checked against. */
    public static final String PASSWORD_POLICY_DATA = "PASSWORD_POLICY_DATA";

    public static PasswordPolicy mapPasswordPolicyVOtoDAO(PasswordPolicyInfo info) {
        PasswordPolicy policy = new PasswordPolicy();
        mapPasswordPolicyVOtoDAO(info, policy);
        return policy;
    }

    /** Copies the values that the value object sets (all but its key) onto the stored policy. */
    public static void mapPasswordPolicyVOtoDAO(PasswordPolicyInfo info, PasswordPolicy policy) {
        for (Map.Entry<String, Object> value : getIpfPasswordPolicyInfoVO(info).entrySet()) {
            if (value.getValue() != null && !value.getKey().equals("id"))
                set(policy, value.getKey(), value.getValue());
        }
    }

    public static PasswordPolicyInfo mapPasswordPolicyDAOtoVO(PasswordPolicy policy) {
        PasswordPolicyInfo info = new PasswordPolicyInfo();
        for (Field field : fields()) {
            set(info, field.getName(), get(policy, field.getName()));
        }
        return info;
    }

    /** Refuses a policy whose minimum length is above its maximum length. */
    public static void validatePolicy(PasswordPolicy policy, boolean isCreate) {
        Integer min = policy.getMinLength(), max = policy.getMaxLength();
        if (min != null && max != null && min > max) {
            InconsistentPasswordRulesException exception = new InconsistentPasswordRulesException(
                    LRB.DEFAULT.getString("IAM-3053014", new Object[] { min, max }));
            exception.setErrorCode("IAM-3053014");
            exception.setErrorData(new Object[] { min, max });
            throw exception;
        }
    }

    /** The settings of the policy by name, as the password framework holds them (empty for none). */
    public static Map<String, Object> getIpfPasswordPolicyInfoVO(PasswordPolicyInfo info) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (info != null) {
            for (Field field : fields())
                map.put(field.getName(), get(info, field.getName()));
        }
        return map;
    }

    public static PasswordPolicyInfo getOimPasswordPolicyInfoVO(Map<String, Object> map) {
        PasswordPolicyInfo info = new PasswordPolicyInfo();
        for (Field field : fields()) {
            set(info, field.getName(), map.get(field.getName()));
        }
        return info;
    }

    public static PasswordPolicyDescription getOimPasswordPolicyDescriptionVO(
            oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription desc) {
        return describe(desc, new PasswordPolicyDescription());
    }

    public static ValidationResult getOimValidationResultVO(PasswordValidationResult result) {
        return new ValidationResult(result.isValid(),
                getOimPasswordPolicyDescriptionVO(result.getPasswordPolicyDescription()),
                describe(result.getPasswordPolicyViolationsDescription(), new PasswordPolicyViolationsDescription()),
                getOimPasswordPolicyInfoVO(result.getPasswordPolicyInfo()));
    }

    public static PasswordPolicyViolationsDescription getOimPasswordPolicyViolationsDescriptionVO(
            oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription desc) {
        return describe(desc, new PasswordPolicyViolationsDescription());
    }

    /** How a password is being set: at a user's own registration, at a create by another, else reset. */
    public static UserStatus.PasswordChangeType getPasswordChangeType(String initiator, String operation) {
        if (!"CREATE".equalsIgnoreCase(operation))
            return UserStatus.PasswordChangeType.ADMIN_RESET;
        return "Self".equalsIgnoreCase(initiator) ? UserStatus.PasswordChangeType.SELFREG_CREATE
                : UserStatus.PasswordChangeType.ADMIN_CREATE;
    }

    private static <D extends PasswordPolicyDescription> D describe(
            oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription from, D to) {
        to.setHeaderDisplayValue(from.toString());
        for (String rule : from.getRules())
            to.getPasswordRulesDescription().add(new PasswordRuleDescription(rule));
        return to;
    }

    /** Refuses the signed-in user the action on password policies unless authorization allows it. */
    public static void checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions action) {
        String user = String.valueOf(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
        if (!Platform.getService(AuthorizationService.class)
                .hasAccess(user, PolicyConstants.Resources.PASSWORD_POLICY, action).isAllowed()) {
            String message = LRB.DEFAULT.getString("IAM-3053083", new Object[] { user, action.getId() });
            throw new AccessDeniedException("IAM-3053083", message, new Object[] { user, action.getId() });
        }
    }

    /** Each challenge question with its text in the locale given. */
    public static Map<String, String> getLocalizedChallengeQuestions(Set<String> questions, Locale locale) {
        Map<String, String> localized = new HashMap<String, String>();
        for (String question : questions)
            localized.put(question, LRB.getLocalizedStringByLocale(locale, question, null));
        return localized;
    }

    /** Hands on the policy's key and lifecycle settings (expiry, warning, minimum age, in days) to later handlers. */
    public static void addInterEventDataForPasswordLifecycleAttributes(Orchestration orchestration,
            PasswordPolicyInfo info) {
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData == null) {
            interEventData = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventData);
        }
        HashMap<String, String> data = new HashMap<String, String>();
        put(data, "applicablePolicy", info.getId());
        put(data, "expireAfterDays", info.getPasswordExpiresAfterInDays());
        put(data, "warnAfterDays", info.getPasswordWarningAfterInDays());
        put(data, "minAgeDays", info.getMinPasswordAgeInDays());
        put(data, "numPreviousPasswordDisallowedCount", info.getNumPasswordsInHistory());
        interEventData.put(PASSWORD_POLICY_DATA, data);
    }

    /** The policy data that an earlier handler handed on, or null. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> retrievePasswordPolicyData(Orchestration orchestration) {
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        return interEventData == null ? null : (HashMap<String, String>) interEventData.get(PASSWORD_POLICY_DATA);
    }

    /** The user of the password rules and policies, with the attributes of the user info. */
    public static User getUser(UserInfo userInfo) {
        return new User(userInfo.getUserKey(), userInfo.getAttributes());
    }

    /** The password of an orchestration parameter (kept encrypted, or context-aware), or null where it can't be decrypted. */
    public static String getDecryptedPassword(Object encryptedPassword, String userKey) {
        if (encryptedPassword instanceof ContextAware)
            encryptedPassword = ((ContextAware) encryptedPassword).getObjectValue();
        try {
            return encryptedPassword == null ? null
                    : new String(CryptoUtil.getDecryptedPassword(encryptedPassword.toString(), userKey));
        } catch (CryptoException e) {
            return null;
        }
    }

    private static void put(Map<String, String> data, String key, Object value) {
        if (value != null)
            data.put(key, value.toString());
    }

    private static java.util.List<Field> fields() {
        java.util.List<Field> fields = new java.util.ArrayList<Field>();
        for (Field field : PasswordPolicyInfo.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()))
                fields.add(field);
        }
        return fields;
    }

    private static Object get(Object from, String name) {
        try {
            Field field = from.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(from);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object to, String name, Object value) {
        try {
            Field field = to.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // a flag that the value object holds as a primitive keeps its default where none is stored
            if (value != null || !field.getType().isPrimitive())
                field.set(to, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
