// Stand-in for oracle.idm.common.ipf.api.rules.PasswordRule, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.rules;

/** One rule of a password policy. */
public class PasswordRule {
}
