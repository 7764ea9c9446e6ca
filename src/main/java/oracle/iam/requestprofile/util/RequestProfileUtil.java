/*
 * Provides request profile helpers around the platform context: authorization checks for the
 * logged-in user, profile name validation, and reversible in-place protection of an attribute's
 * value. checkAuthorization gets the user key from getLoggedInUserKey and passes it, with the
 * request profile resource and the action, to the AuthorizationService that each instance holds.
 * encryptAttribute and decryptAttribute must be used as a pair and pick the same branch from the
 * attribute's type string. Scalar types travel as an encrypted string in the value, while Byte and
 * ByteArray ciphertext is kept in the entity blob.
 */
package oracle.iam.requestprofile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.requestprofile.impl.RequestProfileLogger;
import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;

/**
 * Utility class for Request Profile Engine.
 */
public class RequestProfileUtil {
    /**
     * Filled by the first getInstance call and never reset in this class, so later calls return
     * the same object.
     */
    private static RequestProfileUtil requestProfileUtil = null;
    /**
     * Resolved once when the instance is constructed and reused by every checkAuthorization call
     * on that instance.
     */
    private AuthorizationService authService = Platform.getService(AuthorizationService.class);
    /**
     * The resource that every authorization check and denial log entry refers to.
     */
    private static final PolicyConstants.Resources REQUEST_PROFILE = PolicyConstants.Resources.REQUEST_PROFILE;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static RequestProfileUtil getInstance() {
        if (requestProfileUtil == null) {
            requestProfileUtil = new RequestProfileUtil();
        }
        return requestProfileUtil;
    }

    /**
     * Checks the authorization for the operation.
     * @param action the action on which the authorization needs to be checked.
     * @return the status whether allowed or not.
     */
    public boolean checkAuthorization(PolicyConstants.Actions action) {
        // Stays null if hasAccess throws AccessDeniedException, and the return statement then
        // turns that into false.
        AuthorizationResult result = null;
        try {
            // Asks whether the current user's key may perform the given action on the request
            // profile resource.
            result = authService.hasAccess(getLoggedInUserKey(), REQUEST_PROFILE, action);
        } catch (AccessDeniedException e) {
            // The denial is logged with the OIM user ID from the context rather than the key used
            // in the check, together with the action and the resource.
            String loggedUserId = ContextManager.getOIMUser();
            Object[] param = { loggedUserId, action, REQUEST_PROFILE };
            RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090002", param);
        }
        // Returns true only when a result came back and it grants access, so a thrown denial and a
        // null result both give false.
        return result != null && result.isAllowed();
    }

    /**
     * Fetches logged in user key.
     * @return the logged in user key.
     */
    public String getLoggedInUserKey() {
        // Reads the current user's key from the context user preferences under the USERDETAILS KEY
        // entry and casts it to String, so a stored non-String value throws ClassCastException.
        String loggedinUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return loggedinUserKey;
    }

    /**
     * Checks for special characters in request profile name.
     * @param profileName name of the profile
     * @return true if the name is empty or has special characters else false.
     */
    public boolean hasSpecialCharacters(String profileName) {
        // An empty name is reported as invalid in the same way as a forbidden character. A null
        // name throws NullPointerException here.
        if (profileName.equals("")) {
            return true;
        }
        // For a single-line name, this matches when the name contains any of . # / % = | + , " < >
        // or a backslash, and the class also lists newline, carriage return and form feed. Spaces,
        // letters and digits pass, so "Sales Profile" returns false and "Sales/Profile" returns
        // true.
        String regExp = ".*[\\.#/%=|+,\"<>\\\\\n\r\f].*";
        return profileName.matches(regExp);
    }

    /**
     * Encrypts the RequestProfileAttribute value.
     * @param attribute the RequestProfileAttribute whose value needs encryption.
     */
    public void encryptAttribute(RequestProfileEntityAttribute attribute) {
        String encryptedVal = null;
        // A null value is left as it is: no type check, encryption or logging happens.
        if (attribute.getValue() == null) {
            return;
        }
        // The type string is compared case-insensitively with simple class names such as "Integer"
        // or "Date", and with the literal "ByteArray". An unmatched type falls through every
        // branch and leaves the attribute unchanged. A null type throws NullPointerException.
        String attributeType = attribute.getType();
        try {
            // Each branch casts the value to the type the string names, so a mismatched pair such
            // as type Integer with a String value throws ClassCastException, which is not caught
            // here.
            if (attributeType.equalsIgnoreCase(Byte.class.getSimpleName())) {
                Byte byteVal = (Byte)(attribute.getValue());
                // The single byte is wrapped in a one-element array to use the byte-array encrypt
                // overload. The ciphertext goes to the blob, and the value itself is not replaced.
                byte[] bytes = new byte[]{ byteVal };
                bytes = CryptoUtil.encrypt(bytes, "DBSecretKey");
                attribute.setEntityFieldValueBlob(bytes);
            } else if (attributeType.equalsIgnoreCase(Double.class.getSimpleName())) {
                Double dbVal = (Double)(attribute.getValue());
                // Numeric, boolean and string values are encrypted from their toString text, and
                // the ciphertext string replaces the value. For example, Integer 42 becomes the
                // ciphertext of "42", which decryptAttribute later parses back.
                encryptedVal = CryptoUtil.encrypt(dbVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase(Integer.class.getSimpleName())) {
                Integer intVal = (Integer)(attribute.getValue());
                encryptedVal = CryptoUtil.encrypt(intVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase(String.class.getSimpleName())) {
                encryptedVal =
                        CryptoUtil.encrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase(Short.class.getSimpleName())) {
                Short shortVal = (Short)(attribute.getValue());
                encryptedVal = CryptoUtil.encrypt(shortVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase(Long.class.getSimpleName())) {
                Long longVal = (Long)(attribute.getValue());
                encryptedVal = CryptoUtil.encrypt(longVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase(Boolean.class.getSimpleName())) {
                Boolean booleanVal = (Boolean)(attribute.getValue());
                encryptedVal = CryptoUtil.encrypt(booleanVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            } else if (attributeType.equalsIgnoreCase("ByteArray")) {
                // The value must already be a byte[]. As with Byte, the result is stored in the
                // blob.
                byte[] byteArray = (byte[])(attribute.getValue());
                byteArray = CryptoUtil.encrypt(byteArray, "DBSecretKey");
                attribute.setEntityFieldValueBlob(byteArray);
            } else if (attributeType.equalsIgnoreCase(Date.class.getSimpleName())) {
                Date dateVal = (Date)(attribute.getValue());
                // Encrypts Date.toString() output, which decryptAttribute parses in the same
                // format.
                encryptedVal = CryptoUtil.encrypt(dateVal.toString(), "DBSecretKey", "UTF-8");
                attribute.setValue(encryptedVal);
            }
        } catch (CryptoException e) {
            // A failed encryption is logged and rethrown unchecked, so the caller cannot continue
            // with a value that was never encrypted.
            Object[] params = { e };
            RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090010", params);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the RequestProfileAttribute value.
     * @param attribute the RequestProfileAttribute whose value needs decryption.
     */
    public void decryptAttribute(RequestProfileEntityAttribute attribute) {
        String decryptedVal = null;
        // The early return on a null value also applies to Byte and ByteArray, whose ciphertext is
        // in the blob, so those types are decrypted only while the value is non-null.
        if (attribute.getValue() == null) {
            return;
        }
        // The branch choice mirrors encryptAttribute, so the same type string must be present at
        // both ends.
        String attributeType = attribute.getType();
        try {
            if (attributeType.equalsIgnoreCase(Byte.class.getSimpleName())) {
                // Byte and ByteArray ciphertext is in the blob, where encryptAttribute put it.
                byte[] bytes = attribute.getEntityFieldValueBlob();
                bytes = CryptoUtil.decrypt(bytes, "DBSecretKey");
                attribute.setEntityFieldValueBlob(bytes);
            } else if (attributeType.equalsIgnoreCase(Double.class.getSimpleName())) {
                // Each scalar branch decrypts the string value and parses it back into its boxed
                // type; for example, the ciphertext of "42" with type Integer yields Integer 42.
                // Text that does not parse throws NumberFormatException, which is not caught here.
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(Double.parseDouble(decryptedVal));
            } else if (attributeType.equalsIgnoreCase(Integer.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(Integer.parseInt(decryptedVal));
            } else if (attributeType.equalsIgnoreCase(String.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(decryptedVal);
            } else if (attributeType.equalsIgnoreCase(Short.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(Short.parseShort(decryptedVal));
            } else if (attributeType.equalsIgnoreCase(Long.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                attribute.setValue(Long.parseLong(decryptedVal));
            } else if (attributeType.equalsIgnoreCase(Boolean.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                // Boolean.parseBoolean never throws: any text other than "true", in any letter
                // case, becomes false.
                attribute.setValue(Boolean.parseBoolean(decryptedVal));
            } else if (attributeType.equalsIgnoreCase("ByteArray")) {
                byte[] byteArray = attribute.getEntityFieldValueBlob();
                byteArray = CryptoUtil.decrypt(byteArray, "DBSecretKey");
                attribute.setEntityFieldValueBlob(byteArray);
            } else if (attributeType.equalsIgnoreCase(Date.class.getSimpleName())) {
                decryptedVal =
                        CryptoUtil.decrypt((String)attribute.getValue(), "DBSecretKey", "UTF-8");
                // Date.toString keeps only whole seconds, so a decrypted Date has lost any
                // milliseconds the original had.
                Date date = null;
                try {
                    // Parses the Date.toString() form that encryptAttribute wrote; on a parse
                    // failure the value is set to null rather than left encrypted.
                    date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(decryptedVal);
                } catch (ParseException e) {
                    Object[] params = { e };
                    RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090010", params);
                }
                attribute.setValue(date);
            }
        } catch (CryptoException e) {
            // A decryption failure is only logged. The method returns normally and the attribute
            // keeps its encrypted value or blob, whereas encryptAttribute throws in this case.
            Object[] params = { e };
            RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090010", params);
        }
    }
}
