package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A service component of a system type: the class that implements it and the definitions of the attributes it takes.
 */
public class ServiceComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the name is held. Nothing here loads or checks the class.
     */
    private String className;
    /**
     * Kept by reference. It may be null when the component takes no definitions.
     */
    private AttributeDefInSComp[] attributeDefns;

    /**
     * The class that implements the component.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public AttributeDefInSComp[] getAttributeDefns() {
        return attributeDefns;
    }

    public void setAttributeDefns(AttributeDefInSComp[] attributeDefns) {
        this.attributeDefns = attributeDefns;
    }
}
