package oracle.iam.sso.oam.impl.resource.seed.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The ApplicationDomains document of the access server's policy REST interface and of the seeding template: a
 * list of ApplicationDomain elements directly under the root.
 */
@XmlRootElement(name = "ApplicationDomains")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppDomainList {

    /**
     * Each domain is its own ApplicationDomain element directly under the root, with no wrapper.
     * The list stays null, not empty, when a document has none.
     */
    @XmlElement(name = "ApplicationDomain")
    private List<ApplicationDomain> applicationDomains;

    public List<ApplicationDomain> getApplicationDomains() {
        return applicationDomains;
    }

    public void setApplicationDomains(List<ApplicationDomain> applicationDomains) {
        this.applicationDomains = applicationDomains;
    }

    @Override
    public String toString() {
        return "AppDomainList [applicationDomains=" + applicationDomains + "]";
    }

}
