/*
 * A serializable holder of four independent values: the mdsAttr and udfType strings, the
 * idccUsrKey number and the udfValue string. Each has its own getter and setter with no checks, so
 * any of them stays null until it is set.
 */
package oracle.iam.certification.dao.domain;

import java.io.Serializable;

/**
 * IDCUDFWrapper.
 */
public class IDCUDFWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mdsAttr;

    private Long idccUsrKey;

    private String udfValue;

    private String udfType;

    public String getMdsAttr() {
        return mdsAttr;
    }

    public void setMdsAttr(String mdsAttr) {
        this.mdsAttr = mdsAttr;
    }

    public Long getIdccUsrKey() {
        return idccUsrKey;
    }

    public void setIdccUsrKey(Long idccUsrKey) {
        this.idccUsrKey = idccUsrKey;
    }

    public String getUdfValue() {
        return udfValue;
    }

    public void setUdfValue(String udfValue) {
        this.udfValue = udfValue;
    }

    public String getUdfType() {
        return udfType;
    }

    public void setUdfType(String udfType) {
        this.udfType = udfType;
    }
}
