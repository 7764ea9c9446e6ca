/*
 * Holds one authentication policy as JAXB binds it by field, with a nested Resources wrapper for
 * the covered resource ids. values() collects the compared fields in a fixed order, and equals and
 * hashCode both use that one array, so the two stay consistent. The id and the resource list are
 * not compared, so two policies that differ only there are equal.
 */
package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An authentication policy of an application domain: the authentication scheme and level that the
 * listed resources ask for. Two policies are equal when name, domain, scheme, level, success
 * responses and default-scheme flag are, so a server policy equals its template until one changes.
 */
@XmlRootElement(name = "AuthenticationPolicy")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthenticationPolicy {

    /**
     * The ids of the resources of the domain that the policy covers.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Resources {

        /**
         * Bound by field, so each id is a repeated resource element inside the enclosing resources
         * element.
         */
        private List<String> resource;

        public List<String> getResource() {
            return resource;
        }

        public void setResource(List<String> resource) {
            this.resource = resource;
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers with null lists are equal. Otherwise List.equals compares in order, so
            // [a, b] and [b, a] differ.
            return obj instanceof Resources && (resource == null ? ((Resources) obj).resource == null : resource.equals(((Resources) obj).resource));
        }

        @Override
        public int hashCode() {
            // Returns 0 for a null list, which matches equals treating two null lists as equal.
            return resource == null ? 0 : resource.hashCode();
        }

        @Override
        public String toString() {
            return String.valueOf(resource);
        }
    }

    private String id;
    private String name;
    private String applicationDomainName;
    private Resources resources;
    private String successResponses;
    private String authenticationSchemeName;
    private String authnLevel;
    /**
     * Kept as a string rather than a boolean, so it compares as text, and "true" and "TRUE" count
     * as different.
     */
    private String usingDefaultAuthnScheme;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplicationDomainName() {
        return applicationDomainName;
    }

    public void setApplicationDomainName(String applicationDomainName) {
        this.applicationDomainName = applicationDomainName;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public String getSuccessResponses() {
        return successResponses;
    }

    public void setSuccessResponses(String successResponses) {
        this.successResponses = successResponses;
    }

    public String getAuthenticationSchemeName() {
        return authenticationSchemeName;
    }

    public void setAuthenticationSchemeName(String authenticationSchemeName) {
        this.authenticationSchemeName = authenticationSchemeName;
    }

    public String getAuthnLevel() {
        return authnLevel;
    }

    public void setAuthnLevel(String authnLevel) {
        this.authnLevel = authnLevel;
    }

    public String getUsingDefaultAuthnScheme() {
        return usingDefaultAuthnScheme;
    }

    public void setUsingDefaultAuthnScheme(String usingDefaultAuthnScheme) {
        this.usingDefaultAuthnScheme = usingDefaultAuthnScheme;
    }

    /**
     * Any field added to equality must be added here, so that equals and hashCode keep agreeing.
     */
    private Object[] values() {
        return new Object[] { name, applicationDomainName, authenticationSchemeName, authnLevel, successResponses, usingDefaultAuthnScheme };
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares slot by slot and treats two nulls as equal. So two policies that
        // both have a null authnLevel match on that slot when the rest match.
        return obj instanceof AuthenticationPolicy && Arrays.equals(values(), ((AuthenticationPolicy) obj).values());
    }

    @Override
    public int hashCode() {
        // Equal policies give equal arrays and so equal hashes, which keeps them usable as HashSet
        // or HashMap keys.
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        // Prints the Resources wrapper through its toString, which shows the bare id list, such as
        // [r1, r2].
        return "AuthenticationPolicy [name=" + name + ", applicationDomainName=" + applicationDomainName + ", resources=" + resources + "]";
    }
}
