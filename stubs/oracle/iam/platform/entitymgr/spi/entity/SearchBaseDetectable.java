// Stand-in for the host platform's SearchBaseDetectable: a data provider that tells the search base of its entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that tells the search base of its entities.
 */
public interface SearchBaseDetectable extends DataProvider {

    String getSearchBase();
}
