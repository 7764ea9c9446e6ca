/*
 * Runs a segregation-of-duties risk analysis for one user through a remote SOAP risk-analysis
 * service and converts the reply into an SoDAnalysisResult. callService hands the caller's map to
 * marshalInputData, which builds the request DTO from the "sodInput", "Configuration" and "ITR"
 * entries. marshalInputData also writes "username", "password" and "AC_URL" back into that same
 * map, and callService then reads them to reach and log in to the endpoint. The reply goes through
 * marshalOutputData, which calls getConflictingDuties once per reported risk. Outcomes are
 * reported in a "Status" string prefixed 0 (success), 4 (service return code) or 1 (exception).
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53;

import com.thortech.util.logging.Logger;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.VirsaCCRiskAnalysisService;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.VirsaCCRiskAnalysisVIDocument;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ArrayOfProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ArrayOfRoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ArrayOfViolationActionDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ArrayOfViolationRiskDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ArrayOfWSRangeDataDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.RAResultDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.RoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ViolationActionDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.ViolationRiskDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.WSRAInputParamDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto.WSRangeDataDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.standard.ArrayList;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util.WsClientUtil;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.Violation;

public class VirsaCCRiskAnalysis {
    private static Logger LOG =
        Logger.getLogger("OIMCP.SAPSOD");

    /**
     * Port of the most recent callService run; each call replaces it with a fresh port built from
     * that call's URL.
     */
    private VirsaCCRiskAnalysisVIDocument _port = null;
    /**
     * Replaced at the start of every callService; marshalInputData uses it, so that method only
     * works after callService has set it.
     */
    private WsClientUtil util = null;

    public VirsaCCRiskAnalysis() {
        super();
    }

    /**
     * The returned map gets a "Status" entry on every path, but gets "riskData" only when the
     * service call and marshalOutputData both finish without throwing.
     */
    public Map<String, Object> callService(Map<String, Object> inputDataMap) {
        Map<String, Object> resultMap =
            new HashMap<String, Object>(4, 0.75F);
        StringBuffer statusMsg = null;
        util = new WsClientUtil();
        LOG.info("#####*** callservice of VirsaCCRiskAnalysis ***#####");
        try {
            // Must run before the URL is built, because it is what puts "AC_URL", "username" and
            // "password" into inputDataMap.
            WSRAInputParamDTO inputParamDto =
                marshalInputData(inputDataMap);

            // If "AC_URL" is missing or malformed, the exception is caught below and reported as a
            // "1_" status.
            URL url = new URL(inputDataMap.get("AC_URL").toString());
            QName qName =
                new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService");
            VirsaCCRiskAnalysisService service =
                new VirsaCCRiskAnalysisService(url, qName);
            this._port = service.getConfig1PortDocument();
            // Credentials come from the username and password entries that marshalInputData copied
            // out of the "ITR" map.
            util.setCredentials((BindingProvider)this._port,
                         inputDataMap, false);
            RAResultDTO resultDto =
                this._port.execRiskAnalysis(inputParamDto);

            SoDAnalysisResult sodAnalysisResult =
                marshalOutputData(resultDto);
            // The result is stored before the return code is checked, so a non-zero code still
            // returns the converted risk data.
            resultMap.put("riskData", sodAnalysisResult);
            statusMsg = new StringBuffer();
            // Example: code 0 gives "0_Success"; code 3 with message "Bad input" gives "4_Code
            // from Webservice:3_Bad input".
            if (resultDto.getReturnCode() == 0) {
                statusMsg.append(resultDto.getReturnCode());
                statusMsg.append("_");
                statusMsg.append("Success");
            } else {
                statusMsg.append(4);
                statusMsg.append("_Code from Webservice:");
                statusMsg.append(resultDto.getReturnCode());
                statusMsg.append("_");
                statusMsg.append(resultDto.getReturnMesg());
            }
            resultMap.put("Status", statusMsg.toString());
        } catch (Exception e) {
            // Any failure, including missing map entries, bad numbers, or a service fault, ends
            // here with status "1_" plus the exception message, and no "riskData" entry.
            LOG.error("Risk Analysis failed:" + e);
            statusMsg =
                    new StringBuffer("1_");
            statusMsg.append(e.getMessage());
            resultMap.put("Status",
                          statusMsg.toString());
        }
        LOG.info("callService - VirsaCCRiskAnalysis output:" +
                 resultMap);
        return resultMap;
    }

    /**
     * Builds the request: role and profile assignments from the user's duties, the system key or
     * range they name, the analysed user as the object range, and report settings from the
     * "Configuration" map with numeric defaults.
     */
    private WSRAInputParamDTO
        marshalInputData(Map<String, Object> hmParameters) {
        SoDAnalysisInput soDAnalysisInput =
            (SoDAnalysisInput)hmParameters.get("sodInput");
        if (soDAnalysisInput == null) {
            // Thrown explicitly so the caller's status reads "1_SoDAnalysisInput is null" instead
            // of a bare null message.
            throw new NullPointerException("SoDAnalysisInput is null");
        }
        HashMap<String, String> configMap =
            (HashMap<String, String>)hmParameters.get("Configuration");
        // The "ITR" map must supply username, password, server, port and language; if the map
        // itself is absent, the first get throws.
        Hashtable<String, String> itResMap =
            (Hashtable<String, String>)hmParameters.get("ITR");
        hmParameters.put("username",
                         itResMap.get("username"));
        hmParameters.put("password",
                         itResMap.get("password"));
        hmParameters.put("AC_URL",
                         util.buildURL(itResMap.get("server"),
                                    itResMap.get("port"),
                                    "VirsaCCRiskAnalysisService/Config1?wsdl"));

        WSRAInputParamDTO inputParamDto =
            new WSRAInputParamDTO();

        // When a setting is absent, the defaults are report type 1, risk level "1" and object type
        // 1; a non-numeric ReportType or ObjectType throws NumberFormatException.
        if (configMap.get("ReportType") != null) {
            inputParamDto.setReportType(Integer.valueOf(configMap.get("ReportType")));
        } else {
            inputParamDto.setReportType(1);
        }
        if (configMap.get("RiskLevel") != null) {
            inputParamDto.setRiskLevel(configMap.get("RiskLevel"));
        } else {
            inputParamDto.setRiskLevel("1");
        }
        if (configMap.get("ObjectType") != null) {
            inputParamDto.setObjType(Integer.valueOf(configMap.get("ObjectType")));
        } else {
            inputParamDto.setObjType(1);
        }
        // In SAPUME mode, this one configured key becomes the system key for every role, whatever
        // datasource the role value names.
        String systemKeyForUme=configMap.get("SODSystemKey");
        inputParamDto.setLang(itResMap.get("language"));
        Duty[] duties = null;
        Attribute[] attributes = null;
        String[] val = null;
        // Receives one system key per successfully parsed role or profile, so two roles on the
        // same system add that key twice.
        ArrayList allSysIDList =
            new ArrayList();
        ArrayOfRoleToAddDTO arrayOfRoleToAddDto =
            new ArrayOfRoleToAddDTO();
        List<RoleToAddDTO> roleList =
            arrayOfRoleToAddDto.getRoleToAddDTO();
        RoleToAddDTO roleToAddDto = null;
        ArrayOfProfileToAddDTO arrayOfProfileToAddDto =
            new ArrayOfProfileToAddDTO();
        List<ProfileToAddDTO> profileList =
            arrayOfProfileToAddDto.getProfileToAddDTO();
        ProfileToAddDTO profileToAddDto = null;
        duties =soDAnalysisInput.getUser().getDutyList();
        LOG.info("Number of duties:" + duties.length);
        // Decides, from the configuration, which role-name format is parsed below; profile parsing
        // is the same in both modes.
        Boolean isSapume= util.isGivenType(configMap,"SAPUME");
        for (Duty duty : duties) {
            attributes = duty.getAttributes();
            if (attributes != null) {
                LOG.info("Number of attributes:" + attributes.length + " Duty: " +
                         duty.getDutyType().getName());
                // Duty type names are compared case-insensitively, and duties that are neither
                // Role nor Profile contribute nothing.
                if ("Role".equalsIgnoreCase(duty.getDutyType().getName())) {
                    for (Attribute attr : attributes) {
                        roleToAddDto = new RoleToAddDTO();
                        LOG.info("***Role--attr.getValue():" + attr.getValue());
                        // SAPUME format: the value must give exactly three dot-separated parts,
                        // and the role is the last part after its last colon. For example,
                        // "ROLE.UME_ROLE_PERSISTENCE.un:Admin" gives role "Admin" with the
                        // configured system key.
                        if(isSapume){
                            val =util.getValues(attr.getValue(),"\\.");
                            if(val.length==3){
                                roleToAddDto.setSysKey(systemKeyForUme);
                                val =util.getValues(val[val.length-1],":");
                                roleToAddDto.setRole(val[val.length-1]);
                                allSysIDList.getArrayList().add(systemKeyForUme);
                            }
                            else{
                                LOG.error("Invalid role name:" +attr.getValue());
                                LOG.error("Role name format should be ROLE.Datasource.RoleName");
                            }

                        }         
                        else{
                            // Non-UME format "SystemName~RoleName". For example, "ERP~Z_BUYER"
                            // gives system key "ERP" and role "Z_BUYER".
                            val = util.getValues(attr.getValue(), "~");
                            if(val.length == 2) {
                                roleToAddDto.setSysKey(val[0]);
                                roleToAddDto.setRole(val[1]);
                                allSysIDList.getArrayList().add(val[0]);
                            }else{
                                LOG.error("Invalid role name:" +attr.getValue());
                                LOG.error("Role name format should be SystemName~RoleName");
                            }
                        }
                        roleList.add(roleToAddDto);
                    }
                } else if ("Profile".equalsIgnoreCase(duty.getDutyType().getName())) {
                    for (Attribute attr : attributes) {
                        profileToAddDto = new ProfileToAddDTO();
                        LOG.info("***Profile--attr.getValue():" + attr.getValue());
                        // Profiles always use "SystemName~ProfileName". Values that do not split
                        // into two parts are not logged, unlike invalid roles.
                        val =
                            util.getValues(attr.getValue(), "~");
                        if (val.length == 2) {
                            profileToAddDto.setSysKey(val[0]);
                            profileToAddDto.setProfile(val[1]);
                            allSysIDList.getArrayList().add(val[0]);
                        }
                        profileList.add(profileToAddDto);
                    }
                }
            } else {
                LOG.info("duty.getAttributes() is null for :" + duty.getDutyType().getName());
            }

        }

        // Empty role or profile lists are left off the request entirely rather than sent as empty
        // arrays.
        if (!roleList.isEmpty()) {
            inputParamDto.setRolestoadd(arrayOfRoleToAddDto);
        }
        if (!profileList.isEmpty()) {
            inputParamDto.setProfiletoadd(arrayOfProfileToAddDto);
        }

        // With roles "ERP~A" and "CRM~B" the list has two keys and is sent as a system range; with
        // only "ERP~A" it is sent as the single system key "ERP"; with none, neither field is set.
        if (allSysIDList.getArrayList().size() > 1) {
            inputParamDto.setSysRange(allSysIDList);
        } else if (allSysIDList.getArrayList().size() == 1) {
            inputParamDto.setSysKey(allSysIDList.getArrayList().get(0).toString());
        }
        // The analysed user is passed as the object range
        ArrayOfWSRangeDataDTO arrayOfWsRangeDataDto =
            new ArrayOfWSRangeDataDTO();
        WSRangeDataDTO wsRangeDataDto =
            new WSRangeDataDTO();
        // The analysed user is the "userid" attribute of the input's user (the ITR username above
        // is the service login), and it is sent as a range's from-value only.
        for (Attribute userAttr : soDAnalysisInput.getUser().getAttributes()) {
            // If several attributes match, the last one wins; if none match, the range is sent
            // with no from-value.
            if ("userid".equalsIgnoreCase(userAttr.getName()))
                wsRangeDataDto.setFromValue(userAttr.getValue());
        }
        arrayOfWsRangeDataDto.getWSRangeDataDTO().add(wsRangeDataDto);
        inputParamDto.setObjRange(arrayOfWsRangeDataDto);

        ArrayOfWSRangeDataDTO wsRangeDataDto2 =
            new ArrayOfWSRangeDataDTO();
        // An empty risk range is attached instead of leaving the field unset.
        inputParamDto.setRiskRange(wsRangeDataDto2);

        return inputParamDto;
    }

    /**
     * Makes one Violation per returned risk, in the service's order. Each violation's policy has
     * severity "High" and a single "Name" attribute "riskId~riskDesc", for example "F001~Purchase
     * and pay". The result is marked complete at 100% in every case, and conflict is set only when
     * at least one risk came back.
     */
    private SoDAnalysisResult
        marshalOutputData(RAResultDTO resultDto) {
        ArrayOfViolationRiskDTO arrayOfViolationRiskDto =
            resultDto.getViolationRisks();
        List<ViolationRiskDTO> violationRiskDtoList =
            null;
        if (arrayOfViolationRiskDto != null) {
            violationRiskDtoList =
                    arrayOfViolationRiskDto.getViolationRiskDTO();

        }

        Duty duty = null;
        Attribute dutyAttr = null;
        Attribute policyAttr = null;
        Policy policy = null;
        Violation violation = null;
        StringBuilder strBuild = null;
        SoDAnalysisResult sodAnalysisResult =
            new SoDAnalysisResult();
        if ((violationRiskDtoList != null) &&
            (violationRiskDtoList.size() > 0)) {
            Violation[] violations =
                new Violation[violationRiskDtoList.size()];
            ViolationRiskDTO violationRiskDto =
                null;
            for (int vIndex = 0;
                 vIndex < violationRiskDtoList.size(); vIndex++) {
                violationRiskDto =
                        violationRiskDtoList.get(vIndex);
                dutyAttr = new Attribute();
                policyAttr = new Attribute();
                violation = new Violation();
                policy = new Policy();
                duty = new Duty();
                strBuild = new StringBuilder();
                policy.setSeverityType("High"); //default
                policyAttr.setName("Name");
                strBuild.append(violationRiskDto.getRiskId());
                strBuild.append("~");
                strBuild.append(violationRiskDto.getRiskDesc());
                policyAttr.setValue(strBuild.toString());
                policy.setAttributes(new Attribute[] { policyAttr });

                // Conflicting duties are found by scanning the reply's full violation-action list
                // for entries belonging to this risk id.
                violation.setDutyList(getConflictingDuties(resultDto.getViolationActions(),
                                                           violationRiskDto.getRiskId()));
                violation.setPolicy(policy);
                violations[vIndex] = violation;
            }

            sodAnalysisResult.setConflict(true);
            sodAnalysisResult.setViolationList(violations);
        } else {
            sodAnalysisResult.setConflict(false);
        }

        sodAnalysisResult.setPercentageComplete(100.0F);
        sodAnalysisResult.setComplete(true);
        return sodAnalysisResult;
    }

    /**
     * Scans the action list in order and keeps actions whose risk id starts with the given id, so
     * "F001" matches both "F001" and "F001A". Each distinct role description becomes one Duty
     * holding a single attribute, with that description as both its name and value. roleSet
     * suppresses repeats within one call, so two actions naming the same role under matching risk
     * ids give a single duty.
     */
    private Duty[]
        getConflictingDuties(ArrayOfViolationActionDTO violationActionDto,
                             String riskId) {
        //get list of violationAction
        //filter based on riskid
        //get list of conflicting roles.
        //create duty object array


        Collection<String> roleSet = new HashSet<String>();
        Collection<Duty> dutyList = new java.util.ArrayList<Duty>();
        Duty duty = null;
        Attribute[] attrs = null;
        List<ViolationActionDTO> vioAxnList =
            violationActionDto.getViolationActionDTO();
        if (vioAxnList != null) {
            for (ViolationActionDTO vioAxnDTO : vioAxnList) {
                if (vioAxnDTO.getRiskId().startsWith(riskId) &&
                    !roleSet.contains(vioAxnDTO.getRoleDesc())) {
                    roleSet.add(vioAxnDTO.getRoleDesc());
                    attrs = new Attribute[1];
                    attrs[0] = new Attribute();
                    attrs[0].setName(vioAxnDTO.getRoleDesc());
                    attrs[0].setValue(vioAxnDTO.getRoleDesc());
                    duty = new Duty();
                    duty.setAttributes(attrs);
                    dutyList.add(duty);
                }
            }
        }
        // Returns an empty array when the action list is null or nothing matches.
        return dutyList.toArray(new Duty[0]);
    }

}
