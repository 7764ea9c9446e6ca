/*
 * Holds shared names and values for single sign-on integration: attribute names, suffixes, table
 * names, configuration keys, date patterns and directory enums. SpecialAttributes pairs a display
 * name with an identity attribute id from UserManagerConstants, and OAMAttributes and
 * UnMappedAttributes both implement it. AttributesForOperation maps each user operation to default
 * values keyed by those attributes. The CREATE values begin with COMPUTE_FORMULA followed by
 * %name% placeholders that reuse other constants here. MODIFY gets an empty map, so every
 * operation yields a non-null map.
 */
package oracle.iam.ssointg.api;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;

public class SSOIntegrationConstants {

    /**
     * These two strings equal the literals that ENABLE and DISABLE store for
     * OB_USER_ACCOUNT_CONTROL, and CREATE uses ACTIVATED directly.
     */
    public final static String ACTIVATED = "activated";
    public final static String DEACTIVATED = "deactivated";
    /**
     * CREATE entries append placeholders to this prefix; for example, the PASSWORD entry becomes
     * "<<Compute Formula>>%Password%".
     */
    public static final String COMPUTE_FORMULA = "<<Compute Formula>>";
    /**
     * CONTAINER_DN, PASSWORD, RDN and RDN_NAME match the placeholder names used inside the CREATE
     * formulas below.
     */
    public final static String CONTAINER_DN = "Container DN";
    public final static String PASSWORD = "Password";
    public final static String NAME = "Name";
    public final static String RDN = "rdn";
    public final static String RDN_NAME = "rdn_name";
    public final static String DEFAULT_RDN = "cn";
    public final static String AD_CONTAINER = "Organization Name";
    /**
     * This date pattern yields fourteen digits with no separators.
     */
    public final static String DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * 'T' and 'Z' are quoted literals, so the Z is printed as-is rather than derived from a time
     * zone.
     */
    public final static String PWD_EXPIRY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public final static String TIME_ZONE = "GMT";

    public final static String USER = "User";
    public final static String ROLE = "Role";
    public final static String ACCOUNT = "Account";
    public final static String GROUP = "Group";

    public final static String MANAGER_DISPLAY_NAME_SUFFIX = "MANAGER";
    public final static String AD_MANAGER_DISPLAY_NAME_SUFFIX = "MANAGER_NAME";

    /**
     * These are the names of system properties, not the properties' values.
     */
    public final static String SYSPROP_COMMON_NAME_POLICY_IMPL= "SSO.DefaultCommonNamePolicyImpl";
    public final static String SYSPROP_GRANT_ENTITLEMENT_UPON_ROLE_GRANT="SSO.GrantEntitlementUponRoleGrant";
    /**
     * ORCLDNSUFFIX and ORCLNAMESUFFIX_AD share the value "_NAME", and ORCLCONTAINER_AD and
     * UDORGNAME share "_ORGNAME".
     */
    public static String ORCLGUIDSUFFIX = "_ORCLGUID";
    public static String ORCLGUIDSUFFIX_AD = "_UNIQUE_ID";
    public static String ORCLDNSUFFIX = "_NAME";
    public static String ORCLDNSUFFIX_AD = "_USER_FULL_DN";
    public static String ORCLGUIDSUFFIX_AD_ROLE = "_OBJECTGUID";
    public static String ORCLORGSUFFIX_AD = "_ORG_NAME";
    public static String ORCLCONTAINER_AD = "_ORGNAME";
    public static String ORCLNAMESUFFIX_AD = "_NAME";
    public static String NSUNIQUEID = "_NSUNIQUEID";
    public static String UDORGNAME = "_ORGNAME";
    public static String UDGROUPNAME = "_GROUP";
    /**
     * There is one GUID attribute name per directory type: OID, OUD and AD.
     */
    public static String ROLERECONGUiDATTR_OID = "OrclGuid";
    public static String ROLERECONGUIDATTR_OUD = "NsuniqueID";
    public static String ROLERECONGUIDATTR_AD = "Unique Id";
    public static String RECON_EVENT_KEY = "re_key";
    public static String SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA = "SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA";

    //configuration objects parameters
    public static String INTEGRATION_MODE = "IntegrationMode";
    /**
     * These are keys of configuration object parameters; INTEGRATION_MODE's values are listed by
     * the IntegrationMode enum.
     */
    public static String TARGET_APP_INSTANCE_NAME = "TargetAppInstanceName";
    public static String SSO_ENABLED = "SSOEnabled";
    public static String VERSION = "Version";
    public static String ACCESS_SERVER_HOST = "AccessServerHost";
    public static String ACCESS_SERVER_PORT = "AccessServerPort";
    public static String ACCESS_GATE_ID = "AccessGateID";
    public static String NAP_VERSION = "NAPVersion";
    public static String TRANSFER_MODE = "TransferMode";
    public static String WEBGATE_TYPE = "WebgateType";
    public static String COOKIE_EXPIRY_INTERVAL = "CookieExpiryInterval";
    public static String TAP_ENDPOINT_URL = "TAPEndpointURL";
    public static String LOGIN_ID_ATTRIBUTE = "LoginIdAttribute";
    public static String ORCLISENABLED_ATTRIBUTE = "orclisenabled";
    public static String ENABLED="ENABLED";
    public static String DISABLED="DISABLED";
    /**
     * STATUS_ENABLED is "Active", not ENABLED, while STATUS_DISABLED is the same string as
     * DISABLED.
     */
    public static String STATUS_ENABLED = "Active";
    public static String STATUS_DISABLED = DISABLED;
    public static String ENABLE_OPERATION = "ENABLE";
    public static enum IntegrationMode {
        /**
         * Each constant's value equals its own name, so getValue() and name() return the same
         * text.
         */
        OTP("OTP"), CQR("CQR");

        String value;
        IntegrationMode(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    public static enum DirectoryType {
        /**
         * As with IntegrationMode, each value matches its constant name.
         */
        AD("AD"), OUD("OUD"), OID("OID");
        String value;
        DirectoryType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * identity attributes that need some special handling
     *
     */
    public static interface SpecialAttributes {
        /**
         * The display name is the name the attribute goes by outside the user profile, and the
         * identity attribute is the matching user attribute id.
         */
        public String getDisplayName();
        public String getIdentityAttribute();
    }

    /**
     * attributes of OAM
     */
    public static enum OAMAttributes implements SpecialAttributes {
        /**
         * The first argument is the display name and the second is the identity attribute id taken
         * from UserManagerConstants.
         */
        OB_PASSWORD_EXPIRY_DATE("obPasswordExpiryDate",
                UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId()),
        OB_PASSWORD_CHANGE_FLAG("obPasswordChangeFlag",
                                UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId()),
        OB_USER_ACCOUNT_CONTROL("obUserAccountControl", UserManagerConstants.AttributeName.STATUS.getId()),
        OB_LOGIN_TRY_COUNT("obLoginTryCount", UserManagerConstants.AttributeName.LOGIN_ATTEMPTS_CTR.getId()),
        OB_LOCKED_ON("obLockedOn", UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId());

        String displayName = null;
        String identityAttribute = null;

        private OAMAttributes(String name, String identityAttribute) {
            this.displayName = name;
            this.identityAttribute = identityAttribute;
        }
        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getIdentityAttribute() {
            return identityAttribute;
        }
    }

    /**
     * attributes which are not mapped to identity attribute or are not in user profile
     */
    public static enum UnMappedAttributes implements SpecialAttributes{
        /**
         * NAME and AD_CONTAINER have an empty identity attribute, and their display names equal
         * the NAME and AD_CONTAINER string constants above.
         */
        PASSWORD("Password",UserManagerConstants.AttributeName.PASSWORD.getId()),
        //for all non-AD directories
        NAME("Name", ""),
        //for AD
        AD_CONTAINER("Organization Name", "");

        String displayName = null;
        String identityAttribute = null;

        private UnMappedAttributes(String name, String identityAttribute) {
            this.displayName = name;
            this.identityAttribute = identityAttribute;
        }
        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getIdentityAttribute() {
            return identityAttribute;
        }

    }

    /**
     * Each operation holds a map from special attribute to the value set for that operation, built
     * once when the enum class is initialised.
     */
    public static enum AttributesForOperation {
        /**
         * The double-brace initialiser creates an anonymous HashMap subclass whose instance block
         * fills the map.
         */
        CREATE(new HashMap<SpecialAttributes, Object>() {{
            // This yields "<<Compute Formula>>%obPasswordExpiryDate%", and the next line follows
            // the same shape with obPasswordChangeFlag.
            put(OAMAttributes.OB_PASSWORD_EXPIRY_DATE,COMPUTE_FORMULA+"%"+
                OAMAttributes.OB_PASSWORD_EXPIRY_DATE.getDisplayName()+"%");
        put(OAMAttributes.OB_PASSWORD_CHANGE_FLAG,  COMPUTE_FORMULA+ "%" +OAMAttributes.OB_PASSWORD_CHANGE_FLAG.getDisplayName() + "%");
        put(OAMAttributes.OB_USER_ACCOUNT_CONTROL, ACTIVATED);
        put(OAMAttributes.OB_LOGIN_TRY_COUNT, "0");
        put(UnMappedAttributes.PASSWORD,  COMPUTE_FORMULA + "%Password%");
        // This yields "<<Compute Formula>>%rdn%=$rdn_name$,%Container DN%"; rdn_name is marked
        // with dollar signs while the other names use percent signs.
        put(UnMappedAttributes.NAME,  COMPUTE_FORMULA + "%rdn%=$rdn_name$,%Container DN%");
        put(UnMappedAttributes.AD_CONTAINER,  COMPUTE_FORMULA + "%Container DN%");
        }}),
        /**
         * null is replaced by an empty map in the constructor, so getAttrs() returns an empty map
         * for MODIFY rather than null.
         */
        MODIFY(null),
        ENABLE(new HashMap<SpecialAttributes, Object>() {{
                put(OAMAttributes.OB_USER_ACCOUNT_CONTROL, "activated");}}),
        DISABLE(new HashMap<SpecialAttributes, Object>() {{
                put(OAMAttributes.OB_USER_ACCOUNT_CONTROL, "deactivated");}}),

        /**
         * LOCK and UNLOCK both set the login try count to "0", and neither touches OB_LOCKED_ON.
         */
        LOCK(new HashMap<SpecialAttributes, Object>() {{
             put(OAMAttributes.OB_LOGIN_TRY_COUNT, "0");}}),
        UNLOCK(new HashMap<SpecialAttributes, Object>() {{
                put(OAMAttributes.OB_LOGIN_TRY_COUNT, "0");}});

        Map<SpecialAttributes, Object> attrs;

        /**
         * This null check is the only place a map is created for an operation given null, which
         * keeps getAttrs() non-null for every constant.
         */
        private AttributesForOperation(Map<SpecialAttributes, Object> attrs) {
            if(attrs == null)
                this.attrs = new HashMap();
            else
                this.attrs = attrs;
        }

        /**
         * This returns the enum's own mutable map, so any change a caller makes is seen by all
         * later callers.
         */
        public Map<SpecialAttributes, Object> getAttrs() {
            return attrs;
        }
    }

    /**
     * AD uses its own group table name, while the hierarchy table has no AD variant.
     */
    public final static String GROUP_UD_TABLENAME = "UD_SSO_GR";

    public final static String GROUP_UD_TABLENAME_AD = "UD_SSOGRP";

    public final static String GROUP_HIERARCHY_UD_TABLENAME = "UD_SSO_HR";


    /**
     * This is a scheduled job parameter name, not a table name.
     */
    public final static String SCHEDJOB_PARAM_GROUP_MEM_TABLE_NAME = "Group Membership Child Form Table";

    public static enum LDAPAttributeName {
        /**
         * DN_AD and ORCLGUID_AD are the AD counterparts of DN and ORCLGUID.
         */
        DN("dn"),ORCLGUID("orclguid"), DN_AD("distinguishedName"), ORCLGUID_AD("ObjectGUID");

        //hold the value of ldap attribute
        private String name;

        private LDAPAttributeName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
        //return string representation of ldap attribute
        public String toString() {
            // Because toString returns the LDAP name, string concatenation gives "dn" rather than
            // the constant name "DN".
            return name;
        }
    }
    public static String DS_PWP_ACCOUNT_DISABLE = "ds-pwp-account-disabled";
    public static String TRUE = "true";
    public static String FALSE = "false";

    public static String USER_ACCT_CONTROL = "UserAccountControl";
    /**
     * This pattern has no time part, while the OUD pattern below carries a full timestamp with a
     * literal trailing 'z'.
     */
    public static String OBLOCKEDON_DEFAULT_FORMAT = "yyyy-MM-dd";
    //for OUD
    public static String OBLOCKEDON_OUD_FORMAT = "yyyyMMddHHmmss'z'";
    /**
     * This is a fixed text value, kept here so code comparing against it uses one shared string.
     */
    public static String ACCOUNT_IS_LOCKED_OUT = "Account is Locked out";

}
