package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Account;

/**
 * This interface defines all of the functions and operations that an Access Certification Account Data Access Object should implement.
 */
public interface AccountDao extends BaseDao {

    /**
     * Defines a type of account as any account.
     */
    public final int ALL_ACCOUNTS = 1;

    /**
     * Defines a type of account as an active account.
     */
    public final int ACTIVE_ACCOUNTS = 2;

    /**
     * Retrieves the reference data of accounts for given user Ids.
     *
     * @param userIds      a {@link List} of user Ids
     * @param creationContext The CertificationCreationContext instance that contains the specific run-time parameters and query restrictions.
     * @return a {@link List} of the user accounts and pertinent account data
     */
    public List<Account> getAccountsByUserIds(List<Long> userIds, CertificationCreationContext creationContext);

    /**
     * Retrieves the reference data of accounts for given user Ids.
     *
     * @param userIds      a {@link List} of user Ids
     * @param accountType The specific type of Accounts to be retrieved (all or active accounts)
     * @param creationContext The CertificationCreationContext instance that contains the specific run-time parameters and query restrictions.
     * @return a {@link List} of the user accounts and pertinent account data
     */
    public List<Account> getAccountsByUserIdsJDBC(List<Long> userIds, int accountType, CertificationCreationContext creationContext);

    /**
     * Retrieves the reference data of accounts for given user Ids and Application Instance Ids.
     *
     * @param userIds           a {@link List} of user Ids
     * @param appInstanceIds    a {@link List} of application instance Ids
     * @param accountType The specific type of Accounts to be retrieved (all or active accounts)
     * @param creationContext The CertificationCreationContext instance that contains the specific run-time parameters and query restrictions.
     * @return a {@link List} of the user accounts and pertinent account data
     */
    public List<Account> getAccountsByUserIdsAndAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, CertificationCreationContext creationContext, int accountType);

    /**
     * Retrieves the reference data of accounts for given user Ids and Application Instance Ids.
     *
     * @param userIds           a {@link List} of user Ids
     * @param appInstanceIds    a {@link List} of application instance Ids
     * @param accountType The specific type of Accounts to be retrieved (all or active accounts)
     * @param creationContext The CertificationCreationContext instance that contains the specific run-time parameters and query restrictions.
     * @return a {@link List} of the user accounts and pertinent account data
     */
    public List<Account> getAccountsByUserIdsAndAppInstanceIdsJDBC(List<Long> userIds, List<Long>appInstanceIds, CertificationCreationContext creationContext, int accountType);

    /**
     * Updates Accounts with Open Sodentlements.
     *
     * @param accounts list of accounts with open sod entitlements
     */
    public void updateAccountsRiskAttributes(List<Account> accounts);

    /**
     * Updates long with 'open sod', 'UDV' and 'Policy' attributes.
     *
     * @param accountId account identifier
     * @param userId    identifier for the user of an account
     * @param openSod   indicates wheter a record has open sod or not
     */
    public void updateAccountOpenSod(long accountId, long userId, boolean openSod);

    /**
     * Updates EntAsgn record with 'open sod', 'UDV' and 'Policy' attributes.
     *
     * @param parent      parent id for the entitlement relation to be updated
     * @param child       child id for the entitlement relation to be updated
     * @param catalogKey  application instance key for the entitlement relation to be updated
     * @param existsOpenSod an indicator whether open Sod exists on this entitlement
     */
    public void updateEntAsgnOpenSod(long parent, long child, long catalogKey, boolean existsOpenSod);

    /**
     * Retrieves the reference data of accounts for given attributeId and attributeValue and with CertificationCreationContext
     *
     * @param attributeId
     * @param attributeValue
     * @param creationContext The CertificationCreationContext instance that contains the specific run-time parameters and query restrictions.
     * @return  list of the user accounts and pertinent account data
     */
    List<Account> getAccountsByAttributeValue(Long attributeId, Long attributeValue,
                                              CertificationCreationContext creationContext);

    /**
     * Returns accounts of the given users grouped under String keys. The accountType argument
     * takes ALL_ACCOUNTS or ACTIVE_ACCOUNTS, the two account types this interface defines. Lookups
     * follow the run-time parameters and query restrictions carried by creationContext, as in the
     * other account lookups here.
     */
    Map<String,List<Account>> getAccountsMap(List<Long> userIds, Long attributeId, int accountType, CertificationCreationContext creationContext);

    /**
     * Same lookup as the overload above, with one extra argument: a set of user login attribute
     * changed GUIDs. Both overloads take accountType as ALL_ACCOUNTS or ACTIVE_ACCOUNTS and return
     * the same map shape. Any code that reads the String keys must work with both overloads.
     */
    Map<String,List<Account>> getAccountsMap(List<Long> userIds, Long attributeId, int accountType, Set<Long> userLoginAttributeChangedGuids, CertificationCreationContext creationContext);
}
