/*
 * Implements the provisioning mechanism for accounts backed by provisioned resource objects.
 * Writes go through legacy operation services fetched from Platform, plus direct SQL on OIU and
 * ENT_ASSIGN through the single DBAccessTemplate. Reads build SQL from fixed SELECT texts and
 * WHERE fragments and run it through rows, which yields one map per row keyed by the upper-cased
 * column label; accounts and entitlementInstances then turn those maps into value objects. The and
 * helper turns search criteria into extra AND conditions through an attribute-to-column map,
 * filling a bind-value list that callers seed with their own leading values. Several account
 * operations first resolve the process instance through processKey, which doubles as the existence
 * check. Caught failures are wrapped in GenericProvisioningException, or in
 * ProvisioningRuntimeException where a method declares no checked exception.
 */
package oracle.iam.provisioning.spi;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcOrganizationOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.ProvisioningRuntimeException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.util.SearchCriteriaSql;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * The data-object-based provisioning mechanism: an account is a provisioned resource object
 * (table OIU) with its process (ORC) and process form; an entitlement grant is a row of a child
 * form of that process, which ENT_ASSIGN records with the grant's status and dates. The writes go through the legacy operations API,
 * the reads through the operational database.
 */
public class DOBProvisioningMechanism implements ProvisioningMechanismIntf {

    /**
     * Accounts are inner-joined to their application instance, so an account without one is never
     * listed. They are left-joined to OST, so an account with no status row is listed with a null
     * OST_STATUS. Callers append a WHERE clause.
     */
    private static final String ACCOUNT_SELECT = "SELECT OIU.OIU_KEY, OIU.USR_KEY, OIU.ORC_KEY, OIU.OIU_SERVICEACCOUNT, "
            + "OIU.OIU_POLICY_BASED, OIU.OIU_PROV_MECHANISM, OST.OST_STATUS, APP_INSTANCE.APP_INSTANCE_KEY, "
            + "APP_INSTANCE.APP_INSTANCE_NAME, APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME, APP_INSTANCE.OBJECT_KEY, "
            + "APP_INSTANCE.ITRESOURCE_KEY, APP_INSTANCE.APP_INSTANCE_TYPE FROM OIU JOIN APP_INSTANCE "
            + "ON OIU.APP_INSTANCE_KEY = APP_INSTANCE.APP_INSTANCE_KEY LEFT OUTER JOIN OST ON OIU.OST_KEY = OST.OST_KEY";

    /**
     * Each grant row carries its entitlement's definition, including SDK_KEY and SDC_KEY, which
     * entitlementInstances stores as the entitlement's form key and form field key. Callers append
     * a WHERE clause.
     */
    private static final String ENTITLEMENT_SELECT = "SELECT ENT_ASSIGN.ENT_ASSIGN_KEY, ENT_ASSIGN.USR_KEY, "
            + "ENT_ASSIGN.OIU_KEY, ENT_ASSIGN.UD_CHILD_KEY, ENT_ASSIGN.ENT_STATUS, ENT_ASSIGN.VALID_FROM_DATE, ENT_ASSIGN.VALID_TO_DATE, "
            + "ENT_LIST.ENT_LIST_KEY, ENT_LIST.ENT_CODE, ENT_LIST.ENT_VALUE, ENT_LIST.ENT_DISPLAY_NAME, "
            + "ENT_LIST.SVR_KEY, ENT_LIST.OBJ_KEY, ENT_LIST.SDK_KEY, ENT_LIST.SDC_KEY FROM ENT_ASSIGN JOIN ENT_LIST "
            + "ON ENT_ASSIGN.ENT_LIST_KEY = ENT_LIST.ENT_LIST_KEY";

    /** The search attributes of accounts (ProvisioningConstants.AccountSearchAttribute), each with its column. */
    private static final Map<String, String> ACCOUNT_COLUMNS = columns("accountKey", "OIU.OIU_KEY", "usr_key",
            "OIU.USR_KEY", "appInstanceKey", "OIU.APP_INSTANCE_KEY", "APP_INSTANCE.APP_INSTANCE_KEY",
            "APP_INSTANCE.APP_INSTANCE_KEY", "appInstanceName", "APP_INSTANCE.APP_INSTANCE_NAME", "Status", "OST.OST_STATUS");

    /**
     * The search attributes of entitlement grants (ProvisioningConstants.EntitlementSearchAttribute and
     * EntitlementInstanceSearchAttribute), each with its column.
     */
    private static final Map<String, String> ENTITLEMENT_COLUMNS = columns("entitlementKey", "ENT_LIST.ENT_LIST_KEY",
            "entitlementCode", "ENT_LIST.ENT_CODE", "entitlementValue", "ENT_LIST.ENT_VALUE", "displayName",
            "ENT_LIST.ENT_DISPLAY_NAME", "accountKey", "ENT_ASSIGN.OIU_KEY", "usr_key", "ENT_ASSIGN.USR_KEY", "Status",
            "ENT_ASSIGN.ENT_STATUS");

    /** The search attributes of application types and instances, each with its column. */
    private static final Map<String, String> APP_TYPE_COLUMNS = columns("appType", "OBJ.OBJ_NAME", "appInstanceName",
            "APP_INSTANCE.APP_INSTANCE_NAME", "appInstanceKey", "APP_INSTANCE.APP_INSTANCE_KEY");

    /** The fields of the process forms of resource objects. */
    private static final String FIELDS = "SELECT SDC.SDC_NAME, SDC.SDC_LABEL, SDC.SDC_VARIANT_TYPE FROM SDC JOIN SDK ON "
            + "SDC.SDK_KEY = SDK.SDK_KEY AND SDC.SDC_VERSION = SDK.SDK_ACTIVE_VERSION JOIN TOS ON TOS.SDK_KEY = SDK.SDK_KEY "
            + "JOIN PKG ON TOS.PKG_KEY = PKG.PKG_KEY";

    /**
     * One template serves every query and update of this instance; rows is its only reader, and
     * the updates call it directly.
     */
    private final DBAccessTemplate db = new DBAccessTemplate();

    /**
     * Reads the arguments as name-then-column pairs: columns("a", "X", "b", "Y") gives {a=X, b=Y}.
     * An odd count makes the last name's column lookup run past the array, and a repeated name
     * keeps its later column.
     */
    private static Map<String, String> columns(String... namesAndColumns) {
        Map<String, String> columns = new HashMap<String, String>();
        for (int i = 0; i < namesAndColumns.length; i += 2) {
            columns.put(namesAndColumns[i], namesAndColumns[i + 1]);
        }
        return columns;
    }

    // ---------------------------------------------------------------- account operations

    public long provision(String userId, Account account) throws UserNotFoundException,
            ApplicationInstanceNotFoundException, GenericProvisioningException {
        // The user is checked with the flag set, where checkUser passes it unset. An unknown user
        // stops here, before anything is written.
        if (!DOBProvisioningUtil.checkUserExists(userId, true)) {
            throw new UserNotFoundException("IAM-4060000", "User " + userId + " not found", new String[] { userId });
        }
        long appInstanceKey = account.getAppInstance().getApplicationInstanceKey();
        // The legacy call needs the resource object that the instance provisions; an unknown
        // instance key raises ApplicationInstanceNotFoundException with the key as its error data.
        List<Map<String, Object>> instances = rows("SELECT OBJECT_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = ?",
                Long.valueOf(appInstanceKey));
        if (instances.isEmpty()) {
            throw new ApplicationInstanceNotFoundException("IAM-4060001", "Application instance " + appInstanceKey
                    + " not found", new String[] { String.valueOf(appInstanceKey) });
        }
        long objectKey = number(instances.get(0).get("OBJECT_KEY"));
        try {
            // The legacy call gets only the user and object keys, and its result is used as the
            // new account's OIU key.
            long accountKey = Platform.getService(tcUserOperationsIntf.class).provisionObject(Long.parseLong(userId),
                    objectKey);
            // Because of that, the instance, the policy key, the policy flag and the
            // inapplicable-account action are written onto the new OIU row afterwards.
            db.executeUpdate("UPDATE OIU SET APP_INSTANCE_KEY = ?, POL_KEY = ?, OIU_POLICY_BASED = ?, OIU_POLICY_REVOKE = ? "
                    + "WHERE OIU_KEY = ?", new Object[] { Long.valueOf(appInstanceKey), account.getPolicyKey(),
                    account.getPolicyBased(), account.getInapplicableAccountAction(), Long.valueOf(accountKey) });
            // Set before the form write, so the caller's Account already carries the new key if a
            // later step throws.
            account.setAccountID(String.valueOf(accountKey));
            // Form data is optional; processKey reads the new row's process instance so that the
            // form and child forms can be written on it.
            if (account.getAccountData() != null) {
                writeFormData(processKey(accountKey), account.getAccountData());
            }
            if (Account.ACCOUNT_TYPE.ServiceAccount.equals(account.getAccountType())) {
                Platform.getService(tcUserOperationsIntf.class).changeToServiceAccount(accountKey);
            }
            return accountKey;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public void modify(Account account) throws AccountNotFoundException, GenericProvisioningException {
        // A non-numeric account id fails as AccountNotFoundException, and processKey then checks
        // that the row exists. Both run outside the try, so those exceptions keep their type.
        long accountKey = accountKey(account);
        long processKey = processKey(accountKey);
        try {
            // The account's status is not checked before its form data is written.
            writeFormData(processKey, account.getAccountData());
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public void revoke(Account account) throws AccountNotFoundException, GenericProvisioningException {
        long accountKey = accountKey(account);
        try {
            // Only the id's format is checked here; whether the account exists is left to the
            // legacy revoke. A non-numeric user key is wrapped like any other failure.
            Platform.getService(tcUserOperationsIntf.class).revokeObject(Long.parseLong(account.getUserKey()), accountKey);
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    /** An account is enabled from the Disabled state only. */
    public void enable(Account account) throws AccountNotFoundException, ImproperAccountStateException,
            GenericProvisioningException {
        long accountKey = accountKey(account);
        // The status comes from OST through getAccountDetails, which also raises
        // AccountNotFoundException. With no status row the status is null, and the check below
        // rejects it.
        String status = getAccountDetails(accountKey, false).getAccountStatus();
        if (!"Disabled".equalsIgnoreCase(status)) {
            throw improperState(accountKey, status);
        }
        try {
            Platform.getService(tcUserOperationsIntf.class).enableAppForUser(Long.parseLong(account.getUserKey()),
                    accountKey);
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    /** A disabled or revoked account can't be disabled. */
    public void disable(Account account) throws AccountNotFoundException, ImproperAccountStateException,
            GenericProvisioningException {
        long accountKey = accountKey(account);
        String status = getAccountDetails(accountKey, false).getAccountStatus();
        // Unlike in enable, a null status passes this check, as does any status other than the two
        // named.
        if ("Disabled".equalsIgnoreCase(status) || "Revoked".equalsIgnoreCase(status)) {
            throw improperState(accountKey, status);
        }
        try {
            Platform.getService(tcUserOperationsIntf.class).disableAppForUser(Long.parseLong(account.getUserKey()),
                    accountKey);
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public void changeAccountType(long accountId, Account.ACCOUNT_TYPE accountType) throws AccountNotFoundException,
            GenericProvisioningException {
        // Called only for its check that the account row exists; the process key itself is not
        // used.
        processKey(accountId);
        try {
            tcUserOperationsIntf userOperations = Platform.getService(tcUserOperationsIntf.class);
            // Any other type, null included, converts the account back from a service account.
            if (Account.ACCOUNT_TYPE.ServiceAccount.equals(accountType)) {
                userOperations.changeToServiceAccount(accountId);
            } else {
                userOperations.changeFromServiceAccount(accountId);
            }
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    // ---------------------------------------------------------------- entitlement operations

    /**
     * The entitlement must be stored, and the account not revoked. A grant of a later sunrise (Future_Grant) is only
     * recorded, for its grant to the target then.
     */
    public void grantEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException,
            EntitlementNotFoundException, EntitlementAlreadyProvisionedException, ImproperAccountStateException,
            GenericProvisioningException {
        // Reading the account first also raises AccountNotFoundException for an unknown key. Only
        // a revoked account is refused, so a disabled one can still be granted entitlements.
        String status = getAccountDetails(entitlementInstance.getAccountKey(), false).getAccountStatus();
        if ("Revoked".equalsIgnoreCase(status)) {
            throw improperState(entitlementInstance.getAccountKey(), status);
        }
        EntitlementUtil.validateEntitlement(entitlementInstance.getEntitlement().getEntitlementKey());
        // The status must match Future_Grant exactly. Such a grant gets no child form row, so
        // recordGrant stores it with the instance's own status and a null child key.
        if ("Future_Grant".equals(entitlementInstance.getStatus())) {
            recordGrant(entitlementInstance, null);
            return;
        }
        grantEntitlementToTarget(entitlementInstance);
    }

    public void grantEntitlementToTarget(EntitlementInstance entitlementInstance)
            throws EntitlementAlreadyProvisionedException, GenericProvisioningException {
        // This method is public and can be called on its own; it repeats neither the
        // revoked-account check nor the entitlement validation of grantEntitlement.
        Entitlement entitlement = entitlementInstance.getEntitlement();
        // Rows still waiting as Future_Grant don't count, so a recorded future grant doesn't block
        // its own later grant. Any other existing row for the same account and entitlement does.
        List<Map<String, Object>> granted = rows("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE OIU_KEY = ? AND "
                + "ENT_LIST_KEY = ? AND ENT_STATUS <> 'Future_Grant'", Long.valueOf(entitlementInstance.getAccountKey()),
                Long.valueOf(entitlement.getEntitlementKey()));
        if (!granted.isEmpty()) {
            throw new EntitlementAlreadyProvisionedException("IAM-4065027", "Entitlement "
                    + entitlement.getEntitlementKey() + " is already provisioned", new String[] {
                    String.valueOf(entitlement.getEntitlementKey()) });
        }
        try {
            // This call is inside the try, so here an unknown account surfaces wrapped in
            // GenericProvisioningException.
            long processKey = processKey(entitlementInstance.getAccountKey());
            Map<String, Object> values = entitlementInstance.getChildFormValues();
            // Without child values, the child row holds only the entitlement's code, in the form
            // field that the entitlement names.
            if (values == null || values.isEmpty()) {
                values = new HashMap<String, Object>();
                values.put(DOBProvisioningUtil.getFormFieldName(entitlement.getFormFieldKey()),
                        entitlement.getEntitlementCode());
            }
            // The new child row's key is kept on the instance and written to UD_CHILD_KEY, which
            // revokeEntitlement later uses to remove the row.
            long rowKey = forms().addProcessFormChildData(entitlement.getFormKey(), processKey, values);
            entitlementInstance.setChildTablePrimaryKey(rowKey);
            // A positive key means a grant record already exists, as for a recorded future grant.
            // For example, instance 42 updates row 42 to Provisioned with the child key instead of
            // inserting a second record.
            if (entitlementInstance.getEntitlementInstanceKey() > 0) {
                db.executeUpdate("UPDATE ENT_ASSIGN SET ENT_STATUS = 'Provisioned', UD_CHILD_KEY = ? WHERE ENT_ASSIGN_KEY = ?",
                        new Object[] { Long.valueOf(rowKey), Long.valueOf(entitlementInstance.getEntitlementInstanceKey()) });
            } else {
                recordGrant(entitlementInstance, Long.valueOf(rowKey));
            }
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    /**
     * Records the grant (ENT_ASSIGN) on the account's user: Provisioned with its child form row, else of the instance's
     * status; the instance takes its key.
     */
    private void recordGrant(EntitlementInstance entitlementInstance, Long childRowKey) throws GenericProvisioningException {
        Long accountKey = Long.valueOf(entitlementInstance.getAccountKey());
        Long entitlementKey = Long.valueOf(entitlementInstance.getEntitlement().getEntitlementKey());
        // INSERT ... SELECT copies USR_KEY and OIU_KEY from the account's OIU row, so nothing is
        // written if that row is missing. The key comes from ENT_ASSIGN_SEQ, and a child row key
        // forces the status to Provisioned.
        db.executeUpdate("INSERT INTO ENT_ASSIGN (ENT_ASSIGN_KEY, USR_KEY, OIU_KEY, ENT_LIST_KEY, UD_CHILD_KEY, ENT_STATUS, "
                + "VALID_FROM_DATE, VALID_TO_DATE) SELECT NEXT VALUE FOR ENT_ASSIGN_SEQ, USR_KEY, OIU_KEY, ?, ?, ?, ?, ? FROM OIU "
                + "WHERE OIU_KEY = ?", new Object[] { entitlementKey, childRowKey,
                childRowKey == null ? entitlementInstance.getStatus() : "Provisioned",
                timestamp(entitlementInstance.getValidFromDate()), timestamp(entitlementInstance.getValidToDate()), accountKey });
        // The new key is read back by account and entitlement, taking the first matching row, and
        // set on the instance for the caller.
        entitlementInstance.setEntitlementInstanceKey(number(rows("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE OIU_KEY = ? "
                + "AND ENT_LIST_KEY = ?", accountKey, entitlementKey).get(0).get("ENT_ASSIGN_KEY")));
    }

    /**
     * Null dates stay null; other dates keep their millisecond time as JDBC timestamps.
     */
    private static java.sql.Timestamp timestamp(java.util.Date date) {
        return date == null ? null : new java.sql.Timestamp(date.getTime());
    }

    /** Only a grant that the account holds can be revoked: its child form row (the one it records) and its record go. */
    public void revokeEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotProvisionedException,
            GenericProvisioningException {
        long entitlementKey = entitlementInstance.getEntitlement().getEntitlementKey();
        // Rows of any status match, so a recorded future grant can be revoked too. Only the first
        // matching row is handled.
        List<Map<String, Object>> grants = rows("SELECT ENT_ASSIGN_KEY, UD_CHILD_KEY FROM ENT_ASSIGN WHERE OIU_KEY = ? AND "
                + "ENT_LIST_KEY = ?", Long.valueOf(entitlementInstance.getAccountKey()), Long.valueOf(entitlementKey));
        if (grants.isEmpty()) {
            throw new EntitlementNotProvisionedException("IAM-4065035", "Entitlement " + entitlementKey
                    + " is not provisioned to account " + entitlementInstance.getAccountKey(), new String[] {
                    String.valueOf(entitlementKey), String.valueOf(entitlementInstance.getAccountKey()) });
        }
        try {
            // Only a grant with a child form row needs that row removed; future grants have none.
            // The form key is looked up again from the entitlement key rather than taken from the
            // passed instance.
            if (grants.get(0).get("UD_CHILD_KEY") != null) {
                forms().removeProcessFormChildData(EntitlementUtil.getEntitlement(entitlementKey).getFormKey(),
                        number(grants.get(0).get("UD_CHILD_KEY")));
            }
            // The record is deleted last, so a failure while removing the child row leaves the
            // record in place.
            db.executeUpdate("DELETE FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", new Object[] { grants.get(0).get("ENT_ASSIGN_KEY") });
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public void updateEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotFoundException,
            GenericProvisioningException {
        // validateEntitlement runs before the try, so what it throws is not wrapped.
        EntitlementUtil.validateEntitlement(entitlementInstance.getEntitlement().getEntitlementKey());
        try {
            // With null child values, only the grant record is updated. Otherwise the child row
            // named by the instance's child table key is rewritten first.
            if (entitlementInstance.getChildFormValues() != null) {
                forms().updateProcessFormChildData(entitlementInstance.getEntitlement().getFormKey(),
                        entitlementInstance.getChildTablePrimaryKey(), entitlementInstance.getChildFormValues());
            }
            DOBProvisioningUtil.updateEntitlementInstance(entitlementInstance);
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    // ---------------------------------------------------------------- role operations

    public long provisionRoleToOrg(String appInstanceName, Role role) throws GenericProvisioningException {
        try {
            // The role's entity id is parsed as the organization key, and its attributes become
            // the process form data. An unknown instance name from objectKey is rethrown as is,
            // below.
            return Platform.getService(tcOrganizationOperationsIntf.class).provisionObject(
                    Long.parseLong(role.getEntityId()), objectKey(appInstanceName), role.getAttributes());
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public long modifyRole(String appInstanceName, Role role) throws GenericProvisioningException {
        // Resolved outside the try, so the error for a role not provisioned to the instance
        // (IAM-40800001) is not wrapped again. The process form data is then set from the role's
        // attributes.
        long processKey = roleProcessKey(appInstanceName, role);
        try {
            forms().setProcessFormData(processKey, role.getAttributes());
            return processKey;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public long deleteRole(String appInstanceName, Role role) throws GenericProvisioningException {
        // The process lookup confirms that the role holds the instance before it is revoked; the
        // returned key is the process found beforehand.
        long processKey = roleProcessKey(appInstanceName, role);
        try {
            Platform.getService(tcObjectOperationsIntf.class).revokeAppsForOrganizations(
                    new long[] { objectKey(appInstanceName) }, new long[] { Long.parseLong(role.getEntityId()) });
            return processKey;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    /** The child role's process on the target takes the child role's attributes, which name its parent. */
    public long addRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
            throws GenericProvisioningException {
        // The parent's lookup only checks that the parent is provisioned to the instance; its
        // result is dropped.
        roleProcessKey(appInstanceName, parentRole);
        return modifyRole(appInstanceName, childRole);
    }

    public void removeRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
            throws GenericProvisioningException {
        // The same two steps as adding: the child role's attributes, as passed, decide what its
        // process holds, and no process key is returned.
        roleProcessKey(appInstanceName, parentRole);
        modifyRole(appInstanceName, childRole);
    }

    // ---------------------------------------------------------------- reads

    /** The account, with its process form data when populateAccountData is set. */
    public Account getAccountDetails(long accountKey, boolean populateAccountData) throws AccountNotFoundException,
            GenericProvisioningException {
        // One query both checks that the account exists and returns it, with form data only when
        // asked.
        List<Account> accounts = accounts(" WHERE OIU.OIU_KEY = ?", populateAccountData, Long.valueOf(accountKey));
        if (accounts.isEmpty()) {
            throw new AccountNotFoundException("IAM-4065033", "Account " + accountKey + " not found",
                    new String[] { String.valueOf(accountKey) });
        }
        return accounts.get(0);
    }

    public List<Account> getUserAccountDetailsInApplicationInstance(String userId, ApplicationInstance appInstance,
            boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException {
        // An unknown user raises UserNotFoundException rather than giving an empty list.
        checkUser(userId);
        // userId is bound as given, as a string, while the instance key is bound as a Long.
        return accounts(" WHERE OIU.USR_KEY = ? AND OIU.APP_INSTANCE_KEY = ?", populateAccountData, userId,
                Long.valueOf(appInstance.getApplicationInstanceKey()));
    }

    public List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams, boolean populateAccountData) throws UserNotFoundException,
            GenericProvisioningException {
        checkUser(userId);
        // The user id is added first because its placeholder comes first; and then appends the
        // criteria's values after it, so the list matches the placeholders in order.
        List<Object> values = new ArrayList<Object>();
        values.add(userId);
        String where = " WHERE OIU.USR_KEY = ?" + and(criteria, ACCOUNT_COLUMNS, values);
        return accounts(where, populateAccountData, values.toArray());
    }

    public List<Account> getAccountsForAppInstance(ArrayList<String> appInstanceKeys, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws GenericProvisioningException {
        return accountsOfAppInstances(appInstanceKeys, criteria, false);
    }

    List<Account> accountsOfAppInstances(List<String> appInstanceKeys, SearchCriteria criteria,
            boolean populateAccountData) throws GenericProvisioningException {
        // Returning early skips the query and keeps marks from being called with zero, which would
        // ask for an array of length -1.
        if (appInstanceKeys == null || appInstanceKeys.isEmpty()) {
            return new ArrayList<Account>();
        }
        // Seeded with the instance keys, so three keys give IN (?,?,?) with their values first,
        // ahead of any criteria values.
        List<Object> values = new ArrayList<Object>(appInstanceKeys);
        String where = " WHERE OIU.APP_INSTANCE_KEY IN (" + marks(appInstanceKeys.size()) + ")"
                + and(criteria, ACCOUNT_COLUMNS, values);
        return accounts(where, populateAccountData, values.toArray());
    }

    /** The accounts of the user that are provisioned or enabled, whose password can be reset. */
    public List<Account> getPasswordResettableAccountsForUser(String userId, boolean populateAccountData)
            throws GenericProvisioningException {
        // No user check is made here. An account with no status row is left out, since a null
        // status never matches IN.
        return accounts(" WHERE OIU.USR_KEY = ? AND OST.OST_STATUS IN ('Provisioned', 'Enabled')",
                populateAccountData, userId);
    }

    public boolean isApplicationInstanceProvisionedToUser(String userId, long appInstanceKey)
            throws GenericProvisioningException {
        // Answered by DOBProvisioningUtil alone, with no user check here.
        return DOBProvisioningUtil.isApplicationInstanceAssignedToUser(userId, String.valueOf(appInstanceKey));
    }

    public boolean isEntitlementProvisionedToUser(String userId, Entitlement entitlement)
            throws GenericProvisioningException {
        return DOBProvisioningUtil.isEntitlementAssignedToUser(userId, entitlement);
    }

    /** Whether the password equals the one on the account's process form. */
    public boolean confirmAccountPassword(long accountKey, char[] password) throws AccountNotFoundException,
            GenericProvisioningException {
        // Outside the try, so an unknown account keeps its AccountNotFoundException.
        long processKey = processKey(accountKey);
        try {
            // The password field is found through the form definition of the account's process. No
            // such field gives false, as does an empty form below.
            List<Map<String, Object>> fields = rows("SELECT SDC.SDC_NAME FROM SDC JOIN ORC ON SDC.SDK_KEY = ORC.SDK_KEY "
                    + "WHERE ORC.ORC_KEY = ? AND SDC.SDC_FIELD_TYPE = 'PasswordField'", Long.valueOf(processKey));
            if (fields.isEmpty()) {
                return false;
            }
            tcResultSet data = forms().getProcessFormData(processKey);
            if (data.isEmpty()) {
                return false;
            }
            data.goToRow(0);
            // Only the first password field and the form's first row are compared; a null stored
            // value never equals the given one.
            return new String(password).equals(data.getStringValue((String) fields.get(0).get("SDC_NAME")));
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    public EntitlementInstance getEntitlementInstance(long entitlementInstanceKey)
            throws EntitlementInstanceNotFoundException, GenericProvisioningException {
        List<EntitlementInstance> instances = entitlementInstances(" WHERE ENT_ASSIGN.ENT_ASSIGN_KEY = ?",
                Long.valueOf(entitlementInstanceKey));
        if (instances.isEmpty()) {
            throw new EntitlementInstanceNotFoundException("IAM-4065034", "Entitlement instance "
                    + entitlementInstanceKey + " not found", new String[] { String.valueOf(entitlementInstanceKey) });
        }
        return instances.get(0);
    }

    public List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // As with accounts, the user id's value comes before the criteria's.
        List<Object> values = new ArrayList<Object>();
        values.add(userId);
        return entitlementInstances(" WHERE ENT_ASSIGN.USR_KEY = ?" + and(criteria, ENTITLEMENT_COLUMNS, values),
                values.toArray());
    }

    public List<EntitlementInstance> getEntitlementInstanceForEntitlement(long entitlementKey, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        // The entitlement key is the first bind value, ahead of the criteria's. No check is made
        // that the entitlement exists, so an unknown key gives an empty list.
        values.add(Long.valueOf(entitlementKey));
        return entitlementInstances(" WHERE ENT_ASSIGN.ENT_LIST_KEY = ?" + and(criteria, ENTITLEMENT_COLUMNS, values),
                values.toArray());
    }

    /** The keys of the access policies that the role (a group of the legacy API) is assigned. */
    public List<String> getPolicyKeysForRole(String roleKey) throws GenericProvisioningException {
        List<String> policyKeys = new ArrayList<String>();
        try {
            // The role key is parsed as a group key of the legacy API, and each policy key is read
            // from the Access Policies.Key column, row by row.
            tcResultSet policies = Platform.getService(tcGroupOperationsIntf.class).getAssignedProvisionPolicies(
                    Long.parseLong(roleKey));
            for (int i = 0; i < policies.getRowCount(); i++) {
                policies.goToRow(i);
                policyKeys.add(policies.getStringValue("Access Policies.Key"));
            }
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
        return policyKeys;
    }

    public Set<String> getUniqueUsersBasedOnSearchCriteria(SearchCriteria criteria, Map<String, String> controls)
            throws GenericProvisioningException {
        // A set, so a user with several matching accounts is listed once.
        Set<String> users = new HashSet<String>();
        for (Account account : searchAll(criteria)) {
            users.add(account.getUserKey());
        }
        return users;
    }

    public Map<String, List<Account>> searchAccounts(SearchCriteria criteria, Map<String, String> controls)
            throws GenericProvisioningException {
        // Linked, so users keep the order in which the query first returns one of their accounts;
        // each user's list keeps the query's order too.
        Map<String, List<Account>> accounts = new LinkedHashMap<String, List<Account>>();
        for (Account account : searchAll(criteria)) {
            if (!accounts.containsKey(account.getUserKey())) {
                accounts.put(account.getUserKey(), new ArrayList<Account>());
            }
            accounts.get(account.getUserKey()).add(account);
        }
        return accounts;
    }

    public List<Map<String, Object>> findAccounts(SearchCriteria criteria, HashMap<String, Object> controls)
            throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        // Returns raw rows keyed by upper-cased column label. WHERE 1=1 lets and append its AND
        // clause, or nothing, without changing the query's shape.
        return rows(ACCOUNT_SELECT + " WHERE 1=1" + and(criteria, ACCOUNT_COLUMNS, values), values.toArray());
    }

    /** The application type of an instance is the resource object it provisions. */
    public String getApplicationTypeForAppInstance(ApplicationInstance appInstance) {
        try {
            // No matching object gives null. A query failure becomes ProvisioningRuntimeException
            // because this method declares no checked exception.
            List<Map<String, Object>> objects = rows("SELECT OBJ_NAME FROM OBJ WHERE OBJ_KEY = ?",
                    Long.valueOf(appInstance.getObjectKey()));
            return objects.isEmpty() ? null : (String) objects.get(0).get("OBJ_NAME");
        } catch (GenericProvisioningException e) {
            throw new ProvisioningRuntimeException(e);
        }
    }

    /** The application types (resource objects), as name and displayName; searched by appType. */
    public List<Map<String, Object>> findApplicationTypes(SearchCriteria criteria) throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows("SELECT OBJ_NAME FROM OBJ WHERE 1=1" + and(criteria, APP_TYPE_COLUMNS, values)
                + " ORDER BY OBJ_NAME", values.toArray())) {
            // Both name and displayName are the object name; type, entityType and dataType stay
            // null.
            types.add(attribute((String) row.get("OBJ_NAME"), (String) row.get("OBJ_NAME"), null, null, null));
        }
        return types;
    }

    /** The fields of the account form of the application type's provisioning process. */
    public List<Map<String, Object>> findApplicationTypeAttributes(String applicationTypeName)
            throws GenericProvisioningException {
        // The object name is the only bind value, and "account" becomes each field's entityType.
        return fields(FIELDS + " JOIN OBJ ON PKG.OBJ_KEY = OBJ.OBJ_KEY WHERE OBJ.OBJ_NAME = ? ORDER BY SDC.SDC_ORDER",
                "account", applicationTypeName);
    }

    /** The application instances, as name and displayName; searched by appType or appInstanceName. */
    public List<Map<String, Object>> findApplicationInstances(SearchCriteria criteria)
            throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        List<Map<String, Object>> instances = new ArrayList<Map<String, Object>>();
        // Soft-deleted instances, whose flag is not '0', are left out.
        for (Map<String, Object> row : rows("SELECT APP_INSTANCE.APP_INSTANCE_NAME, APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME "
                + "FROM APP_INSTANCE JOIN OBJ ON APP_INSTANCE.OBJECT_KEY = OBJ.OBJ_KEY WHERE "
                + "APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE = '0'" + and(criteria, APP_TYPE_COLUMNS, values)
                + " ORDER BY APP_INSTANCE.APP_INSTANCE_NAME", values.toArray())) {
            instances.add(attribute((String) row.get("APP_INSTANCE_NAME"), (String) row.get("APP_INSTANCE_DISPLAY_NAME"),
                    null, null, null));
        }
        return instances;
    }

    /**
     * The attributes of the accounts of the application instances that the criteria name
     * (appInstanceName): the fields of the account form, and each child form as a complex one.
     */
    public List<Map<String, Object>> findAccountAttributes(SearchCriteria criteria) throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        // The same where clause and values serve both queries below, which is why values.toArray()
        // can be passed twice: each query has the criteria's placeholders in the same order.
        String where = " WHERE APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE = '0'" + and(criteria, APP_TYPE_COLUMNS, values);
        List<Map<String, Object>> attributes = fields(FIELDS + " JOIN APP_INSTANCE ON APP_INSTANCE.OBJECT_KEY = PKG.OBJ_KEY"
                + " JOIN OBJ ON PKG.OBJ_KEY = OBJ.OBJ_KEY" + where + " ORDER BY SDC.SDC_ORDER", "account", values.toArray());
        // Child forms are found through SDH links whose parent is an account form of the
        // instance's object. Each becomes one complex attribute whose dataType is list.
        for (Map<String, Object> row : rows("SELECT CHILD.SDK_NAME FROM SDH JOIN SDK CHILD ON SDH.SDH_CHILD_KEY = CHILD.SDK_KEY "
                + "JOIN TOS ON TOS.SDK_KEY = SDH.SDH_PARENT_KEY JOIN PKG ON TOS.PKG_KEY = PKG.PKG_KEY JOIN APP_INSTANCE ON "
                + "APP_INSTANCE.OBJECT_KEY = PKG.OBJ_KEY JOIN OBJ ON PKG.OBJ_KEY = OBJ.OBJ_KEY" + where, values.toArray())) {
            String form = (String) row.get("SDK_NAME");
            attributes.add(attribute(form, form, "complex", "account", "list"));
        }
        return attributes;
    }

    /** The fields of the child form named complexAttributeName. */
    public List<Map<String, Object>> findAccountComplexAttributes(SearchCriteria criteria, String complexAttributeName)
            throws GenericProvisioningException {
        // The child form name is passed twice: first as the entityType of every field, then as the
        // query's bind value.
        return fields("SELECT SDC.SDC_NAME, SDC.SDC_LABEL, SDC.SDC_VARIANT_TYPE FROM SDC JOIN SDK ON SDC.SDK_KEY = "
                + "SDK.SDK_KEY WHERE SDK.SDK_NAME = ? ORDER BY SDC.SDC_ORDER", complexAttributeName, complexAttributeName);
    }

    /**
     * The values the accounts of the application instance hold in the field, each as a map of
     * the field to the value: of the account form, or of the child form named complexAttributeName
     * when one is named. The form and field names are checked against the form definitions before
     * they name a table and column.
     */
    public List<Map<String, Object>> findAccountAttributeValues(String applicationInstanceName,
            String complexAttributeName, String attributeName) throws GenericProvisioningException {
        // An unknown instance name raises GenericProvisioningException here.
        long objectKey = objectKey(applicationInstanceName);
        // Without a child form name, the field is sought on the forms of the instance's object;
        // with one, it is sought on that named form, whatever object the form belongs to.
        List<Map<String, Object>> fields = complexAttributeName == null
                ? rows("SELECT SDK.SDK_NAME, SDC.SDC_NAME FROM SDC JOIN SDK ON SDC.SDK_KEY = SDK.SDK_KEY JOIN TOS "
                        + "ON TOS.SDK_KEY = SDK.SDK_KEY JOIN PKG ON TOS.PKG_KEY = PKG.PKG_KEY WHERE PKG.OBJ_KEY = ? "
                        + "AND SDC.SDC_NAME = ?", Long.valueOf(objectKey), attributeName)
                : rows("SELECT SDK.SDK_NAME, SDC.SDC_NAME FROM SDC JOIN SDK ON SDC.SDK_KEY = SDK.SDK_KEY "
                        + "WHERE SDK.SDK_NAME = ? AND SDC.SDC_NAME = ?", complexAttributeName, attributeName);
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
        // When no such field exists, an empty list is returned without running a value query.
        if (fields.isEmpty()) {
            return values;
        }
        // If several forms match, the first row decides the table and the column.
        String table = (String) fields.get(0).get("SDK_NAME");
        String column = (String) fields.get(0).get("SDC_NAME");
        // Returns distinct non-null values only; the query takes no bind values.
        for (Map<String, Object> row : rows("SELECT DISTINCT " + column + " FROM " + table + " WHERE " + column
                + " IS NOT NULL")) {
            // Each row has one column, so its first value is the field value; each value is turned
            // into a string and keyed by the caller's attributeName.
            values.add(Collections.<String, Object>singletonMap(attributeName, String.valueOf(row.values().iterator().next())));
        }
        return values;
    }

    /** For each entitlement key, the keys of the roles whose access policies grant it. */
    public Map<String, List<String>> getRolesForEntitlements(List<String> entitlementKeys) {
        Map<String, List<String>> roles = new HashMap<String, List<String>>();
        // A null or empty list returns an empty map at once, which also keeps marks from being
        // called with zero.
        if (entitlementKeys == null || entitlementKeys.isEmpty()) {
            return roles;
        }
        List<Map<String, Object>> rows;
        try {
            // Roles are found through the policies that grant each entitlement (POL_ENT) and the
            // groups those policies are assigned to (POG). DISTINCT drops a role reached through
            // two policies.
            rows = rows("SELECT DISTINCT POL_ENT.ENT_LIST_KEY, POG.UGP_KEY FROM POL_ENT JOIN POG "
                + "ON POL_ENT.POL_KEY = POG.POL_KEY WHERE POL_ENT.ENT_LIST_KEY IN (" + marks(entitlementKeys.size())
                    + ")", entitlementKeys.toArray());
        } catch (GenericProvisioningException e) {
            throw new ProvisioningRuntimeException(e);
        }
        for (Map<String, Object> row : rows) {
            // The map's keys are the query's entitlement keys as strings; an entitlement that no
            // role's policy grants has no entry.
            String entitlementKey = String.valueOf(row.get("ENT_LIST_KEY"));
            if (!roles.containsKey(entitlementKey)) {
                roles.put(entitlementKey, new ArrayList<String>());
            }
            roles.get(entitlementKey).add(String.valueOf(row.get("UGP_KEY")));
        }
        return roles;
    }

    // ---------------------------------------------------------------- helpers

    /** An attribute as the policy rules read it: name, displayName, type, entityType and dataType. */
    private static Map<String, Object> attribute(String name, String displayName, String type, String entityType,
            String dataType) {
        // Null values are put too, so every map has all five keys.
        Map<String, Object> attribute = new HashMap<String, Object>();
        attribute.put("name", name);
        attribute.put("displayName", displayName);
        attribute.put("type", type);
        attribute.put("entityType", entityType);
        attribute.put("dataType", dataType);
        return attribute;
    }

    /** The form fields that the query gives (name, label, variant type) as attributes of the entity type. */
    private List<Map<String, Object>> fields(String sql, String entityType, Object... params)
            throws GenericProvisioningException {
        List<Map<String, Object>> attributes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(sql, params)) {
            // A variant type matched without regard to case picks the dataType: "Int" gives
            // integer and "Date" gives date. Anything else, a null variant included, gives string.
            String variant = String.valueOf(row.get("SDC_VARIANT_TYPE"));
            String dataType = "int".equalsIgnoreCase(variant) ? "integer" : "long".equalsIgnoreCase(variant) ? "long"
                    : "date".equalsIgnoreCase(variant) ? "date" : "boolean".equalsIgnoreCase(variant) ? "boolean" : "string";
            attributes.add(attribute((String) row.get("SDC_NAME"), (String) row.get("SDC_LABEL"), "attribute", entityType,
                    dataType));
        }
        return attributes;
    }

    /**
     * The status is used as given, so account 7 with no status gives the message "Account 7 is
     * null".
     */
    private static ImproperAccountStateException improperState(long accountKey, String status) {
        return new ImproperAccountStateException("IAM-4065036", "Account " + accountKey + " is " + status,
                new String[] { String.valueOf(accountKey), status });
    }

    /**
     * The service is fetched from Platform on every call rather than held in a field.
     */
    private static tcFormInstanceOperationsIntf forms() {
        return Platform.getService(tcFormInstanceOperationsIntf.class);
    }

    private static void checkUser(String userId) throws UserNotFoundException {
        // The flag is passed unset here, whereas provision passes it set.
        if (!DOBProvisioningUtil.checkUserExists(userId, false)) {
            throw new UserNotFoundException("IAM-4060000", "User " + userId + " not found", new String[] { userId });
        }
    }

    /**
     * Only parses the id; existence is checked elsewhere. A null or non-numeric id makes
     * Long.parseLong throw NumberFormatException, which becomes AccountNotFoundException.
     */
    private static long accountKey(Account account) throws AccountNotFoundException {
        try {
            return Long.parseLong(account.getAccountID());
        } catch (NumberFormatException e) {
            throw new AccountNotFoundException("IAM-4065033", "Account " + account.getAccountID() + " not found",
                    new String[] { account.getAccountID() });
        }
    }

    /** The process instance of the account. */
    private long processKey(long accountKey) throws AccountNotFoundException, GenericProvisioningException {
        // The OIU lookup doubles as the account's existence check; a null ORC_KEY would come back
        // as 0 through number.
        List<Map<String, Object>> oiu = rows("SELECT ORC_KEY FROM OIU WHERE OIU_KEY = ?", Long.valueOf(accountKey));
        if (oiu.isEmpty()) {
            throw new AccountNotFoundException("IAM-4065033", "Account " + accountKey + " not found",
                    new String[] { String.valueOf(accountKey) });
        }
        return number(oiu.get(0).get("ORC_KEY"));
    }

    private long objectKey(String appInstanceName) throws GenericProvisioningException {
        // Looked up by name, with soft-deleted instances included. An unknown name raises
        // GenericProvisioningException, not ApplicationInstanceNotFoundException.
        List<Map<String, Object>> instances = rows("SELECT OBJECT_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_NAME = ?",
                appInstanceName);
        if (instances.isEmpty()) {
            throw new GenericProvisioningException("IAM-4060001", "Application instance " + appInstanceName
                    + " not found", new String[] { appInstanceName });
        }
        return number(instances.get(0).get("OBJECT_KEY"));
    }

    /** The process of the role (an organization of the legacy API) for the application instance's object. */
    private long roleProcessKey(String appInstanceName, Role role) throws GenericProvisioningException {
        // The role's entity id is used as the organization key (ORC.ACT_KEY) together with the
        // instance's object. A non-numeric id throws NumberFormatException from Long.valueOf,
        // outside any wrap.
        List<Map<String, Object>> processes = rows("SELECT ORC.ORC_KEY FROM ORC JOIN PKG ON ORC.PKG_KEY = PKG.PKG_KEY "
                + "WHERE ORC.ACT_KEY = ? AND PKG.OBJ_KEY = ?", Long.valueOf(role.getEntityId()),
                Long.valueOf(objectKey(appInstanceName)));
        if (processes.isEmpty()) {
            throw new GenericProvisioningException("IAM-40800001", "Role " + role.getEntityId()
                    + " is not provisioned to " + appInstanceName, new String[] { role.getEntityId(), appInstanceName });
        }
        return number(processes.get(0).get("ORC_KEY"));
    }

    /** Writes the account data on the process form and its child forms. */
    private void writeFormData(long processKey, AccountData data) throws Exception {
        // The process form is written first, and only when there is data to write.
        tcFormInstanceOperationsIntf forms = forms();
        if (data.getData() != null && !data.getData().isEmpty()) {
            forms.setProcessFormData(processKey, data.getData());
        }
        if (data.getChildData() == null) {
            return;
        }
        // Child forms are matched by name without regard to case. An unknown name throws after the
        // process form and any earlier child forms have been written.
        for (Map.Entry<String, ArrayList<ChildTableRecord>> child : data.getChildData().entrySet()) {
            List<Map<String, Object>> form = rows("SELECT SDK_KEY FROM SDK WHERE UPPER(SDK_NAME) = UPPER(?)", child.getKey());
            if (form.isEmpty()) {
                throw new GenericProvisioningException("IAM-4060005", "Form " + child.getKey() + " not found",
                        new String[] { child.getKey() });
            }
            long childFormKey = number(form.get(0).get("SDK_KEY"));
            for (ChildTableRecord record : child.getValue()) {
                // Delete and Modify use the record's row key; any other action, null included,
                // adds a new row under the process instance.
                if (record.getAction() == ChildTableRecord.ACTION.Delete) {
                    forms.removeProcessFormChildData(childFormKey, Long.parseLong(record.getRowKey()));
                } else if (record.getAction() == ChildTableRecord.ACTION.Modify) {
                    forms.updateProcessFormChildData(childFormKey, Long.parseLong(record.getRowKey()),
                            record.getChildData());
                } else {
                    forms.addProcessFormChildData(childFormKey, processKey, record.getChildData());
                }
            }
        }
    }

    private List<Account> searchAll(SearchCriteria criteria) throws GenericProvisioningException {
        List<Object> values = new ArrayList<Object>();
        // Reads accounts without form data; 1=1 gives and a clause to extend.
        return accounts(" WHERE 1=1" + and(criteria, ACCOUNT_COLUMNS, values), false, values.toArray());
    }

    private List<Account> accounts(String where, boolean populateAccountData, Object... params)
            throws GenericProvisioningException {
        List<Account> accounts = new ArrayList<Account>();
        // Missing numeric columns become 0 through number; for example, a null ITRESOURCE_KEY
        // gives an instance with resource key 0.
        for (Map<String, Object> row : rows(ACCOUNT_SELECT + where, params)) {
            ApplicationInstance appInstance = new ApplicationInstance();
            appInstance.setApplicationInstanceKey(number(row.get("APP_INSTANCE_KEY")));
            appInstance.setApplicationInstanceName((String) row.get("APP_INSTANCE_NAME"));
            appInstance.setDisplayName((String) row.get("APP_INSTANCE_DISPLAY_NAME"));
            appInstance.setObjectKey(number(row.get("OBJECT_KEY")));
            appInstance.setItResourceKey(number(row.get("ITRESOURCE_KEY")));
            // Only the exact text Disconnected gives the Disconnected type; every other value,
            // null included, gives DOBBased.
            appInstance.setType("Disconnected".equals(row.get("APP_INSTANCE_TYPE")) ? ApplicationInstance.TYPE.Disconnected
                    : ApplicationInstance.TYPE.DOBBased);
            Account account = new Account();
            account.setAccountID(String.valueOf(number(row.get("OIU_KEY"))));
            account.setUserKey(String.valueOf(number(row.get("USR_KEY"))));
            account.setProcessInstanceKey(String.valueOf(number(row.get("ORC_KEY"))));
            account.setAccountStatus((String) row.get("OST_STATUS"));
            // Compares the printed value, so both a numeric 1 and the string "1" mark a service
            // account, while null prints as "null" and gives a primary account.
            boolean serviceAccount = "1".equals(String.valueOf(row.get("OIU_SERVICEACCOUNT")));
            account.setServiceAccount(serviceAccount);
            account.setAccountType(serviceAccount ? Account.ACCOUNT_TYPE.ServiceAccount : Account.ACCOUNT_TYPE.Primary);
            account.setPolicyBased((String) row.get("OIU_POLICY_BASED"));
            account.setProvisionedByMechanism((String) row.get("OIU_PROV_MECHANISM"));
            account.setAppInstance(appInstance);
            if (populateAccountData) {
                // Form data costs one legacy call per account row.
                account.setAccountData(formData(number(row.get("ORC_KEY"))));
            }
            accounts.add(account);
        }
        return accounts;
    }

    /** The process form data of the process instance, read through the legacy API. */
    private static AccountData formData(long processKey) throws GenericProvisioningException {
        try {
            tcFormInstanceOperationsIntf forms = forms();
            tcResultSet result = forms.getProcessFormData(processKey);
            Map<String, Object> data = new HashMap<String, Object>();
            // Only the first row of the form is read, with every column as a string; an empty
            // result gives empty data.
            if (!result.isEmpty()) {
                result.goToRow(0);
                for (String column : result.getColumnNames()) {
                    data.put(column, result.getStringValue(column));
                }
            }
            // The form definition key goes in as a string.
            return new AccountData(String.valueOf(forms.getProcessFormDefinitionKey(processKey)), null, data);
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    }

    private List<EntitlementInstance> entitlementInstances(String where, Object... params)
            throws GenericProvisioningException {
        List<EntitlementInstance> instances = new ArrayList<EntitlementInstance>();
        for (Map<String, Object> row : rows(ENTITLEMENT_SELECT + where, params)) {
            Entitlement entitlement = new Entitlement();
            entitlement.setEntitlementKey(number(row.get("ENT_LIST_KEY")));
            entitlement.setEntitlementCode((String) row.get("ENT_CODE"));
            entitlement.setEntitlementValue((String) row.get("ENT_VALUE"));
            entitlement.setDisplayName((String) row.get("ENT_DISPLAY_NAME"));
            entitlement.setItResourceKey(number(row.get("SVR_KEY")));
            entitlement.setObjectKey(number(row.get("OBJ_KEY")));
            // The entitlement's form key and form field key, which grantEntitlementToTarget uses
            // to add its child row.
            entitlement.setFormKey(number(row.get("SDK_KEY")));
            entitlement.setFormFieldKey(number(row.get("SDC_KEY")));
            EntitlementInstance instance = new EntitlementInstance(entitlement);
            instance.setEntitlementInstanceKey(number(row.get("ENT_ASSIGN_KEY")));
            instance.setUsrKey(number(row.get("USR_KEY")));
            instance.setAccountKey(number(row.get("OIU_KEY")));
            // A grant without a child row, such as a future grant, gets child key 0.
            instance.setChildTablePrimaryKey(number(row.get("UD_CHILD_KEY")));
            instance.setStatus((String) row.get("ENT_STATUS"));
            // The casts hold for timestamp columns, since java.sql.Timestamp is a java.util.Date.
            instance.setValidFromDate((java.util.Date) row.get("VALID_FROM_DATE"));
            instance.setValidToDate((java.util.Date) row.get("VALID_TO_DATE"));
            instances.add(instance);
        }
        return instances;
    }

    /** " AND condition" for the criteria, or nothing without criteria. */
    private static String and(SearchCriteria criteria, Map<String, String> columns, List<Object> values)
            throws GenericProvisioningException {
        // Without criteria, nothing is added and values stays as the caller seeded it.
        if (criteria == null) {
            return "";
        }
        try {
            // SearchCriteriaSql gets the column map and the caller's value list to build the
            // condition; an IllegalArgumentException from it becomes GenericProvisioningException.
            return " AND " + new SearchCriteriaSql(columns).toSql(criteria, values);
        } catch (IllegalArgumentException e) {
            throw new GenericProvisioningException(e);
        }
    }

    private static String marks(int count) {
        // Builds the placeholder list for IN. For 3, a char array of 5 commas gets '?' at 0, 2 and
        // 4, giving "?,?,?"; 1 gives "?". The count must be positive.
        char[] marks = new char[count * 2 - 1];
        Arrays.fill(marks, ',');
        for (int i = 0; i < marks.length; i += 2) {
            marks[i] = '?';
        }
        return new String(marks);
    }

    private static long number(Object value) {
        // Null gives 0. Otherwise the value's printed form must be a whole number: a driver's
        // BigDecimal 12 gives 12, while "12.5" throws NumberFormatException.
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }

    /** The rows of the query, each a map of column label to value. */
    private List<Map<String, Object>> rows(String sql, Object... params) throws GenericProvisioningException {
        try {
            return db.executeQuery(sql, params, new QueryProcessor<List<Map<String, Object>>>() {
                public List<Map<String, Object>> process(ResultSet rs) throws Exception {
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        // A linked map keeps the SELECT's column order for callers, such as
                        // findAccounts, that return rows as they are.
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            // Labels are upper-cased so that lookups such as get("OIU_KEY") work
                            // whatever case the driver reports.
                            row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            });
        } catch (RuntimeException e) {
            // A runtime failure from the template becomes GenericProvisioningException, with that
            // failure as the cause.
            throw new GenericProvisioningException(e);
        }
    }
}
