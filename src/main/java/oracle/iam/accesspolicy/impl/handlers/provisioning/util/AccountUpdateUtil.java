/*
 * Copies policy-driven changes from an AccountChange onto an existing provisioning Account and
 * returns that same mutated Account. Each public method handles one part of the account: the
 * policy columns on the account itself, the child form records, or the parent form fields. Child
 * updates write into whatever AccountData the account holds when called. Parent updates replace
 * that AccountData with a new object built only from the form key, the existing primary key and
 * the changed fields.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning.util;

import Thor.API.Exceptions.tcAPIException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ChildTableRecord;

/**
 * Holds no instance state, so one instance can serve any number of calls.
 */
public class AccountUpdateUtil
{

  /**
   * Appended to a table name by getTablePrimaryKeyName, so "UD_ADUSER" becomes "UD_ADUSER_KEY".
   */
  private static final String KEY_SUFFIX = "_KEY";
  /**
   * Appended by getTableRowverName, so "UD_ADUSER" becomes "UD_ADUSER_ROWVER".
   */
  private static final String ROWVER_SUFFIX = "_ROWVER";



  /**
   * Walks every changed key and copies only four recognised policy columns onto the account,
   * ignoring all other keys; a null change map throws NullPointerException.
   */
  public Account updateUserAccount(AccountChange accountChange,
      Account existingAccount) throws tcAPIException
  {

    accountChange.getUserAccountChangedByPolicyKey();
    Map<String, Object> updatedUserAccountData = accountChange
        .getUserAccountChanges();
    Set<String> keys = updatedUserAccountData.keySet();
    for (String key : keys)
    {
      Object value = updatedUserAccountData.get(key);
      // Matching ignores case, so "pol_key" also matches; a non-String value for the first three
      // keys throws ClassCastException.
      if (key.equalsIgnoreCase("POL_KEY"))
        existingAccount.setPolicyKey((String) value);
      else if (key.equalsIgnoreCase("OIU_POLICY_BASED"))
        existingAccount.setPolicyBased((String) value);
      else if (key.equalsIgnoreCase("OIU_POLICY_REVOKE"))
        existingAccount.setInapplicableAccountAction((String) value);
      else if (key.equalsIgnoreCase("OIU_PROV_MECHANISM")
          && accountChange.isPolicyHavestable())
      {
        // The supplied value is ignored: the mechanism is set to this fixed text, and only when
        // the policy is harvestable.
        existingAccount.setProvisionedByMechanism("AP HARVESTED");
      }
    }

    return existingAccount;
  }

  /**
   * Builds a fresh map from child form name to converted records and replaces the account's child
   * data with it, so forms absent from getUpdatedChildFormNames are not carried over.
   */
  public Account updateChildDataChanges(AccountChange accountChange,
      Account existingAccount) throws tcAPIException
  {

    Map<String, ArrayList<ChildTableRecord>> childData = new HashMap<String, ArrayList<ChildTableRecord>>();

    Set<String> childFormNamesSet = accountChange.getUpdatedChildFormNames();

    for (String childFormName : childFormNamesSet)
    {

      int updatedChildRecordsCount = accountChange.getSize(childFormName);

      ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
      // Visits records 0 to getSize-1 of the form; a size of zero stores an empty list for that
      // form.
      for (int i = 0; i < updatedChildRecordsCount; i++)
      {
        String childRecordChangedByPolicyKey = accountChange
            .getChildRecordChangedByPolicyKey(childFormName, i);

        oracle.iam.platform.utils.ChildTableRecord childRecord = accountChange
            .getChildFormRecord(childFormName, i);
        oracle.iam.platform.utils.ChildTableRecord.ACTION action = childRecord.getAction();

        HashMap<String, Object> singleRecordData = childRecord.getChildData();

        // A record with no data but a policy key gets a one-entry map so it still names its
        // policy; with neither, the data stays null.
        if (singleRecordData == null
            && !isNullOrEmpty(childRecordChangedByPolicyKey))
        {
          singleRecordData = new HashMap<String, Object>();
          singleRecordData.put("POL_KEY", childRecordChangedByPolicyKey);

        }

        childRecord.getRowKey();

        ChildTableRecord rec = new ChildTableRecord();
        rec.setChildData(singleRecordData);
        // The row key comes from the change's primary key value for this index, not from the
        // platform record.
        rec.setRowKey(accountChange
            .getChildRecordPrimaryKeyValue(childFormName, i));
        // Only Add, Modify and Delete are mapped; any other action leaves the new record's action
        // unset.
        if (action == oracle.iam.platform.utils.ChildTableRecord.ACTION.Add)
        {
          rec.setAction(ChildTableRecord.ACTION.Add);
        }
        if (action == oracle.iam.platform.utils.ChildTableRecord.ACTION.Modify)
        {
          rec.setAction(ChildTableRecord.ACTION.Modify);
        }
        if (action == oracle.iam.platform.utils.ChildTableRecord.ACTION.Delete)
        {
          rec.setAction(ChildTableRecord.ACTION.Delete);
        }

        // adding record to child data
        childTableRecords.add(rec);

      }

      // adding to childData
      childData.put(childFormName, childTableRecords);

    }

    existingAccount.getAccountData().setChildData(childData);

    return existingAccount;
  }

  /**
   * Rebuilds the parent form data from the changed fields only: Timestamps are kept as they are,
   * keys ending in "_PASSWORD" are encrypted, and every other value is cast to String, so any
   * other type throws ClassCastException.
   */
  public Account updateParentDataChange(AccountChange accountChange,
      Account existingAccount) throws tcAPIException, AccessDeniedException,
      AccountNotFoundException, GenericProvisioningException
  {
    accountChange.getParentDataChangedByPolicyKey();
    Map<String, Object> parentDataChanges = accountChange
        .getParentDataChanges();

    Map<String, Object> changedData = new HashMap<String, Object>();
    Set<String> keys = parentDataChanges.keySet();
    for (String key : keys)
    {
      Object value = parentDataChanges.get(key);
      if (value instanceof Timestamp)
      {
        Timestamp dateValue = (Timestamp) value;
        changedData.put(key, dateValue);
      }
      else if (key.endsWith("_PASSWORD"))
      {
        String encryptedPassword = "";
        try
        {
          encryptedPassword = CryptoUtil.getEncryptedPassword(((String) value).toCharArray(), null);
        }
        catch (Exception e)
        {
          ProvisioningLog.LOGGER.log(Level.WARNING,
                  "Password Encryption failed in AccountUpdateUtil/updateParentDataChange");
          // The warning is logged before the cause is wrapped, so the new AccountData is never
          // installed when encryption fails.
          throw new GenericProvisioningException(e);
        }
        changedData.put(key, encryptedPassword);
        existingAccount.setAccountPasswordEncrypted(true);
      }
      else
      {
        changedData.put(key, (String) value);
      }
    }

    // The form key is turned into a String and the UD table primary key is reused, so the same row
    // is targeted with only the changed columns.
    AccountData objAccountData = new AccountData(
            String.valueOf(existingAccount.getAppInstance().getAccountForm().getFormKey()),
        existingAccount.getAccountData().getUdTablePrimaryKey(), changedData);

    existingAccount.setAccountData(objAccountData);

    return existingAccount;

  }

  /**
   * Only null and "" count as empty; a blank " " does not.
   */
  private boolean isNullOrEmpty(String str)
  {
    if (str == null || str.equals(""))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private String getTablePrimaryKeyName(String tableName)
  {
    return tableName + KEY_SUFFIX;
  }

  private String getTableRowverName(String tableName)
  {
    return tableName + ROWVER_SUFFIX;
  }

  /**
   * Prints the full trace into an in-memory writer and returns it as one String.
   */
  private static String getPrintableStackTrace(Exception e)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    return sw.toString();
  }

}
