/*
 * Reads challenge questions for a locale: the system defaults, those of the signed-in user, and
 * those of a named user. Only the default lookup declares the checked repository exception.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.util.Locale;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.vo.Challenge;

/**
 * Where the challenge questions and the users' responses are kept.
 */
public interface ChallengeResponseRepository {

    Set<Challenge> getDefaultChallenges(Locale locale) throws ChallengeResponseRepositoryException;

    Set<Challenge> getChallengesForLoggedInUser(Locale locale) throws ChallengeResponseException;

    Set<Challenge> getChallengesForUser(String userName, Locale locale) throws ChallengeResponseException;
}
