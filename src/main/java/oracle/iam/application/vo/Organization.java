package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * An organization that an application is published to.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean heirarchy;
    private String type;

    public Organization() {
    }

    /** An organization the application is published to, with the scope's hierarchy and type. */
    public Organization(String name, boolean heirarchy, String type) {
        this.name = name;
        this.heirarchy = heirarchy;
        this.type = type;
    }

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
