package oracle.iam.grc.sod.scomp.intf;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * A service component that validates a value sent to a SoD engine.
 */
public interface SoDDataValidationOper {

    /**
     * Receives the same contexts, callback and registry as the other components, so a check can
     * consult either system.
     */
    boolean isValid(Map parameters, String inputValue, SystemContext idMSystemContext,
        SystemContext soDEngineContext, CallBackIdMOper idmCallback,
        SILConfigXMLRegistry configRegistry, Locale consumerLocale)
        throws SILServiceComponentException;
}
