/*
 * Pairs a lookup code with its decoded value as two strings, both null after the no-argument
 * constructor; nothing here checks that the code is non-empty or unique.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A code of a lookup and its decoded value.
 */
public class LookupValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String decode;

    public LookupValue() {
    }

    /**
     * Stores both as given, null included.
     */
    public LookupValue(String code, String decode) {
        this.code = code;
        this.decode = decode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDecode() {
        return decode;
    }

    public void setDecode(String decode) {
        this.decode = decode;
    }
}
