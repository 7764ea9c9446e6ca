/*
 * Gives DAO subclasses a database handle: the platform's operational DataSource and a JdbcTemplate
 * wrapping it, each created on first use.
 */
package oracle.iam.accesspolicy.impl.dao;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class contains DataSource, JdbcTemplate and related getters.
 *
 */
public abstract class BaseDao {

	/**
	 * Static, so all subclass instances share one DataSource and one template.
	 */
	private static DataSource dataSource;
	private static JdbcTemplate jdbcTemplate;

	public DataSource getDataSource() {
		if (null == dataSource) {
			dataSource = Platform.getOperationalDS();
		}
		return dataSource;
	}

	public JdbcTemplate getJdbcTemplate() {
		if (null == jdbcTemplate) {
			jdbcTemplate = new JdbcTemplate(getDataSource());
		}

		return jdbcTemplate;
	}
}
