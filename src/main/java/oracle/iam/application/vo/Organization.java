package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * An organization that an application is published to.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean heirarchy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHeirarchy() {
        return heirarchy;
    }

    public void setHeirarchy(boolean heirarchy) {
        this.heirarchy = heirarchy;
    }
}
