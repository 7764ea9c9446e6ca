/*
 * Builds components by reflection: each getter takes a class name, from a ServiceComponent or for
 * crypto a plain string, loads it with Class.forName, calls its no-argument constructor and casts
 * the object to the expected interface. The data-transformation and analysis components are also
 * initialised with the registry held by this factory, while the call-back and validation
 * components come back uninitialised. Failures to load or construct become
 * SILServiceComponentException, or SILInfrastructureException for crypto.
 */
package oracle.iam.grc.sod;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.infrastructure.CryptoOperations;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.scomp.intf.SoDDataValidationOper;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * Creates the service components of the SoD integration layer from the classes that they are
 * registered with, and the infrastructure implementations that the settings name. One instance
 * per JVM, kept until destroyInstance.
 */
public class SoDObjectFactory {

    /**
     * Shared by every caller until destroyInstance clears it; only the two synchronized static
     * methods read or write it.
     */
    private static SoDObjectFactory instance;

    private final SILConfigXMLRegistry configRegistry;

    private SoDObjectFactory(SILConfigXMLRegistry configRegistry) {
        this.configRegistry = configRegistry;
    }

    /**
     * Only the first call after start or after destroyInstance uses its argument; later calls
     * return the same factory and ignore the registry they pass, so a new registry takes effect
     * only after destroyInstance.
     */
    public static synchronized SoDObjectFactory getInstance(SILConfigXMLRegistry configRegistry) {
        if (instance == null) {
            instance = new SoDObjectFactory(configRegistry);
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh factory; objects already taken from the old one keep its
     * registry.
     */
    public static synchronized void destroyInstance() {
        instance = null;
    }

    public CryptoOperations getCryptoOperationsImpl(String className)
        throws SILInfrastructureException {
        try {
            // The cast sits inside the try, so a class that is not a CryptoOperations also
            // surfaces as SILInfrastructureException.
            return (CryptoOperations) newInstance(className);
        } catch (Exception e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    /**
     * The call-back component of the identity store's system type.
     */
    public CallBackIdMOper getIdMCallbackService(SystemContext idmSystemContext)
        throws SILServiceComponentException {
        return (CallBackIdMOper) create(idmSystemContext.getSystemType().getCallbackIdMSComp());
    }

    public IdMvsSoDDataTransformationOper getDataTransformationService(
        ServiceComponent dataTransformationSComp) throws SILServiceComponentException {
        IdMvsSoDDataTransformationOper service =
            (IdMvsSoDDataTransformationOper) create(dataTransformationSComp);
        // Initialised with its own component description and the factory's registry; the third
        // argument is always null here.
        service.initialize(dataTransformationSComp, configRegistry, null);
        return service;
    }

    /**
     * The analysis component of the SoD engine's system type, initialized for the two systems;
     * it calls back the identity store where that system's type has a call-back component.
     */
    public SoDAnalysisExecutionOper getSoDAnalysisService(SystemContext idmSystemContext,
        SystemContext sodSystemContext, SILContext silContext) throws SILServiceComponentException {
        SoDAnalysisExecutionOper service = (SoDAnalysisExecutionOper) create(
            sodSystemContext.getSystemType().getSoDAnalysisSComp());
        // Stays null when the identity store's system type names no call-back component, and the
        // analysis component is then initialised without one.
        CallBackIdMOper callBack = null;
        if (idmSystemContext.getSystemType().getCallbackIdMSComp() != null) {
            callBack = getIdMCallbackService(idmSystemContext);
        }
        service.initialize(idmSystemContext, sodSystemContext, callBack, configRegistry, null,
            silContext);
        return service;
    }

    public SoDDataValidationOper getValidationService(ServiceComponent validationSComp)
        throws SILServiceComponentException {
        return (SoDDataValidationOper) create(validationSComp);
    }

    /**
     * Keeps the message and cause of any failure to load or construct the class.
     */
    private Object create(ServiceComponent component) throws SILServiceComponentException {
        try {
            return newInstance(component.getClassName());
        } catch (Exception e) {
            throw new SILServiceComponentException(e.getMessage(), e);
        }
    }

    /**
     * The class needs an accessible no-argument constructor; Class.forName resolves the name
     * through the loader of this class.
     */
    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }
}
