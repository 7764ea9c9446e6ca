/*
 * Contract for reading users and user attributes, filtering user ids by kind of risk, and updating
 * risk attributes. The four filter methods take and return Sets of Long ids.
 */
package oracle.iam.oimcommon.api;

import oracle.iam.oimcommon.vo.UserRoleAssignment;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.User;

/**
 * UserService.
 */
public interface UserService {

    Set<Long> filterHighRiskSummaryUserIds(Set<Long> userIds);

    Set<Long> filterHighRiskRoleUserIds(Set<Long> userIds);

    Set<Long> filterHighRiskResourceUserIds(Set<Long> userIds);

    Set<Long> filterHighRiskEntitlementUserIds(Set<Long> userIds);

    User getUserByUsername(String userName);

    User getUser(Long userId);

    List<User> getUsers(List<Long> userIds);

    /**
     * AttributeDefinition here is the configservice type chosen by the import, not the
     * oimcommon.vo one that PolicyService uses.
     */
    Set<AttributeDefinition> getUserUDFAttributes();

    Set<String> getAllUserAttributes();

    void updateUserRiskAttributes(List<User> users);

    List<Long> getUserIdsWithStaleSummaryRisk(Date lastUpdateDate, boolean activeUsersOnly);

    /**
     * Same signature as OimCommonService.getAccountGlobalUserMap. The map is keyed by Account
     * objects, so Account's equals and hashCode decide lookups.
     */
    Map<Account, User> getAccountGlobalUserMap(List<Account> accounts);

    List<UserRoleAssignment> getUserRoleAssignments(User user);
}
