package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A SoD topology: the identity store, the SoD engine and the source data store that work together, by their ids.
 * The ids are the registration ids of the systems; the settings give them as text.
 */
public class SILTopology implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long idmId;
    private long sodId;
    private long SDSId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdmId() {
        return idmId;
    }

    public void setIdmId(String idmId) {
        // Long.parseLong throws NumberFormatException on null, empty or non-numeric text, or on a
        // value beyond long range. For example, "42" gives 42.
        this.idmId = Long.parseLong(idmId);
    }

    /**
     * 0 until the setter has run.
     */
    public long getSodId() {
        return sodId;
    }

    public void setSodId(String sodId) {
        this.sodId = Long.parseLong(sodId);
    }

    public long getSDSId() {
        return SDSId;
    }

    public void setSDSId(String SDSId) {
        this.SDSId = Long.parseLong(SDSId);
    }
}
