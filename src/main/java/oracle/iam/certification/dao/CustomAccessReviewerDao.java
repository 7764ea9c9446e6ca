/*
 * Declares lookups over named reviewer maps. Callers pass a map name or a login and get back
 * reviewer logins, user ids, map names or CustomAccessReviewerInfo entries.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.CustomAccessReviewerInfo;

import org.springframework.dao.DataAccessException;

public interface CustomAccessReviewerDao {
    public Set<String> getAllReviewerLogins(String mapName);

    public List<CustomAccessReviewerInfo> getEntriesByReviewerLogin(String three, String mapString);

    public Set<Long> getUserIdsByReviewerLogin(String userLogin, String reviewerType);

    public List<CustomAccessReviewerInfo> getEntriesByUserLogin(String two, int three, String mapString);

    public List<String> findCustomAccessReviewerMapName(String UserLogin) throws DataAccessException;

    /**
     * This method and findAlternateReviewer declare the checked Exception, so callers must catch
     * or rethrow it. No other method here declares it.
     */
    public String findDefaultReviewer(String userLogin) throws Exception;

    public String findAlternateReviewer(String userLogin) throws Exception;

    public Set<Long> getAllUsersForFullReview(String fullReviewMap);

}
