// Stand-in for the host's directory configuration (part of the host's start, not of this project): turns the directory sync mode on.
package oracle.iam.platform;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.mds.core.MDSSession;

import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import Thor.API.Operations.tcITResourceInstanceOperationsImpl;

/**
 * The host's directory configuration: where the system property {@code oim.ldap.url} names a
 * directory (with {@code oim.ldap.bindDN}, {@code oim.ldap.password}, {@code oim.ldap.userContainer},
 * {@code oim.ldap.roleContainer} and optionally {@code oim.ldap.searchBase}, by default what the two
 * containers share), the server syncs to it: the IT resource {@code Directory Server} carries its
 * parameters, the metadata store holds the directory's container rules ({@code /db/LDAPContainerRules.xml}:
 * the default user and role containers) and its event handlers ({@code /db/ldapMetadata/EventHandlers.xml},
 * shipped as {@code db/ldapMetadata/EventHandlers.xml}), and the entity types {@code LDAPUser} and
 * {@code LDAPRole} and the relations {@code LDAPRoleUser} and {@code LDAPRoleRole} are served by the directory
 * sync providers over the repository {@code Directory Server}; the reconciliation profiles of its entries
 * (shipped as {@code db/ldapMetadata/<profile>.xml}) are imported.
 * Without the property nothing changes.
 */
public final class DirectoryConfiguration {

    public static final String URL = "oim.ldap.url";
    public static final String EVENT_HANDLERS = "/db/ldapMetadata/EventHandlers.xml";
    public static final String CONTAINER_RULES = "/db/LDAPContainerRules.xml";
    public static final String IT_RESOURCE = "Directory Server";
    /** The reconciliation profiles of the directory's entries, shipped beside its event handlers. */
    public static final String[] PROFILES = { "LDAPUser", "LDAPRole" };

    /** Whether the mode was turned on in this process. */
    private static boolean configured;

    private DirectoryConfiguration() {
    }

    /**
     * Turns the mode on where the directory is set, once a process (at the server's start, or where a tool's client
     * first signs in to the platform of its own process); says whether it is.
     */
    public static synchronized boolean configure() {
        String url = System.getProperty(URL);
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        if (configured) {
            return true;
        }
        String users = System.getProperty("oim.ldap.userContainer");
        String roles = System.getProperty("oim.ldap.roleContainer");
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Server URL", url);
        parameters.put("Use SSL", "false");
        parameters.put("Admin Login", System.getProperty("oim.ldap.bindDN"));
        parameters.put("Admin Password", System.getProperty("oim.ldap.password"));
        parameters.put("Connection wait timeout", "20");
        parameters.put("Search Base", System.getProperty("oim.ldap.searchBase", suffix(users, roles)));
        parameters.put("User Reservation Container", users);
        try {
            tcITResourceInstanceOperationsImpl itResources = new tcITResourceInstanceOperationsImpl();
            JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
            if (db.queryForList("SELECT SVR_KEY FROM SVR WHERE SVR_NAME = ?", Long.class, IT_RESOURCE).isEmpty()) {
                Map<String, Object> attributes = new HashMap<String, Object>(parameters);
                attributes.put("IT Resources.Name", IT_RESOURCE);
                attributes.put("IT Resources Type Definition.Key", db.queryForObject(
                    "SELECT SVD_KEY FROM SVD WHERE SVD_SVR_TYPE = ?", Long.class, IT_RESOURCE));
                itResources.createITResourceInstance(attributes);
            } else {
                itResources.updateITResourceInstanceParameters(db.queryForObject(
                    "SELECT SVR_KEY FROM SVR WHERE SVR_NAME = ?", Long.class, IT_RESOURCE), parameters);
            }
            MDSSession session = Platform.getMDSInstance().createSession(null, null);
            store(session, CONTAINER_RULES, rules(users, roles));
            InputStream in = DirectoryConfiguration.class.getClassLoader().getResourceAsStream(EVENT_HANDLERS.substring(1));
            try {
                store(session, EVENT_HANDLERS, factory().newDocumentBuilder().parse(in));
            } finally {
                in.close();
            }
            session.flushChanges();
        } catch (Exception e) {
            throw new IllegalStateException("The directory " + url + " is not configured: " + e, e);
        }
        for (String profile : PROFILES) {
            ReconConfigService recon = Platform.getService(ReconConfigService.class);
            try {
                recon.getProfile(profile);
            } catch (RuntimeException notImported) {
                recon.importProfile(text(EVENT_HANDLERS.substring(1, EVENT_HANDLERS.lastIndexOf('/') + 1) + profile + ".xml"));
            }
        }
        Platform.getServiceRegistry().setProperty("entitymgr.repository." + IT_RESOURCE,
            "oracle.iam.ldapsync.impl.repository.ITResourceRepository");
        Platform.getServiceRegistry().setProperty("entitymgr.provider.LDAPUser",
            "oracle.iam.ldapsync.impl.provider.LDAPSyncDataprovider");
        Platform.getServiceRegistry().setProperty("entitymgr.provider.LDAPRole",
            "oracle.iam.ldapsync.impl.provider.LDAPSyncDataprovider");
        Platform.getServiceRegistry().setProperty("entitymgr.relation.LDAPRoleUser",
            "oracle.iam.ldapsync.impl.provider.LDAPSyncRelationshipDataProvider");
        Platform.getServiceRegistry().setProperty("entitymgr.relation.LDAPRoleRole",
            "oracle.iam.ldapsync.impl.provider.LDAPSyncRelationshipDataProvider");
        configured = true;
        return true;
    }

    /** Stores the container rules of the users and roles containers in the metadata store. */
    public static void storeContainerRules(String users, String roles) throws Exception {
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        store(session, CONTAINER_RULES, rules(users, roles));
        session.flushChanges();
    }

    private static void store(MDSSession session, String name, Document document) throws Exception {
        if (Platform.getMDSInstance().getDocuments().get(name) != null) {
            session.deleteMetadataObject(oracle.mds.core.MOReference.create(name));
        }
        session.createMetadataObject(name, document);
    }

    /** The container rules: the default container of users and of roles. */
    private static Document rules(String users, String roles) throws Exception {
        Document rules = factory().newDocumentBuilder().newDocument();
        Element root = rules.createElement("container-rules");
        rules.appendChild(root);
        String[][] containers = { { "user", users }, { "role", roles } };
        for (String[] container : containers) {
            Element type = rules.createElement(container[0]);
            Element rule = rules.createElement("rule");
            Element expression = rules.createElement("expression");
            expression.setTextContent("Default");
            Element dn = rules.createElement("container");
            dn.setTextContent(container[1]);
            rule.appendChild(expression);
            rule.appendChild(dn);
            type.appendChild(rule);
            root.appendChild(type);
        }
        return rules;
    }

    /** The RDNs that two DNs end with, as a DN. */
    private static String suffix(String a, String b) {
        String[] x = a.split(",");
        String[] y = b.split(",");
        StringBuilder common = new StringBuilder();
        for (int i = 1; i <= Math.min(x.length, y.length) && x[x.length - i].trim().equalsIgnoreCase(y[y.length - i].trim()); i++) {
            common.insert(0, x[x.length - i].trim() + (common.length() == 0 ? "" : ","));
        }
        return common.toString();
    }

    private static String text(String resource) {
        try {
            InputStream in = DirectoryConfiguration.class.getClassLoader().getResourceAsStream(resource);
            try {
                return new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    private static DocumentBuilderFactory factory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
