/*
 * Checks a new proxy request before it is created. setup copies the orchestration parameters into
 * inherited fields. Then four inherited checks run in order: the two users, the dates, the
 * multiple-proxy condition and the recursive-proxy condition. Validation passes when all four
 * return without throwing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyValidationHandler;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AddProxyValidationHandler extends ProxyValidationHandler {

	public void validate(long processid, long eventid,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		/* 1 Get Context and setup all the parameters into fields*/

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		// Every check below reads fields that setup fills, so this call must come first.
		setup(contextParams);

		/* 2. Validations */

		validateUsers(originalUserEntityId, newProxyUserEntityId, originalUserLogin, newProxyUserLogin, originalUserStatus, newProxyUserStatus);
		validateDates(newProxyStartDate, newProxyEndDate, newProxyUserStartDate, newProxyUserEndDate, newProxyUserLogin);
		// The last argument is passed as null.
		validateMultipleProxyCondition(newProxyStartDate, newProxyEndDate, originalUserLogin, newProxyUserLogin, null);
		validateRecursiveProxyCondition(newProxyStartDate, newProxyEndDate, originalUserLogin, newProxyUserLogin);
		
	}
	
}
