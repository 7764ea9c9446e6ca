package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: application objectclass capability.
 */
public class ApplicationObjectclassCapability implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The provisioning operations on the objects of a class, by their lower-case ids. */
    public static enum PROV_OPERATION {
        /**
         * getId() gives the lower-case "provision", while name() gives the upper-case constant
         * name PROVISION.
         */
        PROVISION("provision");

        private final String id;

        private PROV_OPERATION(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
