// Stand-in for oracle.soa.management.facade.Composite, from the SOA management API (no registry serves it).
package oracle.soa.management.facade;

import oracle.soa.management.CompositeDN;

/** A composite deployed on the workflow server. */
public interface Composite {

    CompositeDN getCompositeDN();

    /** The composite's name as text. */
    String getDN();

    boolean isDefaultRevision();
}
