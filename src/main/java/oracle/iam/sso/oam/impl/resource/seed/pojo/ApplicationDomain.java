/*
 * Holds one application domain as JAXB binds it. With field access, each private field maps to an
 * XML element named after it.
 */
package oracle.iam.sso.oam.impl.resource.seed.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An application domain of the access server: the container of the resources and policies
 * that the seeding creates.
 */
@XmlRootElement(name = "ApplicationDomain")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApplicationDomain {

    private String name;
    private String description;
    /**
     * Bound as a primitive boolean, so an element that is absent from the XML leaves it false.
     */
    private boolean policyOrder;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPolicyOrder(boolean policyOrder) {
        this.policyOrder = policyOrder;
    }

    /**
     * Leaves policyOrder out, so the printed form never shows it.
     */
    @Override
    public String toString() {
        return "ApplicationDomain [name=" + name + ", description=" + description + "]";
    }
}
