// Stand-in for oracle.idm.common.ipf.dpi.PasswordPolicyDpi, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.dpi;

/** How the framework finds the password policy of a user; the program provides it. */
public interface PasswordPolicyDpi {
}
