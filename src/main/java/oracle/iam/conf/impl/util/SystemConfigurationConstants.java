package oracle.iam.conf.impl.util;

/**
 * This class contains the System Configuration constants that is needed for the service.
 */

public class SystemConfigurationConstants {
  //Operation
  public static final String OPERATION_CREATE = "CREATE";
  /**
   * These operation names are plain strings, separate from the PolicyConstants actions used for
   * access checks.
   */
  public static final String OPERATION_MODIFY = "MODIFY";
  public static final String OPERATION_DELETE = "DELETE";
  public static final String OPERATION_SEARCH = "SEARCH";
  
  //Edit status
  public static final int ALLOW_ROW_MODIFICATION = 0;
  /**
   * Data level 1 blocks both update and delete: isUpdatable and isDeletable each reject it.
   */
  public static final int DISALLOW_ROW_MODIFICATION = 1;
  /**
   * Data level 2 permits update only, so isDeletable rejects it.
   */
  public static final int ALLOW_ROW_UPDATE = 2;
  /**
   * Data level 3 permits delete only, so isUpdatable rejects it.
   */
  public static final int ALLOW_ROW_DELETE = 3;
  
  //Entity
  public static final String SYSTEMCONFIGURATION_ENTITY = "SYSTEMCONFIGURATION_ENTITY";
  
  //system property Attributes
  public static final String PTY_KEYWORD = "Keyword";
  /**
   * The keyword, value and name labels are what validateSystemPropertyFields returns to fill the
   * missing-field message.
   */
  public static final String PTY_VALUE = "Value";
  public static final String PTY_NAME = "Name";
}
