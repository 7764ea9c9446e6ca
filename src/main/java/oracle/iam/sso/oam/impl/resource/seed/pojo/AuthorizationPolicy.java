/*
 * Holds one authorization policy as JAXB binds it by field, with a nested Resources wrapper for
 * the covered resource ids. values() gathers the compared fields once for both equals and
 * hashCode, so the two stay consistent. Unlike AuthenticationPolicy, the resource wrapper takes
 * part in the comparison, so the order of the ids matters.
 */
package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An authorization policy of an application domain: the conditions and rules that decide access to
 * the listed resources. Two policies are equal when name, domain, resources, conditions, rules and
 * success responses are, so a server policy equals its template until one changes.
 */
@XmlRootElement(name = "AuthorizationPolicy")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthorizationPolicy {

    /**
     * The ids of the resources of the domain that the policy covers.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Resources {

        private List<String> resource;

        public List<String> getResource() {
            return resource;
        }

        public void setResource(List<String> resource) {
            this.resource = resource;
        }

        @Override
        public boolean equals(Object obj) {
            // Two null lists count as equal. Otherwise List.equals decides, element by element and
            // in order.
            return obj instanceof Resources && (resource == null ? ((Resources) obj).resource == null : resource.equals(((Resources) obj).resource));
        }

        @Override
        public int hashCode() {
            // Returns zero for a null list, consistent with the null case of equals.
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
    /**
     * Conditions and rules are kept as opaque strings and compared as exact text, so a change in
     * whitespace alone makes two policies unequal.
     */
    private String conditions;
    private String rules;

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

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    /**
     * Includes the Resources wrapper, whose own equals runs inside Arrays.equals. Reordering the
     * ids, say from [r1, r2] to [r2, r1], makes otherwise identical policies unequal.
     */
    private Object[] values() {
        return new Object[] { name, applicationDomainName, resources, conditions, rules, successResponses };
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id escapes comparison, so policies that differ only in id are equal.
        return obj instanceof AuthorizationPolicy && Arrays.equals(values(), ((AuthorizationPolicy) obj).values());
    }

    @Override
    public int hashCode() {
        // Built on the same array as equals, so equal policies always hash alike.
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "AuthorizationPolicy [name=" + name + ", applicationDomainName=" + applicationDomainName + ", resources=" + resources + "]";
    }
}
