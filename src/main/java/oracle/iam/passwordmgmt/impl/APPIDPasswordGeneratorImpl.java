/*
 * Produces a random password by choosing a password policy and passing it to a random password
 * generator.
 */
package oracle.iam.passwordmgmt.impl;

import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.vo.OimPasswordPolicy;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.mbeans.APPIDPasswordGenerator;
import oracle.idm.common.ipf.api.password.RandomPasswordGenerator;
import oracle.idm.common.ipf.api.password.RandomPasswordGeneratorImpl;

public class APPIDPasswordGeneratorImpl implements APPIDPasswordGenerator
{
  public char[] generatePassword()
  {
    UserInfo userInfo = new UserInfo(null);

    RandomPasswordGenerator randomPasswordGenerator = new RandomPasswordGeneratorImpl();

    PasswordPolicyDeterminer policyDeterminer = new PasswordPolicyDeterminer();

    // The UserInfo is built from null, so the policy is chosen from the attributes that user
    // carries. A new determiner and generator are created on every call.
    OimPasswordPolicy policy = policyDeterminer.determine(userInfo.getAttributes());

    char[] generatedPassword = randomPasswordGenerator.generatePassword(policy, null);

    return generatedPassword;
  }
}
