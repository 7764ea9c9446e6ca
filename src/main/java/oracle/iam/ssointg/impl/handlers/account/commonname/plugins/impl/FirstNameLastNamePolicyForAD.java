package oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ssointg.exception.CommonNameGenerationException;
import oracle.iam.ssointg.impl.handlers.account.commonname.ConnectorCommonNameGenerationUtil;
import oracle.iam.ssointg.impl.handlers.account.commonname.plugins.api.CommonNamePolicy;

/**
 * Takes the local user's first name and last name, and builds the common name
 * out of them
 *
 * <p>
 * At runtime, it inserts the middle initial or generated middle alphabets
 * whenever needed to ensure uniqueness, and truncates names longer than the
 * Active Directory limit.
 *
 */
public class FirstNameLastNamePolicyForAD implements CommonNamePolicy {

    private final String DESCRIPTION_KEY = "FIRST_NAME_LAST_NAME_POLICY_FOR_AD_DESCRIPTION";

    private final int AD_COMMONNAME_MAX_LENGTH = 64;
    private final String SEPARATOR = " ";

    private char allAlphabets[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z' };

    /**
     * Builds the CN using CN=<First Name> <LastName>.
     *
     * <p>
     * At runtime, it increments a middle alphabet to ensure uniqueness.
     *
     * @param userData
     *            holds the user details with the attributes of target resource
     *            (from user data stored in OIM DB). This would contain data
     *            related to both operations: CREATE and UPDATE. For user
     *            updates, these details would represent data that would be
     *            persisted in the target after the update using simple replace
     *            semantics. This means that variables will be initialised only
     *            if specified in update payload and not null.
     *
     * @return commonName the generated CommonName
     *
     * @throws CommonNameGenerationException
     *
     */
    @Override
    public String getCommonNameFromPolicy(Map<String, Object> userData)
            throws CommonNameGenerationException {

        // Every name value is cast to String, so a non-String value under any of these keys throws
        // ClassCastException before the try block and escapes unwrapped.
        String firstName = (String) userData
                .get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        String lastName = (String) userData
                .get(UserManagerConstants.AttributeName.LASTNAME.getId());
        String middleName = (String) userData
                .get(UserManagerConstants.AttributeName.MIDDLENAME.getId());
        String existingCommonName = (String) userData
                .get(UserManagerConstants.AttributeName.COMMONNAME.getId());
        // The existing data is removed from the caller's map, not just read. It is then gone from
        // the map passed to the uniqueness check below, and a second call with the same map sees
        // no existing data.
        Map<String, Object> existingData = (Map<String, Object>) userData
                .remove("EXISTING_DATA");

        // An absent first name becomes an empty string so the comparisons and concatenations below
        // work. The generated name then starts with the separator and only the trim removes it.
        if (firstName == null) {
            firstName = "";
        }

        if (existingData != null) {
            String oldFirstName = (String) existingData
                    .get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
            String oldLastName = (String) existingData
                    .get(UserManagerConstants.AttributeName.LASTNAME.getId());

            if (oldFirstName == null) {
                oldFirstName = "";
            }

            // When first and last name are unchanged, ignoring case, the stored common name is
            // returned as it is. It is neither checked for uniqueness nor limited to 64
            // characters.
            if (oldFirstName != null
                    && oldFirstName.equalsIgnoreCase(firstName)
                    && (oldLastName != null && oldLastName
                            .equalsIgnoreCase(lastName))) {
                return existingCommonName;
            }
        }

        if (firstName == null) {
            String classname = FirstNameLastNamePolicy.class.getName();
            String policy = classname.substring(classname.lastIndexOf(".") + 1);

            /*
             * throw the exception wherein mandatory attribute firstname is missing to
             * construct the commonname using FirstNameLastNamePolicy
             */
            String message = "IAM-3010185:" + LRB.DEFAULT.getString("IAM-3010185",
                    new Object[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    UserManagerConstants.AttributeName.FIRSTNAME.getId(),
                    policy }) + ":"
                    + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":"
                    + UserManagerConstants.AttributeName.FIRSTNAME.getId() + ":"
                    + policy;

            CommonNameGenerationException exception = new CommonNameGenerationException(
                    message,
                    "IAM-3010185");

            exception.setParameters(new String[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    UserManagerConstants.AttributeName.FIRSTNAME.getId(),
                    policy });

            throw exception;
        }

        // The last name is mandatory: null or empty stops generation with IAM-3010185 naming the
        // last-name attribute.
        if (lastName == null || lastName.length() == 0) {
            String classname = FirstNameLastNamePolicy.class.getName();
            String policy = classname.substring(classname.lastIndexOf(".") + 1);

            /**
             * Throw exception Indicating {0} cannot be generated when
             * {1} is missing, as {1} is mandatory for {2} policy to be valid
             */
            String message = "IAM-3010185:" + LRB.DEFAULT.getString("IAM-3010185",
                    new Object[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    UserManagerConstants.AttributeName.LASTNAME.getId(),
                    policy }) + ":"
                    + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":"
                    + UserManagerConstants.AttributeName.LASTNAME.getId() + ":"
                    + policy;

            CommonNameGenerationException exception = new CommonNameGenerationException(
                    message,
                    "IAM-3010185");

            exception.setParameters(new String[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    UserManagerConstants.AttributeName.LASTNAME.getId(),
                    policy });

            throw exception;
        }


        // The middle initial is offered at most once, only for a non-empty middle name, and only
        // after the plain "first last" form has been rejected.
        boolean canUseMiddleInitial = false;
        if (middleName != null && middleName.length() > 0) {
            canUseMiddleInitial = true;
        }

        String commonName = null;
        String middleAlphabets = null;
        int middleAlphabetsLength = 1;
        int index = 0;
        boolean useRandomAlphabet = false;
        boolean commonNameGenerated = false;
        // The suffix counter starts at 0 and grows only when a candidate had to be truncated.
        // Successive over-long candidates therefore end in 0, 1, 2, and so on.
        int count = 0;

        // Any exception inside this block, including the IAM-3010186 thrown on over-length,
        // reaches the catch and is rethrown as IAM-3010183.
        try {
            /*
             * keep the supplied commonName if it is neither taken nor reserved
             */
            if (existingCommonName != null && !existingCommonName.isEmpty()
                    && !ConnectorCommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
                commonName = existingCommonName;
                commonNameGenerated = true;
            }

            // Candidates are tried in a fixed order: "first last", then "first M last", then runs
            // of consecutive letters. Each candidate passes the length step before the uniqueness
            // check.
            while (!commonNameGenerated) {
                if (!useRandomAlphabet) {
                    commonName = firstName.concat(SEPARATOR).concat(lastName);
                    useRandomAlphabet = true;
                } else if (canUseMiddleInitial) {
                    canUseMiddleInitial = false;
                    commonName = firstName.concat(SEPARATOR)
                            .concat(middleName.substring(0, 1))
                            .concat(SEPARATOR).concat(lastName);
                } else {
                    middleAlphabets = generateMiddleAlphabets(
                            middleAlphabetsLength, index);
                    commonName = firstName.concat(SEPARATOR)
                            .concat(middleAlphabets).concat(SEPARATOR)
                            .concat(lastName);
                }

                // A negative len is the number of characters over the 64 limit, measured on the
                // trimmed candidate.
                int len = AD_COMMONNAME_MAX_LENGTH -
                        commonName.trim().length();

                // too long: truncate and append a counter to keep it unique
                if (len < 0) {
                    int diff = Math.abs(len);
                    // The text before the last separator, that is first name plus any middle part,
                    // is shortened first so the last name stays whole.
                    String firstNMiddleName = commonName.substring(0,
                            commonName.lastIndexOf(SEPARATOR));
                    // The counter's digits also need room. For example, a trimmed length of 70
                    // gives diff 6; with count 0, totaldiff is 7. Cutting 7 characters from the
                    // front part and appending " Smith0" gives 70 - 7 + 1 = 64.
                    int totaldiff = diff
                            + String.valueOf(count).length();
                    // When the front part is no longer than the excess, it is dropped entirely and
                    // the last name itself is cut, with the counter appended and no separator.
                    commonName = firstNMiddleName.length() - diff > 0 ? firstNMiddleName
                            .substring(0, firstNMiddleName.length() - totaldiff)
                            .concat(SEPARATOR).concat(lastName).concat(count + "")
                            : lastName
                            .substring(
                                    0,
                                    lastName.length()
                                            - totaldiff
                                            + firstNMiddleName.length())
                            .concat(count + "");
                    count++;
                }

                // If truncation still could not bring the candidate to 64 characters, generation
                // stops with IAM-3010186. The catch below wraps it as IAM-3010183.
                if (commonName.length() > AD_COMMONNAME_MAX_LENGTH) {
                    String message = "IAM-3010186:" + LRB.DEFAULT.getString("IAM-3010186",
                            new Object[] {
                            UserManagerConstants.AttributeName.COMMONNAME.getId() });

                    CommonNameGenerationException exp = new CommonNameGenerationException(
                            message,
                            "IAM-3010186");
                    exp.setParameters(new String[] {
                            UserManagerConstants.AttributeName.COMMONNAME.getId()
                            });
                    throw exp;
                }

                // The candidate must be written into userData before the check, because the check
                // reads it from there. The trim drops the leading separator when the first name is
                // empty.
                userData.put(UserManagerConstants.AttributeName.COMMONNAME
                        .getId(), commonName.trim());
                if (commonNameGenerated
                        || !ConnectorCommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
                    commonNameGenerated = true;
                } else if (canUseMiddleInitial) {
                    //omitted since it uses middle initial in next iteration
                } else {
                    /* shift the run of letters while it still fits in the alphabet */
                    if (index + middleAlphabetsLength < 26) {
                        // For a run of length n, index goes from 0 to 26 - n, so
                        // generateMiddleAlphabets stays within 'a' to 'z' while n is at most 26.
                        index++;
                    } else {
                        /* move on to a longer run of consecutive letters: ab, bc, ..., abc, bcd, ... */
                        index = 0;
                        // Unlike the non-AD policy, there is no cap on the run length here. The
                        // search ends on success or when an exception reaches the catch.
                        middleAlphabetsLength++;
                    }
                }
            }
        } catch (Exception e) {
            // The second parameter is the error text extracted from the caught exception's
            // message, so every failure in the search surfaces as IAM-3010183.
            CommonNameGenerationException exp = new CommonNameGenerationException(
                    e.getMessage(),
                    "IAM-3010183");
            exp.setParameters(new String[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    LDAPSyncUtil.extractErrorMessage(e.getMessage())});
            throw exp;
        }

        // On success the value returned equals the trimmed value stored in userData.
        return commonName.trim();
    }

    /**
     * Checks if a common name supplied is fit to be assigned to the user's
     * common name data attribute. Returns true if so, else will return false.
     * Runs lexical checks.
     *
     * @param commonName
     *            the commonName to be checked
     *
     * @param userData
     *            holds the user details with the attributes of target resource
     *            (from user data stored in OIM DB)
     *
     * @return true if lexical checks pass else will return false
     */
    @Override
    public boolean isCommonNameValid(String commonName,
            Map<String, Object> userData) {
        return isCommonNameLexicallyValid(commonName, userData);
    }

    /**
     * Returns a concatenated alphabet string from the allAlphabet array from
     * fromPosition to (fromPosition + size) positions
     *
     * @param size
     *            the size of the string to be returned
     * @param fromPosition
     *            the position from where alphabets are to be gathered
     *
     * @return A string of size "size" containing alphabets starting from
     *         position "fromPosition"
     */
    private String generateMiddleAlphabets(int size, int fromPosition) {
        char[] alphabets = new char[size];

        for (int i = 0; i < size; i++) {
            // The caller keeps fromPosition + size at or below 26. For example, size 2 and
            // fromPosition 24 give "yz".
            alphabets[i] = allAlphabets[i + fromPosition];
        }

        return new String(alphabets);
    }

    /**
     * Checks if a common name of the form "firstName lastName" or
     * "firstName middle lastName" is a valid one lexically.
     *
     * The common name shouldn't start with or end with a space, and there
     * shouldn't be two spaces adjacent. If there is a middle part, it must
     * consist of letters only. The parts before the first space and after the
     * last space must match the first name and last name, ignoring case.
     *
     * @param commonName
     *            : the commonName supplied to be checked for validity
     * @param userData
     *            holds the user details with the attributes of target resource
     *            (from user data stored in OIM DB)
     * @return true if the CN can be accepted else will return false
     */
    private boolean isCommonNameLexicallyValid(String commonName,
            Map<String, Object> userData) {

        boolean isCommonNameValid = false;

        if (commonName == null || commonName.length() == 0) {
            return isCommonNameValid;
        }

        String firstName = (String) userData
                .get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        if (firstName == null || firstName.length() == 0) {
            return isCommonNameValid;
        }

        String lastName = (String) userData
                .get(UserManagerConstants.AttributeName.LASTNAME.getId());
        if (lastName == null || lastName.length() == 0) {
            return isCommonNameValid;
        }

        // The separator is a single space. A name with no space, or one starting with a space,
        // cannot split into first and last parts.
        int firstDotPosition = commonName.indexOf(SEPARATOR);
        if (firstDotPosition == -1 || firstDotPosition == 0) {
            return isCommonNameValid;
        }

        int lastDotPosition = commonName.lastIndexOf(SEPARATOR);
        // A trailing space leaves an empty last part, so it is rejected.
        if (lastDotPosition == commonName.length() - 1) {
            return isCommonNameValid;
        }

        // This check does not enforce the 64-character limit or the counter suffix. A truncated
        // name such as "Jo Smith0" fails the last-name comparison.
        if (firstDotPosition != lastDotPosition) {// middleName exists
            // check if two separators are adjacent, i.e. the middlename is empty
            if (lastDotPosition == firstDotPosition + 1) {
                return isCommonNameValid;
            }

            // check if the middlename is valid, i.e. consists of alphabets only
            String extractedMiddleName = commonName.substring(
                    firstDotPosition + 1, lastDotPosition);
            if (!areAllValidCharacters(extractedMiddleName)) {
                return isCommonNameValid;
            }
        }

        // now extract the first name
        String extractedFirstName = commonName.substring(0, firstDotPosition);

        // now extract the last name
        String extractedLastName = commonName.substring(lastDotPosition + 1);

        // Only the first and last parts are compared with the user data, ignoring case. Any
        // letters-only middle part is accepted.
        if (extractedFirstName.equalsIgnoreCase(firstName)
                && extractedLastName.equalsIgnoreCase(lastName)) {
            isCommonNameValid = true;
        }

        return isCommonNameValid;
    }

    /**
     * Checks if a string supplied only contains alphabets
     *
     * @param water
     *            the supplied string whose validity is in question
     * @return true if the string contains chars only else returns false
     *
     */
    private boolean areAllValidCharacters(String water) {
        boolean areAllCharacters = true;
        Character character;

        for (int i = 0; i < water.length(); i++) {
            character = water.charAt(i);
            // Character.isLetter also accepts non-ASCII letters, so a middle part such as "É"
            // passes.
            if (!Character.isLetter(character)) {
                areAllCharacters = false;
                break;
            }
        }

        return areAllCharacters;
    }

    @Override
    public String getDescription(Locale locale) {
        // Both branches load the bundle named after the CommonNamePolicy interface, with this
        // policy's own key. A missing key throws MissingResourceException.
        if (locale == null) {
            // Use default locale
            return ResourceBundle.getBundle(
                    CommonNamePolicy.class.getCanonicalName()).getString(
                    DESCRIPTION_KEY);
        } else {
            return ResourceBundle.getBundle(
                    CommonNamePolicy.class.getCanonicalName(), locale)
                    .getString(DESCRIPTION_KEY);
        }
    }


}
