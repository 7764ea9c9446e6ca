// Stand-in for oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.dpi;

/** The names that an identity store gives to the attributes the framework knows. */
public class WellKnownSchemaAttributes {

    private final String commonIdAttr;

    public WellKnownSchemaAttributes(String commonIdAttr) {
        this.commonIdAttr = commonIdAttr;
    }

    public String getCommonIdAttr() {
        return commonIdAttr;
    }
}
