// Stand-in for oracle.security.jps.service.credstore.Credential, from the platform security (credential store) API (no registry serves it).
package oracle.security.jps.service.credstore;

import java.io.Serializable;

/** A secret kept in the credential store. */
public interface Credential extends Serializable {
}
