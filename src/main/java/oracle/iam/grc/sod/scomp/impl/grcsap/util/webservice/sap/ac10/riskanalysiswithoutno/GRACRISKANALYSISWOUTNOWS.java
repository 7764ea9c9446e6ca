/*
 * Declares the JAX-WS client contract for the remote GracIdmRiskWoutNoServices SOAP operation,
 * which takes a set of filter arguments and returns a message and a result data block. A JAX-WS
 * runtime builds a proxy from this interface. Each call marshals the 22 input arguments into a
 * GracIdmRiskWoutNoServices element and unmarshals a GracIdmRiskWoutNoServicesResponse into the
 * two Holder out parameters. Element names and order come from those wrapper classes, so the
 * parameters here must stay in step with their fields.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and targetNamespace form the port type's qualified name, so they must match what the
 * remote endpoint publishes for the proxy to bind to that port.
 */
@WebService(name = "GRAC_RISK_ANALYSIS_WOUT_NO_WS", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
@XmlSeeAlso({
    // Registering ObjectFactory adds the classes it references to the JAXB context that marshals
    // the request and response wrappers.
    ObjectFactory.class
})
public interface GRACRISKANALYSISWOUTNOWS {


    // Uses the wrapped document style: each argument becomes a child element of the request
    // wrapper, and the empty targetNamespace puts it in no namespace. A null argument leaves its
    // field null, and JAXB then omits the element. HitCount is a boxed Integer, so it can be left
    // out rather than sent as zero. After the call returns, read msgReturn.value and
    // riskAnalysisWithoutNoData.value, which the runtime fills from the response's two fields.
    @WebMethod(operationName = "GracIdmRiskWoutNoServices")
    @RequestWrapper(localName = "GracIdmRiskWoutNoServices", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracIdmRiskWoutNoServices")
    @ResponseWrapper(localName = "GracIdmRiskWoutNoServicesResponse", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style", className = "oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracIdmRiskWoutNoServicesResponse")
    public void gracIdmRiskWoutNoServices(
        @WebParam(name = "AddlAttrib", targetNamespace = "")
        GracTWsAddlAttrib addlAttrib,
        @WebParam(name = "ApplicationType", targetNamespace = "")
        String applicationType,
        @WebParam(name = "BusinessProc", targetNamespace = "")
        String businessProc,
        @WebParam(name = "ConnectorId", targetNamespace = "")
        GracTWsApiConnectorLst connectorId,
        @WebParam(name = "HitCount", targetNamespace = "")
        Integer hitCount,
        @WebParam(name = "Language", targetNamespace = "")
        String language,
        @WebParam(name = "ObjectId", targetNamespace = "")
        GracTWsApiObjidLst objectId,
        @WebParam(name = "ObjectType", targetNamespace = "")
        String objectType,
        @WebParam(name = "OrgLevel", targetNamespace = "")
        String orgLevel,
        @WebParam(name = "OrgRule", targetNamespace = "")
        GracTWsOrgRule orgRule,
        @WebParam(name = "OrgVal", targetNamespace = "")
        GracTWsOrgVal orgVal,
        @WebParam(name = "ReportFormat", targetNamespace = "")
        String reportFormat,
        @WebParam(name = "ReportType", targetNamespace = "")
        GracTWsReportType reportType,
        @WebParam(name = "RiskId", targetNamespace = "")
        GracTWsRiskId riskId,
        @WebParam(name = "RiskLevel", targetNamespace = "")
        String riskLevel,
        @WebParam(name = "RoleType", targetNamespace = "")
        String roleType,
        @WebParam(name = "RuleId", targetNamespace = "")
        String ruleId,
        @WebParam(name = "RuleSetId", targetNamespace = "")
        String ruleSetId,
        @WebParam(name = "Simulation", targetNamespace = "")
        GracTWsSimulation simulation,
        @WebParam(name = "SimulationRiskOnly", targetNamespace = "")
        String simulationRiskOnly,
        @WebParam(name = "UserGroup", targetNamespace = "")
        String userGroup,
        @WebParam(name = "UserType", targetNamespace = "")
        String userType,
        @WebParam(name = "MsgReturn", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<GracSWsApiMessage> msgReturn,
        @WebParam(name = "RiskAnalysisWithoutNoData", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData);

}
