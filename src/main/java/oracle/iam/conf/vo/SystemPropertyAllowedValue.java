package oracle.iam.conf.vo;

import java.io.Serializable;

/**
 * One allowed value of a system property: an entry of the lookup that the property names, with
 * its code and its decoded (shown) value.
 */
public class SystemPropertyAllowedValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The lookup entry's code key, as read from the lookup values.
     */
    private String lkvEncoded;

    /**
     * The lookup entry's decoded, shown value.
     */
    private String lkvDecoded;

    public String getLkvEncoded() {
        return lkvEncoded;
    }

    public void setLkvEncoded(String lkvEncoded) {
        this.lkvEncoded = lkvEncoded;
    }

    public String getLkvDecoded() {
        return lkvDecoded;
    }

    public void setLkvDecoded(String lkvDecoded) {
        this.lkvDecoded = lkvDecoded;
    }
}
