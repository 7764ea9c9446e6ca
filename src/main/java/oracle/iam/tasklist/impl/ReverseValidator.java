/*
 * Implements a validation handler that accepts every single orchestration, since its validate
 * never throws. The bulk variant always throws an unchecked exception, so bulk requests can never
 * pass it.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ReverseValidator implements ValidationHandler
{
    public ReverseValidator()
    {
    }
    
    /**
     * Returning normally is the only outcome, so no input is ever rejected here.
     */
    public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException
    {
    }

    public void initialize(HashMap<String, String> params)
    {
    }

    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException
    {
        throw new RuntimeException("method not implemented");
    }
}
