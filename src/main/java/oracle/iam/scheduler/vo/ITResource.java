/*
 * Holds an IT resource value as a serializable bean of its id, name and parameter list, all null
 * until set.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.List;


/**
 * A job parameter whose value is an IT resource, with the parameters of the resource.
 */
public class ITResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private List<ITResourceParameter> parameters;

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

    /**
     * Returns the held list itself, so changes made to it show in this object; null until
     * setParameters is called.
     */
    public List<ITResourceParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<ITResourceParameter> parameters) {
        this.parameters = parameters;
    }
}
