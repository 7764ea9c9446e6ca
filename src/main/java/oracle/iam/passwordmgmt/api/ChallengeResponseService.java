package oracle.iam.passwordmgmt.api;

import java.util.Locale;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.vo.Challenge;

/**
 * The challenge questions of the system and of users, and the responses of the signed-in user.
 */
public interface ChallengeResponseService {

    /** The default challenge questions, in the locale given. */
    Set<Challenge> getChallenges(Locale locale) throws ChallengeResponseException;

    /** Sets the responses of the signed-in user to the challenges given. */
    void setChallengeResponsesForLoggedInUser(Set<Challenge> challenges) throws ChallengeResponseException;

    /** The challenges of the signed-in user, with the responses. */
    Set<Challenge> getChallengesForLoggedInUser(Locale locale) throws ChallengeResponseException;

    /** The challenge questions of the user of the login given. */
    Set<Challenge> getChallengesForUser(String userName, Locale locale) throws ChallengeResponseException;
}
