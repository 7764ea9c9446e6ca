package oracle.iam.accesspolicy.impl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import oracle.iam.accesspolicy.impl.AccessPolicyEngine;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountProfileChanges;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Helpers of the access policy service and its handlers: the database layer, and the
 * exceptions and log texts of failures.
 */
public class AccessPolicyUtil {

    /** The legacy database layer of the operational database. */
    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }

    /** The stack trace of the exception, as text for a log. */
    public static String getPrintableStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        // The printed trace includes the chain of causes.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The exception that ends a handler's event: the message of the error code with its
     * arguments, the additional message, and the handler that failed.
     */
    public static EventFailedException createEventFailedException(String errorCode, String additionalMessage,
            String eventName, Throwable cause, Object[] params) {
        // Without params the message is the code's plain text; with them, the arguments fill its
        // placeholders.
        String message = params == null ? LRB.DEFAULT.getString(errorCode) : LRB.DEFAULT.getString(errorCode, params);
        return new EventFailedException(errorCode, message, additionalMessage, eventName, cause);
    }

    /** The query of the given name from the access policy queries (META-INF/AccessPoliciesQueries.sql). */
    public static String getQuery(String queryKey) {
        return AccessPolicyEngine.getFeatureEngine().getQuery(queryKey);
    }

    /** Whether the policies of a role reach the members of its child roles (system property XL.AllowRoleHierarchicalPolicyEval). */
    public static boolean isRoleHierarchySupported() {
        // Unset, or any value other than "true" in any case, gives false.
        return Boolean.parseBoolean(Utils.getSystemProperty("XL.AllowRoleHierarchicalPolicyEval"));
    }

    /** The keys of the children of the role, direct only or also indirect. */
    public static Set<String> getChildernForGivenRole(String roleKey, boolean directAndIndirect) throws Exception {
        // A Set, so a child reached along two paths counts once.
        Set<String> keys = new HashSet<String>();
        for (Role child : Platform.getService(RoleManager.class).getRoleChildren(roleKey, directAndIndirect)) {
            keys.add(child.getEntityId());
        }
        return keys;
    }

    /** The keys of the roles that the policy is attached to, with their children when asked. */
    public static Set<String> getRolesForGivenPolicy(String policyKey, boolean withChildren) throws Exception {
        Set<String> keys = new HashSet<String>();
        for (Map<String, String> row : rows("GET_ROLES_FOR_POLICY", policyKey)) {
            keys.add(row.get("UGP_KEY"));
        }
        if (withChildren) {
            // Iterates over a copy because adding to keys while iterating over it would throw
            // ConcurrentModificationException; one pass is enough because it also asks for
            // indirect children.
            for (String roleKey : new ArrayList<String>(keys)) {
                keys.addAll(getChildernForGivenRole(roleKey, true));
            }
        }
        return keys;
    }

    /** Flags the members of the roles for policy evaluation. */
    public static void setRoleListUsersEval(List<String> roleKeys) throws Exception {
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        // One "?" per key, so three keys give "AND USG.UGP_KEY IN (?,?,?)"; the keys are bound,
        // not spliced. roleKeys must hold at least one key, or the text reads "IN ()".
        pstmt.setStatement(getDatabase(), getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_ROLE_MEMBERS").replace(
                "UGPCondition", "AND USG.UGP_KEY IN (" + String.join(",", Collections.nCopies(roleKeys.size(), "?")) + ")"));
        for (int i = 0; i < roleKeys.size(); i++) {
            // Parameter indexes start at 1.
            pstmt.setString(i + 1, roleKeys.get(i));
        }
        pstmt.executeUpdate();
    }

    /** The login and status of the user. */
    public static User getUserDetails(String userKey) throws Exception {
        Set<String> attributes = new HashSet<String>();
        attributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        attributes.add(UserManagerConstants.AttributeName.STATUS.getId());
        // Only login and status are read, so the other attributes of the returned User are not
        // filled.
        return Platform.getService(UserManagerInternal.class).getDetails(userKey, attributes, false);
    }

    /**
     * Evaluates the access policies of the user: one orchestration a change, an
     * ACCESS_POLICY_BASED_PROVISION of each object the policies give and the user has no account
     * of, a REVOKE of each account that its policy no longer gives and that is revoked when it
     * no longer applies.
     */
    public static ArrayList<Orchestration> evaluatePoliciesForUser(String userKey, boolean request) throws Exception {
        // Only builds the orchestrations; nothing is provisioned or revoked until the caller runs
        // them.
        AccountProfileChanges changes = AccessPolicyEngine.getFeatureEngine().determineAccountProfileChanges(userKey);
        ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();
        // Each entry is policy key, object key and revoke flag, in that order, as
        // PolicyEvaluationUtil fills it.
        for (String[] provision : changes.getAccountsToProvision()) {
            Orchestration orchestration = new Orchestration("ACCESS_POLICY_BASED_PROVISION", true,
                    new EntityOrchestration("Resource", provision[1]));
            // Long.valueOf throws NumberFormatException on a key that is not numeric, which ends
            // the whole evaluation.
            orchestration.addParameter("usr_key", new ContextAwareNumber(Long.valueOf(userKey)));
            orchestration.addParameter("OBJ_KEY", new ContextAwareNumber(Long.valueOf(provision[1])));
            orchestration.addParameter("POL_KEY", new ContextAwareString(provision[0]));
            orchestration.addParameter("OIU_POLICY_REVOKE", new ContextAwareString(provision[2]));
            // The request flag travels as "1" or "0".
            orchestration.addParameter("POL_REQUEST", new ContextAwareString(request ? "1" : "0"));
            consequences.add(orchestration);
        }
        for (String accountKey : changes.getAccountsToRevoke()) {
            Orchestration orchestration = new Orchestration("REVOKE", true, new EntityOrchestration("Resource", accountKey));
            orchestration.addParameter("OIU_KEY", accountKey);
            consequences.add(orchestration);
        }
        return consequences;
    }

    /** The account discriminator values that the policy sets by default on the account form of the object. */
    public static Map<String, String> getDiscriminatorDataFromPolicyDefinition(String policyKey, String objectKey)
            throws tcDataAccessException, tcDataSetException {
        Map<String, String> data = new HashMap<String, String>();
        for (Map<String, String> row : rows("GET_DISCRIMINATOR_DATA_FROM_POLICY_DEFINITION", policyKey, objectKey)) {
            // A field named in two rows keeps the value of the later one.
            data.put(row.get("POF_FIELD_NAME"), row.get("POF_FIELD_VALUE"));
        }
        return data;
    }

    /**
     * The entitlement attributes of the child forms in the policy's child data (rows with SDK_NAME,
     * SDC_NAME and ENTITLEMENT 'true' for a field that is an entitlement): by child form, the
     * fields by which two records are the same grant.
     */
    public static Map<String, Set<String>> getEntitlementMatchingAttributes(tcDataSet childData) throws tcDataAccessException, tcDataSetException {
        Map<String, Set<String>> attributes = new HashMap<String, Set<String>>();
        for (int i = 0; i < childData.getRowCount(); i++) {
            childData.goToRow(i);
            // The comparison ignores case; a null ENTITLEMENT counts as not an entitlement.
            if ("true".equalsIgnoreCase(childData.getString("ENTITLEMENT"))) {
                String form = childData.getString("SDK_NAME");
                // A form's set is created when the form is first seen.
                if (!attributes.containsKey(form)) {
                    attributes.put(form, new HashSet<String>());
                }
                attributes.get(form).add(childData.getString("SDC_NAME"));
            }
        }
        return attributes;
    }

    /** The rows of the named query, each a map of its columns (upper case) to their values. */
    public static List<Map<String, String>> rows(String queryKey, String... values) throws tcDataAccessException, tcDataSetException {
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(getDatabase(), getQuery(queryKey));
        // values fill the query's placeholders in order; their count must match the placeholders
        // in the query.
        for (int i = 0; i < values.length; i++) {
            pstmt.setString(i + 1, values[i]);
        }
        pstmt.execute();
        tcDataSet ds = pstmt.getDataSet();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            Map<String, String> row = new HashMap<String, String>();
            // Column names are trimmed and upper-cased as keys, so callers read "UGP_KEY" whatever
            // case the names come back in; values are read under the trimmed name. No rows give an
            // empty list.
            for (String column : ds.getColumnNames().split(",")) {
                row.put(column.trim().toUpperCase(), ds.getString(column.trim()));
            }
            rows.add(row);
        }
        return rows;
    }
}
