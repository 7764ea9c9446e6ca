package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A name and value pair: an attribute of a user, a duty or a policy in a SoD check.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Name and value both start as null, and nothing here checks or trims either of them.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
