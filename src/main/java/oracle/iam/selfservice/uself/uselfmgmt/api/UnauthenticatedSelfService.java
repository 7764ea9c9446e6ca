package oracle.iam.selfservice.uself.uselfmgmt.api;

import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;

/**
 * Self-service for users who are not logged in: forgotten password, challenge questions,
 * self-registration.
 */
public interface UnauthenticatedSelfService {

	String[] getChallengeQuestions(String userName) throws AuthSelfServiceException,
			UserAccountDisabledException, UserAccountInvalidException;
}
