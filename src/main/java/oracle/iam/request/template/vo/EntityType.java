package oracle.iam.request.template.vo;

import java.io.Serializable;

/**
 * An entity type that a request template restricts.
 */
public class EntityType implements Serializable {

    /**
     * Fixed so that serialized entity types stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
