// Stand-in for the host platform's tables of role categories (ROLE_CATEGORY) and organizations (ACT), read from the stand-in entity manager.
package oracle.iam.platform.entitymgr.impl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

import org.h2.tools.SimpleResultSet;

/**
 * The rows of the entities that the host keeps in tables and the stand-in entity manager in memory, for the
 * queries that read those tables: db/schema.sql makes ROLE_CATEGORY a view of {@link #roleCategories}, ACT one of
 * {@link #organizations}.
 */
public class EntityTables {

    /** The role categories: key, name and description. */
    public static ResultSet roleCategories(Connection conn) throws SQLException {
        SimpleResultSet rows = new SimpleResultSet();
        rows.addColumn("ROLE_CATEGORY_KEY", Types.DECIMAL, 19, 0);
        rows.addColumn("ROLE_CATEGORY_NAME", Types.VARCHAR, 256, 0);
        rows.addColumn("ROLE_CATEGORY_DESCRIPTION", Types.VARCHAR, 2000, 0);
        // the database asks for the columns alone when it compiles a query
        if (!"jdbc:columnlist:connection".equals(conn.getMetaData().getURL())) {
            for (Entity category : Platform.getService(EntityManager.class).findEntities("RoleCategory", null,
                    new HashSet<String>(Arrays.asList(RoleManagerConstants.ROLE_CATEGORY_NAME,
                            RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION)), -1, -1, null, null)) {
                rows.addRow(new BigDecimal(category.getID()), category.getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME),
                        category.getAttribute(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION));
            }
        }
        return rows;
    }

    /** The organizations: key, name, status and parent organization. */
    public static ResultSet organizations(Connection conn) throws SQLException {
        SimpleResultSet rows = new SimpleResultSet();
        rows.addColumn("ACT_KEY", Types.BIGINT, 19, 0);
        rows.addColumn("ACT_NAME", Types.VARCHAR, 256, 0);
        rows.addColumn("ACT_STATUS", Types.VARCHAR, 32, 0);
        rows.addColumn("PARENT_KEY", Types.BIGINT, 19, 0);
        if (!"jdbc:columnlist:connection".equals(conn.getMetaData().getURL())) {
            for (Entity org : Platform.getService(EntityManager.class).findEntities("Organization", null,
                    new HashSet<String>(Arrays.asList(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(),
                            OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(),
                            OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId())), -1, -1, null, null)) {
                Object parent = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                rows.addRow(Long.valueOf(org.getID()), org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()),
                        org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()),
                        parent == null ? null : Long.valueOf(String.valueOf(parent)));
            }
        }
        return rows;
    }
}
