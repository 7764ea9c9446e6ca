package oracle.iam.catalog.vo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The data type of a catalog column in a search: turns one condition into a SQL predicate with
 * bind placeholders, and binds the values it collected.
 */
public interface DataType {

    /**
     * The SQL predicate for "leftOperand operator rightOperand"; for each "?" placeholder a map of
     * this type to the value is appended to the bind list, in placeholder order.
     */
    String getWhereClause(Object leftOperand, Object rightOperand, SearchCriteria.Operator operator,
            List<HashMap<DataType, Object>> preparedStatementIndexvalues) throws CatalogException;

    /** Binds one value that this type collected at the given index. */
    void setObjectInPreparedStetement(PreparedStatement preparedStatement, int index, Object value) throws SQLException;
}
