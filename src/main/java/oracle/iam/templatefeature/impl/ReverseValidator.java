/*
 * Validates the REVERSE request by requiring exactly one space in the "inputstring" parameter.
 * Each failure is wrapped in a ValidationFailedException whose cause is a specific checked
 * exception, and the service unwraps that cause for its callers. Bulk validation always throws.
 */
package oracle.iam.templatefeature.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.templatefeature.exception.MoreThanOneSpaceException;
import oracle.iam.templatefeature.exception.NoSpaceException;
import oracle.iam.templatefeature.impl.util.templatefeatureUtil;

public class ReverseValidator implements ValidationHandler {
  
    public ReverseValidator() {}

    public void validate( long processid, long eventid,
                          Orchestration orchestration )
        throws ValidationException, ValidationFailedException {

        System.out.println("****ReverseValidationHandler****");
        System.out.println("ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey())) = "+ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));

           // A missing parameter yields null, and the indexOf call below then throws a
           // NullPointerException rather than a validation failure.
           String inputString =(String)templatefeatureUtil.getParamValue( "inputstring", orchestration );

        // No space at all means there is nothing to swap, so the request is rejected with the
        // no-space cause.
        if ( inputString.indexOf( " " ) == -1 ) {
            throw new ValidationFailedException(new NoSpaceException("There is no space in the input string"));
        }

        // Different first and last positions mean at least two spaces. For "a b c", indexOf gives
        // 1 and lastIndexOf gives 3, so the request fails. For "Jane Doe" both give 4, so it
        // passes. A leading single space, as in " x", also passes, and the engine then returns "x
        // ".
        if ( inputString.lastIndexOf( " " ) != inputString.indexOf( " " ) ) {
            throw new  ValidationFailedException(new MoreThanOneSpaceException("There is more than one space in the input string"));
        }
        
    }


    public void initialize( HashMap<String, String> parameters ) {
    }

    public void validate( long processId, long eventId,
                          BulkOrchestration orchestration )
        throws ValidationException, ValidationFailedException {
        // Bulk requests are always rejected with an unchecked exception.
        throw new RuntimeException( "method not implemented" );
    }       
}
