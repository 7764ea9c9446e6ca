// Stand-in for oracle.idm.common.ipf.spi.IpfSpiInterface, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.spi;

import java.util.Map;

import oracle.idm.common.ipf.api.schema.Schema;
import oracle.idm.common.ipf.api.vo.Challenge;
import oracle.idm.common.ipf.api.vo.UserChallenges;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserPasswordHistory;

/** How the framework reads, stores and compares password history and challenges of a store. */
public interface IpfSpiInterface {

    Schema getAttributeSchema();

    UserPasswordHistory getPasswordHistoryFromIdStoreAttrs(UserId userId, Map<String, Object> idStoreAttrs,
                                                           Object appContext);

    Map<String, String> getIdStoreAttrsFromPasswordHistory(UserId userId, UserPasswordHistory history,
                                                           Object appContext);

    UserChallenges getChallengesFromIdStoreAttrs(UserId userId, Map<String, Object> idStoreAttrs, Object appContext);

    Map<String, String> getIdStoreAttrsFromChallenges(UserId userId, UserChallenges challenges, Object appContext);

    char[] getHistoryPassword(UserId userId, char[] password, Object appContext);

    boolean compareHistoryPassword(UserId userId, char[] password, char[] historyPassword, Object appContext);

    boolean compareChallengeResponse(UserId userId, Challenge challenge, Challenge otherChallenge, Object appContext);

    UserChallenges encodeChallenges(UserId userId, UserChallenges challenges, Object appContext);
}
