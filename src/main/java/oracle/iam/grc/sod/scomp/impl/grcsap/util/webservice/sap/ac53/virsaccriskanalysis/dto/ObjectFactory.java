package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for this package.
     * 
     */
    public ObjectFactory() {
        // NOOP
    }

    /**
     * Create an instance of {@link RERolePermissionDataDTO }
     * 
     */
    public RERolePermissionDataDTO createRERolePermissionDataDTO() {
        // Each factory method returns a new, empty instance with all fields null, and list holders
        // have their list not yet created. The @XmlRegistry annotation lets JAXB find these
        // methods when it builds a context for this package.
        return new RERolePermissionDataDTO();
    }

    /**
     * Create an instance of {@link CriticalActionDTO }
     * 
     */
    public CriticalActionDTO createCriticalActionDTO() {
        return new CriticalActionDTO();
    }

    /**
     * Create an instance of {@link RiskActionsDTO }
     * 
     */
    public RiskActionsDTO createRiskActionsDTO() {
        return new RiskActionsDTO();
    }

    /**
     * Create an instance of {@link WSRAInputParamOrgLevelDTO }
     * 
     */
    public WSRAInputParamOrgLevelDTO createWSRAInputParamOrgLevelDTO() {
        return new WSRAInputParamOrgLevelDTO();
    }

    /**
     * Create an instance of {@link ArrayOfRiskActionsDTO }
     * 
     */
    public ArrayOfRiskActionsDTO createArrayOfRiskActionsDTO() {
        // Array wrapper types hold only a list, and in the shown ArrayOfWSRangeDataDTO that list
        // is created on first get. A new wrapper therefore marshals as an empty element unless
        // entries are added.
        return new ArrayOfRiskActionsDTO();
    }

    /**
     * Create an instance of {@link ArrayOfProfileToAddDTO }
     * 
     */
    public ArrayOfProfileToAddDTO createArrayOfProfileToAddDTO() {
        return new ArrayOfProfileToAddDTO();
    }

    /**
     * Create an instance of {@link CriticalRoleDTO }
     * 
     */
    public CriticalRoleDTO createCriticalRoleDTO() {
        return new CriticalRoleDTO();
    }

    /**
     * Create an instance of {@link PermissionDetailDTO }
     * 
     */
    public PermissionDetailDTO createPermissionDetailDTO() {
        return new PermissionDetailDTO();
    }

    /**
     * Create an instance of {@link RAResultDTO }
     * 
     */
    public RAResultDTO createRAResultDTO() {
        // The result object created here has returnCode set to 0, the int default, and not to
        // null. An unset code cannot be told apart from an explicit zero.
        return new RAResultDTO();
    }

    /**
     * Create an instance of {@link ArrayOfCompositeRoleDTO }
     * 
     */
    public ArrayOfCompositeRoleDTO createArrayOfCompositeRoleDTO() {
        return new ArrayOfCompositeRoleDTO();
    }

    /**
     * Create an instance of {@link ArrayOfPermissionDetailDTO }
     * 
     */
    public ArrayOfPermissionDetailDTO createArrayOfPermissionDetailDTO() {
        return new ArrayOfPermissionDetailDTO();
    }

    /**
     * Create an instance of {@link ArrayOfWSRangeDataDTO }
     * 
     */
    public ArrayOfWSRangeDataDTO createArrayOfWSRangeDataDTO() {
        return new ArrayOfWSRangeDataDTO();
    }

    /**
     * Create an instance of {@link ViolationRiskDTO }
     * 
     */
    public ViolationRiskDTO createViolationRiskDTO() {
        return new ViolationRiskDTO();
    }

    /**
     * Create an instance of {@link RoleToDeleteDTO }
     * 
     */
    public RoleToDeleteDTO createRoleToDeleteDTO() {
        return new RoleToDeleteDTO();
    }

    /**
     * Create an instance of {@link ViolationActionDTO }
     * 
     */
    public ViolationActionDTO createViolationActionDTO() {
        return new ViolationActionDTO();
    }

    /**
     * Create an instance of {@link ArrayOfProfileToDeleteDTO }
     * 
     */
    public ArrayOfProfileToDeleteDTO createArrayOfProfileToDeleteDTO() {
        return new ArrayOfProfileToDeleteDTO();
    }

    /**
     * Create an instance of {@link ArrayOfRERolePermissionDataDTO }
     * 
     */
    public ArrayOfRERolePermissionDataDTO createArrayOfRERolePermissionDataDTO() {
        return new ArrayOfRERolePermissionDataDTO();
    }

    /**
     * Create an instance of {@link RoleToAddDTO }
     * 
     */
    public RoleToAddDTO createRoleToAddDTO() {
        return new RoleToAddDTO();
    }

    /**
     * Create an instance of {@link ViolationSystemsDTO }
     * 
     */
    public ViolationSystemsDTO createViolationSystemsDTO() {
        return new ViolationSystemsDTO();
    }

    /**
     * Create an instance of {@link WSRAInputParamSimInfoDTO }
     * 
     */
    public WSRAInputParamSimInfoDTO createWSRAInputParamSimInfoDTO() {
        return new WSRAInputParamSimInfoDTO();
    }

    /**
     * Create an instance of {@link ArrayOfViolationSystemsDTO }
     * 
     */
    public ArrayOfViolationSystemsDTO createArrayOfViolationSystemsDTO() {
        return new ArrayOfViolationSystemsDTO();
    }

    /**
     * Create an instance of {@link ArrayOfViolationRiskDTO }
     * 
     */
    public ArrayOfViolationRiskDTO createArrayOfViolationRiskDTO() {
        return new ArrayOfViolationRiskDTO();
    }

    /**
     * Create an instance of {@link ArrayOfRoleToAddDTO }
     * 
     */
    public ArrayOfRoleToAddDTO createArrayOfRoleToAddDTO() {
        return new ArrayOfRoleToAddDTO();
    }

    /**
     * Create an instance of {@link WSRAInputParamDTO }
     * 
     */
    public WSRAInputParamDTO createWSRAInputParamDTO() {
        // A new factory method must be added here for each new type in this package that needs to
        // be registered.
        return new WSRAInputParamDTO();
    }

    /**
     * Create an instance of {@link CompositeRoleDTO }
     * 
     */
    public CompositeRoleDTO createCompositeRoleDTO() {
        return new CompositeRoleDTO();
    }

    /**
     * Create an instance of {@link ArrayOfCriticalActionDTO }
     * 
     */
    public ArrayOfCriticalActionDTO createArrayOfCriticalActionDTO() {
        return new ArrayOfCriticalActionDTO();
    }

    /**
     * Create an instance of {@link ProfileToAddDTO }
     * 
     */
    public ProfileToAddDTO createProfileToAddDTO() {
        return new ProfileToAddDTO();
    }

    /**
     * Create an instance of {@link ArrayOfRoleToDeleteDTO }
     * 
     */
    public ArrayOfRoleToDeleteDTO createArrayOfRoleToDeleteDTO() {
        return new ArrayOfRoleToDeleteDTO();
    }

    /**
     * Create an instance of {@link ProfileToDeleteDTO }
     * 
     */
    public ProfileToDeleteDTO createProfileToDeleteDTO() {
        return new ProfileToDeleteDTO();
    }

    /**
     * Create an instance of {@link WSRangeDataDTO }
     * 
     */
    public WSRangeDataDTO createWSRangeDataDTO() {
        return new WSRangeDataDTO();
    }

    /**
     * Create an instance of {@link ArrayOfCriticalRoleDTO }
     * 
     */
    public ArrayOfCriticalRoleDTO createArrayOfCriticalRoleDTO() {
        return new ArrayOfCriticalRoleDTO();
    }

    /**
     * Create an instance of {@link ArrayOfViolationActionDTO }
     * 
     */
    public ArrayOfViolationActionDTO createArrayOfViolationActionDTO() {
        return new ArrayOfViolationActionDTO();
    }

}
