package oracle.iam.configservice.impl;

import oracle.iam.configservice.api.DataSource;

/**
 * <p>The DAOFactory class provides the abstraction for creating concrete instances of Data Access Objects.
 * The factory returned is the RDBMS implementation.
 */
public abstract class DAOFactory {

	/**
	 * Always returns a new RDBMS factory, never a shared one.
	 */
	public static DAOFactory getFactory() {
		return new RDBMSDAOFactory();
	}

	public abstract DataSource createDAO();
}
