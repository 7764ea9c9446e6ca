// Stand-in for oracle.idm.common.ipf.api.vo.UserChallenges, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

import java.util.ArrayList;
import java.util.List;

/** A user's challenge questions with their answers. */
public class UserChallenges {

    private final List<Challenge> challenges = new ArrayList<Challenge>();

    public List<Challenge> getChallenges() {
        return challenges;
    }
}
