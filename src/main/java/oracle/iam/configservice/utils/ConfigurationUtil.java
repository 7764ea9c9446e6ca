package oracle.iam.configservice.utils;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Helpers of the configuration service: the authorization check of its operations, and the
 * normalizing and checking of an attribute definition before it is created or changed.
 */
public final class ConfigurationUtil {

    /** Front-end data type (lower case) to the display type an attribute gets when none is given. */
    private static final Map<String, String> DISPLAY_TYPES = new HashMap<String, String>();
    static {
        // Keys are lower case because determineDataTypes lowers the type before the lookup; a type
        // not listed here leaves the display type null.
        DISPLAY_TYPES.put("string", Constants.DisplayType.TEXT.toString());
        DISPLAY_TYPES.put("number", Constants.DisplayType.NUMBER.toString());
        DISPLAY_TYPES.put("float", Constants.DisplayType.DOUBLE.toString());
        DISPLAY_TYPES.put("double", Constants.DisplayType.DOUBLE.toString());
        DISPLAY_TYPES.put("date", Constants.DisplayType.DATE_ONLY.toString());
        DISPLAY_TYPES.put("boolean", Constants.DisplayType.CHECKBOX.toString());
    }

    private ConfigurationUtil() {
    }

    /**
     * Checks that the logged-in user may take the action on the identity configuration; else
     * throws AccessDeniedException with the message of errorCode.
     */
    public static void checkAuthorization(PolicyConstants.Actions action, String errorCode, String className,
                                          String methodName) throws AccessDeniedException {
        // The user key is read from the request context rather than passed in, so the check
        // applies to whoever is logged in.
        String userKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        AuthorizationService authz = Platform.getService(AuthorizationService.class);
        if (!authz.hasAccess(userKey, PolicyConstants.Resources.IDENTITY_CONFIG, action).isAllowed()) {
            // The message and the error code both come from errorCode, so callers can map the
            // exception back to its bundle key.
            AccessDeniedException e = new AccessDeniedException(LRB.DEFAULT.getString(errorCode));
            e.setErrorCode(errorCode);
            throw e;
        }
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode) {
        // The message is the bundle text of errorCode with no data filled in.
        return new ValidationFailedException(LRB.DEFAULT.getString(errorCode), errorCode, null, cause);
    }

    /**
     * Gives the attribute its front-end type in lower case, the backend type that its column is
     * made with, and the display type of its data type when it has none.
     */
    public static void determineDataTypes(AttributeDefinition ad) {
        // With no type there is nothing to derive, so the backend and display types stay as given.
        if (ad.getType() == null) {
            return;
        }
        String type = ad.getType().toLowerCase();
        ad.setType(type);
        // A backend type given by the caller wins; otherwise it matches the lowered front-end
        // type, e.g. "Number" becomes "number" for both.
        if (ad.getBackendType() == null) {
            ad.setBackendType(type);
        }
        // Only fills a missing display type, e.g. "Date" gives DATE_ONLY; a type not in the map,
        // such as "clob", gives null.
        if (ad.getDisplayType() == null) {
            ad.setDisplayType(DISPLAY_TYPES.get(type));
        }
    }

    /** Trims the names of the attribute, shows it under its name when it has no label, and keeps it in clear by default. */
    public static void fixValues(AttributeDefinition ad) {
        if (ad.getName() != null) {
            ad.setName(ad.getName().trim());
        }
        // Runs after the trim, so a blank label takes the trimmed name; a null name leaves the
        // label null.
        if (ad.getDisplayName() == null || ad.getDisplayName().trim().length() == 0) {
            ad.setDisplayName(ad.getName());
        }
        // Only fills a missing setting; an encryption the caller chose is kept.
        if (ad.getEncryption() == null) {
            ad.setEncryption(Constants.Encryption.CLEAR);
        }
    }

    /**
     * Checks a new attribute: its name is not taken, its category exists, and an encrypted
     * attribute is not searchable.
     */
    public static void validateCreateAttribute(Constants.Entity entityType, AttributeDefinition ad)
        throws ConfigManagerException {
        try {
            // Only a NoSuchAttributeException lets the check go on; finding the attribute means
            // the name is taken.
            EntityUtil.getInstance().getAttribute(entityType, ad.getName());
            throw new AttributeAlreadyExistsException(ad.getName());
        } catch (NoSuchAttributeException e) {
            // the name is free
        }
        // A null category passes; a named one must exist for the entity type.
        if (ad.getCategory() != null && EntityUtil.getInstance().getCategory(entityType, ad.getCategory()) == null) {
            throw new CategoryDoesNotExistException(ad.getCategory());
        }
        checkEncryptedNotSearchable(ad);
    }

    /** Checks a changed attribute: it exists, and an encrypted attribute is not searchable. */
    public static void validateUpdate(Constants.Entity entityType, AttributeDefinition ad)
        throws ConfigManagerException {
        // Called only for its exception: it throws NoSuchAttributeException when the attribute to
        // change is unknown.
        EntityUtil.getInstance().getAttribute(entityType, ad.getName());
        checkEncryptedNotSearchable(ad);
    }

    private static void checkEncryptedNotSearchable(AttributeDefinition ad)
        throws EncryptedAttributeCannotBeSearchableException {
        // Either kind of searchable is refused; clear or null encryption passes, and the constant
        // comes first so a null encryption compares false.
        if (Constants.Encryption.ENCRYPT.toString().equals(ad.getEncryption())
            && (ad.isSearchable() || ad.isUserSearchable())) {
            throw new EncryptedAttributeCannotBeSearchableException(ad.getName());
        }
    }
}
