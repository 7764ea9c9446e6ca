/*
 * Creates a new RDBMSDAO on each createDAO call, for callers using this DAOFactory.
 */
package oracle.iam.configservice.impl;

import oracle.iam.configservice.api.DataSource;

public class RDBMSDAOFactory extends DAOFactory {
    @Override
    public DataSource createDAO() {
        return new RDBMSDAO();
    }
}
