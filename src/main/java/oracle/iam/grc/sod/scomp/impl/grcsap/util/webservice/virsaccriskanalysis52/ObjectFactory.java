package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 *
 * This object contains factory methods for each Java content interface and Java element interface generated in the oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52 package. <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These QNames are shared, not owned by one DTO. The prefix names only the first scope that
     * used the element name. The same constant is reused by every factory method whose element has
     * that local name, whatever the enclosing class: for example, sysName serves
     * CriticalActionDTO, ViolationActionDTO, PermissionDetailDTO, CriticalRoleDTO and
     * ViolationSystemsDTO. Renaming or changing this one constant changes the wire name for all of
     * those scopes at once.
     */
    private final static QName _CriticalActionDTOSysName_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysName");
    private final static QName _CriticalActionDTORiskDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskDesc");
    private final static QName _CriticalActionDTORole_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "role");
    private final static QName _CriticalActionDTOAction_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "action");
    private final static QName _CriticalActionDTORiskId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskId");
    private final static QName _CriticalActionDTORiskLevel_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskLevel");
    /**
     * sysKey is the most widely shared name in this factory. It is used in ten scopes, from
     * CriticalActionDTO through ProfileToAddDTO and WSRAInputParamDTO. Each scope must keep the
     * same namespace and local name, or the DTOs stop agreeing on the element.
     */
    private final static QName _CriticalActionDTOSysKey_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysKey");
    /**
     * From here on, each constant is first introduced for a different DTO. Several are still
     * reused later: objid by PermissionDetailDTO, and object and field by RERolePermissionDataDTO.
     * Check every reference before you edit a value.
     */
    private final static QName _ViolationActionDTOActionDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "actionDesc");
    private final static QName _ViolationActionDTOObjid_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "objid");
    private final static QName _ViolationActionDTORoleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "roleDesc");
    private final static QName _PermissionDetailDTOOrgRuleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRuleDesc");
    private final static QName _PermissionDetailDTOObject_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "object");
    private final static QName _PermissionDetailDTOFunctId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "functId");
    private final static QName _PermissionDetailDTOOrgRuleId_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRuleId");
    private final static QName _PermissionDetailDTOValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "value");
    private final static QName _PermissionDetailDTOField_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "field");
    /**
     * profile is shared by ProfileToDeleteDTO and ProfileToAddDTO through this single constant.
     * The add-side factory has no constant of its own.
     */
    private final static QName _ProfileToDeleteDTOProfile_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profile");
    /**
     * low and high sit beside object, field and action in RERolePermissionDataDTO. The names are
     * taken as they stand; nothing in this file constrains their values.
     */
    private final static QName _RERolePermissionDataDTOLow_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "low");
    private final static QName _RERolePermissionDataDTOHigh_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "high");
    /**
     * This name and the three that follow belong to the sim-info scope. simPermlist and
     * simObjRange carry array wrapper types rather than plain strings.
     */
    private final static QName _WSRAInputParamSimInfoDTOSimPermlist_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simPermlist");
    private final static QName _WSRAInputParamSimInfoDTOSimSysType_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simSysType");
    private final static QName _WSRAInputParamSimInfoDTOSimSysKey_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simSysKey");
    private final static QName _WSRAInputParamSimInfoDTOSimObjRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simObjRange");
    /**
     * fromValue and toValue are plain strings. Nothing here checks that fromValue comes before
     * toValue or that either is present. Any ordering rule lies outside this factory.
     */
    private final static QName _WSRangeDataDTOFromValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "fromValue");
    private final static QName _WSRangeDataDTOToValue_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "toValue");
    private final static QName _WSRAInputParamOrgLevelDTOOrgLevel_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgLevel");
    private final static QName _WSRAInputParamOrgLevelDTOOrgRules_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgRules");
    private final static QName _WSRAInputParamOrgLevelDTOOrgValues_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgValues");
    /**
     * This name and the ones after it up to orgLevelInfo are used only with scope
     * WSRAInputParamDTO. They mix plain strings, array wrappers and the nested sim-info and
     * org-level DTOs.
     */
    private final static QName _WSRAInputParamDTOUserType_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "userType");
    private final static QName _WSRAInputParamDTOLang_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "lang");
    private final static QName _WSRAInputParamDTORiskProcess_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskProcess");
    private final static QName _WSRAInputParamDTOObjRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "objRange");
    private final static QName _WSRAInputParamDTOProfiletodelete_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profiletodelete");
    private final static QName _WSRAInputParamDTORuleSet_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "ruleSet");
    private final static QName _WSRAInputParamDTORiskRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskRange");
    private final static QName _WSRAInputParamDTORolestodelete_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "rolestodelete");
    private final static QName _WSRAInputParamDTOCusGrpRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "cusGrpRange");
    private final static QName _WSRAInputParamDTORolestoadd_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "rolestoadd");
    /**
     * sysRange is the only element bound to the same-package ArrayList type. The other ranges use
     * ArrayOfWSRangeDataDTO.
     */
    private final static QName _WSRAInputParamDTOSysRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysRange");
    private final static QName _WSRAInputParamDTOUsrGrpRange_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "usrGrpRange");
    private final static QName _WSRAInputParamDTOProfiletoadd_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "profiletoadd");
    private final static QName _WSRAInputParamDTOSimInfo_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "simInfo");
    private final static QName _WSRAInputParamDTOOrgLevelInfo_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "orgLevelInfo");
    /**
     * actions and sysKeys are both typed as ArrayOfString within RiskActionsDTO. riskId in that
     * scope reuses the shared CriticalActionDTO constant.
     */
    private final static QName _RiskActionsDTOActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "actions");
    private final static QName _RiskActionsDTOSysKeys_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "sysKeys");
    /**
     * The result-side names for RAResultDTO start here. Each one except returnMesg wraps an array
     * type.
     */
    private final static QName _RAResultDTOViolationRisks_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationRisks");
    private final static QName _RAResultDTORiskActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "riskActions");
    private final static QName _RAResultDTOCriticalActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "criticalActions");
    private final static QName _RAResultDTOViolationsSystems_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationsSystems");
    private final static QName _RAResultDTOCompRoles_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "compRoles");
    private final static QName _RAResultDTOCriticalRoles_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "criticalRoles");
    private final static QName _RAResultDTOViolationActions_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "violationActions");
    private final static QName _RAResultDTOReturnMesg_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "returnMesg");
    private final static QName _RAResultDTOPermDetails_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "permDetails");
    private final static QName _CompositeRoleDTOCompRoleDesc_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "compRoleDesc");
    private final static QName _CompositeRoleDTOChildRole_QNAME = new QName("urn:com.virsa.cc.xsys.webservices.dto", "childRole");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ArrayOfRERolePermissionDataDTO }
     *
     */
    public ArrayOfRERolePermissionDataDTO createArrayOfRERolePermissionDataDTO() {
        // Each no-argument create method only calls the public constructor and returns a fresh
        // instance. It keeps no cache, so two calls never return the same object.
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
        return new WSRAInputParamSimInfoDTO();
    }

    /**
     * Create an instance of {@link WSRangeDataDTO }
     *
     */
    public WSRangeDataDTO createWSRangeDataDTO() {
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
        // WSRAInputParamDTO is the widest input scope in this factory. Its fields are declared
        // through the scoped createWSRAInputParamDTO element methods further down.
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
        // This file has no java.util import, so ArrayList here resolves to a type in this same
        // package, not to the collections class. Adding a java.util import would change what this
        // method builds and returns.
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
        // ExecRiskAnalysis and ExecRiskAnalysisResponse have no scoped element methods in this
        // factory. Only their plain instances are created here.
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
        return new WSRAInputParamOrgLevelDTO();
    }

    /**
     * Create an instance of {@link ExecRiskAnalysisResponse }
     *
     */
    public ExecRiskAnalysisResponse createExecRiskAnalysisResponse() {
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOSysName(String value) {
        // Every scoped method follows one pattern. The QName fixes the element name, the second
        // argument is the declared type, and the third is the scope class, which matches the scope
        // in the annotation. A null value is allowed: the element is still built, and isNil() on
        // it reports true.
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskDesc(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOAction(String value) {
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = CriticalActionDTO.class)
    public JAXBElement<String> createCriticalActionDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, CriticalActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOSysName(String value) {
        // This reuses the CriticalActionDTO sysName constant, yet the scope is ViolationActionDTO.
        // The same local name in another class is told apart only by this scope argument.
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "actionDesc", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOActionDesc(String value) {
        return new JAXBElement<String>(_ViolationActionDTOActionDesc_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOAction(String value) {
        // action is shared by CriticalActionDTO, ViolationActionDTO and RERolePermissionDataDTO
        // through one constant.
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objid", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOObjid(String value) {
        return new JAXBElement<String>(_ViolationActionDTOObjid_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "roleDesc", scope = ViolationActionDTO.class)
    public JAXBElement<String> createViolationActionDTORoleDesc(String value) {
        return new JAXBElement<String>(_ViolationActionDTORoleDesc_QNAME, String.class, ViolationActionDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRuleDesc", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOOrgRuleDesc(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOOrgRuleDesc_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskDesc(String value) {
        // riskDesc, riskId and riskLevel in PermissionDetailDTO reuse the CriticalActionDTO
        // constants. The same holds for CriticalRoleDTO and ViolationRiskDTO.
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOSysName(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "object", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOObject(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOObject_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "functId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOFunctId(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOFunctId_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objid", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOObjid(String value) {
        // objid is shared between ViolationActionDTO and PermissionDetailDTO.
        return new JAXBElement<String>(_ViolationActionDTOObjid_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRuleId", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOOrgRuleId(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOOrgRuleId_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "value", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOValue(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOValue_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "field", scope = PermissionDetailDTO.class)
    public JAXBElement<String> createPermissionDetailDTOField(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOField_QNAME, String.class, PermissionDetailDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profile", scope = ProfileToDeleteDTO.class)
    public JAXBElement<String> createProfileToDeleteDTOProfile(String value) {
        return new JAXBElement<String>(_ProfileToDeleteDTOProfile_QNAME, String.class, ProfileToDeleteDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ProfileToDeleteDTO.class)
    public JAXBElement<String> createProfileToDeleteDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ProfileToDeleteDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "low", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOLow(String value) {
        return new JAXBElement<String>(_RERolePermissionDataDTOLow_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "object", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOObject(String value) {
        // object and field in RERolePermissionDataDTO reuse the PermissionDetailDTO constants.
        return new JAXBElement<String>(_PermissionDetailDTOObject_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "high", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOHigh(String value) {
        return new JAXBElement<String>(_RERolePermissionDataDTOHigh_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "action", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOAction(String value) {
        return new JAXBElement<String>(_CriticalActionDTOAction_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "field", scope = RERolePermissionDataDTO.class)
    public JAXBElement<String> createRERolePermissionDataDTOField(String value) {
        return new JAXBElement<String>(_PermissionDetailDTOField_QNAME, String.class, RERolePermissionDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRERolePermissionDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRERolePermissionDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simPermlist", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<ArrayOfRERolePermissionDataDTO> createWSRAInputParamSimInfoDTOSimPermlist(ArrayOfRERolePermissionDataDTO value) {
        // The value is passed in as given; the array wrapper is not copied here. Changes the
        // caller makes to it after this call are visible through the element.
        return new JAXBElement<ArrayOfRERolePermissionDataDTO>(_WSRAInputParamSimInfoDTOSimPermlist_QNAME, ArrayOfRERolePermissionDataDTO.class, WSRAInputParamSimInfoDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simSysType", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<String> createWSRAInputParamSimInfoDTOSimSysType(String value) {
        return new JAXBElement<String>(_WSRAInputParamSimInfoDTOSimSysType_QNAME, String.class, WSRAInputParamSimInfoDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simSysKey", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<String> createWSRAInputParamSimInfoDTOSimSysKey(String value) {
        return new JAXBElement<String>(_WSRAInputParamSimInfoDTOSimSysKey_QNAME, String.class, WSRAInputParamSimInfoDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simObjRange", scope = WSRAInputParamSimInfoDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamSimInfoDTOSimObjRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamSimInfoDTOSimObjRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamSimInfoDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = RoleToAddDTO.class)
    public JAXBElement<String> createRoleToAddDTORole(String value) {
        // role is shared by CriticalActionDTO, PermissionDetailDTO, RoleToAddDTO, CriticalRoleDTO,
        // RoleToDeleteDTO and CompositeRoleDTO.
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, RoleToAddDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = RoleToAddDTO.class)
    public JAXBElement<String> createRoleToAddDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, RoleToAddDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "fromValue", scope = WSRangeDataDTO.class)
    public JAXBElement<String> createWSRangeDataDTOFromValue(String value) {
        return new JAXBElement<String>(_WSRangeDataDTOFromValue_QNAME, String.class, WSRangeDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "toValue", scope = WSRangeDataDTO.class)
    public JAXBElement<String> createWSRangeDataDTOToValue(String value) {
        return new JAXBElement<String>(_WSRangeDataDTOToValue_QNAME, String.class, WSRangeDataDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTOSysName(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, CriticalRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORiskDesc(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, CriticalRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CriticalRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, CriticalRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = CriticalRoleDTO.class)
    public JAXBElement<String> createCriticalRoleDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, CriticalRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysName", scope = ViolationSystemsDTO.class)
    public JAXBElement<String> createViolationSystemsDTOSysName(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysName_QNAME, String.class, ViolationSystemsDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ViolationSystemsDTO.class)
    public JAXBElement<String> createViolationSystemsDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ViolationSystemsDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = RoleToDeleteDTO.class)
    public JAXBElement<String> createRoleToDeleteDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, RoleToDeleteDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = RoleToDeleteDTO.class)
    public JAXBElement<String> createRoleToDeleteDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, RoleToDeleteDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgLevel", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<String> createWSRAInputParamOrgLevelDTOOrgLevel(String value) {
        return new JAXBElement<String>(_WSRAInputParamOrgLevelDTOOrgLevel_QNAME, String.class, WSRAInputParamOrgLevelDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgRules", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamOrgLevelDTOOrgRules(ArrayOfWSRangeDataDTO value) {
        // orgRules and orgValues both use ArrayOfWSRangeDataDTO, the same range wrapper as the
        // input ranges.
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamOrgLevelDTOOrgRules_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamOrgLevelDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgValues", scope = WSRAInputParamOrgLevelDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamOrgLevelDTOOrgValues(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamOrgLevelDTOOrgValues_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamOrgLevelDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "userType", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOUserType(String value) {
        return new JAXBElement<String>(_WSRAInputParamDTOUserType_QNAME, String.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "lang", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOLang(String value) {
        return new JAXBElement<String>(_WSRAInputParamDTOLang_QNAME, String.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskProcess", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTORiskProcess(String value) {
        return new JAXBElement<String>(_WSRAInputParamDTORiskProcess_QNAME, String.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTORiskLevel(String value) {
        // riskLevel is also valid as a plain string under WSRAInputParamDTO, scoped here to the
        // input class.
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = WSRAInputParamDTO.class)
    public JAXBElement<String> createWSRAInputParamDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "objRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOObjRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOObjRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profiletodelete", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfProfileToDeleteDTO> createWSRAInputParamDTOProfiletodelete(ArrayOfProfileToDeleteDTO value) {
        return new JAXBElement<ArrayOfProfileToDeleteDTO>(_WSRAInputParamDTOProfiletodelete_QNAME, ArrayOfProfileToDeleteDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "ruleSet", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTORuleSet(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTORuleSet_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTORiskRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTORiskRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "rolestodelete", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfRoleToDeleteDTO> createWSRAInputParamDTORolestodelete(ArrayOfRoleToDeleteDTO value) {
        return new JAXBElement<ArrayOfRoleToDeleteDTO>(_WSRAInputParamDTORolestodelete_QNAME, ArrayOfRoleToDeleteDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "cusGrpRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOCusGrpRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOCusGrpRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "rolestoadd", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfRoleToAddDTO> createWSRAInputParamDTORolestoadd(ArrayOfRoleToAddDTO value) {
        return new JAXBElement<ArrayOfRoleToAddDTO>(_WSRAInputParamDTORolestoadd_QNAME, ArrayOfRoleToAddDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayList> createWSRAInputParamDTOSysRange(ArrayList value) {
        // The declared type is the same-package ArrayList, so callers must pass that type and not
        // a java.util list.
        return new JAXBElement<ArrayList>(_WSRAInputParamDTOSysRange_QNAME, ArrayList.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "usrGrpRange", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfWSRangeDataDTO> createWSRAInputParamDTOUsrGrpRange(ArrayOfWSRangeDataDTO value) {
        return new JAXBElement<ArrayOfWSRangeDataDTO>(_WSRAInputParamDTOUsrGrpRange_QNAME, ArrayOfWSRangeDataDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profiletoadd", scope = WSRAInputParamDTO.class)
    public JAXBElement<ArrayOfProfileToAddDTO> createWSRAInputParamDTOProfiletoadd(ArrayOfProfileToAddDTO value) {
        return new JAXBElement<ArrayOfProfileToAddDTO>(_WSRAInputParamDTOProfiletoadd_QNAME, ArrayOfProfileToAddDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "simInfo", scope = WSRAInputParamDTO.class)
    public JAXBElement<WSRAInputParamSimInfoDTO> createWSRAInputParamDTOSimInfo(WSRAInputParamSimInfoDTO value) {
        // The nested sim-info DTO is wrapped whole. Its own fields are built through the
        // WSRAInputParamSimInfoDTO-scoped methods above.
        return new JAXBElement<WSRAInputParamSimInfoDTO>(_WSRAInputParamDTOSimInfo_QNAME, WSRAInputParamSimInfoDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "orgLevelInfo", scope = WSRAInputParamDTO.class)
    public JAXBElement<WSRAInputParamOrgLevelDTO> createWSRAInputParamDTOOrgLevelInfo(WSRAInputParamOrgLevelDTO value) {
        return new JAXBElement<WSRAInputParamOrgLevelDTO>(_WSRAInputParamDTOOrgLevelInfo_QNAME, WSRAInputParamOrgLevelDTO.class, WSRAInputParamDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "profile", scope = ProfileToAddDTO.class)
    public JAXBElement<String> createProfileToAddDTOProfile(String value) {
        // This uses the constant from the ProfileToDeleteDTO side, with scope ProfileToAddDTO.
        return new JAXBElement<String>(_ProfileToDeleteDTOProfile_QNAME, String.class, ProfileToAddDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKey", scope = ProfileToAddDTO.class)
    public JAXBElement<String> createProfileToAddDTOSysKey(String value) {
        return new JAXBElement<String>(_CriticalActionDTOSysKey_QNAME, String.class, ProfileToAddDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskDesc", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskDesc(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskDesc_QNAME, String.class, ViolationRiskDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, ViolationRiskDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskLevel", scope = ViolationRiskDTO.class)
    public JAXBElement<String> createViolationRiskDTORiskLevel(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskLevel_QNAME, String.class, ViolationRiskDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "actions", scope = RiskActionsDTO.class)
    public JAXBElement<ArrayOfString> createRiskActionsDTOActions(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_RiskActionsDTOActions_QNAME, ArrayOfString.class, RiskActionsDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "sysKeys", scope = RiskActionsDTO.class)
    public JAXBElement<ArrayOfString> createRiskActionsDTOSysKeys(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_RiskActionsDTOSysKeys_QNAME, ArrayOfString.class, RiskActionsDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskId", scope = RiskActionsDTO.class)
    public JAXBElement<String> createRiskActionsDTORiskId(String value) {
        return new JAXBElement<String>(_CriticalActionDTORiskId_QNAME, String.class, RiskActionsDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationRiskDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfViolationRiskDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationRisks", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationRiskDTO> createRAResultDTOViolationRisks(ArrayOfViolationRiskDTO value) {
        return new JAXBElement<ArrayOfViolationRiskDTO>(_RAResultDTOViolationRisks_QNAME, ArrayOfViolationRiskDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRiskActionsDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRiskActionsDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "riskActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfRiskActionsDTO> createRAResultDTORiskActions(ArrayOfRiskActionsDTO value) {
        return new JAXBElement<ArrayOfRiskActionsDTO>(_RAResultDTORiskActions_QNAME, ArrayOfRiskActionsDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCriticalActionDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfCriticalActionDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "criticalActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCriticalActionDTO> createRAResultDTOCriticalActions(ArrayOfCriticalActionDTO value) {
        return new JAXBElement<ArrayOfCriticalActionDTO>(_RAResultDTOCriticalActions_QNAME, ArrayOfCriticalActionDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationSystemsDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfViolationSystemsDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationsSystems", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationSystemsDTO> createRAResultDTOViolationsSystems(ArrayOfViolationSystemsDTO value) {
        return new JAXBElement<ArrayOfViolationSystemsDTO>(_RAResultDTOViolationsSystems_QNAME, ArrayOfViolationSystemsDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCompositeRoleDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfCompositeRoleDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "compRoles", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCompositeRoleDTO> createRAResultDTOCompRoles(ArrayOfCompositeRoleDTO value) {
        return new JAXBElement<ArrayOfCompositeRoleDTO>(_RAResultDTOCompRoles_QNAME, ArrayOfCompositeRoleDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfCriticalRoleDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfCriticalRoleDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "criticalRoles", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfCriticalRoleDTO> createRAResultDTOCriticalRoles(ArrayOfCriticalRoleDTO value) {
        return new JAXBElement<ArrayOfCriticalRoleDTO>(_RAResultDTOCriticalRoles_QNAME, ArrayOfCriticalRoleDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfViolationActionDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfViolationActionDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "violationActions", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfViolationActionDTO> createRAResultDTOViolationActions(ArrayOfViolationActionDTO value) {
        return new JAXBElement<ArrayOfViolationActionDTO>(_RAResultDTOViolationActions_QNAME, ArrayOfViolationActionDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "returnMesg", scope = RAResultDTO.class)
    public JAXBElement<String> createRAResultDTOReturnMesg(String value) {
        // returnMesg is the only plain-string element in RAResultDTO.
        return new JAXBElement<String>(_RAResultDTOReturnMesg_QNAME, String.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfPermissionDetailDTO }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfPermissionDetailDTO }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "permDetails", scope = RAResultDTO.class)
    public JAXBElement<ArrayOfPermissionDetailDTO> createRAResultDTOPermDetails(ArrayOfPermissionDetailDTO value) {
        return new JAXBElement<ArrayOfPermissionDetailDTO>(_RAResultDTOPermDetails_QNAME, ArrayOfPermissionDetailDTO.class, RAResultDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "compRoleDesc", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTOCompRoleDesc(String value) {
        return new JAXBElement<String>(_CompositeRoleDTOCompRoleDesc_QNAME, String.class, CompositeRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "role", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTORole(String value) {
        return new JAXBElement<String>(_CriticalActionDTORole_QNAME, String.class, CompositeRoleDTO.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value
     * @return
     *         possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    @XmlElementDecl(namespace = "urn:com.virsa.cc.xsys.webservices.dto", name = "childRole", scope = CompositeRoleDTO.class)
    public JAXBElement<String> createCompositeRoleDTOChildRole(String value) {
        // childRole is used only in CompositeRoleDTO, next to compRoleDesc and the shared role
        // name.
        return new JAXBElement<String>(_CompositeRoleDTOChildRole_QNAME, String.class, CompositeRoleDTO.class, value);
    }

}
