package oracle.iam.certification.impl.support;

import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.User;

import org.springframework.dao.DataAccessException;

public interface CustomAccessReviewerHelper {
	
	/**
	 * This method will find all reviewer logins from the map entitlements
	 * @return Set<String>
	 */
	public Set<String> findAllReviewerLogins(String alternateReviewerFieldName);

	/**
	 * This method will find all user ids for a given reviewer login (Alternate Reviewer or Default Reviewer)
	 * for the given user ids
	 * @param reviewerLogin
	 * @param filter - FilterMode. NOFILTER = Returns all user ids for a given reviewer
	 *							    INCLUDE	 = Returns user ids, that match both the reviewer and userIds(optional) list
	 *								EXCLUDE  = Returns user ids, that match only reviewer and not part of userIds(optional) list
	 *
	 * @param userIds - This is optional
	 * @param alternateReviewerFieldName
	 * @return
	 */
	public Set<Long> findUserIdsByReviewerLogin(String reviewerLogin,  FilterMode filter, Set<Long> userIds, String alternateReviewerFieldName) ;
	
	
	/**
	 * This method will filter the original user access (user default entitlement, account, roles)
	 * with the login id of the corresponding default reviewer and alternative reviewer 
	 * @param user
	 * @param organizationId
	 * @param context
	 */
	public void filterUserAccess(User user, Long organizationId, 
			CertificationCreationContext context);


	/**
	 * This method will find all fields that has Default Reviewer field set.
	 * @param reviewerLogin
	 * @return List<String>
	 */
	public List<String> findCustomAccessReviewerMapName(String reviewerLogin) throws DataAccessException;
	
	/**
	 * This method will get the default reviewer login for a given user's login
	 * @param userLogin
	 * @return
	 */
	 public String findDefaultReviewer(String userLogin) throws Exception;
	
	 /**
	 * This method will get the alternate reviewer login for a given user's login
	 * @param userLogin
	 * @return
	 */
	 public  String findAlternateReviewer(String userLogin) throws Exception;
	 
	 
	 /**
	 * This method will get all users for custom attribute full review 
	 * @param fieldName
	 * @return
	 */
	 public  Set<Long> getAllUsersForFullReview(String fieldName);
	
	 
	 /**
	  * Selects how findUserIdsByReviewerLogin combines the reviewer's users with the supplied user
	  * id set.
	  */
	 public enum FilterMode {
	    NOFILTER,
	    INCLUDE,
	    EXCLUDE;
	    /**
	     * An enum is serialized by its name, so this field has no effect on its serialized form.
	     */
	    private static final long serialVersionUID = 1L;
	}

}
