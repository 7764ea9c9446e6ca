package oracle.iam.identity.usermgmt.impl.plugins;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.api.UserNamePolicy;
import oracle.iam.identity.usermgmt.utils.UserNameGenerationUtil;

/**
 * Base of the bundled user name policies: a policy composes a name out of the user's data, and a
 * name that is taken or reserved gets the lowest free number appended. Unless the policy keeps the
 * letters of the user's locale, a name holds only letters a-z (accents dropped), digits, '.', '_',
 * '-' and '@'.
 */
public abstract class AbstractUserNamePolicy implements UserNamePolicy {

    /** How many numbered names are tried before the policy gives up. */
    private static final int MAX_TRIES = 9999;

    /** The name the policy composes out of the user's data, before it is made unique. */
    protected abstract String compose(Map<String, String> reqData) throws UserNameGenerationException;

    /** The longest name the policy makes; 0 for no limit. */
    protected int getMaxLength() {
        return 0;
    }

    /** Whether the name keeps the letters of the user's locale. */
    protected boolean keepsLocaleLetters() {
        return false;
    }

    public String getUserNameFromPolicy(Map<String, String> reqData) throws UserNameGenerationException {
        String base = clean(compose(reqData));
        String userName = fit(base, "");
        // Tries the base, then base1, base2 and so on: with "jdoe" taken and "jdoe1" free the name
        // is "jdoe1". An empty base, left when cleaning drops every character, fails at once.
        for (int i = 1; base.length() == 0 || UserNameGenerationUtil.isUserNameExistingOrReserved(userName); i++) {
            // Gives up once base9999 is also taken: 9999 numbered names in all.
            if (i > MAX_TRIES || base.length() == 0) {
                throw new UserNameGenerationException(
                    "IAM-3050094 : " + LRB.DEFAULT.getString("IAM-3050094", new Object[] { base }), "IAM-3050094");
            }
            userName = fit(base, String.valueOf(i));
        }
        return userName;
    }

    public boolean isUserNameValid(String userName, Map<String, String> reqData) {
        // Valid only when cleaning leaves the name unchanged, so any character the policy would
        // drop makes it invalid.
        return userName != null && userName.length() > 0 && userName.equals(clean(userName))
            && (getMaxLength() == 0 || userName.length() <= getMaxLength())
            && !UserNameGenerationUtil.isUserNameExistingOrReserved(userName);
    }

    /** The key of the policy's description in the user name policy texts. */
    public String getDescription(Locale locale) {
        // Gives a key, not text: a subclass named FirstLastPolicy gives
        // "FirstLastPolicy_DESCRIPTION".
        return getClass().getSimpleName() + "_DESCRIPTION";
    }

    private String fit(String base, String suffix) {
        int max = getMaxLength();
        // The base is cut, never the suffix, so the number survives the limit: with a limit of 8,
        // "jonathanq" and "12" give "jonath12".
        return (max > 0 && base.length() + suffix.length() > max ? base.substring(0, max - suffix.length()) : base)
            + suffix;
    }

    private String clean(String name) {
        String plain = keepsLocaleLetters() ? name
            : Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^A-Za-z0-9._@-]", "");
        return UserNameGenerationUtil.trimWhiteSpaces(plain);
    }

    /** The value of the attribute; a policy can't make a name without it. */
    protected String require(Map<String, String> reqData, AttributeName attribute) throws UserNameGenerationException {
        String value = reqData.get(attribute.getId());
        // A blank value counts as missing; a present value is given back trimmed.
        if (value == null || value.trim().length() == 0) {
            String[] params = { attribute.getId(), getClass().getSimpleName() };
            UserNameGenerationException e = new UserNameGenerationException(
                "IAM-3050097 : " + LRB.DEFAULT.getString("IAM-3050097", (Object[]) params), "IAM-3050097");
            e.setParameters(params);
            throw e;
        }
        return value.trim();
    }

    /** The first letter of the attribute's value. */
    protected String initial(Map<String, String> reqData, AttributeName attribute) throws UserNameGenerationException {
        // require leaves at least one character, so the substring can't fail.
        return require(reqData, attribute).substring(0, 1);
    }

    /** The user's email address, or null when none is given. */
    protected static String email(Map<String, String> reqData) {
        String email = reqData.get(AttributeName.EMAIL.getId());
        // A blank address counts as none.
        return email == null || email.trim().length() == 0 ? null : email.trim();
    }
}
