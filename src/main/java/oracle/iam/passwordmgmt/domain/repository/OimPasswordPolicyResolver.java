package oracle.iam.passwordmgmt.domain.repository;

import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;

/**
 * Where the password framework finds a user's password policy: the policies of this server (see
 * {@link oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer}).
 */
public class OimPasswordPolicyResolver implements PasswordPolicyDpi {
}
