package oracle.iam.request.payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Object details of a request payload: the name of the object and its attributes.
 */
public class ObjectDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Never null: starts empty with no setter, so attributes are added through the live list the
     * getter returns.
     */
    private List<Detailtype> attributes = new ArrayList<Detailtype>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Detailtype> getAttributes() {
        return attributes;
    }
}
