/*
 * Reads challenge questions through the platform's self-service APIs and turns them into Challenge
 * objects. Each public method fetches the questions and gets them localized. It then passes the
 * question-to-text map to challenges(), which attaches responses only for the signed-in user.
 * Service failures are wrapped: for the default questions as the checked repository exception, for
 * the rest as ChallengeResponseException.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;

/**
 * The challenge questions and responses as the self-services keep them: the default questions of
 * the applicable password policy and each user's questions with the responses.
 */
public class LegacyChallengeResponseRepository implements ChallengeResponseRepository {

    public Set<Challenge> getDefaultChallenges(Locale locale) throws ChallengeResponseRepositoryException {
        try {
            // A set drops repeated system questions; a null array gives an empty set and so no
            // challenges.
            Set<String> questions = new HashSet<String>();
            String[] defaults = Platform.getService(AuthenticatedSelfService.class).getSystemChallengeQuestions();
            for (int i = 0; defaults != null && i < defaults.length; i++)
                questions.add(defaults[i]);
            return challenges(Utils.getLocalizedChallengeQuestions(questions, locale), null);
        } catch (AuthSelfServiceException e) {
            throw new ChallengeResponseRepositoryException(e);
        }
    }

    public Set<Challenge> getChallengesForLoggedInUser(Locale locale) throws ChallengeResponseException {
        try {
            HashMap<String, Object> responses = Platform.getService(AuthenticatedSelfService.class)
                    .getChallengeValuesForSelf();
            // The response map's keys are the questions, so the same keys find each response again
            // in challenges().
            return challenges(Utils.getLocalizedChallengeQuestions(responses.keySet(), locale), responses);
        } catch (AuthSelfServiceException e) {
            throw new ChallengeResponseException(e);
        }
    }

    public Set<Challenge> getChallengesForUser(String userName, Locale locale) throws ChallengeResponseException {
        try {
            return challenges(Platform.getService(UnauthenticatedSelfService.class).getChallengeQuestions(userName,
                    locale), null);
        } catch (Exception e) {
            throw new ChallengeResponseException(e);
        }
    }

    /**
     * Makes one Challenge per localized entry from its key, its text and the response stored under
     * that key. When there is no response map, or no entry for a key, the response is null.
     */
    private static Set<Challenge> challenges(Map<String, String> localized, Map<String, Object> responses) {
        Set<Challenge> challenges = new HashSet<Challenge>();
        for (Map.Entry<String, String> question : localized.entrySet())
            challenges.add(new Challenge(question.getKey(), question.getValue(),
                    responses == null ? null : responses.get(question.getKey())));
        return challenges;
    }
}
