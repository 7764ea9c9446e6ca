/*
 * Turns a map of policy settings into a PasswordPolicyInfo and checks passwords against it for the
 * password framework. One private describe method does both jobs. With no password, it lists every
 * rule the policy sets, and that list becomes the description given to the superclass. With a
 * password, it lists only the rules the password breaks. Each numeric rule is written as "name
 * value", for example "minLength 8", and each flag rule as its bare name. A history rule is added
 * and checked separately, and only when the policy keeps a password history.
 */
package oracle.iam.passwordmgmt.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.passwordmgmt.utils.Utils;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.rules.PasswordHistoryRule;
import oracle.idm.common.ipf.api.rules.PasswordRule;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;
import oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription;

/**
 * A stored password policy in the form the password framework checks passwords with. Each rule
 * that the policy sets is described by the name of its setting and its value.
 */
public class OimPasswordPolicy extends PasswordPolicy {

    /**
     * Built from the settings map; setId and setName change only this object.
     */
    private final PasswordPolicyInfo info;

    /**
     * Holds at most one PasswordHistoryRule, added by the constructor.
     */
    private final List<PasswordRule> passwordRules = new ArrayList<PasswordRule>();

    /** The policy of the settings given by name (none: a policy with no rules). */
    public OimPasswordPolicy(Map<String, Object> infoMap) {
        // With a null password, describe lists every rule the policy sets.
        super(describe(Utils.getOimPasswordPolicyInfoVO(infoMap), null, null), infoMap);
        this.info = Utils.getOimPasswordPolicyInfoVO(infoMap);
        // A null or zero history count adds no history rule, so validatePassword never checks the
        // history.
        if (info.getNumPasswordsInHistory() != null && info.getNumPasswordsInHistory() > 0)
            passwordRules.add(new PasswordHistoryRule());
    }

    public String getId() {
        return info.getId();
    }

    public void setId(String id) {
        info.setId(id);
    }

    public void setName(String name) {
        info.setName(name);
    }

    public List<PasswordRule> getPasswordRules() {
        return passwordRules;
    }

    public boolean containsHistoryRule() {
        for (PasswordRule rule : passwordRules) {
            if (rule instanceof PasswordHistoryRule)
                return true;
        }
        return false;
    }

    /** Checks the password against each rule of the policy; the result names the rules it breaks. */
    public PasswordValidationResult validatePassword(UserStatus.PasswordChangeType changeType, char[] password,
            UserInfo user, Object appContext) throws PasswordManagementException {
        // Only the rules the password breaks.
        PasswordPolicyDescription violations = describe(info, password, user);
        for (PasswordRule rule : passwordRules) {
            // Reports the rule in the same "name value" form as the other numeric rules.
            if (rule instanceof PasswordHistoryRule && ((PasswordHistoryRule) rule).isInHistory(password, user))
                violations.getRules().add("numPasswordsInHistory " + info.getNumPasswordsInHistory());
        }
        // Valid only when no rule is broken: "Ab1!" against minLength 8 yields "minLength 8", so
        // the result is invalid.
        return new PasswordValidationResult(violations.getRules().isEmpty(), getPasswordPolicyDescription(),
                violations, getPasswordPolicyInfo());
    }

    /** The rules of the policy, or, with a password, those that it breaks. */
    private static PasswordPolicyDescription describe(PasswordPolicyInfo info, char[] password, UserInfo user) {
        PasswordPolicyDescription desc = new PasswordPolicyDescription(info.getName());
        int letters = 0, digits = 0, upper = 0, lower = 0, special = 0;
        // A null password is counted as empty, but check is false, so no rule is judged.
        String text = password == null ? "" : new String(password);
        for (char c : text.toCharArray()) {
            // Upper and lower case are counted only among letters. "Ab1!" gives letters 2, upper
            // 1, lower 1, digits 1, special 1. A letter with no case counts as a letter only.
            if (Character.isLetter(c)) {
                letters++;
                if (Character.isUpperCase(c))
                    upper++;
                if (Character.isLowerCase(c))
                    lower++;
            } else if (Character.isDigit(c))
                digits++;
            else
                special++;
        }
        boolean check = password != null;
        atLeast(desc, "minLength", info.getMinLength(), text.length(), check);
        // Unlike atLeast, this has no positive test, so a maxLength of 0 is still listed.
        if (info.getMaxLength() != null && (!check || text.length() > info.getMaxLength()))
            desc.getRules().add("maxLength " + info.getMaxLength());
        atLeast(desc, "minAlphabets", info.getMinAlphabets(), letters, check);
        atLeast(desc, "minNumerals", info.getMinNumerals(), digits, check);
        atLeast(desc, "minUppercase", info.getMinUppercase(), upper, check);
        atLeast(desc, "minLowercase", info.getMinLowercase(), lower, check);
        atLeast(desc, "minSpecialChars", info.getMinSpecialChars(), special, check);
        // complexPolicy needs three of the four kinds: "Ab1" has 3 and passes, while "ab1" has 2
        // and breaks it.
        int kinds = (upper > 0 ? 1 : 0) + (lower > 0 ? 1 : 0) + (digits > 0 ? 1 : 0) + (special > 0 ? 1 : 0);
        // Listed only in description mode; the history itself is checked in validatePassword.
        if (!check)
            atLeast(desc, "numPasswordsInHistory", info.getNumPasswordsInHistory(), 0, false);
        rule(desc, "complexPolicy", info.isComplexPolicy(), !check || kinds < 3);
        // An empty password breaks startsWithAlphabet.
        rule(desc, "startsWithAlphabet", info.getStartsWithAlphabet(),
                !check || text.isEmpty() || !Character.isLetter(text.charAt(0)));
        // In description mode the short-circuit skips contains, so user is never read and may be
        // null.
        rule(desc, "userIdDisallowed", info.isUserIdDisallowed(), !check || contains(text, user.getLoginId()));
        rule(desc, "firstNameDisallowed", info.isFirstNameDisallowed(), !check || contains(text, user.getFirstName()));
        rule(desc, "lastNameDisallowed", info.isLastNameDisallowed(), !check || contains(text, user.getLastName()));
        return desc;
    }

    private static void atLeast(PasswordPolicyDescription desc, String name, Integer min, int count, boolean check) {
        // A null or non-positive minimum sets no rule.
        if (min != null && min > 0 && (!check || count < min))
            desc.getRules().add(name + " " + min);
    }

    private static void rule(PasswordPolicyDescription desc, String name, Boolean set, boolean broken) {
        // A null flag counts as not set.
        if (Boolean.TRUE.equals(set) && broken)
            desc.getRules().add(name);
    }

    private static boolean contains(String password, String value) {
        // Case-insensitive substring match: first name "john" breaks "JohnX1". A null or empty
        // value never matches.
        return value != null && !value.isEmpty() && password.toLowerCase().contains(value.toLowerCase());
    }
}
