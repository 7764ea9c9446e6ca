package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 **/

@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ExecRiskAnalysis instance.
     */
    public ExecRiskAnalysis createExecRiskAnalysis() {
        // JAXB looks up this registry to create the request wrapper, so removing the method breaks
        // binding of the operation.
        return new ExecRiskAnalysis();
    }

    /**
     * Create a new ExecRiskAnalysisResponse instance.
     */
    public ExecRiskAnalysisResponse createExecRiskAnalysisResponse() {
        // Same registry role for the response wrapper; the class must keep a public no-argument
        // constructor.
        return new ExecRiskAnalysisResponse();
    }

}
