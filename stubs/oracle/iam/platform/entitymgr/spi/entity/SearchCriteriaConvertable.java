// Stand-in for the host platform's SearchCriteriaConvertable: a data provider that converts the values of search criteria to its own form.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Collection;

/**
 * A data provider that converts the values of search criteria to its own form.
 */
public interface SearchCriteriaConvertable extends DataProvider {

    String swapDNGUID(String attributeName, String value);

    Collection<String> swapDNGUID(String attributeName, Collection<String> values);
}
