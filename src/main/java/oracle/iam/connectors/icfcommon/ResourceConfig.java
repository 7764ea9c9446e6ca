package oracle.iam.connectors.icfcommon;

/**
 * Resource config.
 */
public class ResourceConfig {
}
