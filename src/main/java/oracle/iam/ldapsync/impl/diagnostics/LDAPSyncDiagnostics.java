package oracle.iam.ldapsync.impl.diagnostics;

import com.oracle.oim.gcp.exceptions.ConnectionServiceException;
import com.oracle.oim.gcp.pool.ConnectionService;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.ldapsync.impl.repository.LDAPConnection;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Diagnostic checks for LDAP sync: each public entry point logs its findings and catches its own
 * failures, so a caller never sees an exception from a failed check.
 */
public class LDAPSyncDiagnostics {

    public static final String OIM_DIAGNOSTIC_ENABLED = "OIM.DiagnosticEnabled";
    /**
     * One connection slot shared by every instance and thread, since it is static. Each check
     * fetches it lazily and releases it in a finally block, which resets it to null.
     */
    private static LDAPConnection LdapConn = null;
    /**
     * This is never assigned in this class, so getConnectionService always builds a new
     * ConnectionService.
     */
    private static ConnectionService connService = null;
    /**
     * Held by the thread using LdapConn, from getLDAPConnection until releaseLDAPConnection.
     */
    private static final ReentrantLock LDAP_CONN_LOCK = new ReentrantLock();

    /**
     * Gets the Entity type from the orchestration handler and validates for
     * user/role existence if id is of type Entity.
     *
     * @param orchestration
     */
    public void validateEntity(Orchestration orchestration) {
        // The three steps share one try block. If getLDAPContainer throws, no LDAP lookup runs. An
        // InvalidNameException can only come from parsing the container DN into an RDN.
        try {
            //Get the LDAP Container Name
            LDAPContainer container = getLDAPContainer(orchestration);

            //Verify if the container exists in LDAP with the same name
            containerExists(container);

            //Verify if any container exists with name of RDN compated from DN modified in last step
            getAllcontainersForRDN(getRDNFromContainer(container));
        } catch (InvalidNameException inex) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012000",
                    new Object[]{LDAPSyncUtil.getPrintableStackTrace(inex)});
        } catch (Exception ex) {
            // This path dereferences the orchestration target, so a null target inside the failing
            // call would throw again here.
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012001",
                    new Object[]{orchestration.getTarget().getType(), LDAPSyncUtil.getPrintableStackTrace(ex)});
        }
    }

    /**
     * Checks whether the container/DN exists in LDAP server
     *
     * @param container DN or container derived from groovy script
     */
    private void containerExists(LDAPContainer container) {
        boolean found = false;
        try {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012002", new Object[]{container});
            // The connection is fetched inside the try block so that the finally block releases it
            // even if fetching or searching fails.
            DirContext ctx = (DirContext) getLDAPConnection().getContext();
            //Search filter
            String filter = "objectclass=*";

            //Search controls on scope
            SearchControls sCntl = new SearchControls();
            //Object level scope
            sCntl.setSearchScope(SearchControls.OBJECT_SCOPE);

            //Enumeration containing the search results
            NamingEnumeration answer = null;
            // With OBJECT_SCOPE the search returns at most the entry named by the container DN,
            // matched by any objectclass.
            answer = LDAPUtil.search(ctx, container.toString(), filter, sCntl);

            //If answer is not null we found the entry with same name.
            if (answer.hasMore()) {
                // Only the first result is read. Object scope makes a second result impossible.
                SearchResult sResult = (SearchResult) answer.next();
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012003", new Object[]{sResult.toString()});
                // found stays false on any exception, so a failed search is also reported as not
                // found after the catch.
                found = true;
            }
        } catch (Exception cex) {
            //Do not print stack trace if the entry is not found
            if (!(cex instanceof NameNotFoundException)) {
                // NameNotFoundException is the normal result for a missing DN, so it skips this
                // log and only gets the not-found message below.
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012004",
                        new Object[]{container, LDAPSyncUtil.getPrintableStackTrace(cex)});
            }
        } finally {
            releaseLDAPConnection();
        }
        if (!found) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012005", new Object[]{container});
        }
    }

    /**
     * Get the RDN from DN of groovy
     *
     * @param container
     * @return
     */
    private String getRDNFromContainer(LDAPContainer container) throws InvalidNameException {
        // LdapName numbers RDNs from the right, so index size()-1 is the leftmost, most specific
        // RDN. For "cn=jdoe,cn=Users,dc=example,dc=com" this gives "cn=jdoe". An empty DN gives
        // size 0 and an index of -1, which throws.
        LdapName dn = new LdapName(container.toString());
        return dn.getRdn(dn.size() - 1).toString();
    }

    /**
     * Get all the containers in LDAP environment with same name as RDN from
     * compated from DN in groovy
     *
     * @param rdn
     */
    private void getAllcontainersForRDN(String rdn) {
        boolean found = false;
        try {
            //Search filter
            String filter = rdn;

            //Search controls
            SearchControls sCntl = new SearchControls();
            // SUBTREE_SCOPE covers the base and every entry under it. This lists every entry
            // anywhere with the same RDN, which exposes duplicates in other containers.
            sCntl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            //Enumeration to hold the search result
            NamingEnumeration answer = null;

            // The RDN string such as "cn=jdoe" is used directly as the LDAP filter.
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012006", new Object[]{filter});
            // getSearchBase runs after this connection is taken and may return null when no
            // "Search Base" row is found.
            DirContext ctx = (DirContext) getLDAPConnection().getContext();

            //Searching for RDN in the entire LDAP environment
            answer = LDAPUtil.search(ctx, getSearchBase(), filter, sCntl);

            // Every match is logged. found becomes true on the first one, and later results do not
            // change it.
            while (answer.hasMore()) {
                found = true;
                SearchResult sResult = (SearchResult) answer.next();
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012007", new Object[]{sResult.getNameInNamespace()});
            }
        } catch (Exception cex) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012008",
                    new Object[]{rdn, LDAPSyncUtil.getPrintableStackTrace(cex)});
        } finally {
            releaseLDAPConnection();
        }
        if (!found) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012009", new Object[]{rdn});
        }
    }

    /**
     * Gets the DN/LDAPContainer from groovy while creating user or role
     *
     * @param orchestration
     * @return
     * @throws Exception
     */
    private LDAPContainer getLDAPContainer(Orchestration orchestration) throws Exception {

        // Orchestration parameters may be null. Then entity stays null and the getAttributeNames
        // call below throws, which validateEntity catches.
        HashMap<String, Serializable> orchParams = orchestration.getParameters();
        EntityDefinition entity = null;
        String entityType = orchestration.getTarget().getType();
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012010", new Object[]{entityType});
        if (orchParams != null) {
            for (String key : orchParams.keySet()) {
                Object value = orchParams.get(key);
                if (value instanceof ContextAware) {
                    // ContextAware values are unwrapped to their plain object, so the container
                    // sees the same values an entity definition would.
                    value = ((ContextAware) value).getObjectValue();
                }
                params.put(key, value);
            }
        }
        EntityManager mgr = Platform.getService(EntityManager.class);
        if (orchParams != null) {
            // Only the exact type "Role", case-insensitive, selects the role definition. Any other
            // target type is treated as a user.
            if (entityType.equalsIgnoreCase("Role")) {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012052",
                        new Object[]{orchParams.get(RoleManagerConstants.ROLE_NAME)});
                entity = mgr.getEntityDefinition("LDAPRole");
            } else {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012052", new Object[]{orchParams.get("User Login")});
                entity = mgr.getEntityDefinition("LDAPUser");
            }
        }
        Set<String> entAttrs = entity.getAttributeNames();
        for (Iterator<String> i = entAttrs.iterator(); i.hasNext();) {
            String entAttr = i.next();
            // Only attributes declared by the LDAP entity definition and holding a non-null
            // parameter value are passed on to build the container DN.
            if (params.get(entAttr) != null) {
                attrs.put(entAttr, params.get(entAttr));
            }
        }
        return entityType.equalsIgnoreCase("Role") ? new LDAPContainer(LDAPContainer.Type.ROLE, attrs)
                : new LDAPContainer(LDAPContainer.Type.USER, attrs);
    }

    /**
     * Looks up the role with the given key and validates its LDAP DN and GUID
     * against the role found in LDAP.
     *
     * @param entityId Role key
     */
    public void validateRole(String entityId) {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        try {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012011", new Object[]{entityId});
            // A null result and a thrown exception are both reported, but only the message
            // differs. The exception itself is not logged.
            Entity role = entityMgr.findEntity("Role", entityId);
            if (role == null) {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012012", new Object[]{entityId});
            } else {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012013");
                validateRole(role);
            }
        } catch (Exception e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012014", new Object[]{entityId});
        }
    }

    /**
     * Checks if the GUID for role is same as found with the DN provided and vice versa
     * @param role 
     */
    public void validateRole(Entity role) {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012015",
                new Object[]{role.getAttribute(RoleManagerConstants.ROLE_KEY)});
        Entity LDAPRole = null;
        String roleGUID = (String) role.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID);
        String roleDN = (String) role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN);
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012016", new Object[]{roleDN});
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012017", new Object[]{roleGUID});
        try {
            try {
                // The GUID is tried first. A null cause in the ProviderException is read as having
                // no GUID on the role.
                LDAPRole = getLDAPRoleDetails(roleGUID, null);
            } catch (ProviderException pe) {
                if (pe.getCause() instanceof NullPointerException) {
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012018", new Object[]{roleGUID});
                } else {
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012019", new Object[]{roleGUID});
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012020");
                }
            }
            // If a role is found by GUID, only its DN is compared. The DN lookup and GUID
            // comparison run only when the GUID lookup gives nothing.
            if (LDAPRole != null) {
                validateDN(roleDN, LDAPRole);
            } else {
                try {
                    LDAPRole = getLDAPRoleDetails(null, roleDN);
                } catch (ProviderException pe) {
                    // Here a NameNotFoundException cause means the stored DN does not exist in
                    // LDAP.
                    if (pe.getCause() instanceof NameNotFoundException) {
                        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012021", new Object[]{roleDN});
                    } else {
                        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012022", new Object[]{roleDN});
                        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012020");
                    }
                }
                if (LDAPRole != null) {
                    validateGUID(roleGUID, LDAPRole);
                } else {
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012023", new Object[]{roleDN, roleGUID});
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012024");
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012025", new Object[]{roleGUID, roleDN});
        }
    }

    /**
     * Validate DN found as role attribute in LDAP with the DN of role entity
     * @param roleDN
     * @param roleEntity 
     */
    private void validateDN(String roleDN, Entity roleEntity) {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012026");
        // A null roleDN throws here, and validateRole's outer catch turns that into its generic
        // log.
        if (!roleDN.equals(roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_DN))) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012027",
                    new Object[]{roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_DN),
                        roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID), roleDN});
        }
    }

    /**
     * Validate GUID found as role attribute in LDAP with the GUID of role entity
     * @param roleGUID
     * @param roleEntity 
     */
    private void validateGUID(String roleGUID, Entity roleEntity) {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012028");
        // A null roleGUID throws here, and validateRole's outer catch handles it.
        if (!roleGUID.equals(roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID))) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012029",
                    new Object[]{roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID),
                        roleEntity.getAttribute(RoleManagerConstants.ROLE_LDAP_DN), roleGUID});
        }
    }

    /**
     * Return the entity based on GUID/DN provided as role attributes
     * @param ldapGUID
     * @param ldapDN
     * @return
     * @throws Exception 
     */
    private Entity getLDAPRoleDetails(String ldapGUID, String ldapDN) throws Exception {
        // Only the GUID and DN attributes are fetched. A non-null GUID always wins over the DN.
        Entity LDAPRole = null;
        EntityManager entMgr = Platform.getService(EntityManager.class);
        Set<String> retAttr = new HashSet<String>();
        retAttr.add(RoleManagerConstants.ROLE_LDAP_GUID);
        retAttr.add(RoleManagerConstants.ROLE_LDAP_DN);
        if (ldapGUID != null) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012030" + ldapGUID);
            LDAPRole = entMgr.findEntity("LDAPRole", ldapGUID, retAttr);
        } else {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012031" + ldapDN);
            LDAPRole = entMgr.findEntity("LDAPRole", ldapDN, retAttr);
        }
        return LDAPRole;
    }

    /**
     * Validate if all the objectClasses which are required by User entity are there in the found user from LDAP entry with DN
     * @param entityId 
     */
    public void objectClassValidation(String entityId) {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012032", new Object[]{entityId});
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        try {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012033", new Object[]{entityId});
            Entity user = entityMgr.findEntity("User", entityId);
            if (user == null) {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012034", new Object[]{entityId});
            } else {
                DiagnosticLogger.LOGGER.log(Level.INFO, "Found ...");
                objectClassValidation(user);
            }
        } catch (Exception e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012035", new Object[]{entityId});
        }
    }

    /**
     * Validate if all the objectClasses which are required by User entity are there in the entry found from LDAP server for DN provided
     * @param entity 
     */
    public void objectClassValidation(Entity entity) {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012036");
        try {
            DirContext ctx = (DirContext) getLDAPConnection().getContext();
            EntityManager em = Platform.getService(EntityManager.class);
            // Any type other than User or Role leaves the name empty and dn null. That is passed
            // on unchanged.
            String ldapEntityName = "";
            String dn = null;
            String searchBase = getSearchBase();
            if (entity.getEntityType().equalsIgnoreCase("User")) {
                ldapEntityName = "LDAPUser";
                dn = (String) entity.getAttribute("LDAP DN");
            }
            if (entity.getEntityType().equalsIgnoreCase("Role")) {
                ldapEntityName = "LDAPRole";
                dn = (String) entity.getAttribute(RoleManagerConstants.ROLE_LDAP_DN);
            }
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012037", new Object[]{dn, ldapEntityName});
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012038");
            EntityMetadata entMetadata = em.getEntityMetadata(ldapEntityName);
            Map<String, List<String>> provParam = entMetadata.getProviderParameters();
            // This list is taken from metadata but never compared. findEntityObjectClasses checks
            // against its own fixed list.
            List<String> ocsToHave = provParam.get("objectclass");
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012039");
            findEntityObjectClasses(ctx, dn, ocsToHave, searchBase);
        } catch (Exception e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012040",
                    new Object[]{LDAPSyncUtil.getPrintableStackTrace(e)});
        } finally {
            releaseLDAPConnection();
        }
    }

    /**
     * Finds the user entry from LDAP and matches the objectClasses found as attributes of user entry in LDAP with the required person objectClasses
     * @param ctx
     * @param dn
     * @param ocsToHave
     * @param searchBase 
     */
    private void findEntityObjectClasses(DirContext ctx, String dn, List<String> ocsToHave, String searchBase)
            throws Exception {

        // The entry is looked up by its "dn" under the search base. A null result means no object
        // classes could be read.
        String[] existingOCS = LDAPUtil.getObjectClassfromID(ctx, dn, "dn", searchBase);

        // A null result is kept as null rather than an empty list. The branch below depends on
        // that to report the entry as missing.
        List<String> existingOCSList = existingOCS != null ? Arrays.asList(existingOCS) : null;

        List<String> requiredOCSList = Arrays.asList(new String[]{"orclIDXPerson", "oblixOrgPerson",
                "oblixPersonPwdPolicy", "OIMPersonPwdPolicy", "inetorgperson", "organizationalPerson", "person"});

        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012041", new Object[]{dn});

        boolean missingOC = false;
        // Each required class absent from the entry is logged once. The match is exact and
        // case-sensitive, as List.contains is.
        if (existingOCS != null) {
            for (int i = 0; i < requiredOCSList.size(); i++) {
                if (!existingOCSList.contains(requiredOCSList.get(i))) {
                    DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012042", new Object[]{requiredOCSList.get(i)});
                    missingOC = true;
                }
            }
        } else {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012043");
            for (int i = 0; i < requiredOCSList.size(); i++) {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012044", requiredOCSList.get(i));
            }
        }

        if (missingOC) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012045");
        }
    }

    /**
     * Gets the searchBase configured in ITResource
     * @return 
     */
    private String getSearchBase() {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012046");
        String searchBase = null;
        try {
            PreparedStatementUtil pstmnt = new PreparedStatementUtil();
            String msQuery = LDAPSyncUtil.getQuery("GET_ITRES_INSTANCE_PARAM_VALUES");
            pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
            pstmnt.setString(1, "Directory Server");
            pstmnt.execute();
            tcDataSet moDataSet = (tcDataSet) pstmnt.getDataSet();
            // The first non-empty "Search Base" value wins. If none is found, or the query fails,
            // null is returned.
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                if ((moDataSet.getString("svp_field_value") != null)
                        && (!moDataSet.getString("svp_field_value").equals(""))) {
                    if (moDataSet.getString("spd_field_name").equals("Search Base")) {
                        searchBase = moDataSet.getString("svp_field_value");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012047",
                    new Object[]{LDAPSyncUtil.getPrintableStackTrace(e)});
        }
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012048", new Object[]{searchBase});
        return searchBase;
    }

    /**
     * Fetches the connection in account registry for provided IT resource name
     * @return 
     */
    private LDAPConnection getLDAPConnection() throws Exception {
        DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012049");
        // The cached connection is reused until releaseLDAPConnection clears it. The lock keeps
        // concurrent checks from sharing the slot at the same time.
        LDAP_CONN_LOCK.lock();
        if (LdapConn == null) {
            LdapConn = (LDAPConnection) getConnectionService().getConnection("Directory Server");
        }
        return LdapConn;
    }

    /**
     * Method to release a connection 
     */
    private void releaseLDAPConnection() {
        if (!LDAP_CONN_LOCK.isHeldByCurrentThread()) {
            return;
        }
        try {
            if (LdapConn != null) {
                DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012050");
                // The release goes through a new ConnectionService, not the one that opened the
                // connection. If release throws, LdapConn is not reset.
                getConnectionService().releaseConnection(LdapConn);
                LdapConn = null;
            }
        } catch (ConnectionServiceException e) {
            DiagnosticLogger.LOGGER.log(Level.INFO, "IAM-3012051",
                    new Object[]{LDAPSyncUtil.getPrintableStackTrace(e)});
        } finally {
            LDAP_CONN_LOCK.unlock();
        }
    }

    private ConnectionService getConnectionService() {
        return (connService == null ? (new ConnectionService()) : connService);
    }
}
