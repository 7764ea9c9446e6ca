// Stand-in for the host platform's DataProviderChangelog: an entry of a data provider changelog.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * An entry of a data provider changelog.
 */
public class DataProviderChangelog {
}
