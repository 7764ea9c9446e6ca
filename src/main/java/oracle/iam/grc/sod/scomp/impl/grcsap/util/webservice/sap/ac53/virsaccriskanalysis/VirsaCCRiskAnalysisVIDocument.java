/*
 * Declares the single remote operation of the risk analysis service. When the call is made through
 * the proxy, JAX-WS wraps the WSRAInputParamDTO argument in an ExecRiskAnalysis element, named
 * execRiskAnalysis, and sends it. From the reply it unwraps the Response child of
 * ExecRiskAnalysisResponse and returns it as RAResultDTO. The wrapper elements use
 * urn:VirsaCCRiskAnalysisVI, the package schema namespace, not the port type namespace on the
 * interface.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.RAResultDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.WSRAInputParamDTO;

/**
 * Service endpoint interface of the Virsa CC risk analysis service.
 */
@WebService(name = "VirsaCCRiskAnalysisVI_Document", targetNamespace = "urn:VirsaCCRiskAnalysisWSD/VirsaCCRiskAnalysisVI/document")
@XmlSeeAlso({
        // These four registries are added to the JAXB context that the proxy builds, so it knows
        // the wrapper and DTO classes they create.
        ObjectFactory.class,
        oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.lang.ObjectFactory.class,
        oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.standard.ObjectFactory.class,
        oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ObjectFactory.class
})
public interface VirsaCCRiskAnalysisVIDocument {

    /**
     * Runs a risk analysis.
     *
     * @param rainputparam risk analysis input
     * @return risk analysis result
     */
    @WebMethod
    @WebResult(name = "Response", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
    @RequestWrapper(localName = "execRiskAnalysis", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.ExecRiskAnalysis")
    @ResponseWrapper(localName = "execRiskAnalysisResponse", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.ExecRiskAnalysisResponse")
    public RAResultDTO execRiskAnalysis(
            @WebParam(name = "rainputparam", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
            WSRAInputParamDTO rainputparam);

}
