/*
 * Serializable base for entities that hold a nullable Long id and a name, each read and set only
 * through its own getter and setter.
 */
package oracle.iam.oimcommon.vo.base;

import java.io.Serializable;

/**
 * AbstractEntity.
 */
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
