/*
 * Holds one data set attribute's name, type, length, flags and prepopulation adapter. Child
 * attributes nest in a list created along with the object, which has no setter, so callers add
 * children to the list that getAttribute returns.
 */
package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a request data set that the data set defines itself.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String type;

    /**
     * An Integer, so null stands for no length set; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer length;

    /**
     * masked and required are Boolean wrappers that start as null, unlike availableInBulk, which
     * starts false. isMasked and isRequired hand back that null, and a caller that unboxes it
     * throws NullPointerException.
     */
    private Boolean masked;

    private Boolean required;

    private boolean availableInBulk;

    /**
     * Null until set, so a caller must check it before use.
     */
    private PrePopAdapter prePopulationAdapter;

    private List<Attribute> attribute = new ArrayList<Attribute>();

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

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Boolean isMasked() {
        return masked;
    }

    public void setMasked(Boolean masked) {
        this.masked = masked;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public boolean isAvailableInBulk() {
        return availableInBulk;
    }

    public void setAvailableInBulk(boolean availableInBulk) {
        this.availableInBulk = availableInBulk;
    }

    public PrePopAdapter getPrePopulationAdapter() {
        return prePopulationAdapter;
    }

    public void setPrePopulationAdapter(PrePopAdapter prePopulationAdapter) {
        this.prePopulationAdapter = prePopulationAdapter;
    }

    /**
     * Returns the live list, never null, since it is final in practice: it is made with the object
     * and never replaced.
     */
    public List<Attribute> getAttribute() {
        return attribute;
    }
}
