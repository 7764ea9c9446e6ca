package oracle.iam.conf.impl.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.iam.conf.exception.InvalidDataLevelException;
import oracle.iam.conf.exception.InvalidSystemPropertyValueException;
import oracle.iam.conf.exception.MissingRequiredValueException;
import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.exception.SystemPropertyAlreadyExistException;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.resources.LRB;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;

/**
 * This class contains the methods which validates the basic attributes and data level of a
 * System Property during different- different stages like modification, deletion.
 */
public class SystemConfigurationUtil {

  /**
   * This method validates the required attributes and duplicay of system property during creation.
   * @param   sysProperty SystemProperty to be created.
   * @return  true if the validation passes successfully.
   * @throws  SystemPropertyAlreadyExistException for having duplicate Keyword of system property.
   * @throws  MissingRequiredValueException if required information is missing in UI.
   * @throws  SystemConfigurationServiceException
   */
  public static boolean isCreatable(SystemProperty sysProperty)
                                    throws SystemPropertyAlreadyExistException,
                                           MissingRequiredValueException,
                                           SystemConfigurationServiceException
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "isCreatable",
      new Object[] {sysProperty});
    
    //check for duplicate system property
    SystemProperty sysProp = getSystemProperty(sysProperty.getPtyKeyword());
   
    //check for if any required field information is missing.
    Object[] fields = validateSystemPropertyFields(sysProperty);
    // A missing field is reported before a duplicate keyword, so an incomplete property is never
    // reported as a duplicate.
    if(null != fields)
    {
      __.LOGGER.log(Level.SEVERE, "IAM-1060010", fields);
      throw new MissingRequiredValueException
        (LRB.DEFAULT.getString("IAM-1060010", fields));
    }
    
    // The lookup ran before validation, but its result is checked only after the fields pass.
    if(null != sysProp)
    {
      Object[] params = new Object[] {sysProp.getPtyKeyword()};
      throw new SystemPropertyAlreadyExistException
        (LRB.DEFAULT.getString("IAM-1060001", params));
    }
    
    return true;
  }
  
  /**
   * This method checks whether the system property is suitable for modification or not.
   * @param   sysPropertyUI System Property which is being modified through UI.
   * @param   sysPropertyDB System Property contains information fetched from database.
   * @param   timeStamp The timeStamp sent by UI.
   * @return  true if the validation passes successfully.
   * @throws  NoSuchSystemPropertyExistException If no such system property exist.
   * @throws  SystemPropertyAlreadyExistException If there exist system property with same keyword.
   * @throws  InvalidDataLevelException If data level of system property is 1 or 3.
   * @throws  StaleDataException If system property is updated by some other thread/session.
   * @throws  InvalidSystemPropertyValueException If property value does not exist in LkuKey values.
   * @throws  MissingRequiredValueException if required information is missing in UI.
   * @throws  SystemConfigurationServiceException
   */
  public static boolean isUpdatable(SystemProperty sysPropertyUI,
                                    SystemProperty sysPropertyDB,
                                    Date timeStamp)
                                    throws NoSuchSystemPropertyExistException,
                                           SystemPropertyAlreadyExistException,
                                           InvalidDataLevelException,
                                           StaleDataException,
                                           InvalidSystemPropertyValueException,
                                           MissingRequiredValueException,
                                           SystemConfigurationServiceException
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "isUpdatable",
      new Object[] {sysPropertyUI});
    
    //Value of system property Value received from UI.
    String sysPropertyValue = sysPropertyUI.getPtyValue();
    
    //check for if any required field information is missing.
    Object[] fields = validateSystemPropertyFields(sysPropertyUI);
    if(null != fields)
    {
      __.LOGGER.log(Level.SEVERE, "IAM-1060010", fields);
      throw new MissingRequiredValueException
        (LRB.DEFAULT.getString("IAM-1060010", fields));
    }
    
    // A null database copy skips every check below and ends in NoSuchSystemPropertyExistException.
    if(null != sysPropertyDB)
    {
      //Condition checks if any system property exists with same keyword in
      //case of keyword modification
      if(!sysPropertyDB.getPtyKeyword().equals(sysPropertyUI.getPtyKeyword()))
      {
        SystemProperty sysProp = getSystemProperty(sysPropertyUI.getPtyKeyword());
        if(null != sysProp)
        {
          Object[] params = new Object[] {sysProp.getPtyKeyword()};
          throw new SystemPropertyAlreadyExistException
            (LRB.DEFAULT.getString("IAM-1060011", params));
        }
      }
      
      //Checks for Stale data exception
      Date dbTimeStamp = sysPropertyDB.getPtyUpdate();
      // If the stored update time is later than the time the UI sent, someone saved after this
      // copy was read, so the change is refused as stale. Equal times pass. A null timeStamp or
      // stored time throws a NullPointerException here.
      if(dbTimeStamp.after(timeStamp))
      {
        String msg = "Property Name : "+sysPropertyUI.getPtyName()+" "+ 
            "Given Timestamp  and stored DB timestamp are: "+timeStamp+ " " +dbTimeStamp;
        __.LOGGER.log(Level.INFO, msg);
        Object[] params = new Object[] {sysPropertyDB.getPtyKeyword()};
        throw new StaleDataException
          (LRB.DEFAULT.getString("IAM-1060004", params));
      }
      
      //Checks for DATA level
      if(sysPropertyDB.getPtyDataLevel() != null)
      {
        // A non-numeric data level throws NumberFormatException. Levels 0 and 2 pass this check.
        int dataLevel = Integer.valueOf(sysPropertyDB.getPtyDataLevel());
        if(SystemConfigurationConstants.DISALLOW_ROW_MODIFICATION== dataLevel || 
           SystemConfigurationConstants.ALLOW_ROW_DELETE == dataLevel)
        {
          Object[] params = new Object[] {sysPropertyDB.getPtyKeyword()};
          throw new InvalidDataLevelException
            (LRB.DEFAULT.getString("IAM-1060002", params));
        }
      }
      
      //Checks for whether provided value is in allowed values of system property or not
      String lkuKey = sysPropertyDB.getLkuKey();
      if(null != lkuKey)
      {
        SystemPropertyRepository sysPropertyRepository = SystemPropertyRepository.getInstance();
        ArrayList<SystemPropertyAllowedValue> allowedValues = 
            sysPropertyRepository.getSystemPropertyAllowedValues(sysPropertyDB);
        // The fetched allowed values are also stored on the database copy, so callers see them
        // afterwards.
        sysPropertyDB.setAllowedValues(allowedValues);
        
        boolean allowedValueExist = false;
        for(SystemPropertyAllowedValue allowedValue : allowedValues)
        {
          // The match is exact and case-sensitive against the decoded lookup value. An empty list
          // always fails.
          if(sysPropertyValue.equals(allowedValue.getLkvDecoded()))
          {
            allowedValueExist = true;
            break;
          }
        }
        if(!allowedValueExist)
        {
          // The message quotes the stored value, not the rejected value from the UI.
          Object[] params = new Object[] {sysPropertyDB.getPtyValue(), sysPropertyDB.getPtyKeyword()};
          throw new InvalidSystemPropertyValueException 
            (LRB.DEFAULT.getString("IAM-1060007",params));
        }
        else
        {
         return true;
        }
      }
    }
    else
    {
      Object[] params = new Object[] {sysPropertyUI.getPtyValue(), sysPropertyUI.getPtyKeyword()};
      throw new NoSuchSystemPropertyExistException 
        (LRB.DEFAULT.getString("IAM-1060003",params));
    }
    // Reached when the property has no lookup key, so any non-empty value is accepted.
    return true;
  }
  
  /**
   * This method checks whether the system property is suitable for deletion or not.
   * @param   ptyKeyword System Property keyword which is to be deleted.
   * @param   timeStamp The timeStamp sent by UI.
   * @return  true if the validation passes successfully.
   * @throws  NoSuchSystemPropertyExistException If no such system property exist.
   * @throws  InvalidDataLevelException If data level of system property is 1 or 2.
   * @throws  StaleDataException If system property is updated by some other thread/session.
   */
  public static boolean isDeletable(String ptyKeyword, Date timeStamp)
                                    throws NoSuchSystemPropertyExistException,
                                           InvalidDataLevelException,
                                           StaleDataException
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "isDeletable",
    new Object[] {ptyKeyword});
    
    //check whether property exists or not.
    SystemProperty sysProp = getSystemProperty(ptyKeyword);
    SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
    try {
      // The property is loaded again by id. If that fails, the exception is printed and the copy
      // found by keyword is kept.
      sysProp = repository.getSystemPropertyByID(sysProp.getId());
    } catch (Exception e) {
      e.printStackTrace();
    }      
    if(null != sysProp)
    {
      //Checks for Stale data exception
      Date dbTimeStamp = sysProp.getPtyUpdate();
      // Same stale-data rule as in isUpdatable: a stored time later than the UI's time means
      // another session changed the row.
      if(dbTimeStamp.after(timeStamp))
      {
        Object[] params = new Object[] {sysProp.getPtyKeyword()};
        throw new StaleDataException
          (LRB.DEFAULT.getString("IAM-1060004", params));
      }
      
      //checks for data level of property
      if(sysProp.getPtyDataLevel() != null)
      {
        // Levels 1 and 2 forbid deletion; levels 0 and 3 allow it.
        int dataLevel = Integer.valueOf(sysProp.getPtyDataLevel());
        if(SystemConfigurationConstants.DISALLOW_ROW_MODIFICATION== dataLevel || 
           SystemConfigurationConstants.ALLOW_ROW_UPDATE == dataLevel)
        {
          Object[] params = new Object[] {sysProp.getPtyKeyword()};
          throw new InvalidDataLevelException 
            (LRB.DEFAULT.getString("IAM-1060005",params));
        }
      }
    }
    else
    {
      Object[] params = new Object[] {ptyKeyword};
      throw new NoSuchSystemPropertyExistException 
        (LRB.DEFAULT.getString("IAM-1060003",params));
    }
    return true;
  }
  
  /**
   * Returns the System property by fetching the data from database.
   * @param   ptyKeyword System property keyword.
   * @return  system property.
   */
  private static SystemProperty getSystemProperty(String ptyKeyword)
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "getSystemProperty",
    new Object[] {ptyKeyword});
    
    SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
    SystemProperty sysPro = null;
    try {
      // Repository failures are printed and then treated as "not found", so callers cannot tell an
      // error from a missing property.
      sysPro = repository.getSystemPropertyByKeyword(ptyKeyword);
    } catch (Exception e) 
    { 
     e.printStackTrace();
    }
    
    return sysPro;
  }
  
  

  /**
   * This validates the basic attributes of the system property. If information for any required filed is missing returns the
   * value of that fields else returns null.
   * @param systemProperty system property
   * @return objects of fields which contain the missing data information
   */
  private static Object[] validateSystemPropertyFields(SystemProperty systemProperty)
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "validateSystemPropertyFields",
      new Object[] {systemProperty});
    Object[] params = null;
    // Fields are checked in the order keyword, value, name, and only the first empty or null one
    // is reported.
    if("".equals(systemProperty.getPtyKeyword()) || null== systemProperty.getPtyKeyword())
    {
      params = new Object[] {SystemConfigurationConstants.PTY_KEYWORD};
      return params;
    }
    else if("".equals(systemProperty.getPtyValue()) || null== systemProperty.getPtyValue())
    {
      params = new Object[] {SystemConfigurationConstants.PTY_VALUE};
      return params;
    }
    else if("".equals(systemProperty.getPtyName()) || null== systemProperty.getPtyName())
    {
      params = new Object[] {SystemConfigurationConstants.PTY_NAME};
      return params;
    }
    
    return null;
  }
  
  /**
   * Fills the Map with data from ResouceBundle
   * @param resourceBundle bundle to read the entries from
   * @param resBundleMap map receiving the entries, with '~' in keys replaced by a space
   */
  public static void getMapFromResourceBundle(ResourceBundle resourceBundle,
                                             Map<String, Object> resBundleMap)
  {
    __.LOGGER.entering(SystemConfigurationUtil.class.getSimpleName(), "getMapFromResourceBundle",
      new Object[] {resourceBundle});
    Enumeration keys = resourceBundle.getKeys();
    String key = null;
    String value = null;
    while(keys.hasMoreElements())
    {
      key = (String)keys.nextElement();
      value = resourceBundle.getString(key);
      // A '~' in a bundle key stands for a space. For example "User~Login" becomes "User Login".
      // Keys that collide after the replacement overwrite each other, and the last one read wins.
      if(key.contains("~"))
        key = key.replace("~", " ");
      resBundleMap.put(key, value);
    }
  }
}
