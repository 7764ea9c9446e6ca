/*
 * Reloads selected LDAP data provider settings from the database after the base initialization.
 * The directory server name in the repository parameters picks an IT resource, and a prepared
 * query returns that resource's parameter rows. Non-empty reservation container, date format and
 * search base values from those rows then overwrite the inherited fields. Query failures are
 * logged and do not stop initialization.
 */
package oracle.iam.ldapsync.impl.provider;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.repository.ITResourceRepository;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

public class LDAPSyncDataprovider extends LDAPDataProvider {
  @Override
  public void initialize(Repository repository, HashMap<String, Object> params,
                         HashMap<String, Object> entityParams,
                         HashMap<String, DataProvider> childEntityProviders) {
    // Runs first, so the database values assigned below replace what the base class set.
    super.initialize(repository, params, entityParams, childEntityProviders);
    // The repository must be an ITResourceRepository, or this cast throws ClassCastException.
    HashMap<String, Object> repositoryParameters =
      ((ITResourceRepository) repository).getRepositoryParameters();
    String itResName = (String) repositoryParameters.get("Directory Server Name");
    PreparedStatementUtil pstmnt = new PreparedStatementUtil();
    String msQuery = LDAPSyncUtil.getQuery("GET_ITRES_INSTANCE_PARAM_VALUES");
    pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
    pstmnt.setString(1, itResName);
    String entityType = "";
    // If both object classes are present, the later one in the array decides the type.
    for (int i = 0; i < objectclasses.length; i++) {
      if (objectclasses[i].equalsIgnoreCase("inetOrgPerson"))
        entityType = "User";

      if (objectclasses[i].equalsIgnoreCase("groupOfUniqueNames"))
        entityType = "Group";

    }
    try {
      pstmnt.execute();
      tcDataSet moDataSet = pstmnt.getDataSet();
      for (int i = 0; i < moDataSet.getRowCount(); i++) {
        moDataSet.goToRow(i);
        // Null or empty values are skipped, so a blank parameter never clears an inherited
        // setting.
        if (moDataSet.getString("svp_field_value") != null &&
            !moDataSet.getString("svp_field_value").equals(""))

        {
          if (moDataSet.getString("spd_field_name").equals("User Reservation Container")) {

            reservedEntityContainer = moDataSet.getString("svp_field_value");

          }
          if (moDataSet.getString("spd_field_name").equals("Date Format"))
            dateFormat = moDataSet.getString("svp_field_value");

          if (moDataSet.getString("spd_field_name").equals("Search Base"))

            base = moDataSet.getString("svp_field_value");


        }
      }

    } catch (Exception e) {
      // Errors are logged with a message key only; fields not yet assigned keep their earlier
      // values.
      __.LOGGER.log(Level.SEVERE, "IAM-3010019", e);

    }
  }
}
