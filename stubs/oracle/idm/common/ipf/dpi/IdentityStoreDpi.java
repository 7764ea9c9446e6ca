// Stand-in for oracle.idm.common.ipf.dpi.IdentityStoreDpi, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.dpi;

import java.util.Map;

/** How the framework reaches an identity store; the program provides it. */
public interface IdentityStoreDpi {

    WellKnownSchemaAttributes getWellKnownSchemaAttributes(Map<String, Object> appContext);
}
