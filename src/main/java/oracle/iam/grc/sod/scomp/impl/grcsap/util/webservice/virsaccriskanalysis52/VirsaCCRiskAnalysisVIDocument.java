/*
 * Declares the service interface that the client uses to call the remote risk analysis. The port
 * returned by VirsaCCRiskAnalysisService.getConfig1PortDocument implements it. Its one operation
 * sends a WSRAInputParamDTO inside an execRiskAnalysis request wrapper and returns the RAResultDTO
 * that the execRiskAnalysisResponse wrapper carries.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * XmlSeeAlso adds ObjectFactory to the JAXB binding context, so its element factories are
 * available when the DTO parameters and results are marshalled and unmarshalled.
 */
@WebService(name = "VirsaCCRiskAnalysisVI_Document", targetNamespace = "urn:VirsaCCRiskAnalysisWSD/VirsaCCRiskAnalysisVI/document") 
@XmlSeeAlso({ObjectFactory.class})
public interface VirsaCCRiskAnalysisVIDocument {

	/**
	 * 
	 * @param inputParam
	 * @return
	 *     returns RAResultDTO
	 */
	@WebMethod
	@WebResult(name = "Response", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
	@RequestWrapper(localName = "execRiskAnalysis", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "examples.webservices.simple_client.ExecRiskAnalysis")
	@ResponseWrapper(localName = "execRiskAnalysisResponse", targetNamespace = "urn:VirsaCCRiskAnalysisVI", className = "examples.webservices.simple_client.ExecRiskAnalysisResponse")
	public RAResultDTO execRiskAnalysis(
			@WebParam(name = "rainputparam", targetNamespace = "urn:VirsaCCRiskAnalysisVI")
			WSRAInputParamDTO inputParam);

}
