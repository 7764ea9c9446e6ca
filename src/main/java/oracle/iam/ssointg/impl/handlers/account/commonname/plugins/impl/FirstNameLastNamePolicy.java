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
 * whenever needed to ensure uniqueness.
 * 
 */
public class FirstNameLastNamePolicy implements CommonNamePolicy {

    private final String DESCRIPTION_KEY = "FIRST_NAME_LAST_NAME_POLICY_DESCRIPTION";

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

            // A missing old first name counts as empty, so an absent first name on both sides
            // still counts as unchanged.
            if (oldFirstName == null) {
                oldFirstName = "";
            }

            // When first and last name are unchanged, ignoring case, the stored common name is
            // returned as it is, with no uniqueness check. That value may be null if the payload
            // did not carry one.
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

        // Unlike the first name, the last name is mandatory: null or empty stops generation with
        // IAM-3010185 naming the last-name attribute.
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

        // Any exception inside this block, including the IAM-3010186 thrown below, reaches the
        // catch and is rethrown as IAM-3010183 carrying the original message.
        try {
            /*
             * keep the supplied commonName if it is neither taken nor reserved
             */
            if (existingCommonName != null && !existingCommonName.isEmpty()
                    && !ConnectorCommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
                commonName = existingCommonName;
                commonNameGenerated = true;
            }

            // Candidates are tried in a fixed order: "first last", then "first M last" with the
            // middle initial, then runs of consecutive letters: a, b, ..., z, ab, bc, ..., yz,
            // abc, and so on.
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
                // The candidate must be written into userData before the check, because the check
                // reads it from there. The trim drops the leading separator when the first name is
                // empty. On success this entry also holds the result.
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
                        // generateMiddleAlphabets never reads past 'z'. For n = 1, index 25 gives
                        // "z"; for n = 2, index 24 gives "yz".
                        index++;
                    } else {
                        /* move on to a longer run of consecutive letters: ab, bc, ..., abc, bcd, ... */
                        index = 0;
                        // The last run tried is length 25, at index 0 or 1. After that the search
                        // gives up with IAM-3010186, which the catch below wraps.
                        if (++middleAlphabetsLength == 26) {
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

                    }
                }
            }
        } catch (Exception e) {
            // The second parameter is the error text extracted from the caught exception's
            // message, so callers see a single code, IAM-3010183, for every failure in the search.
            CommonNameGenerationException exp = new CommonNameGenerationException(
                    e.getMessage(),
                    "IAM-3010183");
            exp.setParameters(new String[] {
                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                    LDAPSyncUtil.extractErrorMessage(e.getMessage())});
            throw exp;
        }

        // The value returned equals what was stored in userData, because both are trimmed.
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
            // The caller keeps fromPosition + size at or below 26. For example, size 3 and
            // fromPosition 2 give "cde".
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

        // Null, empty or missing inputs give false, never an exception.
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
        if (lastDotPosition == commonName.length() - 1) {
            return isCommonNameValid;
        }

        // Several spaces count as one middle part: in "John Q R Smith" the middle part is "Q R".
        // The check below rejects it because the space is not a letter.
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
        // letters-only middle part is accepted, such as the generated runs or the initial.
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
        // Both branches load the bundle named after the CommonNamePolicy interface. A missing key
        // throws MissingResourceException.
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
