package oracle.iam.grc.sod.scomp.impl.grcsap.validation;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDDataValidationOper;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * Base validator that accepts every input. The parameters are not consulted.
 */
public class SoDDataValidationOperImpl  implements SoDDataValidationOper{
    private static Logger logger = Logger.getLogger("OIMCP.SAPSOD");

    /**
     * Default return is true for the base class.
     *
     * @param prevSysGenEvent : IdM specific system generated event
     * @param inputValue : operation input value
     * @param idMSystemContext : IdM specific system context properties
     * @param soDEngineContext : SoD specific system context properties
     * @param idmCallback : callback to the IdM
     * @param configRegistry : SIL configuration registry
     * @param consumerLocale : consumer locale
     * @return : Default it is true.
     * @throws SILServiceComponentException
     */
    @Override
    public boolean isValid( Map prevSysGenEvent, String inputValue, SystemContext idMSystemContext,
                            SystemContext soDEngineContext, CallBackIdMOper idmCallback,
                            SILConfigXMLRegistry configRegistry, Locale consumerLocale )
      throws SILServiceComponentException {
        // Used only to tag the enter and leave debug messages.
        final String METHOD_NAME = "SoDDataValidationOperImpl/isValid";
        logger.debug( LoggerMessages.getMessage( "EnteredMethodDebug" , METHOD_NAME ) );
        // Never changed before it is returned, so isValid always returns true and never throws.
        boolean isValidInputs = true;

        // Logs the raw input at debug level. Null inputs are logged as "null".
        logger.debug( "inputValue: " + inputValue );

        logger.debug( "isValidInputs " + isValidInputs );
        logger.debug( LoggerMessages.getMessage( "LeftMethodDebug" , METHOD_NAME ) );
        return isValidInputs;

    }
}
