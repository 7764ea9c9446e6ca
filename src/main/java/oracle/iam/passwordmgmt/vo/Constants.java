/*
 * Holds the fixed names of password management: the notification parameter of the tenant, the user
 * operation that password management adds, and the mapping of each password policy table column to
 * an attribute name. Most attribute names match field names of PasswordPolicyInfo, the names that
 * Utils copies by reflection.
 */
package oracle.iam.passwordmgmt.vo;

/**
 * Constants of password management.
 */
public class Constants {

    /** The notification parameter that holds the user's tenant (identity domain). */
    public static final String TENANT_NAME = "tenantName";

    /** The operations on users that password management adds. */
    public enum Operations {
        /**
         * The only operation in this enum.
         */
        RESET_PASSWORD
    }

    /**
     * The columns of the password policy table (PWR), each with the attribute of
     * {@link oracle.iam.passwordmgmt.domain.PasswordPolicy} that it holds.
     */
    public enum Attributes {
        /**
         * The value object's key; Utils leaves "id" out when it copies a value object onto a
         * stored policy, so a copy never overwrites the stored key.
         */
        PWR_KEY("id"),
        PWR_NAME("name"),
        PWR_MIN_LENGTH("minLength"),
        PWR_MAX_LENGTH("maxLength"),
        PWR_MIN_ALPHABETS("minAlphabets"),
        PWR_MIN_NUMERALS("minNumerals"),
        PWR_MIN_UPPERCASE("minUppercase"),
        PWR_MIN_LOWERCASE("minLowercase"),
        PWR_MIN_SPECIAL_CHARS("minSpecialChars"),
        PWR_COMPLEX_POLICY("complexPolicy"),
        PWR_STARTS_WITH_ALPHABET("startsWithAlphabet"),
        PWR_FIRST_NAME_DISALLOWED("firstNameDisallowed"),
        PWR_LAST_NAME_DISALLOWED("lastNameDisallowed"),
        PWR_USER_ID_DISALLOWED("userIdDisallowed"),
        PWR_MIN_PASSWORD_AGE_IN_DAYS("minPasswordAgeInDays"),
        PWR_PASSWORD_EXPIRES_AFTER_IN_DAYS("passwordExpiresAfterInDays"),
        PWR_PASSWORD_WARNING_AFTER_IN_DAYS("passwordWarningAfterInDays"),
        PWR_LOCKOUT_DURATION("lockoutDuration"),
        PWR_CH_ENABLED("chEnabled"),
        PWR_CH_DEFAULT_QUESTIONS("chDefaultQuestions"),
        PWR_CH_SOURCE("chSource"),
        PWR_CH_MIN_QUESTIONS("chMinQuestions"),
        PWR_CH_MIN_ANSWERS("chMinAnswers"),
        PWR_CH_MAX_INCORRECT_ATTEMPTS("chMaxIncorrectAttempts"),
        PWR_CH_RESPONSE_MIN_LENGTH("chResponseMinLength"),
        PWR_CH_ALLOW_DUPLICATE_RESPONSES("chAllowDuplicateResponses"),
        PWR_NUM_PASSWORDS_IN_HISTORY("numPasswordsInHistory"),
        /**
         * PasswordPolicyInfo has no field for these four names, so the reflective copies in Utils
         * never carry them.
         */
        PWR_CREATE("create"),
        PWR_CREATEBY("createby"),
        PWR_UPDATE("update"),
        PWR_UPDATEBY("updateby");

        /**
         * The attribute name, matched case-sensitively against field names.
         */
        private final String field;

        private Attributes(String field) {
            this.field = field;
        }

        public String getField() {
            return field;
        }
    }
}
