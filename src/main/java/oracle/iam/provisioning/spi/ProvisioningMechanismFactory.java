package oracle.iam.provisioning.spi;

import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * Gives the provisioning mechanism of an application instance type. Connected (DOB based) and
 * disconnected instances both provision through process forms and processes, so both, and an
 * unknown type, get the data-object-based mechanism.
 */
public class ProvisioningMechanismFactory {

    /**
     * Created eagerly when the class loads; every caller shares it.
     */
    private static final ProvisioningMechanismFactory INSTANCE = new ProvisioningMechanismFactory();

    /**
     * One mechanism object serves every caller and every type.
     */
    private final ProvisioningMechanismIntf dobMechanism = new DOBProvisioningMechanism();

    public static ProvisioningMechanismFactory getInstance() {
        return INSTANCE;
    }

    public ProvisioningMechanismIntf getDefaultProvisioningMechanism() {
        return dobMechanism;
    }

    /**
     * The type is ignored; a null type also gets the data-object-based mechanism.
     */
    public ProvisioningMechanismIntf getProvisioningMechanism(ApplicationInstance.TYPE type) {
        return dobMechanism;
    }
}
