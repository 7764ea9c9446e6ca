/*
 * Checks one input value for the segregation-of-duties data validation interface. A non-null value
 * yields true and a null value raises SILServiceComponentException, so the method never returns
 * false. Only inputValue is read; the other arguments are accepted but not consulted.
 */
package oracle.iam.grc.sod.scomp.impl.oia.validation;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDDataValidationOper;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

public class SoDDataValidationOperImpl implements SoDDataValidationOper {

  private static Logger logger =
    Logger.getLogger("Xellerate.JavaClient");


  /**
   * Description :- Checks that an input value is present.
   * @return true if the input value is not null
   * @throws SILServiceComponentException if the input value is null
   **/
  @Override
    public boolean isValid(Map parameters, String inputValue, 
                         SystemContext idMSystemContext, 
                         SystemContext soDEngineContext, 
                         CallBackIdMOper idmCallback, 
                         SILConfigXMLRegistry configRegistry, 
                         Locale consumerLocale) throws SILServiceComponentException {

    // Starts true and is never set to false; a null input leaves through the exception, not
    // through this flag.
    boolean isValidInputs = true;
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "SoDDataValidationOperImpl/isValid"));

    logger.debug("inputValue: " + inputValue);
    
    // Only null is rejected, so an empty or blank string is accepted as valid.
    if(inputValue != null) {
      isValidInputs  = true ;
      logger.debug("isValidInputs "+ isValidInputs);
      
    } else {
      throw new SILServiceComponentException("inputValue is null") ;
    }
    
    // Reached only for non-null input, because the throw leaves the method before the exit message
    // is logged.
    logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "SoDDataValidationOperImpl/isValid"));
    
    return isValidInputs ;
  
  }
}
