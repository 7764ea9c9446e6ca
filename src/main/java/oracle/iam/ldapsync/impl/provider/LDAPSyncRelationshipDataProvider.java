/*
 * Applies the same database lookup as the entity data provider to a relationship provider, but
 * copies only the search base. The IT resource named by the repository's directory server name
 * parameter selects which parameter rows the query returns.
 */
package oracle.iam.ldapsync.impl.provider;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.repository.ITResourceRepository;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPRelationshipProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

public class LDAPSyncRelationshipDataProvider extends LDAPRelationshipProvider {
  @Override
  public void initialize(Repository repository, DataProvider firstProvider,
                         DataProvider secondProvider, HashMap<String, Object> params) {
    // Base initialization comes first so a non-empty stored search base overrides its value.
    super.initialize(repository, firstProvider, secondProvider, params);

    HashMap<String, Object> repositoryParameters =
      ((ITResourceRepository) repository).getRepositoryParameters();

    String itResName = (String) repositoryParameters.get("Directory Server Name");
    PreparedStatementUtil pstmnt = new PreparedStatementUtil();
    String msQuery = LDAPSyncUtil.getQuery("GET_ITRES_INSTANCE_PARAM_VALUES");
    pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
    pstmnt.setString(1, itResName);

    try {
      pstmnt.execute();
      tcDataSet moDataSet = pstmnt.getDataSet();
      for (int i = 0; i < moDataSet.getRowCount(); i++) {
        moDataSet.goToRow(i);
        // Blank or null values leave the inherited base unchanged, and the field name match is
        // exact and case-sensitive.
        if (moDataSet.getString("svp_field_value") != null &&
            !moDataSet.getString("svp_field_value").equals(""))

        {

          if (moDataSet.getString("spd_field_name").equals("Search Base"))

            base = moDataSet.getString("svp_field_value");


        }
      }

    } catch (Exception e) {
      // Any exception while running the query or reading rows is logged, not rethrown.
      __.LOGGER.log(Level.SEVERE, "IAM-3010019", e);
    }

  }

}
