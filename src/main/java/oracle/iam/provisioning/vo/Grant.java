package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: grant.
 */
public class Grant implements Serializable {

    /**
     * How a grant came about, with the name it is shown under.
     */
    public enum GrantMechanism {
        /**
         * getDisplayString() gives "Access Policy", with a space, while name() gives
         * ACCESS_POLICY. Only name() round-trips through valueOf.
         */
        ACCESS_POLICY("Access Policy");

        private final String displayString;

        GrantMechanism(String displayString) {
            this.displayString = displayString;
        }

        public String getDisplayString() {
            return displayString;
        }
    }


    private static final long serialVersionUID = 1L;
}
