// Stand-in for the host platform's application id password generator (oracle.iam.platform.mbeans.APPIDPasswordGenerator).
package oracle.iam.platform.mbeans;

/**
 * Generates passwords for application ids.
 */
public interface APPIDPasswordGenerator {

    char[] generatePassword();
}
