/*
 * JAXB registry that lists the bound classes of this package, each exposed through a no-argument
 * method returning a new, unpopulated instance. The factory keeps no state, so its methods can be
 * called in any order and each call yields a separate object. Callers fill the objects through
 * their own accessors before marshalling.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * No fields are set up, so one factory instance can serve every caller.
     */
    public ObjectFactory() {
    }

    public GracSWsReportType createGracSWsReportType() {
        return new GracSWsReportType();
    }

    public GracSWsApiMessage createGracSWsApiMessage() {
        return new GracSWsApiMessage();
    }

    /**
     * Wrapper factories like this return an empty table; rows come from the matching GracSWs
     * factory and are added through getItem().
     */
    public GracTWsRiskId createGracTWsRiskId() {
        return new GracTWsRiskId();
    }

    public GracTWsSimulation createGracTWsSimulation() {
        return new GracTWsSimulation();
    }

    public GracTWsApiConnectorLst createGracTWsApiConnectorLst() {
        return new GracTWsApiConnectorLst();
    }

    public GracTWsReportType createGracTWsReportType() {
        return new GracTWsReportType();
    }

    /**
     * Returns a plain new instance, like the response factory further down.
     */
    public GracIdmRiskWoutNoServices createGracIdmRiskWoutNoServices() {
        return new GracIdmRiskWoutNoServices();
    }

    public GracTWsApiObjidLst createGracTWsApiObjidLst() {
        return new GracTWsApiObjidLst();
    }

    public GracTWsOrgVal createGracTWsOrgVal() {
        return new GracTWsOrgVal();
    }

    public GracSWsAddlAttrib createGracSWsAddlAttrib() {
        return new GracSWsAddlAttrib();
    }

    public GracSWsOrgVal createGracSWsOrgVal() {
        return new GracSWsOrgVal();
    }

    public GracSWsOrgRule createGracSWsOrgRule() {
        return new GracSWsOrgRule();
    }

    public GracSWsApiObjidLst createGracSWsApiObjidLst() {
        return new GracSWsApiObjidLst();
    }

    public GracSWsRiskId createGracSWsRiskId() {
        return new GracSWsRiskId();
    }

    public GracSWsApiRiskData createGracSWsApiRiskData() {
        return new GracSWsApiRiskData();
    }

    public GracSSimobjLst createGracSSimobjLst() {
        return new GracSSimobjLst();
    }

    public GracSWsApiConnectorLst createGracSWsApiConnectorLst() {
        return new GracSWsApiConnectorLst();
    }

    public GracSWsSimulation createGracSWsSimulation() {
        return new GracSWsSimulation();
    }

    public GracTWsAddlAttrib createGracTWsAddlAttrib() {
        return new GracTWsAddlAttrib();
    }

    public GracTWsOrgRule createGracTWsOrgRule() {
        return new GracTWsOrgRule();
    }

    public GracTWsApiRiskData createGracTWsApiRiskData() {
        return new GracTWsApiRiskData();
    }

    public GracTSimobjLst createGracTSimobjLst() {
        return new GracTSimobjLst();
    }

    public GracIdmRiskWoutNoServicesResponse createGracIdmRiskWoutNoServicesResponse() {
        return new GracIdmRiskWoutNoServicesResponse();
    }

}
