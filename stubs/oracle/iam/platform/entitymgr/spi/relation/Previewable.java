// Stand-in for the host platform's Previewable: a relationship provider that previews the relations a change would make.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that previews the relations a change would make.
 */
public interface Previewable extends RelationshipProvider {
}
