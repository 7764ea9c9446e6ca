package oracle.iam.policyengine.impl.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.policyengine.impl.jaxb package. 
 * An ObjectFactory allows you to programatically 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.policyengine.impl.jaxb
     * 
     */
    public ObjectFactory() {
        // JAXB finds this registry through the @XmlRegistry annotation. It calls these factory
        // methods when it needs an instance of one of the bound types.
        super();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition}
     * 
     */
    public PolicyTypeDefinition createPolicyTypeDefinition() {
        // The factory method names follow the nesting path of each class, outer type first, so
        // each nested class has its own create method.
        return new PolicyTypeDefinition();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType}
     * 
     */
    public PolicyTypeDefinition.PolicyType createPolicyTypeDefinitionPolicyType() {
        // Nested types are static classes, so they can be created without an enclosing instance.
        return new PolicyTypeDefinition.PolicyType();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedFunctions}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedFunctions createPolicyTypeDefinitionPolicyTypeAllowedFunctions() {
        // Each container starts with an empty attribute list, created lazily by its getter.
        return new PolicyTypeDefinition.PolicyType.AllowedFunctions();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedReturnAttributes}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedReturnAttributes createPolicyTypeDefinitionPolicyTypeAllowedReturnAttributes() {
        return new PolicyTypeDefinition.PolicyType.AllowedReturnAttributes();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedTopPathElements}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedTopPathElements createPolicyTypeDefinitionPolicyTypeAllowedTopPathElements() {
        return new PolicyTypeDefinition.PolicyType.AllowedTopPathElements();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.OperationsThatTrigger}
     * 
     */
    public PolicyTypeDefinition.PolicyType.OperationsThatTrigger createPolicyTypeDefinitionPolicyTypeOperationsThatTrigger() {
        return new PolicyTypeDefinition.PolicyType.OperationsThatTrigger();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.EntitiesCanBeAssignedTo}
     * 
     */
    public PolicyTypeDefinition.PolicyType.EntitiesCanBeAssignedTo createPolicyTypeDefinitionPolicyTypeEntitiesCanBeAssignedTo() {
        return new PolicyTypeDefinition.PolicyType.EntitiesCanBeAssignedTo();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedFunctions.Attribute}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedFunctions.Attribute createPolicyTypeDefinitionPolicyTypeAllowedFunctionsAttribute() {
        // Leaf attribute types carry only XML attributes, which stay null until they are set or
        // unmarshalled.
        return new PolicyTypeDefinition.PolicyType.AllowedFunctions.Attribute();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedReturnAttributes.Attribute}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedReturnAttributes.Attribute createPolicyTypeDefinitionPolicyTypeAllowedReturnAttributesAttribute() {
        return new PolicyTypeDefinition.PolicyType.AllowedReturnAttributes.Attribute();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.AllowedTopPathElements.Attribute}
     * 
     */
    public PolicyTypeDefinition.PolicyType.AllowedTopPathElements.Attribute createPolicyTypeDefinitionPolicyTypeAllowedTopPathElementsAttribute() {
        return new PolicyTypeDefinition.PolicyType.AllowedTopPathElements.Attribute();
    }

    /**
     * Create an instance of {@link PolicyTypeDefinition.PolicyType.OperationsThatTrigger.Attribute}
     * 
     */
    public PolicyTypeDefinition.PolicyType.OperationsThatTrigger.Attribute createPolicyTypeDefinitionPolicyTypeOperationsThatTriggerAttribute() {
        return new PolicyTypeDefinition.PolicyType.OperationsThatTrigger.Attribute();
    }
}
