package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Resources document of the access server's policy REST interface and of the seeding template: a
 * list of Resource elements directly under the root.
 */
@XmlRootElement(name = "Resources")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceList {

    /**
     * Each list entry maps to one Resource element directly under the root, with no wrapping
     * element, so a null list writes no Resource elements.
     */
    @XmlElement(name = "Resource")
    private List<Resource> resources;

    /**
     * May return null: nothing here creates the list, and callers get the list itself, not a copy.
     */
    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "ResourceList [resources=" + resources + "]";
    }

}
