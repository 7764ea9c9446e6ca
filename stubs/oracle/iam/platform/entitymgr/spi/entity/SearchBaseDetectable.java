// Stand-in for the host platform's SearchBaseDetectable: a data provider that detects the search base of an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that detects the search base of an entity.
 */
public interface SearchBaseDetectable extends DataProvider {
}
