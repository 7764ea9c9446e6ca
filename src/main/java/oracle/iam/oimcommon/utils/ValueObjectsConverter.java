/*
 * Maps the identity service's users, roles and organizations, and the provisioning service's
 * application instances, onto this module's value objects, field by field. Single-item converters
 * return null for null input, and the list converters turn a null list into an empty one. Raw
 * attribute values go through getAttribute, which coerces numbers, strings and flags to the wanted
 * type. Role grants are copied into user role assignments the same way.
 */
package oracle.iam.oimcommon.utils;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.vo.Identity;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

/**
 * Turns the users, roles, organizations and application instances of the identity and
 * provisioning services into the value objects that certification and risk aggregation use.
 */
public class ValueObjectsConverter {

    /**
     * The user with its identity attributes; the named user-defined attributes go in its UDF map.
     */
    public static User convertUser(oracle.iam.identity.usermgmt.vo.User oimUser, Set<String> udfAttributes) {
        // A null user gives null, so convertUsers puts a null entry in its result for each null
        // element.
        if (oimUser == null) {
            return null;
        }
        User user = new User();
        // Entity ids may come as strings or other numbers; getAttribute turns "42" into 42L.
        user.setId(getAttribute(oimUser.getEntityId(), Long.class));
        // The login fills both name and user name.
        user.setName(oimUser.getLogin());
        user.setUserName(oimUser.getLogin());
        user.setFirstName(oimUser.getFirstName());
        user.setMiddleName(oimUser.getMiddleName());
        user.setLastName(oimUser.getLastName());
        user.setCommonName(oimUser.getCommonName());
        user.setDisplayName(oimUser.getDisplayName());
        user.setGenerationQualifier(oimUser.getGenerationQualifier());
        user.setEmail(oimUser.getEmail());
        user.setEmployeeType(oimUser.getEmployeeType());
        user.setCountry(oimUser.getCountry());
        user.setManagerId(getAttribute(oimUser.getManagerKey(), Long.class));
        user.setOrganizationId(getAttribute(oimUser.getOrganizationKey(), Long.class));
        // Any status other than the active id, including null, yields Disabled.
        user.setStatus(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(oimUser.getStatus())
                       ? User.UserStatus.Active : User.UserStatus.Disabled);
        // Only the exact locked id marks the account as locked; a null account status gives false.
        user.setAccountLocked(UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId()
                              .equals(oimUser.getAccountStatus()));
        // The string helper trims values and turns blank ones into null.
        user.setEmployeeId(string(oimUser, UserManagerConstants.AttributeName.EMPLOYEE_NUMBER.getId()));
        user.setTitle(string(oimUser, UserManagerConstants.AttributeName.TITLE.getId()));
        user.setPhoneNumber(string(oimUser, UserManagerConstants.AttributeName.PHONE_NUMBER.getId()));
        user.setStreet(string(oimUser, UserManagerConstants.AttributeName.STREET.getId()));
        user.setCity(string(oimUser, UserManagerConstants.AttributeName.LOCALITY_NAME.getId()));
        user.setStateOrProvince(string(oimUser, UserManagerConstants.AttributeName.STATE.getId()));
        user.setPostalCode(string(oimUser, UserManagerConstants.AttributeName.POSTAL_CODE.getId()));
        user.setDepartmentNumber(string(oimUser, UserManagerConstants.AttributeName.DEPARTMENT_NUMBER.getId()));
        // A Date value passes through as is, but a date held as text is not parsed and makes
        // getAttribute throw IllegalArgumentException.
        user.setHireDate(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.HIRE_DATE.getId()),
                                      Date.class));
        user.setCreateDate(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.USRCREATED.getId()),
                                        Date.class));
        user.setUpdateDate(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.USER_UPDATE.getId()),
                                        Date.class));
        user.setCreatedBy(string(oimUser, UserManagerConstants.AttributeName.USER_CREATEBY.getId()));
        user.setUpdatedBy(string(oimUser, UserManagerConstants.AttributeName.USER_UPDATEBY.getId()));
        String locale = string(oimUser, UserManagerConstants.AttributeName.LOCALE.getId());
        if (locale != null) {
            // The whole string becomes the language part of the Locale; no country or variant is
            // split out of it.
            user.setLocale(new Locale(locale));
        }
        // A null set leaves the UDF map unset, an empty set gives an empty map, and a named
        // attribute the user lacks is stored with whatever getAttribute returns for it,
        // unconverted.
        if (udfAttributes != null) {
            Map<String, Object> udfMap = new HashMap<String, Object>();
            for (String name : udfAttributes) {
                udfMap.put(name, oimUser.getAttribute(name));
            }
            user.setUdfMap(udfMap);
        }
        return user;
    }

    /**
     * Elements are converted in order, one result per input element.
     */
    public static List<User> convertUsers(List<oracle.iam.identity.usermgmt.vo.User> oimUsers, Set<String> udfAttributes) {
        List<User> users = new ArrayList<User>();
        if (oimUsers != null) {
            for (oracle.iam.identity.usermgmt.vo.User oimUser : oimUsers) {
                users.add(convertUser(oimUser, udfAttributes));
            }
        }
        return users;
    }

    public static Role convertRole(oracle.iam.identity.rolemgmt.vo.Role oimRole) {
        if (oimRole == null) {
            return null;
        }
        Role role = new Role();
        role.setId(getAttribute(oimRole.getEntityId(), Long.class));
        role.setName(oimRole.getName());
        // This attribute name is used directly, while the others below go through getId.
        role.setDescription(string(oimRole, RoleManagerConstants.ROLE_DESCRIPTION));
        role.setCreateDate(getAttribute(oimRole.getAttribute(RoleManagerConstants.RoleAttributeName.CREATE_DATE.getId()),
                                        Date.class));
        role.setUpdateDate(getAttribute(oimRole.getAttribute(RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId()),
                                        Date.class));
        role.setUpdatedBy(string(oimRole, RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId()));
        return role;
    }

    public static List<Role> convertRoles(List<oracle.iam.identity.rolemgmt.vo.Role> oimRoles) {
        List<Role> roles = new ArrayList<Role>();
        if (oimRoles != null) {
            for (oracle.iam.identity.rolemgmt.vo.Role oimRole : oimRoles) {
                roles.add(convertRole(oimRole));
            }
        }
        return roles;
    }

    public static Organization convertOrganization(oracle.iam.identity.orgmgmt.vo.Organization oimOrganization) {
        if (oimOrganization == null) {
            return null;
        }
        Organization organization = new Organization();
        // The name is read as an attribute through the string helper, so a blank name becomes
        // null.
        organization.setId(getAttribute(oimOrganization.getEntityId(), Long.class));
        organization.setName(string(oimOrganization, OrganizationManagerConstants.AttributeName.ORG_NAME.getId()));
        organization.setParentId(getAttribute(
            oimOrganization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()), Long.class));
        return organization;
    }

    public static List<Organization> convertOrganizations(List<oracle.iam.identity.orgmgmt.vo.Organization> oimOrganizations) {
        List<Organization> organizations = new ArrayList<Organization>();
        if (oimOrganizations != null) {
            for (oracle.iam.identity.orgmgmt.vo.Organization oimOrganization : oimOrganizations) {
                organizations.add(convertOrganization(oimOrganization));
            }
        }
        return organizations;
    }

    /**
     * Each element is read directly, so the elements must not be null.
     */
    public static List<ApplicationInstance> convertApplicationInstances(
            List<oracle.iam.provisioning.vo.ApplicationInstance> oimApplicationInstances) {
        List<ApplicationInstance> applicationInstances = new ArrayList<ApplicationInstance>();
        if (oimApplicationInstances != null) {
            for (oracle.iam.provisioning.vo.ApplicationInstance oimApplicationInstance : oimApplicationInstances) {
                ApplicationInstance applicationInstance = new ApplicationInstance();
                // The key is copied as is, without getAttribute; catalog and the UDF map of the
                // result are left unset.
                applicationInstance.setId(oimApplicationInstance.getApplicationInstanceKey());
                applicationInstance.setName(oimApplicationInstance.getApplicationInstanceName());
                applicationInstance.setDisplayName(oimApplicationInstance.getDisplayName());
                applicationInstance.setResourceType(oimApplicationInstance.getObjectName());
                applicationInstances.add(applicationInstance);
            }
        }
        return applicationInstances;
    }

    /**
     * The role grants of users as role assignments, with their risk and decision data.
     */
    public static List<UserRoleAssignment> convertUserRoleAssignments(List<RoleGrant> roleGrants) {
        // A null list gives an empty list; each grant becomes one assignment with its risk,
        // provisioning and decision values copied one by one.
        List<UserRoleAssignment> assignments = new ArrayList<UserRoleAssignment>();
        if (roleGrants != null) {
            for (RoleGrant grant : roleGrants) {
                UserRoleAssignment assignment = new UserRoleAssignment();
                assignment.setUserId(grant.getUserId());
                assignment.setRoleId(grant.getRoleId());
                assignment.setItemRisk(grant.getItemRisk());
                assignment.setSummaryRisk(grant.getSummaryRisk());
                assignment.setOpenSod(grant.isOpenSod());
                assignment.setSODRisk(grant.getSodRisk());
                assignment.setProvisioningMethod(grant.getProvisioningMethod());
                assignment.setProvisionedBy(grant.getProvisionedBy());
                assignment.setProvMechRisk(grant.getProvisioningMethodRisk());
                assignment.setLastCertificationDecision(grant.getLastCertificationDecision());
                assignment.setLastCertRisk(grant.getLastCertificationRisk());
                assignments.add(assignment);
            }
        }
        return assignments;
    }

    /**
     * The attribute value as the given type: numbers and their strings become Long or Integer,
     * dates stay dates; null stays null.
     */
    public static <T> T getAttribute(Object value, Class<T> type) {
        // type.cast(null) returns null, and a value that already has the wanted type comes back
        // unchanged.
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        // Text that is blank after trimming gives null for every target type.
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        if (type == Long.class) {
            // BigDecimal lets "12.7" become 12 (the fraction is dropped) and "1E3" become 1000,
            // while text that is not a number throws NumberFormatException. An Integer 5 is not a
            // Long, so it goes through its text "5" to 5L.
            return type.cast(new BigDecimal(text).longValue());
        }
        if (type == Integer.class) {
            // Values beyond the int range keep only their low 32 bits: "4294967297" gives 1.
            return type.cast(new BigDecimal(text).intValue());
        }
        if (type == String.class) {
            return type.cast(text);
        }
        if (type == Boolean.class) {
            // Only "1" or a case-insensitive "true" give true; "yes", "0" and any other text give
            // false.
            return type.cast("1".equals(text) || Boolean.parseBoolean(text));
        }
        // Reached for any other target type, such as Date from text.
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    /**
     * Reads the named attribute and converts it with getAttribute, so a non-String value becomes
     * its trimmed toString text.
     */
    private static String string(Identity identity, String attributeName) {
        return getAttribute(identity.getAttribute(attributeName), String.class);
    }
}
