/*
 * Implements the orchestration action that performs the REVERSE operation. It reads the
 * "inputstring" parameter, swaps its two words through the shared engine, and returns the result
 * wrapped as a context-aware string. Cancel always refuses, while compensate and initialize do
 * nothing. Bulk execution always throws an unchecked exception.
 */
package oracle.iam.templatefeature.impl;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.templatefeature.impl.util.templatefeatureUtil;

public class ReverseAction implements ActionHandler {

    public ReverseAction() {
        super();
    }

    public boolean cancel( long proprocessId, long eventId,
                          AbstractGenericOrchestration orchestration) {
        // Returning false means a running REVERSE is never cancelled by this handler.
        return false;
    }

    //Compensate does nothing
    public void compensate( long proprocessId, long eventId,
                           AbstractGenericOrchestration orchestration) {
    }

    public ContextAware execute( long processId, long eventId,
                                Orchestration orchestration) {
        // The operation name decides whether any work is done. Operations other than REVERSE
        // return a wrapper around null.
        String operation = orchestration.getOperation();
        String reversedString = null;

        System.out.println("**** ReverseActionHandler ****");
        System.out.println("ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey())) = "+ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));

        if ( operation.equals( "REVERSE" ) ) {
            String inputString =
                (String)templatefeatureUtil.getParamValue( "inputstring",
                                                                          orchestration );

            // The exact input "Should Fail" forces a runtime failure. Because it contains exactly
            // one space, it passes the validator's checks and reaches this point.
            if ( "Should Fail".equals( inputString ) )
                throw new RuntimeException( "Forced to fail" );

            // The engine splits at the first space, so "Jane Doe" becomes "Doe Jane".
            reversedString =
                    templatefeatureEngine.getfeatureEngine().reverse( inputString );

            //Log
         __.LOGGER.log( Level.INFO, "IAM-9040000", reversedString );
        }
        // The string, possibly null, is wrapped so that it can be returned as the action's
        // context-aware result.
        return new ContextAwareString( reversedString );
    }

    public void initialize( HashMap<String, String> params ) {
    }

    public BulkResult execute( long processId, long eventId,
                               BulkOrchestration orchestration ) {
        // Bulk orchestrations are not supported and always fail.
        throw new RuntimeException( "method not implemented" );
    }
}
