// Stand-in for the application server's domain, as its domain runtime and edit MBean servers show it (weblogic.management).
package weblogic.management;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oracle.iam.platform.mbeans.SSOIntegration;

/**
 * The beans of the domain that the single sign-on tools read and change, registered in the MBean
 * server of the platform in this process: the domain runtime service with the runtime of this
 * server, the edit service with its configuration manager (an edit session, saved, activated or
 * undone) and the domain configuration, the security configuration with its default realm
 * (myrealm) and the realm's authentication providers, the policy store configuration (JpsConfig)
 * and credential store (JpsCredentialStore), the platform's metadata store runtime (MDSAppRuntime)
 * and the access server's configuration (OamWLST, whose TAP endpoint URL is the system property
 * oam.tapURL: the access server's own setting, none unless given).
 * Each bean is a plain attribute map; its operations do what their names say on those maps. The
 * realm starts with the providers of a domain that runs the platform.
 */
public final class Domain {

    public static final String REALM = "Security:Name=myrealm";

    /** The implementation class of each provider type that the realm creates. */
    static final Map<String, String> PROVIDER_IMPLEMENTATIONS = new HashMap<String, String>();

    static {
        String ldap = "weblogic.security.providers.authentication.LDAPAuthenticationProviderImpl";
        for (String type : new String[] { "OracleInternetDirectoryAuthenticator", "OracleVirtualDirectoryAuthenticator",
            "ActiveDirectoryAuthenticator", "IPlanetAuthenticator", "NovellAuthenticator", "OpenLDAPAuthenticator",
            "OracleUnifiedDirectoryAuthenticator" }) {
            PROVIDER_IMPLEMENTATIONS.put("weblogic.security.providers.authentication." + type, ldap);
        }
        PROVIDER_IMPLEMENTATIONS.put("oracle.security.wls.oam.providers.asserter.OAMIdentityAsserter",
            "oracle.security.wls.oam.providers.asserter.OAMIdentityAssertionProviderImpl");
        PROVIDER_IMPLEMENTATIONS.put("oracle.iam.platform.auth.providers.wls.OIMSignatureAuthenticator",
            "oracle.iam.platform.auth.providers.wls.OIMSignatureAuthProvider");
    }

    private static MBeanServer registered;

    private Domain() {
    }

    /** Registers the domain's beans in the server, once. */
    public static synchronized void register(MBeanServer server) {
        if (registered == server) {
            return;
        }
        try {
            Bean serverRuntime = new Bean("ServerRuntime").set("Name", SSOIntegration.SERVER).set("State", "RUNNING");
            ObjectName serverRuntimeName = serverRuntime.register(server,
                "com.bea:Name=" + SSOIntegration.SERVER + ",Type=ServerRuntime");
            // Only this server's runtime is listed; a WebLogic domain runtime lists every running
            // server.
            new Bean("DomainRuntimeService").set("ServerRuntimes", new ObjectName[] { serverRuntimeName }).register(server,
                "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");

            Realm realm = new Realm(server);
            realm.register(server, REALM);
            realm.create("DefaultAuthenticator", "weblogic.security.providers.authentication.DefaultAuthenticationProviderImpl");
            realm.create("DefaultIdentityAsserter", "weblogic.security.providers.authentication.DefaultIdentityAsserterProviderImpl");
            realm.create("OIMAuthenticationProvider", "oracle.iam.platform.auth.providers.wls.OIMAuthenticationProvider");
            ObjectName security = new Bean("SecurityConfiguration").set("DefaultRealm", new ObjectName(REALM))
                .register(server, "com.bea:Name=base_domain,Type=SecurityConfiguration");
            ObjectName domain = new Bean("Domain").set("SecurityConfiguration", security)
                .register(server, "com.bea:Name=base_domain,Type=Domain");
            ObjectName manager = new ConfigurationManager(realm, domain)
                .register(server, "com.bea:Name=ConfigurationManager,Type=weblogic.management.mbeanservers.edit.ConfigurationManagerMBean");
            new Bean("EditService").set("ConfigurationManager", manager).set("DomainConfiguration", domain).register(server,
                "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");
            new JpsConfig().register(server, "com.oracle.jps:type=JpsConfig");
            new oracle.mds.lcm.MDSAppRuntime().register(server, "oracle.mds.lcm:Location=" + SSOIntegration.SERVER
                + ",name=MDSAppRuntime,type=MDSAppRuntime,Application=oim");
            new Bean("JpsCredentialStore").set("Credentials", new HashMap<String, Object>())
                .register(server, "com.oracle.jps:type=JpsCredentialStore");
            new Bean("OamWLST").set("Partners", new HashMap<String, Object>()).set("TAPURL", System.getProperty("oam.tapURL"))
                .register(server, "com.oracle.oam:Application=oam_admin,name=OamWLST,type=Config");
            registered = server;
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bean of the domain: its attributes in a map; a subclass adds the operations of its type. */
    public static class Bean implements DynamicMBean {

        private final String type;
        protected final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

        public Bean(String type) {
            this.type = type;
        }

        Bean set(String name, Object value) {
            attributes.put(name, value);
            return this;
        }

        public ObjectName register(MBeanServer server, String name) throws JMException {
            ObjectName objectName = new ObjectName(name);
            if (server.isRegistered(objectName)) {
                server.unregisterMBean(objectName);
            }
            server.registerMBean(this, objectName);
            return objectName;
        }

        public synchronized Object getAttribute(String attribute) throws AttributeNotFoundException {
            if (!attributes.containsKey(attribute)) {
                throw new AttributeNotFoundException(type + " has no attribute " + attribute);
            }
            return attributes.get(attribute);
        }

        public synchronized void setAttribute(Attribute attribute) {
            // Any name is accepted and added; WebLogic beans throw AttributeNotFoundException for
            // an attribute they lack.
            attributes.put(attribute.getName(), attribute.getValue());
        }

        public synchronized AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (String name : names) {
                if (attributes.containsKey(name)) {
                    list.add(new Attribute(name, attributes.get(name)));
                }
            }
            return list;
        }

        public synchronized AttributeList setAttributes(AttributeList list) {
            for (Attribute attribute : list.asList()) {
                setAttribute(attribute);
            }
            return list;
        }

        /**
         * The operations of the credential store (resetCredential: the credential under the map's
         * key) and of the access server's configuration (registerThirdPartyTAPPartner: a partner
         * with a new key, which it gives back; displayTAPURL: its TAPURL, none unless set).
         */
        @SuppressWarnings("unchecked")
        public synchronized Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
            // The signature is never checked; only the operation name picks the branch.
            if (operation.equals("resetCredential") && attributes.containsKey("Credentials")) {
                ((Map<String, Object>) attributes.get("Credentials")).put(params[0] + "/" + params[1], params[2]);
                return null;
            }
            if (operation.equals("registerThirdPartyTAPPartner") && attributes.containsKey("Partners")) {
                try {
                    Object key = javax.crypto.KeyGenerator.getInstance("AES").generateKey();
                    ((Map<String, Object>) attributes.get("Partners")).put((String) params[0], key);
                    return key;
                } catch (java.security.GeneralSecurityException e) {
                    throw new MBeanException(e);
                }
            }
            if (operation.equals("displayTAPURL") && attributes.containsKey("TAPURL")) {
                return attributes.get("TAPURL");
            }
            throw new ReflectionException(new NoSuchMethodException(type + "." + operation));
        }

        public MBeanInfo getMBeanInfo() {
            // Lists no attributes or operations, so tools that browse the bean's info find none,
            // unlike WebLogic's beans.
            return new MBeanInfo(getClass().getName(), type, null, null, null, null);
        }
    }

    /** The security realm: its authentication providers, created, looked up and destroyed by name. */
    static class Realm extends Bean {

        private final MBeanServer server;

        Realm(MBeanServer server) {
            super("Realm");
            this.server = server;
            set("Name", "myrealm").set("AuthenticationProviders", new ObjectName[0]);
        }

        synchronized ObjectName create(String name, String type) throws JMException {
            String implementation = PROVIDER_IMPLEMENTATIONS.containsKey(type) ? PROVIDER_IMPLEMENTATIONS.get(type) : type;
            // New providers start OPTIONAL here; WebLogic's authenticators default to REQUIRED.
            Bean provider = new Bean("AuthenticationProvider").set("Name", name).set("ProviderClassName", implementation)
                .set("ControlFlag", "OPTIONAL");
            if (type.endsWith("Asserter")) {
                provider.set("ActiveTypes", new String[] { "ObSSOCookie" });
            }
            // A name already used replaces that bean and is listed twice; WebLogic refuses a
            // duplicate provider name.
            ObjectName objectName = provider.register(server, REALM + name);
            List<ObjectName> providers = new ArrayList<ObjectName>(Arrays.asList(providers()));
            providers.add(objectName);
            set("AuthenticationProviders", providers.toArray(new ObjectName[providers.size()]));
            return objectName;
        }

        ObjectName[] providers() {
            return (ObjectName[]) attributes.get("AuthenticationProviders");
        }

        @Override
        public synchronized Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
            try {
                if (operation.equals("createAuthenticationProvider")) {
                    return create((String) params[0], (String) params[1]);
                }
                if (operation.equals("lookupAuthenticationProvider")) {
                    for (ObjectName provider : providers()) {
                        if (params[0].equals(server.getAttribute(provider, "Name"))) {
                            return provider;
                        }
                    }
                    return null;
                }
                if (operation.equals("destroyAuthenticationProvider")) {
                    ObjectName provider = (ObjectName) params[0];
                    List<ObjectName> providers = new ArrayList<ObjectName>(Arrays.asList(providers()));
                    if (provider == null || !providers.remove(provider)) {
                        throw new IllegalArgumentException("No authentication provider " + provider + " in myrealm");
                    }
                    server.unregisterMBean(provider);
                    set("AuthenticationProviders", providers.toArray(new ObjectName[providers.size()]));
                    return null;
                }
            } catch (JMException e) {
                throw new MBeanException(e);
            } catch (RuntimeException e) {
                throw new MBeanException(e);
            }
            return super.invoke(operation, params, signature);
        }

        /** The realm's providers and their attributes, as an edit session found them. */
        synchronized Map<ObjectName, Map<String, Object>> state() throws JMException {
            Map<ObjectName, Map<String, Object>> state = new LinkedHashMap<ObjectName, Map<String, Object>>();
            for (ObjectName provider : providers()) {
                Map<String, Object> values = new LinkedHashMap<String, Object>();
                for (Attribute attribute : server.getAttributes(provider, new String[] { "Name", "ProviderClassName",
                    "ControlFlag", "ActiveTypes", "Host", "Port", "Principal", "Credential", "UserBaseDN", "GroupBaseDN" }).asList()) {
                    values.put(attribute.getName(), attribute.getValue());
                }
                state.put(provider, values);
            }
            return state;
        }

        /** Puts back the providers and attributes of a state. */
        synchronized void restore(Map<ObjectName, Map<String, Object>> state) throws JMException {
            for (ObjectName provider : providers()) {
                server.unregisterMBean(provider);
            }
            for (Map.Entry<ObjectName, Map<String, Object>> provider : state.entrySet()) {
                Bean bean = new Bean("AuthenticationProvider");
                bean.attributes.putAll(provider.getValue());
                bean.register(server, provider.getKey().toString());
            }
            set("AuthenticationProviders", state.keySet().toArray(new ObjectName[state.size()]));
        }
    }

    /**
     * The configuration manager: startEdit opens the edit session (the domain configuration), or
     * gives null while one is open; undo puts the realm back as the session found it; save keeps
     * the changes and activate ends the session.
     */
    static class ConfigurationManager extends Bean {

        private final Realm realm;
        private final ObjectName domain;
        private Map<ObjectName, Map<String, Object>> found;

        ConfigurationManager(Realm realm, ObjectName domain) {
            super("ConfigurationManager");
            this.realm = realm;
            this.domain = domain;
            set("Editor", null).set("CurrentEditor", null);
        }

        @Override
        public synchronized Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
            try {
                if (operation.equals("startEdit")) {
                    if (found != null) {
                        return null;
                    }
                    found = realm.state();
                    return domain;
                }
                if (operation.equals("undo")) {
                    if (found != null) {
                        // Only the realm's providers go back; other beans keep their changes,
                        // unlike WebLogic's undo, which reverts all unsaved edits.
                        realm.restore(found);
                        found = realm.state();
                    }
                    return null;
                }
                if (operation.equals("save")) {
                    found = realm.state();
                    return null;
                }
                if (operation.equals("activate")) {
                    // Gives null here; WebLogic's activate gives an activation task to wait on.
                    found = null;
                    return null;
                }
            } catch (JMException e) {
                throw new MBeanException(e);
            }
            return super.invoke(operation, params, signature);
        }
    }

    /**
     * The policy store configuration: configureSSO keeps the single sign-on settings it is given
     * (the authentication URIs, levels and service properties), persist makes them the
     * configuration's (attribute SSO).
     */
    static class JpsConfig extends Bean {

        private Map<String, Object> pending;

        JpsConfig() {
            super("JpsConfig");
        }

        @Override
        public synchronized Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
            if (operation.equals("configureSSO")) {
                pending = new LinkedHashMap<String, Object>();
                pending.put("Realm", params[0]);
                pending.put("AuthURI", params[1]);
                pending.put("AuthLevel", params[2]);
                pending.put("ServiceProps", params[3]);
                return null;
            }
            if (operation.equals("persist")) {
                if (pending != null) {
                    set("SSO", pending);
                    pending = null;
                }
                return null;
            }
            return super.invoke(operation, params, signature);
        }
    }
}
