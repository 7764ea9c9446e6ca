package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.standard;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the types of this namespace of the risk analysis service (AC 5.3).
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB finds this namespace's types through this registry.
     */
    public ArrayList createArrayList() {
        return new ArrayList();
    }
}
