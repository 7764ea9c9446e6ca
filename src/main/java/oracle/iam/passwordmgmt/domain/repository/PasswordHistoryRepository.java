/*
 * Contract for password history: entries per user or per account, adding an entry, and removing a
 * given number of a user's oldest entries.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.util.List;

import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;

/**
 * The stored earlier passwords of users and of accounts.
 */
public interface PasswordHistoryRepository {

    List<PasswordHistoryEntry> getPasswordHistoryEntriesForUser(String userKey);

    List<PasswordHistoryEntry> getPasswordHistoryEntriesForAccount(String orcKey);

    void add(PasswordHistoryEntry passwordHistoryEntry);

    void deleteOldestPasswordHistoryEntries(String userKey, Integer numOldestEntries);
}
