/*
 * Serializable carrier of a certification's configuration XML as raw bytes, together with the
 * certification id and the user and date of creation.
 */
package oracle.iam.certification.dao.domain;

import java.util.Date;
import java.io.Serializable;

/**
 * IDCConfigurationWrapper.
 */
public class IDCConfigurationWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The class stores no character encoding, so turning these bytes into text needs an encoding
     * supplied by the caller.
     */
    private byte[] configurationXml;

    /**
     * This returns the stored array itself and not a copy, so a caller's changes show up in this
     * object. The setter likewise keeps the caller's array.
     */
    public byte[] getConfigurationXml() {
        return configurationXml;
    }

    public void setConfigurationXml(byte[] configurationXml) {
        this.configurationXml = configurationXml;
    }

    private Long certificationId;

    private String createUser;

    private Date createDate;

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
