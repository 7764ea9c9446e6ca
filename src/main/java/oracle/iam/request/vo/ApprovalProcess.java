package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * An approval process named by a request template.
 */
public class ApprovalProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Two processes with the same name are not equal; equals is the one from Object.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
