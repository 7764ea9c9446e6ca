/*
 * Serializable value object for an organization: its own numeric id, the id of its parent
 * organization and its name, each set and read through plain accessors that store whatever they
 * receive, null included.
 */
package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * Organization.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long parentId;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
