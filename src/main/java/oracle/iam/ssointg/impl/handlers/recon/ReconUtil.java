/*
 * Reconciles OIM role data with rows held in process form tables, in two independent static
 * passes: one aligns role-to-role (parent/child) hierarchy with a group form and its member child
 * table, the other aligns user role grants with a user form and its group child table. Both read
 * every key from the parent table, resolve each key's GUID column to an OIM entity, read the
 * linked child rows, and compute the difference against what OIM currently holds. Differences are
 * only collected into maps during that scan; the OIM changes are applied afterwards, one call at a
 * time, with ORIGINAL_CONTEXT set to the RECON context and cleared in a finally block. A failure
 * for one key is logged and skips that key, while a failure reading the parent keys ends the
 * method before any change.
 */
package oracle.iam.ssointg.impl.handlers.recon;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * Static helpers only; there is no instance state, and each method keeps its own working maps, so
 * calls do not share data.
 */
public class ReconUtil {

  /**
   * Passed as the source class on every logp call, so log records from both methods can be
   * filtered by this one name.
   */
  private final static String CLASS_NAME = "oracle.iam.ssointg.impl.handlers.recon.ReconUtil";

  /**
   * This method syncs member groups hierarchy in OIM with the parent-child form
   * records i.e. Add/remove roles from OIM role hierarchy if membership
   * removed/added in form tables
   *
   * @param parentTableName
   * @param hierarchyChildTableName
   */
  public static void syncGroupHierarchyWithTargetChildData(
      String parentTableName, String hierarchyChildTableName) {
    // Passed as the source method on every log record written by this method.
    final String METHOD_NAME = "syncGroupHierarchyWithTargetChildData";

    // Both table names are concatenated directly into column names and SQL text, so a null or
    // empty name goes straight to the final else branch, which only logs and changes nothing in
    // OIM.
    if (parentTableName != null && hierarchyChildTableName != null
        && !parentTableName.isEmpty() && !hierarchyChildTableName.isEmpty()) {

      // The role manager is fetched once and reused for every lookup, child listing and
      // relationship change below.
      RoleManagerInternal roleMgr = Platform
          .getService(RoleManagerInternal.class);

      // Both maps are keyed by parent role entity id and hold sets of child role entity ids; sets
      // drop duplicates, and filling them before any change means OIM is not modified while the
      // form data is still being compared.
      Map<String, Set<String>> m_roleRelationsToAdd = new HashMap<String, Set<String>>();
      Map<String, Set<String>> m_roleRelationsToRemove = new HashMap<String, Set<String>>();

      // Column names follow the table name: for a table UD_GRP the key column is UD_GRP_KEY and
      // the GUID column is UD_GRP plus the suffix from RoleHandlerUtil; the same key column name
      // is also used to filter the child table further down.
      String parentTableKeyColName = parentTableName + "_KEY";
      String parentTableOrclguidColName = parentTableName
          + RoleHandlerUtil.getGuidFieldNameSuffixForRoleForm();
      // Overwritten for every parent key before it is read, because each failure path below
      // continues to the next key instead of using a stale value.
      String parentRoleGuid = null;

      // get the parent form keys
      String parentKeyFromUdQuery = "select " + parentTableKeyColName
          + " from " + parentTableName;
      tcDataSet dataSet = null;
      // One index variable is reused by every row loop in this method.
      int i = 0;
      // A set, so a key returned more than once by the query is processed only once.
      Set<Long> parentKeysFromUd = new HashSet<Long>();
      try {
        dataSet = SSOIntegrationUtil.executeQuery(parentKeyFromUdQuery);
        // With no parent rows the loop below runs zero times and both maps stay empty, so the
        // apply phase makes no OIM calls.
        if (dataSet != null && !dataSet.isEmpty()) {
          for (i = 0; i < dataSet.getRowCount(); i++) {
            dataSet.goToRow(i);
            parentKeysFromUd.add(dataSet.getLong(0));
          }
        } else {
          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "No records found in parent form");
        }
      } catch (Exception e) {
        ReconLogger.LOGGER.logp(
            Level.SEVERE,
            CLASS_NAME,
            METHOD_NAME,
            "Error occurred when getting parent form keys. Error: "
                + e.getMessage());
        // Returning here means a failed key query ends the whole method before any relationship is
        // added or removed.
        return;
      }

      ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
          "Recon parent key(s) from UD Group table:" + parentKeysFromUd);

      // Each parent key is handled independently; any lookup failure inside skips only this key.
      for (Long parentKey : parentKeysFromUd) {

        // get parent group guid
        String parentGuidQuery = "select " + parentTableOrclguidColName
            + " from " + parentTableName + " where "
            + parentTableKeyColName + "=" + parentKey;
        try {
          dataSet = SSOIntegrationUtil.executeQuery(parentGuidQuery);
          if (dataSet != null && !dataSet.isEmpty()) {
            // Only the first row is read, so the GUID comes from the first matching parent row.
            dataSet.goToRow(0);
            parentRoleGuid = dataSet.getString(0);
          } else {
            ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME,
                METHOD_NAME, "No record found in "
                    + parentTableName
                    + " for parent form key = "
                    + parentKey);
            // Without a GUID the OIM role cannot be located, so this parent is skipped.
            continue;
          }
        } catch (Exception e) {
          ReconLogger.LOGGER.logp(
              Level.SEVERE,
              CLASS_NAME,
              METHOD_NAME,
              "Error occurred when getting Guid for parent key "
                  + parentKey + ".Error: " + e.getMessage());
          continue;
        }

        Role parentRole = null;
        try {
          // The parent role is found by its LDAP GUID with an empty attribute set, since only its
          // entity id is used below.
          parentRole = roleMgr.getDetails(
              RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(),
              parentRoleGuid, new HashSet<String>());
        } catch (Exception e) {
          ReconLogger.LOGGER.logp(
              Level.SEVERE,
              CLASS_NAME,
              METHOD_NAME,
              "Error occurred when getting OIM Role details for UD parent key "
                  + parentKey + ".Error: " + e.getMessage());
          continue;

        }
        // This entity id is the parent argument for getDirectRoleChildren and the key under which
        // changes are collected.
        String parentRoleKey = parentRole.getEntityId();

        // Get uniquemembers from child form

        List<String> uniqueMems = new ArrayList<String>();
        List<String> uniqueMemsGuid = new ArrayList<String>();
        // The child column is the child table name plus _UNIQUEMEMBER; its values are passed to
        // the LDAP DN lookup below, and child rows are linked through the parent key column.
        String uniquememberColName = hierarchyChildTableName
            + "_UNIQUEMEMBER";

        String uniqueMemsQuery = "select " + uniquememberColName
            + " from " + hierarchyChildTableName + " where "
            + parentTableKeyColName + "=" + parentKey;
        try {
          dataSet = SSOIntegrationUtil.executeQuery(uniqueMemsQuery);
          // When the child table has no rows for this parent, uniqueMems stays empty, so every
          // current direct OIM child of the parent ends up in childsToRemove.
          if (dataSet != null && !dataSet.isEmpty()) {
            for (i = 0; i < dataSet.getRowCount(); i++) {
              dataSet.goToRow(i);
              uniqueMems.add(dataSet.getString(0));
            }
          } else {
            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "No records found in "
                        + hierarchyChildTableName
                        + " for parent form key = "
                        + parentKey);
          }
        } catch (Exception e) {
          ReconLogger.LOGGER
              .logp(
                  Level.SEVERE,
                  CLASS_NAME,
                  METHOD_NAME,
                  "Error occurred when getting child data for parent key "
                      + parentKey + ". Error: " + e.getMessage());
          continue;
        }

        ReconLogger.LOGGER
            .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                "Uniquemembers from child table for parent key {"
                    + parentKey + "} are:" + uniqueMems
            );


        // Set when any member DN cannot be resolved; the whole parent is then skipped rather than
        // compared with a partial list.
        boolean isDNSearchFailure = false;
        Role childRole = null;
        Set<String> retAttrs = new HashSet<String>();
        // Only the LDAP GUID is requested for each child, because both sides are compared by GUID.
        retAttrs.add(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId());

        // Each member DN is turned into a GUID so it can be compared with the GUIDs of the OIM
        // child roles.
        for (String unqMem : uniqueMems) {
          try {
            childRole = roleMgr.getDetails(
                RoleManagerConstants.RoleAttributeName.LDAP_DN.getId(), unqMem,
                retAttrs);
            uniqueMemsGuid.add((String)childRole.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId()));
          } catch (Exception e) {
            ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                "Error occurred when getting child role with DN "
                    + unqMem + ". Error: " + e.getMessage());
            // A partial GUID list would make unresolved members look absent from the form, and
            // their OIM relations would be scheduled for removal, so one failure stops all lookups
            // for this parent.
            isDNSearchFailure = true;
            break;
          }
        }
        if (!isDNSearchFailure) {
          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "Uniquemembers guid = " + uniqueMemsGuid);
          // The GUIDs from the form side, read by the filtering lambdas below.
          List<String> udUniqmemsGuid = uniqueMemsGuid;

          // get direct OIM child groups to parent group
          retAttrs = new HashSet<String>();
          retAttrs.add(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId());
          // No configuration parameters are passed to the child listing call.
          Map<String, Object> configParams = null;
          List<Role> directChildRoles = null;

          try {
            // Only the direct children of the parent are listed, so the comparison works on one
            // level of the hierarchy at a time.
            directChildRoles = roleMgr.getDirectRoleChildren(
                parentRoleKey, retAttrs, configParams);
          } catch (Exception e) {
            ReconLogger.LOGGER
                .logp(
                    Level.SEVERE,
                    CLASS_NAME,
                    METHOD_NAME,
                    "Error occurred when direct child for parent key "
                        + parentRoleKey + ".Error: "
                        + e.getMessage());
            continue;
          }

          // Converts the OIM children to their LDAP GUIDs so they can be compared against the form
          // list.
          List<String> ugpChildGuid = directChildRoles.stream()
              .map(r -> (String)r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId()))
              .collect(Collectors.toList());

          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "Child roles in OIM = " + ugpChildGuid);

          // get child groups to be removed.

          List<String> childsToRemove = ugpChildGuid.stream()
              .filter(s -> !udUniqmemsGuid.contains(s))
              .collect(Collectors.toList());

          // get child groups to be added
          List<String> childsToAdd = udUniqmemsGuid.stream()
              .filter(s -> !ugpChildGuid.contains(s))
              .collect(Collectors.toList());

          // Set difference in both directions: form GUIDs [A, B] against OIM children [B, C] give
          // childsToRemove [C] and childsToAdd [A], while B is left alone.
          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "childsToRemove = " + childsToRemove);
          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "childsToAdd = " + childsToAdd);

          // The GUIDs to remove are mapped back to entity ids by using the child roles already
          // fetched, so no further lookup is needed on this path.
          if (!childsToRemove.isEmpty()) {

            List<String> roleRelationsToRemove = directChildRoles
                .stream()
                .filter(r -> childsToRemove
                    .contains((String)r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId())))
                .map(r -> r.getEntityId())
                .collect(Collectors.toList());

            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "For parent role with key = "
                        + parentRoleKey
                        + " following child roles are to be removed:{ "
                        + roleRelationsToRemove + "}");

            // prepare list of roles to be removed from OIM
            for (String childRoleKey : roleRelationsToRemove) {
              // Entries are merged per parent entity id, so two parent keys that resolve to the
              // same OIM role add to the same set.
              if (m_roleRelationsToRemove
                  .containsKey(parentRole.getEntityId())) {
                m_roleRelationsToRemove.get(parentRole.getEntityId())
                    .add(childRoleKey);
              } else {
                m_roleRelationsToRemove.put(
                    parentRole.getEntityId(),
                    new HashSet<String>(
                        Arrays.asList(childRoleKey)));
              }
            }
          }

          // The roles to add are not among the fetched children, so each GUID needs its own lookup
          // to obtain the entity id.
          if (!childsToAdd.isEmpty()) {

            List<String> roleRelationsToAdd = new ArrayList<String>();

            for (String childRoleGuid : childsToAdd) {

              childRole = null;
              try {
                childRole = roleMgr.getDetails(
                    RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(),
                    childRoleGuid, new HashSet<String>());

              } catch (Exception e) {
                ReconLogger.LOGGER
                    .logp(
                        Level.SEVERE,
                        CLASS_NAME,
                        METHOD_NAME,
                        "Error occurred when getting OIM Role details for child role with guid "
                            + childRoleGuid + ".Error: "
                            + e.getMessage());
                // A failed lookup skips only this child; the other children for the same parent
                // are still collected.
                continue;
              }
              roleRelationsToAdd.add(childRole.getEntityId());
            }

            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "For parent role with key = "
                        + parentRoleKey
                        + " following child roles are to be added :{ "
                        + roleRelationsToAdd + "}");

            // prepare list of roles to be added to OIM
            for (String childRoleKey : roleRelationsToAdd) {
              // Same merge as the removal map: the set is created on the first child and extended
              // for later ones.
              if (m_roleRelationsToAdd.containsKey(parentRole
                  .getEntityId())) {
                m_roleRelationsToAdd.get(parentRole.getEntityId())
                    .add(childRoleKey);
              } else {
                m_roleRelationsToAdd.put(
                    parentRole.getEntityId(), new HashSet<String>(
                        Arrays.asList(childRoleKey)));
              }
            }
          }
        }
      }

      // Remove & Add roles accordingly
      RoleManagerResult relationResult = null;
      // All removals are applied before any additions, one removeRoleRelationship call per
      // parent/child pair.
      for (Map.Entry<String, Set<String>> entry : m_roleRelationsToRemove
          .entrySet()) {
        for (String childToRemove : entry.getValue()) {

          // set the recon context
          ContextManager.setValue(
              "ORIGINAL_CONTEXT",
              new ContextAwareString(
                  ContextManager.ContextTypes.RECON.toString()), true);

          // The RECON context is set just before each call and cleared in finally, so every
          // relationship change runs in that context and the context is reset even when the call
          // throws.
          try {
            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "Removing role relation for parent role: "
                        + entry.getKey()
                        + ", child role:" + childToRemove);
            // Arguments are the parent role entity id followed by the child role entity id
            // collected above.
            relationResult = roleMgr.removeRoleRelationship(
                entry.getKey(), childToRemove);

            // A FAILURE status is only logged; there is no retry, and the loop moves on to the
            // next pair.
            if (relationResult.getStatus().equals(
                DataProviderResult.Status.FAILURE)) {
              String message = "Remove role relation failed for parent role {"
                  + entry.getKey()
                  + "} , child role: "
                  + childToRemove;
              ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME,
                  METHOD_NAME, message);
            } else {
              ReconLogger.LOGGER
                  .logp(
                      Level.INFO,
                      CLASS_NAME,
                      METHOD_NAME,
                      "Remove role relation successful for parent role: "
                          + entry.getKey()
                          + " , child role: "
                          + childToRemove);
            }
          } catch (Exception e) {
            // An exception from one pair is logged and does not stop the remaining removals or the
            // additions that follow.
            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "Remove role relation failed for parent role: "
                        + entry.getKey()
                        + ", child role:" + childToRemove
                        + ". Exception: " + e.getMessage());
          } finally {
            // unset the recon context
            ContextManager.setValue(
                "ORIGINAL_CONTEXT",
                new ContextAwareString(""), true);
          }
        }
      }

      ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
          "Role child removal complete");

      // Additions run after every removal has been attempted, again one call per parent/child
      // pair.
      for (Map.Entry<String, Set<String>> entry : m_roleRelationsToAdd
          .entrySet()) {
        for (String childToAdd : entry.getValue()) {

          // set the recon context
          ContextManager.setValue(
              "ORIGINAL_CONTEXT",
              new ContextAwareString(
                  ContextManager.ContextTypes.RECON.toString()), true);

          try {
            ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                "Adding role relation for parent role: "
                    + entry.getKey() + ", child role:"
                    + childToAdd);
            // Arguments use the same order as the removal call: the parent entity id first, then
            // the child.
            relationResult = roleMgr.addRoleRelationship(
                entry.getKey(), childToAdd);

            // A failure status is logged at SEVERE, and processing goes on with the next pair.
            if (relationResult.getStatus().equals(
                DataProviderResult.Status.FAILURE)) {
              String message = "Remove role relation failed for parent role {"
                  + entry.getKey()
                  + "} , child role: "
                  + childToAdd;
              ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME,
                  METHOD_NAME, message);
            } else {
              ReconLogger.LOGGER
                  .logp(
                      Level.INFO,
                      CLASS_NAME,
                      METHOD_NAME,
                      "Remove role relation successful for parent role: "
                          + entry.getKey()
                          + " , child role: "
                          + childToAdd);
            }
          } catch (Exception e) {
            // An exception from one pair is logged and the next pair is still attempted.
            ReconLogger.LOGGER
                .logp(
                    Level.SEVERE,
                    CLASS_NAME,
                    METHOD_NAME,
                    "Add role relation failed for parent role: "
                        + entry.getKey() + ", child role:"
                        + childToAdd + ". Exception: "
                        + e.getMessage());
          } finally {
            // unset the recon context
            ContextManager.setValue(
                "ORIGINAL_CONTEXT",
                new ContextAwareString(""), true);
          }
        }
      }
    } else {
      // Reached only when a table name is null or empty; nothing is queried or changed.
      ReconLogger.LOGGER.logp(
          Level.SEVERE,
          CLASS_NAME,
          METHOD_NAME,
          "Table names cannot be empty or null. Parent table name = "
              + parentTableName
              + "Child Table table = "
              + hierarchyChildTableName);
    }
  }

  /**
   * Syncs group membership for users in OIM with the data in User-Group parent
   * and child form tables
   *
   * @param parentTableName
   * @param userGroupFormTableName
   */
  public static void syncGroupMembershipWithTargetChildTable(
      String parentTableName, String userGroupFormTableName) {
    // Passed as the source method on every log record written by this method.
    final String METHOD_NAME = "syncGroupMembershipWithTargetChildTable";

    // Both names are built into SQL, so a null or empty name takes the else branch, which only
    // logs.
    if (parentTableName != null && userGroupFormTableName != null
        && !parentTableName.isEmpty() && !userGroupFormTableName.isEmpty()) {
      // The parent table key column both selects the user rows and is the column that links child
      // rows to their user row.
      String parentTableUsrKeyFieldName = parentTableName + "_KEY";
      String parentTableOrclguidFieldName = parentTableName
          + RoleHandlerUtil.getGuidFieldNameSuffixForRoleForm();

      // Set for each key before use, because every failure path continues to the next key.
      String parentUserGuid = null;

      // get the parent form keys
      String parentKeyFromUdQuery = "select " + parentTableUsrKeyFieldName
          + " from " + parentTableName;
      tcDataSet dataSet = null;
      int i = 0;
      // A set, so a repeated key is processed once.
      Set<Long> parentKeysFromUd = new HashSet<Long>();
      try {
        dataSet = SSOIntegrationUtil.executeQuery(parentKeyFromUdQuery);
        // With no rows the loop below does nothing and no grant or revoke is made.
        if (dataSet != null && !dataSet.isEmpty()) {
          for (i = 0; i < dataSet.getRowCount(); i++) {
            dataSet.goToRow(i);
            parentKeysFromUd.add(dataSet.getLong(0));
          }
        } else {
          ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
              "No records found in parent form key");
        }
      } catch (Exception e) {
        ReconLogger.LOGGER.logp(
            Level.SEVERE,
            CLASS_NAME,
            METHOD_NAME,
            "Error occurred when getting parent form keys. Error: "
                + e.getMessage());
        // A failed key query ends the method before any grant or revoke.
        return;
      }

      ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
          "Recon parent key(s) from UD table:" + parentKeysFromUd);

      RoleManagerInternal roleMgr = Platform
          .getService(RoleManagerInternal.class);
      // The user manager is only used to turn the parent GUID into the OIM user key.
      UserManagerInternal userMgr = Platform
          .getService(UserManagerInternal.class);

      // Keyed by role entity id with sets of user keys, so each role gets one grant or revoke call
      // for all its users; if users U1 and U2 both need role R, this gives {R: [U1, U2]} and a
      // single grantRole call.
      Map<String, Set<String>> rolesToGrant = new HashMap<String, Set<String>>();
      Map<String, Set<String>> rolesToRevoke = new HashMap<String, Set<String>>();

      // Each user row is handled on its own; a failure skips only that user.
      for (Long parentKey : parentKeysFromUd) {
        // get parent user guid
        String parentGuidQuery = "select " + parentTableOrclguidFieldName
            + " from " + parentTableName + " where "
            + parentTableUsrKeyFieldName + "=" + parentKey;
        try {
          dataSet = SSOIntegrationUtil.executeQuery(parentGuidQuery);
          if (dataSet != null && !dataSet.isEmpty()) {
            // Only the first matching row supplies the user GUID.
            dataSet.goToRow(0);
            parentUserGuid = dataSet.getString(0);
          } else {
            ReconLogger.LOGGER
                .logp(Level.SEVERE, CLASS_NAME,
                    METHOD_NAME,
                    "Error occurred when getting GUID from form table for parent key = "
                        + parentKey);
            continue;
          }
        } catch (Exception e) {
          ReconLogger.LOGGER.logp(Level.SEVERE,
              CLASS_NAME, METHOD_NAME,
              "Error occurred when getting Guid for parent key "
                  + parentKey + ".Error: " + e.getMessage());
          continue;
        }

        User user = null;
        try {
          // The user is found by LDAP GUID; only its entity id is used afterwards.
          user = userMgr.getDetails(UserManagerConstants.AttributeName.LDAP_GUID.getId(),
              parentUserGuid, null);
        } catch (Exception e) {
          ReconLogger.LOGGER
              .logp(
                  Level.SEVERE,
                  CLASS_NAME,
                  METHOD_NAME,
                  "Error occurred when getting OIM User for parent user guid "
                      + parentUserGuid + ". Error: "
                      + e.getMessage());
          continue;
        }

        // The user key is used to read current memberships and is the value added to the grant and
        // revoke maps.
        String usrKey = user.getEntityId();
        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "User Key = " + usrKey);

        // get roles granted to user
        String userGroupFormGroupNameField = userGroupFormTableName
            + "_GROUP_NAME";

        // The child column is the child table name plus _GROUP_NAME, filtered by the parent key
        // column, and holds one role DN per granted group.
        String roleMemberQuery = "select " + userGroupFormGroupNameField
            + " from " + userGroupFormTableName + " where "
            + parentTableUsrKeyFieldName + "=" + parentKey;
        List<String> grantedRoleDnInUD = new ArrayList<String>();

        try {
          dataSet = SSOIntegrationUtil.executeQuery(roleMemberQuery);
          // With no child rows the form list is empty, so every OIM membership except ALL USERS is
          // scheduled for revoke.
          if (dataSet != null && !dataSet.isEmpty()) {
            for (i = 0; i < dataSet.getRowCount(); i++) {

              dataSet.goToRow(i);

              // remove ITResoure key from role DN
              grantedRoleDnInUD.add(SSOIntegrationUtil
                  .getDNWithoutITResourceKey(dataSet.getString(0)));
            }
          } else {
            ReconLogger.LOGGER
                .logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                    "No records found in child form for parent form key = "
                        + parentKey);
          }
        } catch (Exception e) {
          ReconLogger.LOGGER
              .logp(
                  Level.SEVERE,
                  CLASS_NAME,
                  METHOD_NAME,
                  "Error occurred when getting child data for parent key "
                      + parentKey + ". Error: " + e.getMessage());
          continue;
        }

        // get roles states in OIM
        // 1. Get list of roles granted to user
        // 2. Check if each roles is in UD role list
        // 3. If found, ignore. If not, revoke

        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "Roles granted for user {" + parentKey
                + "} are:" + grantedRoleDnInUD
        );

        // Role entity ids resolved from the form DNs, which are compared with the OIM membership
        // keys.
        List<String> roleGrantsInUD = new ArrayList<String>();
        Role role = null;
        boolean isNoSuchRoleErr = false;
        for (String roleDN : grantedRoleDnInUD) {
          role = null;
          ReconLogger.LOGGER.logp(Level.INFO,
              CLASS_NAME, METHOD_NAME,
              "Invoking RoleManager.getDetails");
          try {
            // Each cleaned DN is matched against the role LDAP DN attribute.
            role = roleMgr.getDetails(RoleManagerConstants.ROLE_LDAP_DN,
                roleDN, null);
          } catch (Exception e) {
            ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                "Error occurred when getting role "
                    + roleDN + " for parent user guid "
                    + parentUserGuid + ". Error: "
                    + e.getMessage());
            // One failed DN lookup skips the user, because a partial list would schedule real
            // grants for revoke.
            isNoSuchRoleErr = true;
            break;
          }
          // A role returned without an entity id is left out of the list without skipping the
          // user.
          if (role != null && role.getEntityId() != null) {
            roleGrantsInUD.add(role.getEntityId());
          }
        }
        if (isNoSuchRoleErr) {
          continue;
        }

        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "For user " + usrKey + ", granted role keys in UD are = "
                + roleGrantsInUD);
        List<String> roleGranKeysForUserInUD = roleGrantsInUD; 


        // Fetch role grant for user from OIM
        List<Role> currRoleGrantsForUserInOIM = null;
        try {
          // Reads the user's current role memberships in OIM, which are compared with the form
          // list.
          currRoleGrantsForUserInOIM = roleMgr.getUserMemberships(
              usrKey, false);
        } catch (Exception e) {
          ReconLogger.LOGGER
              .logp(
                  Level.SEVERE,
                  CLASS_NAME,
                  METHOD_NAME,
                  "Error occurred when getting user membership details for user key "
                      + usrKey + ". Error: " + e.getMessage());
          continue;
        }

        // Reduced to entity ids so both sides compare as plain strings.
        List<String> roleGrantKeysForUserInOIM = currRoleGrantsForUserInOIM
            .stream()
            .map(r -> r.getEntityId())
            .collect(Collectors.toList());


        // exclude ALL USERS role
        try {
          // The role named ALL USERS is removed from the OIM list, so it never reaches the revoke
          // set; if that role cannot be read, the user is skipped entirely.
          Role allUsersRole = roleMgr.getDetails(
              RoleManagerConstants.ROLE_NAME, "ALL USERS", null);
          roleGrantKeysForUserInOIM.remove(allUsersRole
              .getEntityId());
        } catch (Exception e) {
          ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              "Error occurred when getting user details for ALL USERS. Processing user key "
                  + usrKey + ". Error: " + e.getMessage());
          continue;
        }

        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "For user  " + usrKey
                + ", granted roles in OIM are = "
                + roleGrantKeysForUserInOIM);

        // Get lists of roles to be revoked and granted

        Set<String> rolesToRevokeForUser = roleGrantKeysForUserInOIM
            .stream()
            .filter(s -> !roleGranKeysForUserInUD.contains(s))
            .collect(Collectors.toSet());

        // Example: form roles [R1, R2] against OIM roles [R2, R3] give revoke {R3} and grant {R1},
        // while R2 is left unchanged.
        Set<String> rolesToGrantForUser = roleGranKeysForUserInUD
            .stream()
            .filter(s -> !roleGrantKeysForUserInOIM.contains(s))
            .collect(Collectors.toSet());

        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "rolesToRevokeForUser = " + rolesToRevokeForUser);

        ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
            "rolesToRevokeForUser = " + rolesToRevokeForUser);

        // Inverts per-user results into per-role sets of user keys for batch grants.
        for (String roleKey : rolesToGrantForUser) {
          if (rolesToGrant.containsKey(roleKey)) {
            rolesToGrant.get(roleKey).add(usrKey);
          } else {
            rolesToGrant.put(roleKey,
                new HashSet<String>(Arrays.asList(usrKey)));
          }
        }

        // Same inversion for revokes, merged across all processed users.
        for (String roleKey : rolesToRevokeForUser) {
          if (rolesToRevoke.containsKey(roleKey)) {
            rolesToRevoke.get(roleKey).add(usrKey);
          } else {
            rolesToRevoke.put(roleKey,
                new HashSet<String>(Arrays.asList(usrKey)));
          }
        }
      }

      // Do role grant
      ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
          "Master Roles to Grant List: " + rolesToGrant);
      // All grants are issued before any revoke, one grantRole call per role with its full set of
      // users.
      for (Map.Entry<String, Set<String>> entry : rolesToGrant
          .entrySet()) {

        // set the recon context
        ContextManager.setValue(
            "ORIGINAL_CONTEXT",
            new ContextAwareString(
                ContextManager.ContextTypes.RECON.toString()), true);

        // The RECON context set just above is cleared in finally even if grantRole throws.
        try {
          RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
              "Granting role {" + entry.getKey() + "} to users "
                  + entry.getValue());
          // A single call grants this role to every user collected for it.
          RoleManagerResult result = roleMgr.grantRole(entry.getKey(),
              entry.getValue());
          // A FAILURE status is only logged, and the loop continues with the next role.
          if (result.getStatus().equals(
              DataProviderResult.Status.FAILURE)) {
            String message = "ROLE GRANT FAILED. Role {"
                + entry.getKey() + "} failed to be granted to users "
                + entry.getValue();
            ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                message);
          } else {
            ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                "ROLE GRANT SUCCESS. Role {" + entry.getKey()
                    + "} successfully granted to users "
                    + entry.getValue());
          }
        } catch (Exception e) {
          // An exception for one role is logged and the remaining roles are still processed.
          ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              "ROLE GRANT FAILED. Role {" + entry.getKey()
                  + "} failed to be granted to users "
                  + entry.getValue() + ". Exception: "
                  + e.getMessage());
        } finally {
          // unset the recon context
          ContextManager.setValue(
              "ORIGINAL_CONTEXT",
              new ContextAwareString(""), true);
        }
      }

      ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
          "Master Roles to Revoke List: " + rolesToRevoke);
      // Do role revoke
      for (Map.Entry<String, Set<String>> entry : rolesToRevoke
          .entrySet()) {

        // set the recon context
        ContextManager.setValue(
            "ORIGINAL_CONTEXT",
            new ContextAwareString(
                ContextManager.ContextTypes.RECON.toString()), true);

        // The RECON context is cleared in finally whatever the outcome of the revoke.
        try {
          RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
              "Revoking role {" + entry.getKey() + "} to users "
                  + entry.getValue());
          // A single call revokes this role from every user collected for it.
          RoleManagerResult result = roleMgr.revokeRoleGrant(
              entry.getKey(), entry.getValue());

          // A failed revoke is logged at SEVERE, with no retry.
          if (result.getStatus().equals(
              DataProviderResult.Status.FAILURE)) {
            String message = "ROLE REVOKE FAILED. Role {"
                + entry.getKey() + "} failed to be revoked to users "
                + entry.getValue();
            ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                message);
          } else {
            ReconLogger.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                "ROLE REVOKE SUCCESS. Role {" + entry.getKey()
                    + "} successfully revoked from users "
                    + entry.getValue());
          }
        } catch (Exception e) {
          // An exception for one role does not stop the revokes for the other roles.
          ReconLogger.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              "ROLE REVOKE FAILED. Role {" + entry.getKey()
                  + "} failed to be revoked for users "
                  + entry.getValue() + ". Exception: "
                  + e.getMessage());
        } finally {
          // unset the recon context
          ContextManager.setValue(
              "ORIGINAL_CONTEXT",
              new ContextAwareString(""), true);
        }
      }

    } else {
      // Reached only when a table name is null or empty; no query or OIM call is made.
      ReconLogger.LOGGER.logp(
          Level.SEVERE,
          CLASS_NAME,
          METHOD_NAME,
          "Table names cannot be empty or null. Parent table name = "
              + parentTableName
              + "Child Table table = "
              + userGroupFormTableName);
    }

  }

}
