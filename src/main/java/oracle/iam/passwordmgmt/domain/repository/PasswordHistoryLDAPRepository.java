/*
 * Keeps each user's password history as a list of hashed passwords stored on the "User" entity,
 * reading it through the EntityManager's PasswordHistoryRetrievable capability and writing it back
 * through PasswordHistoryUpdatable. Each method looks up the EntityManager, fetches the current
 * list, changes it in memory and then replaces the whole stored list. The list is kept oldest
 * first: add trims from the head and appends at the tail, and deleteOldestPasswordHistoryEntries
 * depends on that order. The size limit for add comes from the user's password policy, found from
 * the user's attributes loaded through userRepository.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrievePasswordHistoryResult;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryRetrievable;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryUpdatable;

public class PasswordHistoryLDAPRepository implements PasswordHistoryRepository
{
    /**
     * Supplies the user attributes used to choose the password policy; the constructor sets it to
     * a DBUserRepository, and because it is protected a subclass can reassign it.
     */
    protected UserRepository userRepository;

    public PasswordHistoryLDAPRepository()
    {
        userRepository = new DBUserRepository();
    }

	@Override
	public void add(PasswordHistoryEntry passwordHistoryEntry) 
	{
		String userKey = passwordHistoryEntry.getUserKey();
		
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		
		PasswordHistoryRetrievable pwdHistoryRetrievable = null;
		
		/* 
		 * Retrieve the password history 
		 */
		try 
		{
			// The capability is requested for the "User" entity type; both catch blocks only log
			// the message under code IAM-3050008 and let the method continue.
			pwdHistoryRetrievable = (PasswordHistoryRetrievable) entityMgr.getEntityCapability ("User", PasswordHistoryRetrievable.class);
	} 
		catch (NoSuchEntityException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	}
		
		DataProviderRetrievePasswordHistoryResult dataProviderRetrievePasswordHistoryResult = pwdHistoryRetrievable.retrievePasswordHistory(passwordHistoryEntry.getUserKey());
		
		List<String> passwordList = dataProviderRetrievePasswordHistoryResult.getPasswordHistory();
		
		// A null history from the provider is treated as empty, so the first hash for a user can
		// still be appended.
		if(passwordList == null)
			passwordList = new Vector<String>();
		
		// When the list has reached the policy limit, one head entry is dropped before appending,
		// so size stays at the limit: limit 3, [a,b,c] becomes [b,c] and then [b,c,d]. Only one
		// entry is removed, so a list of 5 with limit 3 stays at 5. The isEmpty check comes first,
		// which skips the policy lookup for an empty list and keeps a limit of 0 from calling
		// remove(0) on an empty list.
		if(!passwordList.isEmpty() && passwordList.size() >= getMaxNumberOfPasswordsInHistory(passwordHistoryEntry.getUserKey()))
			passwordList.remove(0);
			
		// New hashes go to the tail, keeping the oldest-first order.
		passwordList.add(passwordHistoryEntry.getHashedPassword());
		
		PasswordHistoryUpdatable pwdHistoryUpdatable = null;
				
		/* 
		 * Update the password history
		 */
		try 
		{
			pwdHistoryUpdatable = (PasswordHistoryUpdatable) entityMgr.getEntityCapability ("User", PasswordHistoryUpdatable.class);
	} 
		catch (NoSuchEntityException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	}
		
		// The whole modified list replaces the stored history for userKey.
		pwdHistoryUpdatable.updatePasswordHistory(userKey, passwordList);
	}
	
	@Override
	public void deleteOldestPasswordHistoryEntries(String userKey, Integer numOldestEntries) 
	{
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		
		PasswordHistoryRetrievable pwdHistoryRetrievable = null;
		
		/* 
		 * Retrieve the password history 
		 */
		try 
		{
			pwdHistoryRetrievable = (PasswordHistoryRetrievable) entityMgr.getEntityCapability ("User", PasswordHistoryRetrievable.class);
	} 
		catch (NoSuchEntityException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	}
		
		DataProviderRetrievePasswordHistoryResult dataProviderRetrievePasswordHistoryResult = pwdHistoryRetrievable.retrievePasswordHistory(userKey);
		
		List<String> passwordList = dataProviderRetrievePasswordHistoryResult.getPasswordHistory();
		
		// The oldest entry is always at the head of the list
		for(int index = 0; index < numOldestEntries; index++)
		{
			passwordList.remove(0);
		}
		
		PasswordHistoryUpdatable pwdHistoryUpdatable = null;
				
		/* 
		 * Update the password history
		 */
		try 
		{
			pwdHistoryUpdatable = (PasswordHistoryUpdatable) entityMgr.getEntityCapability ("User", PasswordHistoryUpdatable.class);
	} 
		catch (NoSuchEntityException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	}
		
		pwdHistoryUpdatable.updatePasswordHistory(userKey, passwordList);
	}
	
	@Override
	public List<PasswordHistoryEntry> getPasswordHistoryEntriesForUser(String userKey) 
	{
		// Entries are built one per stored hash, in stored order; a null history gives an empty
		// list.
		List<PasswordHistoryEntry> passordHistoryEntries = new Vector<PasswordHistoryEntry>();
		
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		
		PasswordHistoryRetrievable pwdHistoryRetrievable = null;
		
		/* 
		 * Retrieve the password history 
		 */
		try 
		{
			pwdHistoryRetrievable = (PasswordHistoryRetrievable) entityMgr.getEntityCapability ("User", PasswordHistoryRetrievable.class);
	} 
		catch (NoSuchEntityException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 
		{
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-3050008", new Object[]{e.getMessage()}));
	}
		
		DataProviderRetrievePasswordHistoryResult dataProviderRetrievePasswordHistoryResult = pwdHistoryRetrievable.retrievePasswordHistory(userKey);
		
		List<String> passwordList = dataProviderRetrievePasswordHistoryResult.getPasswordHistory();
		
		if(passwordList != null)
		{
			for(String hashedPassword : passwordList) 
			{
				// The provider returns only hashes, so each entry's timestamp is the time it was
				// read, taken afresh on each pass, not when the password was set.
				PasswordHistoryEntry entry = new PasswordHistoryEntry(userKey, hashedPassword, new Timestamp(System.currentTimeMillis()));
				
				passordHistoryEntries.add(entry);
			}
		}
			
		return passordHistoryEntries;
	}
	
	/** The directory keeps no password history of accounts. */
	@Override
	public List<PasswordHistoryEntry> getPasswordHistoryEntriesForAccount(String orcKey)
	{
		return new Vector<PasswordHistoryEntry>();
	}

	/* 
	 * Helper Methods
	 */
	
	private int getMaxNumberOfPasswordsInHistory(String userKey)
	{
		// The policy is resolved in three steps: load the user's info (second argument false), let
		// PasswordPolicyDeterminer pick a policy from its attributes, then map that policy's info
		// value object to a PasswordPolicy and read its history count.
		UserInfo userInfo = userRepository.getUserInfo(userKey, false);
		
		PasswordPolicyDeterminer passwordPolicySelector = new PasswordPolicyDeterminer();
		
		PasswordPolicy passwordPolicy = Utils.mapPasswordPolicyVOtoDAO(Utils.getOimPasswordPolicyInfoVO(
				passwordPolicySelector.determine(userInfo.getAttributes()).getPasswordPolicyInfo()));
		
		return passwordPolicy.getNumPasswordsInHistory();
	}
}
