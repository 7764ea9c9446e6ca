// Stand-in for oracle.soa.management.CompositeDN, from the SOA management API (no registry serves it).
package oracle.soa.management;

/** The name of a deployed composite: "domain/name!revision". */
public class CompositeDN implements Comparable<CompositeDN> {

    private final String domainName;

    private final String compositeName;

    private final String revision;

    public CompositeDN(String dn) {
        int slash = dn.indexOf('/');
        int bang = dn.indexOf('!');
        domainName = slash < 0 ? "default" : dn.substring(0, slash);
        compositeName = dn.substring(slash + 1, bang < 0 ? dn.length() : bang);
        revision = bang < 0 ? "" : dn.substring(bang + 1);
    }

    public String getDomainName() {
        return domainName;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public String getStringDN() {
        return domainName + "/" + compositeName + (revision.length() == 0 ? "" : "!" + revision);
    }

    /** Orders the revisions of a composite. */
    public int compareTo(CompositeDN other) {
        return revision.compareTo(other.revision);
    }
}
