package oracle.iam.platformservice.vo;

import java.io.Serializable;

/**
 * A resource bundle to store in, read from or remove from the database: its file name, its type and its path on disk.
 */
public class ResourceElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Public, and also reachable through the accessors, so any code can change type and path
     * directly; name can only be set through setName.
     */
    public String type;
    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
