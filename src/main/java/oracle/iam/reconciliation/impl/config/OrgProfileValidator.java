/*
 * Overrides nothing, so every check comes from ProfileValidator.
 */
package oracle.iam.reconciliation.impl.config;

public class OrgProfileValidator extends ProfileValidator {
}
