/*
 * Holds one stored certification definition: its XML as bytes, the id it was stored under, and who
 * created it and when. Each field starts null and is set through its setter with no checks.
 */
package oracle.iam.certification.domain;

import java.util.Date;
import java.io.Serializable;

/**
 * IDCCertDefWrapper.
 */
public class IDCCertDefWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] certDefXml;

    private String createUser;

    private Long defId;

    private Date createDate;

    /**
     * Gives back the held array itself, not a copy, so a change to the returned bytes changes this
     * wrapper's content.
     */
    public byte[] getCertDefXml() {
        return certDefXml;
    }

    public void setCertDefXml(byte[] certDefXml) {
        this.certDefXml = certDefXml;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Long getDefId() {
        return defId;
    }

    public void setDefId(Long defId) {
        this.defId = defId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
