/*
 * Holds one resource as JAXB binds it by field, each private field becoming an element of the same
 * name. equals and hashCode both rest on values(), so equal resources always hash alike. The id
 * and both policy fields stay out of the comparison, so two resources that differ only in the
 * policies they name are equal.
 */
package oracle.iam.sso.oam.impl.resource.seed.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A protected (or excluded) URL of an application domain, with the names of the authentication
 * and authorization policies that the seeding attaches it to. Two resources are equal when all
 * but their ids are equal, so a template entry equals the server's copy until one of them changes.
 */
@XmlRootElement(name = "Resource")
@XmlAccessorType(XmlAccessType.FIELD)
public class Resource {

    private String id;
    private String applicationDomainName;
    private String resourceURL;
    private String hostIdentifierName;
    private String resourceTypeName;
    /**
     * Kept as free text and compared exactly, so values that differ only in case are unequal.
     */
    private String protectionLevel;
    private String description;
    /**
     * Takes no part in equals or hashCode, so changing it leaves a resource equal to its earlier
     * copy.
     */
    private String authenticationPolicy;
    private String authorizationPolicy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicationDomainName() {
        return applicationDomainName;
    }

    public void setApplicationDomainName(String applicationDomainName) {
        this.applicationDomainName = applicationDomainName;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getHostIdentifierName() {
        return hostIdentifierName;
    }

    public void setHostIdentifierName(String hostIdentifierName) {
        this.hostIdentifierName = hostIdentifierName;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }

    public void setResourceTypeName(String resourceTypeName) {
        this.resourceTypeName = resourceTypeName;
    }

    public String getProtectionLevel() {
        return protectionLevel;
    }

    public void setProtectionLevel(String protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthenticationPolicy() {
        return authenticationPolicy;
    }

    public void setAuthenticationPolicy(String authenticationPolicy) {
        this.authenticationPolicy = authenticationPolicy;
    }

    public String getAuthorizationPolicy() {
        return authorizationPolicy;
    }

    public void setAuthorizationPolicy(String authorizationPolicy) {
        this.authorizationPolicy = authorizationPolicy;
    }

    /**
     * Six fields in a fixed order. The description is included, so editing only the description
     * makes a resource unequal to its earlier form.
     */
    private Object[] values() {
        return new Object[] { applicationDomainName, resourceURL, hostIdentifierName, resourceTypeName,
                              protectionLevel, description };
    }

    @Override
    public boolean equals(Object obj) {
        // Uses the fully qualified Arrays because java.util.Arrays is not imported in this class.
        // The comparison treats nulls as equal, slot by slot.
        return obj instanceof Resource && java.util.Arrays.equals(values(), ((Resource) obj).values());
    }

    @Override
    public int hashCode() {
        // Hashes the same six-slot array as equals, so a resource stays findable in a HashSet only
        // while those fields don't change.
        return java.util.Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        // Omits the id, description, resource type and both policies, so two printed resources can
        // look alike yet be unequal.
        return "Resource [applicationDomainName=" + applicationDomainName + ", resourceURL=" + resourceURL +
            ", hostIdentifierName=" + hostIdentifierName + ", protectionLevel=" + protectionLevel + "]";
    }
}
