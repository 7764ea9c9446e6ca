// Stand-in for oracle.idm.common.ipf.api.password.RandomPasswordGenerator, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.password;

import java.util.Map;

import oracle.idm.common.ipf.api.vo.PasswordPolicy;

/** Makes random passwords for a password policy. */
public interface RandomPasswordGenerator {

    char[] generatePassword(PasswordPolicy policy, Map appContext);
}
