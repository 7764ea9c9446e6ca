package oracle.iam.request.dataset.vo;

import java.io.Serializable;

/**
 * The pre-population adapter of an attribute of a request data set: the plug-in that fills in its value.
 */
public class PrePopAdapter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * The adapter class is named by a string; this object only carries the name and loads nothing.
     */
    private String classname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
