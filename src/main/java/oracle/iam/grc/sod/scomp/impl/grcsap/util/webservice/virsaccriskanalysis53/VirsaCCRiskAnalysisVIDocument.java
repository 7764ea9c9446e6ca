/*
 * Declares the document-style port contract of the risk analysis service. Its one operation,
 * execRiskAnalysis, sends a WSRAInputParamDTO as the element rainputparam and returns an
 * RAResultDTO read from the element Response. JAX-WS builds the client proxy from these
 * annotations.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "VirsaCCRiskAnalysisVI_Document", targetNamespace = "urn:VirsaCCRiskAnalysisWSD/VirsaCCRiskAnalysisVI/document")
@XmlSeeAlso({
    // Listing ObjectFactory makes JAXB load the factory that creates the JAXBElement wrappers held
    // by the DTO fields.
    ObjectFactory.class
})
public interface VirsaCCRiskAnalysisVIDocument {


    /**
     * 
     * @param rainputparam
     * @return
     *     returns oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.RAResultDTO
     */
    @WebMethod
    @WebResult(name = "Response", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
    @RequestWrapper(localName = "execRiskAnalysis", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "examples.webservices.simple_client.ExecRiskAnalysis")
    @ResponseWrapper(localName = "execRiskAnalysisResponse", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "examples.webservices.simple_client.ExecRiskAnalysisResponse")
    public RAResultDTO execRiskAnalysis(
        @WebParam(name = "rainputparam", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
        WSRAInputParamDTO rainputparam);

}
