/*
 * Implements the public reverse service by building a REVERSE orchestration on the entity type
 * "myentity", with the caller's string as the "inputstring" parameter. It submits the
 * orchestration to the platform orchestration engine and turns the outcome into a Result.
 * Validation failures come back wrapped, and their cause is rethrown as the service's checked
 * no-space or more-than-one-space exception. Both extra entry points delegate to the same method,
 * so all three behave the same.
 */
package oracle.iam.templatefeature.impl;

import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.templatefeature.api.templatefeatureService;
import oracle.iam.templatefeature.exception.MoreThanOneSpaceException;
import oracle.iam.templatefeature.exception.NoSpaceException;
import oracle.iam.templatefeature.vo.Result;

public class templatefeatureServiceImpl implements templatefeatureService {
    
    //Spaces check will be done by the Validator
    public Result reverse( String name ) throws NoSpaceException,
                                              MoreThanOneSpaceException {
        
        //Get Currently Logged in OIM User
         String oimUser = ContextManager.getOIMUser();
         // The current user, JAAS user and locale are only logged or printed and do not affect the
         // orchestration.
         __.LOGGER.log( Level.INFO, "IAM-9040002", oimUser );
         
         //Get Currently Logged in JAAS User
         String jaasUser = ContextManager.getJAASUser();
         __.LOGGER.log( Level.INFO, "IAM-9040003", jaasUser );
        
         //Get User Locale
         Object userLocale = ContextManager.getUserPreference(ContextManager.USERDETAILS.LOCALE.toString());
         System.out.println("Userlocale is  "+ userLocale);   
  
        //Create an Orchestration for our custom action
        ///////////////////////////////////////////////
        OrchestrationTarget target = new EntityOrchestration( "myentity" );
        
        //Create operation
        ///////////////////////////////////////////////
        Orchestration orch =
            new Orchestration( "REVERSE", true, target );
                 
        //Add the orchestration parameter and wrap in contect aware type       
        orch.addParameter( "inputstring",
                            new ContextAwareString( name ) );
        
        // The engine is looked up on every call rather than cached, and the orchestration runs
        // synchronously within this call.
        try
        {
            //Get the Orchestration engine
            ///////////////////////////////////////////////
            OrchestrationEngine engine =
                Platform.getService( OrchestrationEngine.class );
  
            //Submit an orchestration
            ///////////////////////////////////////////////
            OrchestrationResult result = engine.orchestrate( orch );
        
            // The engine's result object decides which kind of Result is built.
            Result r = null;
        
            //Process the results
            ///////////////////////////////////////////////
            if ( result.getResult() instanceof Throwable ) {
                // A Throwable result produces a failed Result that keeps the process ID, has no
                // value, and carries the throwable as its cause.
                r = new Result( result.getProcessId(), null );
                r.setSuccess( false );
                r.setCause( (Throwable)result.getResult() );
            } else {
                // Any other result is cast to String. A non-string value makes this cast throw.
                r = new Result( result.getProcessId(), (String)result.getResult() );
            }
            return r;
        }
        catch ( ValidationFailedException e )
        {
            //If a validation exception has occurred then unwrap exception here 
            ///////////////////////////////////////////////
            Throwable ex = e.getCause();
        
            // The validator puts its checked exception inside a ValidationFailedException, so the
            // cause is checked to rethrow it as declared. A cause of any other kind rethrows the
            // original wrapper.
            if ( ex instanceof NoSpaceException )
                throw (NoSpaceException)ex;
            else if ( ex instanceof MoreThanOneSpaceException )
                throw (MoreThanOneSpaceException)ex;
            else
                throw e;  
        }    
    }

    /**
     * Delegates directly to reverse, with identical results and exceptions.
     */
    public Result challengeNotSetReverse( String name ) throws NoSpaceException,
                                                              MoreThanOneSpaceException {
        return reverse( name );
    }

    /**
     * Delegates directly to reverse. This method adds no behavior of its own.
     */
    public Result unauthenticatedReverse( String name ) throws NoSpaceException,
                                                              MoreThanOneSpaceException {        
        return reverse( name );
    }
}
