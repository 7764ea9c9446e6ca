// Stand-in for oracle.idm.common.ipf.api.rules.PasswordRule, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.rules;

/** Stand-in class; holds only the members that the project calls. */
public class PasswordRule {
}
