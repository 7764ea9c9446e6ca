// Stand-in for the host platform's SearchCriteriaConvertable: a data provider that converts search criteria to its own attribute names.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that converts search criteria to its own attribute names.
 */
public interface SearchCriteriaConvertable extends DataProvider {
}
