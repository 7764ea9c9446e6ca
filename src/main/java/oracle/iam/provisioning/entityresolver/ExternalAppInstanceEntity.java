package oracle.iam.provisioning.entityresolver;

/**
 * External app instance entity.
 */
public class ExternalAppInstanceEntity {
}
