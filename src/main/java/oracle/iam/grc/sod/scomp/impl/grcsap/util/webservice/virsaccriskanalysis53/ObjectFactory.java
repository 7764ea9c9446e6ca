package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** 
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53 package.
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
  *
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * This name is the one shared QName for every "sysName" element in the namespace. The methods
     * for ViolationActionDTO, PermissionDetailDTO, CriticalRoleDTO and ViolationSystemsDTO reuse
     * it as well as CriticalActionDTO. Changing the namespace or local part here changes the wire
     * name for all five owners, not just the one the constant is named after.
     */
    private static final QName _CriticalActionDTOSysName_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysName");
    /**
     * This "riskDesc" QName is reused by CriticalActionDTO, PermissionDetailDTO, CriticalRoleDTO
     * and ViolationRiskDTO.
     */
    private static final QName _CriticalActionDTORiskDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskDesc");
    /**
     * This "role" QName is reused by CriticalActionDTO, PermissionDetailDTO, RoleToAddDTO,
     * CriticalRoleDTO, RoleToDeleteDTO and CompositeRoleDTO. Only the scope class passed next to
     * it in each factory method tells those uses apart.
     */
    private static final QName _CriticalActionDTORole_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "role");
    /**
     * This "action" QName is reused by CriticalActionDTO, ViolationActionDTO and
     * RERolePermissionDataDTO.
     */
    private static final QName _CriticalActionDTOAction_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "action");
    /**
     * This "riskId" QName is reused by CriticalActionDTO, ViolationActionDTO, PermissionDetailDTO,
     * ViolationRiskDTO and RiskActionsDTO. A change here moves all of them together.
     */
    private static final QName _CriticalActionDTORiskId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskId");
    /**
     * This "riskLevel" QName is reused by CriticalActionDTO, PermissionDetailDTO, CriticalRoleDTO,
     * WSRAInputParamDTO and ViolationRiskDTO. WSRAInputParamDTO has no constant of its own for
     * this element and depends on this one.
     */
    private static final QName _CriticalActionDTORiskLevel_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskLevel");
    private static final QName _CriticalActionDTOSysKey_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysKey");
    private static final QName _ViolationActionDTOActionDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "actionDesc");
    /**
     * This "objid" QName is reused by PermissionDetailDTO as well as ViolationActionDTO.
     */
    private static final QName _ViolationActionDTOObjid_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "objid");
    private static final QName _ViolationActionDTORoleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "roleDesc");
    private static final QName _PermissionDetailDTOOrgRuleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRuleDesc");
    /**
     * This "object" QName is reused by RERolePermissionDataDTO as well as PermissionDetailDTO.
     */
    private static final QName _PermissionDetailDTOObject_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "object");
    private static final QName _PermissionDetailDTOFunctId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "functId");
    private static final QName _PermissionDetailDTOOrgRuleId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRuleId");
    private static final QName _PermissionDetailDTOValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "value");
    /**
     * This "field" QName is reused by RERolePermissionDataDTO as well as PermissionDetailDTO.
     */
    private static final QName _PermissionDetailDTOField_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "field");
    /**
     * This "profile" QName serves both ProfileToDeleteDTO and ProfileToAddDTO. Despite its name,
     * it is not specific to deletion.
     */
    private static final QName _ProfileToDeleteDTOProfile_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profile");
    private static final QName _RERolePermissionDataDTOLow_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "low");
    private static final QName _RERolePermissionDataDTOHigh_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "high");
    private static final QName _WSRAInputParamSimInfoDTOSimPermlist_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simPermlist");
    private static final QName _WSRAInputParamSimInfoDTOSimSysType_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simSysType");
    private static final QName _WSRAInputParamSimInfoDTOSimSysKey_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simSysKey");
    private static final QName _WSRAInputParamSimInfoDTOSimObjRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simObjRange");
    private static final QName _WSRangeDataDTOFromValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "fromValue");
    private static final QName _WSRangeDataDTOToValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "toValue");
    private static final QName _WSRAInputParamOrgLevelDTOOrgLevel_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgLevel");
    private static final QName _WSRAInputParamOrgLevelDTOOrgRules_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRules");
    private static final QName _WSRAInputParamOrgLevelDTOOrgValues_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgValues");
    private static final QName _WSRAInputParamDTOUserType_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "userType");
    private static final QName _WSRAInputParamDTOLang_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "lang");
    private static final QName _WSRAInputParamDTORiskProcess_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskProcess");
    private static final QName _WSRAInputParamDTOObjRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "objRange");
    private static final QName _WSRAInputParamDTOProfiletodelete_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profiletodelete");
    private static final QName _WSRAInputParamDTORuleSet_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "ruleSet");
    private static final QName _WSRAInputParamDTORiskRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskRange");
    private static final QName _WSRAInputParamDTORolestodelete_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "rolestodelete");
    private static final QName _WSRAInputParamDTOCusGrpRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "cusGrpRange");
    private static final QName _WSRAInputParamDTORolestoadd_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "rolestoadd");
    /**
     * "sysRange" is the only range element typed as this package's ArrayList rather than
     * ArrayOfWSRangeDataDTO; see createWSRAInputParamDTOSysRange.
     */
    private static final QName _WSRAInputParamDTOSysRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysRange");
    private static final QName _WSRAInputParamDTOUsrGrpRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "usrGrpRange");
    private static final QName _WSRAInputParamDTOProfiletoadd_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profiletoadd");
    private static final QName _WSRAInputParamDTOSimInfo_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simInfo");
    private static final QName _WSRAInputParamDTOOrgLevelInfo_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgLevelInfo");
    private static final QName _RiskActionsDTOActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "actions");
    private static final QName _RiskActionsDTOSysKeys_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysKeys");
    private static final QName _RAResultDTOViolationRisks_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationRisks");
    private static final QName _RAResultDTORiskActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskActions");
    private static final QName _RAResultDTOCriticalActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "criticalActions");
    private static final QName _RAResultDTOViolationsSystems_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationsSystems");
    private static final QName _RAResultDTOCompRoles_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "compRoles");
    private static final QName _RAResultDTOCriticalRoles_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "criticalRoles");
    private static final QName _RAResultDTOViolationActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationActions");
    private static final QName _RAResultDTOReturnMesg_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "returnMesg");
    private static final QName _RAResultDTOPermDetails_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "permDetails");
    private static final QName _CompositeRoleDTOCompRoleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "compRoleDesc");
    private static final QName _CompositeRoleDTOChildRole_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "childRole");
    
    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes 
     * for package: oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53
     * 
     */
    public ObjectFactory() {}
    
    /**
     * Create an instance of {@link ArrayOfRERolePermissionDataDTO }
     * 
     */
    public ArrayOfRERolePermissionDataDTO createArrayOfRERolePermissionDataDTO() {
        // The no-argument create methods just call the type's constructor. JAXB finds them through
        // @XmlRegistry when the package is bound, so renaming or removing one can stop that type
        // from being built during unmarshalling.
        return new ArrayOfRERolePermissionDataDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfWSRangeDataDTO }
     * 
     */
    public ArrayOfWSRangeDataDTO createArrayOfWSRangeDataDTO() {
        return new ArrayOfWSRangeDataDTO();
    }
    
    /**
     * Create an instance of {@link ViolationActionDTO }
     * 
     */
    public ViolationActionDTO createViolationActionDTO() {
        return new ViolationActionDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfCompositeRoleDTO }
     * 
     */
    public ArrayOfCompositeRoleDTO createArrayOfCompositeRoleDTO() {
        return new ArrayOfCompositeRoleDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfViolationSystemsDTO }
     * 
     */
    public ArrayOfViolationSystemsDTO createArrayOfViolationSystemsDTO() {
        return new ArrayOfViolationSystemsDTO();
    }
    
    /**
     * Create an instance of {@link ProfileToDeleteDTO }
     * 
     */
    public ProfileToDeleteDTO createProfileToDeleteDTO() {
        return new ProfileToDeleteDTO();
    }
    
    /**
     * Create an instance of {@link WSRAInputParamSimInfoDTO }
     * 
     */
    public WSRAInputParamSimInfoDTO createWSRAInputParamSimInfoDTO() {
        // This builds the simulation-info object that the simPermlist, simSysType, simSysKey and
        // simObjRange elements are scoped to.
        return new WSRAInputParamSimInfoDTO();
    }
    
    /**
     * Create an instance of {@link WSRangeDataDTO }
     * 
     */
    public WSRangeDataDTO createWSRangeDataDTO() {
        // This builds one range entry. Its fromValue and toValue are each set through a
        // JAXBElement from the factory methods further down.
        return new WSRangeDataDTO();
    }
    
    /**
     * Create an instance of {@link CriticalRoleDTO }
     * 
     */
    public CriticalRoleDTO createCriticalRoleDTO() {
        return new CriticalRoleDTO();
    }
    
    /**
     * Create an instance of {@link RoleToDeleteDTO }
     * 
     */
    public RoleToDeleteDTO createRoleToDeleteDTO() {
        return new RoleToDeleteDTO();
    }
    
    /**
     * Create an instance of {@link WSRAInputParamDTO }
     * 
     */
    public WSRAInputParamDTO createWSRAInputParamDTO() {
        // This builds the input-parameter object that the WSRAInputParamDTO-scoped element methods
        // below belong to.
        return new WSRAInputParamDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfCriticalActionDTO }
     * 
     */
    public ArrayOfCriticalActionDTO createArrayOfCriticalActionDTO() {
        return new ArrayOfCriticalActionDTO();
    }
    
    /**
     * Create an instance of {@link ViolationRiskDTO }
     * 
     */
    public ViolationRiskDTO createViolationRiskDTO() {
        return new ViolationRiskDTO();
    }
    
    /**
     * Create an instance of {@link ProfileToAddDTO }
     * 
     */
    public ProfileToAddDTO createProfileToAddDTO() {
        return new ProfileToAddDTO();
    }
    
    /**
     * Create an instance of {@link ArrayList }
     * 
     */
    public ArrayList createArrayList() {
        // This builds the package's own ArrayList type. With no java.util import, the name cannot
        // refer to the collections class. It is the value type of the sysRange element.
        return new ArrayList();
    }
    
    /**
     * Create an instance of {@link ArrayOfRoleToAddDTO }
     * 
     */
    public ArrayOfRoleToAddDTO createArrayOfRoleToAddDTO() {
        return new ArrayOfRoleToAddDTO();
    }
    
    /**
     * Create an instance of {@link RiskActionsDTO }
     * 
     */
    public RiskActionsDTO createRiskActionsDTO() {
        return new RiskActionsDTO();
    }
    
    /**
     * Create an instance of {@link RAResultDTO }
     * 
     */
    public RAResultDTO createRAResultDTO() {
        // This builds the result object that the RAResultDTO-scoped element methods below belong
        // to.
        return new RAResultDTO();
    }
    
    /**
     * Create an instance of {@link CriticalActionDTO }
     * 
     */
    public CriticalActionDTO createCriticalActionDTO() {
        return new CriticalActionDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfString }
     * 
     */
    public ArrayOfString createArrayOfString() {
        // ArrayOfString is the value type of the RiskActionsDTO actions and sysKeys elements.
        return new ArrayOfString();
    }
    
    /**
     * Create an instance of {@link PermissionDetailDTO }
     * 
     */
    public PermissionDetailDTO createPermissionDetailDTO() {
        return new PermissionDetailDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfProfileToDeleteDTO }
     * 
     */
    public ArrayOfProfileToDeleteDTO createArrayOfProfileToDeleteDTO() {
        return new ArrayOfProfileToDeleteDTO();
    }
    
    /**
     * Create an instance of {@link RERolePermissionDataDTO }
     * 
     */
    public RERolePermissionDataDTO createRERolePermissionDataDTO() {
        // This builds one permission entry. Its low, high, object, action and field elements are
        // created by the RERolePermissionDataDTO-scoped methods.
        return new RERolePermissionDataDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfProfileToAddDTO }
     * 
     */
    public ArrayOfProfileToAddDTO createArrayOfProfileToAddDTO() {
        return new ArrayOfProfileToAddDTO();
    }
    
    /**
     * Create an instance of {@link ExecRiskAnalysis }
     * 
     */
    public ExecRiskAnalysis createExecRiskAnalysis() {
        // This builds the request wrapper for the risk-analysis operation. Like the other plain
        // factories, it returns a new instance on every call.
        return new ExecRiskAnalysis();
    }
    
    /**
     * Create an instance of {@link RoleToAddDTO }
     * 
     */
    public RoleToAddDTO createRoleToAddDTO() {
        return new RoleToAddDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfCriticalRoleDTO }
     * 
     */
    public ArrayOfCriticalRoleDTO createArrayOfCriticalRoleDTO() {
        return new ArrayOfCriticalRoleDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfViolationRiskDTO }
     * 
     */
    public ArrayOfViolationRiskDTO createArrayOfViolationRiskDTO() {
        return new ArrayOfViolationRiskDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfRiskActionsDTO }
     * 
     */
    public ArrayOfRiskActionsDTO createArrayOfRiskActionsDTO() {
        return new ArrayOfRiskActionsDTO();
    }
    
    /**
     * Create an instance of {@link ViolationSystemsDTO }
     * 
     */
    public ViolationSystemsDTO createViolationSystemsDTO() {
        return new ViolationSystemsDTO();
    }
    
    /**
     * Create an instance of {@link WSRAInputParamOrgLevelDTO }
     * 
     */
    public WSRAInputParamOrgLevelDTO createWSRAInputParamOrgLevelDTO() {
        // This builds the org-level object that the orgLevel, orgRules and orgValues elements are
        // scoped to.
        return new WSRAInputParamOrgLevelDTO();
    }
    
    /**
     * Create an instance of {@link ExecRiskAnalysisResponse }
     * 
     */
    public ExecRiskAnalysisResponse createExecRiskAnalysisResponse() {
        // This builds the response wrapper. A new instance is returned on each call, and nothing
        // is cached.
        return new ExecRiskAnalysisResponse();
    }
    
    /**
     * Create an instance of {@link ArrayOfRoleToDeleteDTO }
     * 
     */
    public ArrayOfRoleToDeleteDTO createArrayOfRoleToDeleteDTO() {
        return new ArrayOfRoleToDeleteDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfPermissionDetailDTO }
     * 
     */
    public ArrayOfPermissionDetailDTO createArrayOfPermissionDetailDTO() {
        return new ArrayOfPermissionDetailDTO();
    }
    
    /**
     * Create an instance of {@link CompositeRoleDTO }
     * 
     */
    public CompositeRoleDTO createCompositeRoleDTO() {
        return new CompositeRoleDTO();
    }
    
    /**
     * Create an instance of {@link ArrayOfViolationActionDTO }
     * 
     */
    public ArrayOfViolationActionDTO createArrayOfViolationActionDTO() {
        return new ArrayOfViolationActionDTO();
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOSysName(String value) {
        // JAXBElement takes its arguments as name, declared type, scope and value, in that order.
        // The scope argument must be the same class as the scope in the annotation above. JAXB
        // uses the scope to pick which of several same-named declarations applies inside a given
        // enclosing type. A null value yields an element whose isNil() is true, so it marshals as
        // an explicit nil element. A property holding a null JAXBElement leaves the element out
        // entirely.
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskDesc(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOAction(String value) {
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, CriticalActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOSysName(String value) {
        // This reuses the CriticalActionDTO "sysName" QName. The scope argument,
        // ViolationActionDTO.class, is what ties this element to the ViolationActionDTO
        // declaration.
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "actionDesc", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOActionDesc(String value) {
        return new JAXBElement<String>(_ViolationActionDTOActionDesc_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOAction(String value) {
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objid", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOObjid(String value) {
        return new JAXBElement<String>(_ViolationActionDTOObjid_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "roleDesc", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTORoleDesc(String value) {
        return new JAXBElement<String>(_ViolationActionDTORoleDesc_QNAME, String.class, ViolationActionDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRuleDesc", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOOrgRuleDesc(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOOrgRuleDesc_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskDesc(String value) {
        // The riskDesc QName is shared with CriticalActionDTO. The PermissionDetailDTO scope here
        // keeps the two declarations distinct.
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOSysName(String value) {
        // The sysName QName is reused here with PermissionDetailDTO as the scope.
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "object", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOObject(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOObject_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "functId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOFunctId(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOFunctId_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objid", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOObjid(String value) {
        // The objid QName is shared with ViolationActionDTO, with the scope switched to
        // PermissionDetailDTO.
        return new JAXBElement<String>(_ViolationActionDTOObjid_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRuleId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOOrgRuleId(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOOrgRuleId_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "value", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOValue(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOValue_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "field", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOField(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOField_QNAME, String.class, PermissionDetailDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profile", scope = ProfileToDeleteDTO.class)
    public JAXBElement<String> createProfileToDeleteDTOProfile(String value) {
        return new JAXBElement<String>(_ProfileToDeleteDTOProfile_QNAME, String.class, ProfileToDeleteDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ProfileToDeleteDTO.class)
    public JAXBElement<String> createProfileToDeleteDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ProfileToDeleteDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "low", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOLow(String value) {
        // low and high are independent strings. No ordering between them is checked.
        return new JAXBElement<String>(_RERolePermissionDataDTOLow_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "object", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOObject(String value) {
        // The "object" QName comes from PermissionDetailDTO. The scope here is
        // RERolePermissionDataDTO, so both declarations stay separate under one name.
        return new JAXBElement<String>(_PermissionDetailDTOObject_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "high", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOHigh(String value) {
        // This is the companion of low, under its own QName.
        return new JAXBElement<String>(_RERolePermissionDataDTOHigh_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOAction(String value) {
        // The "action" QName is shared with CriticalActionDTO and ViolationActionDTO. This is the
        // RERolePermissionDataDTO-scoped variant.
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "field", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOField(String value) {
        // The "field" QName is borrowed from PermissionDetailDTO, with RERolePermissionDataDTO as
        // the scope.
        return new JAXBElement<String>(_PermissionDetailDTOField_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRERolePermissionDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simPermlist", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<ArrayOfRERolePermissionDataDTO> createWSRAInputParamSimInfoDTOSimPermlist(ArrayOfRERolePermissionDataDTO value) {
        // The value type here is a wrapper type rather than String. The declared type passed to
        // JAXBElement must be ArrayOfRERolePermissionDataDTO.class, to match the generic parameter
        // and the method signature.
        return new JAXBElement<ArrayOfRERolePermissionDataDTO>(_WSRAInputParamSimInfoDTOSimPermlist_QNAME, ArrayOfRERolePermissionDataDTO.class, WSRAInputParamSimInfoDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simSysType", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<String> createWSRAInputParamSimInfoDTOSimSysType(String value) {
        return new JAXBElement<String>(_WSRAInputParamSimInfoDTOSimSysType_QNAME, String.class, WSRAInputParamSimInfoDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simSysKey", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<String> createWSRAInputParamSimInfoDTOSimSysKey(String value) {
        return new JAXBElement<String>(_WSRAInputParamSimInfoDTOSimSysKey_QNAME, String.class, WSRAInputParamSimInfoDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simObjRange", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamSimInfoDTOSimObjRange(ArrayOfWSRangeDataDTO value) {
        // simObjRange uses the same ArrayOfWSRangeDataDTO wrapper as the top-level range elements,
        // but under its own QName and the simulation-info scope.
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamSimInfoDTOSimObjRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamSimInfoDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = RoleToAddDTO.class)
    public JAXBElement<String> createRoleToAddDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, RoleToAddDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = RoleToAddDTO.class)
    public JAXBElement<String> createRoleToAddDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, RoleToAddDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "fromValue", scope = WSRangeDataDTO.class)
    public JAXBElement<String> createWSRangeDataDTOFromValue(String value) {
        // fromValue and toValue are separate string elements, and this factory never compares them
        // or checks their order.
        return new JAXBElement<String>(_WSRangeDataDTOFromValue_QNAME, String.class, WSRangeDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "toValue", scope = WSRangeDataDTO.class)
    public JAXBElement<String> createWSRangeDataDTOToValue(String value) {
        // This is the upper bound of the range entry. No relation to fromValue is enforced here.
        return new JAXBElement<String>(_WSRangeDataDTOToValue_QNAME, String.class, WSRangeDataDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTOSysName(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, CriticalRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORiskDesc(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, CriticalRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CriticalRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, CriticalRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, CriticalRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = ViolationSystemsDTO.class)
    public JAXBElement<String> createViolationSystemsDTOSysName(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, ViolationSystemsDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ViolationSystemsDTO.class)
    public JAXBElement<String> createViolationSystemsDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ViolationSystemsDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = RoleToDeleteDTO.class)
    public JAXBElement<String> createRoleToDeleteDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, RoleToDeleteDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = RoleToDeleteDTO.class)
    public JAXBElement<String> createRoleToDeleteDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, RoleToDeleteDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgLevel", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<String> createWSRAInputParamOrgLevelDTOOrgLevel(String value) {
        // orgLevel is a plain string, while its sibling elements are range lists.
        return new JAXBElement<String>(_WSRAInputParamOrgLevelDTOOrgLevel_QNAME, String.class, WSRAInputParamOrgLevelDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRules", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamOrgLevelDTOOrgRules(ArrayOfWSRangeDataDTO value) {
        // orgRules and orgValues below both carry ArrayOfWSRangeDataDTO. They differ only by
        // QName, so swapping the constants would silently exchange the two lists on the wire.
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamOrgLevelDTOOrgRules_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamOrgLevelDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgValues", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamOrgLevelDTOOrgValues(ArrayOfWSRangeDataDTO value) {
        // This is the sibling of orgRules: same declared type and scope, with a different QName.
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamOrgLevelDTOOrgValues_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamOrgLevelDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "userType", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOUserType(String value) {
        // userType, lang and riskProcess have WSRAInputParamDTO as their only scope, so their
        // QNames are not shared.
        return new JAXBElement<String>(_WSRAInputParamDTOUserType_QNAME, String.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "lang", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOLang(String value) {
        // This holds the language code as a string and is only passed through here.
        return new JAXBElement<String>(_WSRAInputParamDTOLang_QNAME, String.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskProcess", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTORiskProcess(String value) {
        return new JAXBElement<String>(_WSRAInputParamDTORiskProcess_QNAME, String.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTORiskLevel(String value) {
        // WSRAInputParamDTO borrows the riskLevel QName defined for CriticalActionDTO, with its
        // own scope.
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOSysKey(String value) {
        // This is the WSRAInputParamDTO-scoped sysKey, built on the shared sysKey QName.
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOObjRange(ArrayOfWSRangeDataDTO value) {
        // objRange, ruleSet, riskRange, cusGrpRange and usrGrpRange all share the declared type
        // ArrayOfWSRangeDataDTO and the scope WSRAInputParamDTO. The QName is the only thing that
        // tells them apart, so each method must keep its own constant.
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOObjRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profiletodelete", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfProfileToDeleteDTO> createWSRAInputParamDTOProfiletodelete(ArrayOfProfileToDeleteDTO value) {
        // The profiles to delete travel as an ArrayOfProfileToDeleteDTO wrapper. Its element name,
        // "profiletodelete", is all lowercase and must match the schema exactly.
        return new JAXBElement<ArrayOfProfileToDeleteDTO>(_WSRAInputParamDTOProfiletodelete_QNAME, ArrayOfProfileToDeleteDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "ruleSet", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTORuleSet(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTORuleSet_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTORiskRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTORiskRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "rolestodelete", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfRoleToDeleteDTO> createWSRAInputParamDTORolestodelete(ArrayOfRoleToDeleteDTO value) {
        // The element name "rolestodelete" is all lowercase and must be kept as written. It pairs
        // with the ArrayOfRoleToDeleteDTO wrapper.
        return new JAXBElement<ArrayOfRoleToDeleteDTO>(_WSRAInputParamDTORolestodelete_QNAME, ArrayOfRoleToDeleteDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "cusGrpRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOCusGrpRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOCusGrpRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "rolestoadd", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfRoleToAddDTO> createWSRAInputParamDTORolestoadd(ArrayOfRoleToAddDTO value) {
        // The element name "rolestoadd" is all lowercase and pairs with the ArrayOfRoleToAddDTO
        // wrapper.
        return new JAXBElement<ArrayOfRoleToAddDTO>(_WSRAInputParamDTORolestoadd_QNAME, ArrayOfRoleToAddDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayList }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayList> createWSRAInputParamDTOSysRange(ArrayList value) {
        // ArrayList here is resolved from this same package, not java.util, because the file
        // imports nothing from java.util. Its declared type must stay this package's class for the
        // element to bind. Every other range element in WSRAInputParamDTO uses
        // ArrayOfWSRangeDataDTO instead.
        return new JAXBElement<ArrayList>(_WSRAInputParamDTOSysRange_QNAME, ArrayList.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "usrGrpRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOUsrGrpRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOUsrGrpRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profiletoadd", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfProfileToAddDTO> createWSRAInputParamDTOProfiletoadd(ArrayOfProfileToAddDTO value) {
        // The element name "profiletoadd" is all lowercase and pairs with the
        // ArrayOfProfileToAddDTO wrapper.
        return new JAXBElement<ArrayOfProfileToAddDTO>(_WSRAInputParamDTOProfiletoadd_QNAME, ArrayOfProfileToAddDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simInfo", scope = WSRAInputParamDTO.class)
    public JAXBElement<WSRAInputParamSimInfoDTO> createWSRAInputParamDTOSimInfo(WSRAInputParamSimInfoDTO value) {
        // This nests a whole WSRAInputParamSimInfoDTO inside the input parameter. The declared
        // type is that DTO class itself, not a wrapper array.
        return new JAXBElement<WSRAInputParamSimInfoDTO>(_WSRAInputParamDTOSimInfo_QNAME, WSRAInputParamSimInfoDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgLevelInfo", scope = WSRAInputParamDTO.class)
    public JAXBElement<WSRAInputParamOrgLevelDTO> createWSRAInputParamDTOOrgLevelInfo(WSRAInputParamOrgLevelDTO value) {
        // This nests WSRAInputParamOrgLevelDTO the same way simInfo nests its DTO. The declared
        // type and the generic parameter must agree.
        return new JAXBElement<WSRAInputParamOrgLevelDTO>(_WSRAInputParamDTOOrgLevelInfo_QNAME, WSRAInputParamOrgLevelDTO.class, WSRAInputParamDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profile", scope = ProfileToAddDTO.class)
    public JAXBElement<String> createProfileToAddDTOProfile(String value) {
        // ProfileToAddDTO reuses the "profile" QName held in the ProfileToDelete-named constant.
        // Only the ProfileToAddDTO scope separates this element from the deletion one.
        return new JAXBElement<String>(_ProfileToDeleteDTOProfile_QNAME, String.class, ProfileToAddDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ProfileToAddDTO.class)
    public JAXBElement<String> createProfileToAddDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ProfileToAddDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskDesc(String value) {
        // ViolationRiskDTO takes all three of its elements (riskDesc, riskId, riskLevel) from
        // QNames first named for CriticalActionDTO.
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, ViolationRiskDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, ViolationRiskDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, ViolationRiskDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "actions", scope = RiskActionsDTO.class)
    public JAXBElement<ArrayOfString> createRiskActionsDTOActions(ArrayOfString value) {
        // The declared type is ArrayOfString, not String, so callers must pass the wrapper type.
        return new JAXBElement<ArrayOfString>(_RiskActionsDTOActions_QNAME, ArrayOfString.class, RiskActionsDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKeys", scope = RiskActionsDTO.class)
    public JAXBElement<ArrayOfString> createRiskActionsDTOSysKeys(ArrayOfString value) {
        // This is a list of system keys, distinct from the single-string sysKey QName used
        // elsewhere.
        return new JAXBElement<ArrayOfString>(_RiskActionsDTOSysKeys_QNAME, ArrayOfString.class, RiskActionsDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = RiskActionsDTO.class)
    public JAXBElement<String> createRiskActionsDTORiskId(String value) {
        // RiskActionsDTO's riskId uses the shared riskId QName. Its actions and sysKeys elements
        // are ArrayOfString wrappers rather than plain strings.
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, RiskActionsDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationRiskDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationRisks", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationRiskDTO> createRAResultDTOViolationRisks(ArrayOfViolationRiskDTO value) {
        // RAResultDTO elements wrap result lists. Each one's declared type is its matching
        // ArrayOf... class, and its scope is RAResultDTO.
        return new JAXBElement<ArrayOfViolationRiskDTO>(_RAResultDTOViolationRisks_QNAME, ArrayOfViolationRiskDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRiskActionsDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfRiskActionsDTO> createRAResultDTORiskActions(ArrayOfRiskActionsDTO value) {
        return new JAXBElement<ArrayOfRiskActionsDTO>(_RAResultDTORiskActions_QNAME, ArrayOfRiskActionsDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCriticalActionDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "criticalActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCriticalActionDTO> createRAResultDTOCriticalActions(ArrayOfCriticalActionDTO value) {
        return new JAXBElement<ArrayOfCriticalActionDTO>(_RAResultDTOCriticalActions_QNAME, ArrayOfCriticalActionDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationSystemsDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationsSystems", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationSystemsDTO> createRAResultDTOViolationsSystems(ArrayOfViolationSystemsDTO value) {
        // The local part is "violationsSystems", with a plural "violations". It must match the
        // constant and the annotation as spelled, not the ViolationSystemsDTO type name.
        return new JAXBElement<ArrayOfViolationSystemsDTO>(_RAResultDTOViolationsSystems_QNAME, ArrayOfViolationSystemsDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCompositeRoleDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "compRoles", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCompositeRoleDTO> createRAResultDTOCompRoles(ArrayOfCompositeRoleDTO value) {
        return new JAXBElement<ArrayOfCompositeRoleDTO>(_RAResultDTOCompRoles_QNAME, ArrayOfCompositeRoleDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCriticalRoleDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "criticalRoles", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCriticalRoleDTO> createRAResultDTOCriticalRoles(ArrayOfCriticalRoleDTO value) {
        return new JAXBElement<ArrayOfCriticalRoleDTO>(_RAResultDTOCriticalRoles_QNAME, ArrayOfCriticalRoleDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationActionDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationActionDTO> createRAResultDTOViolationActions(ArrayOfViolationActionDTO value) {
        return new JAXBElement<ArrayOfViolationActionDTO>(_RAResultDTOViolationActions_QNAME, ArrayOfViolationActionDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "returnMesg", scope = RAResultDTO.class)
    public JAXBElement<String> createRAResultDTOReturnMesg(String value) {
        // returnMesg is the only plain-string element among the RAResultDTO elements.
        return new JAXBElement<String>(_RAResultDTOReturnMesg_QNAME, String.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfPermissionDetailDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "permDetails", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfPermissionDetailDTO> createRAResultDTOPermDetails(ArrayOfPermissionDetailDTO value) {
        // permDetails carries ArrayOfPermissionDetailDTO. Its QName constant is not shared with
        // any other element.
        return new JAXBElement<ArrayOfPermissionDetailDTO>(_RAResultDTOPermDetails_QNAME, ArrayOfPermissionDetailDTO.class, RAResultDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "compRoleDesc", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTOCompRoleDesc(String value) {
        // compRoleDesc has its own QName, not shared with any other element.
        return new JAXBElement<String>(_CompositeRoleDTOCompRoleDesc_QNAME, String.class, CompositeRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTORole(String value) {
        // CompositeRoleDTO reuses the shared "role" QName. Its other two elements, compRoleDesc
        // and childRole, have QNames of their own.
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CompositeRoleDTO.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "childRole", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTOChildRole(String value) {
        // childRole has its own QName, not shared with any other element.
        return new JAXBElement<String>(_CompositeRoleDTOChildRole_QNAME, String.class, CompositeRoleDTO.class, value);
    }
    
}
