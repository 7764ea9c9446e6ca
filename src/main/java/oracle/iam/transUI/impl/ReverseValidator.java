package oracle.iam.transUI.impl;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.exception.MoreThanOneSpaceException;
import oracle.iam.transUI.exception.NoSpaceException;
import oracle.iam.transUI.impl.util.transUIUtil;

/**
* Validates that the input string has exactly one space.
* all the exceptions are thrown as the ValidationFailedException.
* 
*
*/
public class ReverseValidator implements ValidationHandler {
	/**
	 * Default no args constructor
	 */
	public ReverseValidator() {
	}
	
	/*
	implements a validate method exposed from ValidationHandler
	super interface which must be implemented .
	retrieves the inputstring parameter from orchestration
	and checks for space.
	Throws the ValidationFailedException if there is no space or more than one space
	*/
	public void validate(long processId, long eventId, Orchestration orchestration)
	throws ValidationException, ValidationFailedException{			
		//get current InputString from OIM Orchesteration object.	
		String inputString =(String) transUIUtil.getParamValue("inputstring", orchestration);
		
		// A missing inputstring parameter fails inside getParamValue before this check; a null
		// value throws NullPointerException here.
		if(inputString.indexOf(" ")==-1){
			throw new ValidationFailedException(new NoSpaceException("There is no space in the input string"));
		}
		// Differing first and last space positions mean at least two spaces; e.g. "a b c" gives 1
		// and 3.
		if(inputString.lastIndexOf(" ")!=inputString.indexOf(" ")){
			throw new ValidationFailedException(new MoreThanOneSpaceException("There is more than one space in the input string"));
		}
	}
	/*
	implements an initialize method exposed from ValidationHandler
	super interface which must be implemented .
	*/
	public void initialize(HashMap<String, String> parameters) {
	}
	
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
		// Bulk orchestrations always fail at runtime here.
		throw new RuntimeException("method not implemented");
	}

}
