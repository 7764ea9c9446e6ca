package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * A data action handler of a request model: the class that acts on the request data.
 */
public class DataActionHandler implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A class name held as a string; nothing here checks that the class exists or loads.
     */
    private String classname;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
