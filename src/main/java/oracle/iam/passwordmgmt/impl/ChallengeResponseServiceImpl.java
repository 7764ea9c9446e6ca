/*
 * Gives callers challenge questions and stores a logged-in user's answers. Reads of default,
 * per-user and logged-in-user challenges go to a replaceable repository, which starts as the
 * legacy repository. Saving answers goes through the platform's authenticated self-service, which
 * is looked up on each call. Failures when reading defaults or saving answers are rewrapped as
 * ChallengeResponseException.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.domain.repository.ChallengeResponseRepository;
import oracle.iam.passwordmgmt.domain.repository.ChallengeResponseRepositoryException;
import oracle.iam.passwordmgmt.domain.repository.LegacyChallengeResponseRepository;
import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

public class ChallengeResponseServiceImpl implements ChallengeResponseService
{
  /**
   * Default repository. setChallengeResponseRepository may swap it, and every read method uses
   * whichever one is current.
   */
  private ChallengeResponseRepository challengeResponseRepository = new LegacyChallengeResponseRepository();

  public Set<Challenge> getChallenges(Locale locale)
    throws ChallengeResponseException
  {
    try
    {
      Set<Challenge> challenges = this.challengeResponseRepository.getDefaultChallenges(locale);

      return challenges;
    } catch (ChallengeResponseRepositoryException e) {
      ChallengeResponseException cre = new ChallengeResponseException(LRB.DEFAULT.getString("IAM-3053068"));
      cre.setErrorCode("IAM-3053068");
      throw cre;
    }
  }

  public void setChallengeResponsesForLoggedInUser(Set<Challenge> challenges)
    throws ChallengeResponseException
  {
    AuthenticatedSelfService authenticatedSelfService = getAuthenticatedSelfService();
    Map<String, Object> challengeResponseMap = new HashMap<String, Object>();
    // Challenges without a response are left out, so they are never sent. If two challenges share
    // an id, the one iterated last wins in the map.
    for (Challenge challenge : challenges)
    {
      if (challenge.getResponse() != null)
      {
        challengeResponseMap.put(challenge.getId(), challenge.getResponse());
      }
    }
    try
    {
      authenticatedSelfService.setChallengeValues(challengeResponseMap);
    } catch (AuthSelfServiceException e) {
      throw new ChallengeResponseException(e);
    }
  }

  /**
   * Being protected, this can be overridden by a subclass to supply the self-service without the
   * platform lookup.
   */
  protected AuthenticatedSelfService getAuthenticatedSelfService()
  {
    return Platform.getService(AuthenticatedSelfService.class);
  }

  public void setChallengeResponseRepository(ChallengeResponseRepository challengeResponseRepository)
  {
    this.challengeResponseRepository = challengeResponseRepository;
  }

  public void setLocalizer(Localizer localizer)
  {
  }

  /**
   * Unlike getChallenges, this method and the next delegate without catching anything, so whatever
   * the repository throws reaches the caller unchanged.
   */
  public Set<Challenge> getChallengesForLoggedInUser(Locale locale)
    throws ChallengeResponseException
  {
    return this.challengeResponseRepository.getChallengesForLoggedInUser(locale);
  }

  public Set<Challenge> getChallengesForUser(String userName, Locale locale)
    throws ChallengeResponseException
  {
    return this.challengeResponseRepository.getChallengesForUser(userName, locale);
  }
}
