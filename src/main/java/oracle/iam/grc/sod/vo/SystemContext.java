package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * A registered system (an identity store or a SoD engine): its registration id, its type and its connection parameters.
 */
public class SystemContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until set.
     */
    private long registrationID;
    private SystemType systemType;
    /**
     * A raw map, kept by reference. It holds whatever connection parameters the caller puts in.
     */
    private Map params;

    public long getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(long registrationID) {
        this.registrationID = registrationID;
    }

    public SystemType getSystemType() {
        return systemType;
    }

    public void setSystemType(SystemType systemType) {
        this.systemType = systemType;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }
}
