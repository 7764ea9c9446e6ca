package oracle.iam.conf.vo;

import java.io.Serializable;

/**
 * A system property of the product: its keyword and value.
 */
public class SystemProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ptyKeyword;

    private String ptyValue;

    public String getPtyKeyword() {
        return ptyKeyword;
    }

    public void setPtyKeyword(String ptyKeyword) {
        this.ptyKeyword = ptyKeyword;
    }

    public String getPtyValue() {
        return ptyValue;
    }

    public void setPtyValue(String ptyValue) {
        this.ptyValue = ptyValue;
    }
}
