/*
 * Runs an SoD risk simulation for one user against a SAP risk-analysis web service and turns the
 * reply into an SoDAnalysisResult. callService is the only public entry point. It creates the
 * WsClientUtil, then marshalInputData reads the caller's map, fills the request fields of this
 * object and writes credentials and the service URL back into that same map. callService then
 * builds the port from a local WSDL file, calls it, and hands the returned rows to
 * marshalOutputData. The request fields are instance state shared between these steps, so
 * concurrent calls on one instance would overwrite each other's request. splitValues breaks
 * comma-separated configuration values into list items.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10;

import com.thortech.util.logging.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GRACRISKANALYSISWOUTNOWS;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSSimobjLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsAddlAttrib;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiConnectorLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiMessage;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiObjidLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiRiskData;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsOrgRule;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsOrgVal;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsReportType;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsRiskId;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsSimulation;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTSimobjLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsAddlAttrib;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiConnectorLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiObjidLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiRiskData;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsOrgRule;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsOrgVal;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsReportType;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsRiskId;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsSimulation;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.Service;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util.WsClientUtil;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;

public class RiskAnalysisWithoutNo {
    /**
     * The logger is static and shared by every instance of this class.
     */
    private static Logger LOG = Logger.getLogger("OIMCP.SAPSOD");
    /**
     * This is the service proxy obtained in callService; it is replaced on every call.
     */
    private GRACRISKANALYSISWOUTNOWS _port = null;
    /**
     * Created at the start of each callService and used inside marshalInputData for isGivenType,
     * getSapumeRole and getValues. marshalInputData therefore must not run before callService has
     * set it.
     */
    private WsClientUtil util = null;

    //parameters to the webservice
    private GracTWsAddlAttrib addlAttrib = null;
    /**
     * The request parameters from here on are passed by position to gracIdmRiskWoutNoServices.
     * Most are copied straight from the configuration map and stay null when their key is absent.
     */
    private String applicationType = null;
    private String businessProc = null;
    private GracTWsApiConnectorLst apiConnectorLst = null;
    /**
     * Set to 0 when HitCount is not configured; otherwise parsed from the configured text.
     */
    private Integer hitCount = null;
    private GracTWsApiObjidLst apiObjidLst = null;
    private String language = null;
    private String objectType = null;
    private String orgLevel = null;
    private GracTWsOrgRule orgRule = null;
    private GracTWsOrgVal orgVal = null;
    private String reportFormat = null;
    private GracTWsReportType reportType = null;
    private GracTWsRiskId riskId = null;
    private String riskLevel = null;
    private String roleType = null;
    private String ruleId = null;
    private String ruleSetId = null;
    /**
     * Reset to null when no role or profile attribute matched, so the service receives null rather
     * than an empty list.
     */
    private GracTWsSimulation simulation = null;
    private String simulationRiskOnly = null;
    private String userGroup = null;
    private String userType = null;
    /**
     * Built by marshalInputData and read by callService right afterwards to locate the WSDL file.
     */
    private StringBuffer wsdlPath = null;

    /**
     * Returns a map that always holds Status. On success Status is msgNo_msgType_statement from
     * the service message and riskData holds the SoDAnalysisResult. On any exception Status is 1_
     * followed by the exception message and riskData is absent; nothing is rethrown to the caller.
     */
    public HashMap<String, Object> callService(Map<String, Object> hmParameters) {
        LOG.info("callService - RiskAnalysisWithoutNo");
        StringBuffer statusMsg = null;
        HashMap<String,Object> resultMap = new HashMap<String,Object>();

        // Must be assigned before marshalInputData runs, because that method calls helper methods
        // on it.
        util = new WsClientUtil();


        try {

            //Marshalling the input data
            marshalInputData(hmParameters);
            // The path comes from marshalInputData. A malformed value throws
            // MalformedURLException, which the catch block turns into a 1_ status.
            URL url = new URL(wsdlPath.toString());
            // In JAX-WS the namespace and local name must name the service element declared in the
            // WSDL, or the Service constructor fails.
            QName qName =
                new QName("urn:sap-com:document:sap:soap:functions:mc-style",
                          "service");

            Service service = new Service(url, qName);
            // getBinding returns the port proxy, whose request context then receives the
            // credentials.
            _port = service.getBinding();

            //To add the username and password to the request header
            util.setCredentials((BindingProvider)_port, hmParameters, true);

            /*** Out Parameters should be a Holder type */
            Holder<GracSWsApiMessage> msgReturn =
                new Holder<GracSWsApiMessage>();
            // Holders act as JAX-WS out parameters; the call fills their value fields.
            Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData =
                new Holder<GracTWsApiRiskData>();
            LOG.info("Calling webservice...");
            // The argument order follows the generated port signature, which takes language before
            // apiObjidLst, unlike the field order above. Swapping two String arguments here would
            // still compile.
            _port.gracIdmRiskWoutNoServices(addlAttrib, applicationType,
                                         businessProc, apiConnectorLst,
                                         hitCount, language, apiObjidLst,
                                         objectType, orgLevel, orgRule,
                                         orgVal, reportFormat, reportType,
                                         riskId, riskLevel, roleType, ruleId,
                                         ruleSetId, simulation,
                                         simulationRiskOnly, userGroup,
                                         userType, msgReturn,
                                         riskAnalysisWithoutNoData);

            //Out Parameters
            GracSWsApiMessage msg = msgReturn.value;
            // A null message would make the status building below throw NullPointerException,
            // which ends in the catch block.
            LOG.info("Message return from webservice:" + msg);

            GracTWsApiRiskData objGracTWsApiRiskData =
                riskAnalysisWithoutNoData.value;
            // A null risk-data value throws NullPointerException here, which ends in the catch
            // block with a 1_ status.
            SoDAnalysisResult soDAnalysisResult =
                marshalOutputData(objGracTWsApiRiskData.getItem());
            // For example, message number 0, type S and statement OK give the status 0_S_OK.
            statusMsg = new StringBuffer();
            statusMsg.append(msg.getMsgNo());
            statusMsg.append("_");
            statusMsg.append(msg.getMsgType());
            statusMsg.append("_");
            statusMsg.append(msg.getMsgStatement());
            resultMap.put("Status", statusMsg.toString());
            resultMap.put("riskData", soDAnalysisResult);
            

        } catch (Exception e) {
            LOG.error("Risk Analysis failed:" + e);            
            // The leading 1 marks failure in the same number-underscore-text layout that the
            // success path uses.
            statusMsg = new StringBuffer("1_");
            statusMsg.append(e.getMessage());
            resultMap.put("Status", statusMsg.toString());
            
        }
        // The whole map is logged, including the result object on success.
        LOG.info("ResultMap:" + resultMap);
        return resultMap;
    }

    //Marshalling the Output SoDAnalysisResult using the jaxb generated objects
    private SoDAnalysisResult marshalOutputData(List<GracSWsApiRiskData> apiRiskDataList) {
        
        // Creates one Violation per risk row, each holding exactly one Duty and one Policy, each
        // of which carries a single Attribute.
        Duty duty = null;
        Attribute dutyAttr = null;
        Attribute policyAttr = null;
        Policy policy = null;
        Violation violation = null;
        StringBuilder strBuild = null;
        int vIndex = 0;
        
        // apiRiskDataList must not be null. Only its size decides between the conflict and
        // no-conflict branches.
        SoDAnalysisResult soDAnalysisResult = new SoDAnalysisResult();
        // An empty list yields conflict false with no violation list set. A non-empty list yields
        // conflict true with one violation per row.
        if(apiRiskDataList.size() > 0) {
            
            Violation[] violations = new Violation[apiRiskDataList.size()];
            
            for(GracSWsApiRiskData gracSWsApiRiskData : apiRiskDataList) {
                dutyAttr = new Attribute();
                policyAttr = new Attribute();
                violation = new Violation();
                policy = new Policy();
                duty = new Duty();
                // The duty attribute takes the row's object id as its name and the row's role id
                // as its value.
                dutyAttr.setName(gracSWsApiRiskData.getObjectId());
                dutyAttr.setValue(gracSWsApiRiskData.getRoleId());
                duty.setAttributes(new Attribute[]{dutyAttr});
                // Severity is fixed at High for every row. The row's risk level only appears
                // inside the policy name text.
                policy.setSeverityType("High");
                policyAttr.setName("Name");
                // For example, risk R1, rule 01, action A and level description Critical give the
                // policy Name R1~01~A~Critical. Null fields are appended as the text null.
                strBuild = new StringBuilder();
                strBuild.append(gracSWsApiRiskData.getRiskid());
                strBuild.append("~");
                strBuild.append(gracSWsApiRiskData.getRuleid());
                strBuild.append("~");
                strBuild.append(gracSWsApiRiskData.getAction());
                strBuild.append("~");
                strBuild.append(gracSWsApiRiskData.getRiskLevelDesc());
                policyAttr.setValue(strBuild.toString());
                policy.setAttributes(new Attribute[]{policyAttr});
                violation.setDutyList(new Duty[]{duty});
                violation.setPolicy(policy);
                
                // vIndex counts the rows, so the array, which is sized to the list, is filled in
                // order with no gaps.
                violations[vIndex++] = violation;
            }
            
            soDAnalysisResult.setViolationList(violations);
            soDAnalysisResult.setConflict(true);
        } else {
            //setting no conflict
            soDAnalysisResult.setConflict(false);
        }
        
        // Completion is reported as done at 100 percent on both branches.
        soDAnalysisResult.setComplete(true);
        soDAnalysisResult.setPercentageComplete((float)100);
        
        return soDAnalysisResult;
    }

    //Marshalling the input SoDAnalysisInput to the parameters of the webservice using the jaxb generated objects
    private void marshalInputData(Map<String, Object> hmParameters) throws Exception {

        // Three entries are read from the caller's map: sodInput, Configuration and ITR. A missing
        // Configuration or ITR throws NullPointerException below, which callService reports as a
        // 1_ status.
        SoDAnalysisInput soDAnalysisInput =
            (SoDAnalysisInput)hmParameters.get("sodInput");
        HashMap<String, String> configMap =
            (HashMap)hmParameters.get("Configuration");
        Hashtable<String, String> itResMap =
            (Hashtable<String, String>)hmParameters.get("ITR");
        LOG.info("Configuration lookup values:" + configMap);

        //Webservice credentials
        hmParameters.put("username", itResMap.get("username"));
        // username, password and AC_URL are written into the same map that callService later
        // passes to util.setCredentials, so this method must run first.
        hmParameters.put("password", itResMap.get("password"));
        //Webservice host
        hmParameters.put("AC_URL",
                         configMap.get("entitlementRiskAnalysisAccessURL"));

        // For example, a wsdlFilePath of C:/wsdl gives
        // file:/C:/wsdl/GRAC_RISK_ANALYSIS_WOUT_NO_WS.WSDL. The WSDL is read from local disk.
        wsdlPath = new StringBuffer("file:/");
        wsdlPath.append(configMap.get("wsdlFilePath"));
        wsdlPath.append("/GRAC_RISK_ANALYSIS_WOUT_NO_WS.WSDL");
        
        // Used as the connector for every role value when the configuration is of the SAPUME type.
        String systemKeyForUme = configMap.get("SODSystemKey");
        LOG.info("SODSystemKey:" + systemKeyForUme);
        //Input parameters for SoD
        User user = null;
        Duty[] duties = null;
        Attribute[] attributes = null;
        String val[] = null;
        
        // The connector, object-id and simulation containers are rebuilt on each call. The local
        // lists point at their item lists, so adding to a local list fills the request field.
        this.apiConnectorLst = new GracTWsApiConnectorLst();
        List<GracSWsApiConnectorLst> apiConnectorLstList =
            this.apiConnectorLst.getItem();
        GracSWsApiConnectorLst apiConnectorLst = null;
        this.apiObjidLst = new GracTWsApiObjidLst();
        List<GracSWsApiObjidLst> apiObjidLstList =
            this.apiObjidLst.getItem();
        GracSWsApiObjidLst apiObjidLst = null;
        this.simulation = new GracTWsSimulation();
        List<GracSWsSimulation> gracSWsSimulationList =
            this.simulation.getItem();
        GracSWsSimulation gracSWsSimulation = null;
        GracTSimobjLst gracTSimobjLst = null;
        List<GracSSimobjLst> gracSSimobjLstList = null;
        GracSSimobjLst gracSSimobjLst = null;
        
        // The language comes from the IT resource map, not from the configuration lookup.
        this.language = itResMap.get("language");

        // Integer.valueOf throws NumberFormatException for a non-numeric HitCount, which ends the
        // call with a 1_ status.
        if(configMap.get("HitCount") != null)  {
            this.hitCount = Integer.valueOf(configMap.get("HitCount"));
        }  else  {
            this.hitCount = new Integer(0);
        }
        // ObjectType falls back to USR when it is not configured.
        if(configMap.get("ObjectType") == null)
            objectType = "USR";
        else
            objectType = configMap.get("ObjectType");
        this.applicationType = configMap.get("ApplicationType");
        this.businessProc = configMap.get("BusinessProcess");
        this.orgLevel = configMap.get("OrgLevel");
        this.reportFormat = configMap.get("ReportFormat");
        this.riskLevel = configMap.get("RiskLevel");
        this.roleType = configMap.get("RoleType");
        this.ruleId = configMap.get("RuleId");
        this.ruleSetId = configMap.get("RuleSetId");
        this.simulationRiskOnly = configMap.get("SimulationRiskOnly");
        this.userGroup = configMap.get("UserGroup");
        this.userType = configMap.get("UserType");
        
        
        // Each list-valued option is split with splitValues, and each token becomes one generated
        // item. When the key is absent, the field is not assigned here.
        if(configMap.get("AdditionalAttr") != null) {
            List<String> valList = splitValues(configMap.get("AdditionalAttr"));
            this.addlAttrib = new GracTWsAddlAttrib();
            List<GracSWsAddlAttrib> itemList = this.addlAttrib.getItem();
            GracSWsAddlAttrib addlAttrib = null;
            for(String strVal : valList) {
                addlAttrib = new GracSWsAddlAttrib();
                addlAttrib.setAddlAttrib(strVal);
                itemList.add(addlAttrib);
            }
        }

        // OrgRule, OrgVal, ReportType and RiskId follow the same split-and-wrap pattern as
        // AdditionalAttr, one item per token.
        if(configMap.get("OrgRule") != null) {
            List<String> valList =
                splitValues(configMap.get("OrgRule"));
            this.orgRule = new GracTWsOrgRule();
            List<GracSWsOrgRule> itemList = this.orgRule.getItem();
            GracSWsOrgRule gracSWsOrgRule = null;
            for(String strVal : valList) {
                gracSWsOrgRule = new GracSWsOrgRule();
                gracSWsOrgRule.setOrgRule(strVal);
                itemList.add(gracSWsOrgRule);
            }
        }
        if(configMap.get("OrgVal") != null) {
            List<String> valList =
                splitValues(configMap.get("OrgVal"));
            this.orgVal = new GracTWsOrgVal();
            List<GracSWsOrgVal> itemList = this.orgVal.getItem();
            GracSWsOrgVal gracSWsOrgVal = null;
            for(String strVal : valList) {
                gracSWsOrgVal = new GracSWsOrgVal();
                gracSWsOrgVal.setOrgVal(strVal);
                itemList.add(gracSWsOrgVal);
            }
        }

        if(configMap.get("ReportType") != null) {
            List<String> valList =
                splitValues(configMap.get("ReportType"));
            this.reportType = new GracTWsReportType();
            List<GracSWsReportType> itemList = this.reportType.getItem();
            GracSWsReportType gracSWsReportType = null;
            for(String strVal : valList) {
                gracSWsReportType = new GracSWsReportType();
                gracSWsReportType.setReportType(strVal);
                itemList.add(gracSWsReportType);
            }
        }

        if(configMap.get("RiskId") != null) {
            List<String> valList =
                splitValues(configMap.get("RiskId"));
            this.riskId = new GracTWsRiskId();
            List<GracSWsRiskId> itemList = this.riskId.getItem();
            GracSWsRiskId gracSWsRiskId = null;
            for(String strVal : valList) {
                gracSWsRiskId = new GracSWsRiskId();
                gracSWsRiskId.setRiskId(strVal);
                itemList.add(gracSWsRiskId);
            }
        }


        // Decides whether role values go through getSapumeRole with SODSystemKey as the connector,
        // or are split as SystemName~RoleName.
        Boolean  isSapume = util.isGivenType(configMap,"SAPUME");
        
        user = soDAnalysisInput.getUser();
        //roles
        duties = user.getDutyList();
        // Every attribute of every duty appends one connector entry and one object-id entry at the
        // end of the inner loop. This happens even when the attribute's name matches neither the
        // role nor the profile attribute name, in which case both entries stay empty.
        for(Duty duty : duties) { 
            attributes = duty.getAttributes();
            for(Attribute attr : attributes) {
                apiConnectorLst = new GracSWsApiConnectorLst();
                apiObjidLst = new GracSWsApiObjidLst();
                // Names are matched ignoring case. A missing Role attribute name key throws
                // NullPointerException; Profile attribute name is read only for attributes that do
                // not match the role name.
                if(configMap.get("Role attribute name").equalsIgnoreCase(attr.getName())) {
                    // Each matched attribute gets its own simulation object list holding one
                    // entry.
                    gracTSimobjLst = new GracTSimobjLst();
                    gracSSimobjLstList = gracTSimobjLst.getItem();
                    gracSSimobjLst = new GracSSimobjLst();
                    
                    if(isSapume) {
                        LOG.info("For UME");
                        String rVal =  attr.getValue();
                        
                        LOG.info("Role name :: "+rVal);
                        // The logs give the expected input as ROLE.Datasource.RoleName. A null
                        // result leaves both the connector and the object id unset, yet the
                        // simulation entry is still added below.
                        rVal  = util.getSapumeRole(attr.getValue());
                        LOG.info("Actual Role name :: "+rVal);
                        LOG.info("System Name :: "+systemKeyForUme);
                        
                        if(rVal != null) {
                            apiConnectorLst.setConnector(systemKeyForUme);
                            gracSSimobjLst.setSimuobjid(rVal);
                        } else {
                              LOG.error("Invalid role name:" + attr.getValue());
                              LOG.error("Role name format should be ROLE.Datasource.RoleName");
                        }
                        
                    }  else {
                        LOG.info("For UM");
                         // For example, SYS1~Z_ROLE gives connector SYS1 and object id Z_ROLE. Any
                         // split that does not give exactly two parts is only logged.
                         val = util.getValues(attr.getValue(), "~");
                         if(val.length == 2)  {
                             apiConnectorLst.setConnector(val[0]);
                             gracSSimobjLst.setSimuobjid(val[1]);
                        } else {
                         LOG.error("Invalid role name:" + attr.getValue());
                         LOG.error("Role name format should be SystemName~RoleName");
                       }
                    }
                    
                    // When several user attributes are named userid the last one wins; with none,
                    // the object id stays unset.
                    for(Attribute userAttr : user.getAttributes()) {
                        if("userid".equalsIgnoreCase(userAttr.getName()))
                             apiObjidLst.setObjid(userAttr.getValue());
                    }
                    
                    LOG.info("userid:" + apiObjidLst.getObjid());
                    
                    gracSWsSimulation = new GracSWsSimulation();

                    // The simulation connector is copied from the connector entry, so a rejected
                    // value leaves it null.
                    gracSWsSimulation.setConnector(apiConnectorLst.getConnector());
                    // Role entries are tagged ROL here, and profile entries are tagged PRF in the
                    // branch below.
                    gracSWsSimulation.setSimuobtype("ROL");
                    gracSSimobjLstList.add(gracSSimobjLst);
                    gracSWsSimulation.setSimuobjidLst(gracTSimobjLst);
                    gracSWsSimulationList.add(gracSWsSimulation);

                } else if(configMap.get("Profile attribute name").equalsIgnoreCase(attr.getName())) {
                     // Profile values are always split on ~, even when the configuration is of the
                     // SAPUME type.
                     val = util.getValues(attr.getValue(), "~");
                     
                     gracTSimobjLst = new GracTSimobjLst();
                     gracSSimobjLstList = gracTSimobjLst.getItem();
                     gracSSimobjLst = new GracSSimobjLst();
                     
                    if(val.length == 2)  {
                        apiConnectorLst.setConnector(val[0]);
                        gracSSimobjLst.setSimuobjid(val[1]);
                    } else {
                        LOG.error("Invalid profile name:" + attr.getValue());
                        LOG.error("Role name format should be SystemName~ProfileName");
                    }
                    
                    for(Attribute userAttr : user.getAttributes()) {
                        if("userid".equalsIgnoreCase(userAttr.getName()))
                             apiObjidLst.setObjid(userAttr.getValue());
                    }
                     
                    gracSWsSimulation = new GracSWsSimulation();

                    gracSWsSimulation.setConnector(apiConnectorLst.getConnector());
                    gracSWsSimulation.setSimuobtype("PRF");
                    gracSSimobjLstList.add(gracSSimobjLst);
                    gracSWsSimulation.setSimuobjidLst(gracTSimobjLst);
                    gracSWsSimulationList.add(gracSWsSimulation);
                    
                }
                
                // These two adds run for every attribute, so both lists line up one to one with
                // the attributes visited.
                apiConnectorLstList.add(apiConnectorLst);
                apiObjidLstList.add(apiObjidLst);
            }
        }
        // Sending null instead of an empty container lets the request go without any simulation
        // entries.
        if(gracSWsSimulationList.isEmpty())
            this.simulation = null;
    }


    //Split the values based on , and taking care of quoted strings containing ,
    private static List<String> splitValues(String inputStr) {
        // For example, a,"b,c",d gives a, "b,c" and d, with the quote marks kept. An empty string
        // gives one empty token, and a trailing comma gives a trailing empty token.
        List<String> tokensList = new ArrayList<String>();
        boolean inQuotes = false;
        StringBuilder b = new StringBuilder();
        for(char c : inputStr.toCharArray()) {
            switch (c) {
            case ',':
                if(inQuotes)
                    b.append(c);
                else {
                    tokensList.add(b.toString());
                    b = new StringBuilder();
                }
                break;
            // There is no break here: after the quote state is toggled, control falls through to
            // default and the quote itself is appended to the token.
            case '\"':
                inQuotes = !inQuotes;
            default:
                b.append(c);
                break;
            }
        }
        // The last token is added after the loop, because no comma closes it.
        tokensList.add(b.toString());
        return tokensList;
    }
}
