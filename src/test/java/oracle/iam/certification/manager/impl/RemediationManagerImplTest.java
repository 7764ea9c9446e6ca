/*
 * Checks which revocation calls RemediationManagerImpl.revokeAccount makes for an account, based
 * on the certified status of the account and of each of its entitlement values. A proxied
 * RemediationHelper logs every call as the method name, a space and the first argument. Each test
 * compares that log with the calls it expects. Accounts are built with account id 40 and a single
 * Groups attribute that holds the given values.
 */
package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.iam.certification.impl.support.RemediationHelper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;

import org.junit.Before;
import org.junit.Test;

/**
 * Which revocations a revoked or partly revoked account of a certification gives.
 */
public class RemediationManagerImplTest {

    private final RemediationManagerImpl manager = new RemediationManagerImpl();

    /**
     * A new list for each test, since JUnit 4 makes a new instance per test method; order matters
     * because the assertions compare whole lists.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        manager.setRemediationHelper((RemediationHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { RemediationHelper.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // For example, revokeAccount called for account 40 is logged as "revokeAccount
                    // 40". The helper returns null for every call.
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                }
            }));
    }

    private static IDCAttributeValue value(long id, Integer certified) {
        IDCAttributeValue value = new IDCAttributeValue();
        value.setIamAttributeValueId(id);
        // certified may be null, which stands for a value with no decision; the third value in the
        // partial test uses it.
        value.setCertified(certified);
        return value;
    }

    private static IDCAccount account(Integer certified, IDCAttributeValue... values) {
        IDCAttribute attribute = new IDCAttribute("Groups");
        attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>(Arrays.asList(values)));
        IDCAttributes attributes = new IDCAttributes();
        attributes.put(attribute);
        IDCAccount account = new IDCAccount();
        // Fixed at 40 so a whole-account revocation can be matched exactly in the log.
        account.setIamAccountId(40L);
        account.setCertified(certified);
        account.setIDCAttributes(attributes);
        return account;
    }

    @Test
    public void aRevokedAccountIsRevokedWhole() throws Exception {
        // A revoked account with a revoked value gives exactly one call, for the account. No
        // separate entitlement call is made for value 1.
        manager.revokeAccount(account(CertificationConstants.STATUS_REVOKED, value(1, CertificationConstants.STATUS_REVOKED)), 9L);
        assertEquals(Arrays.asList("revokeAccount 40"), calls);
    }

    @Test
    public void aKeptAccountLosesOnlyItsRevokedEntitlements() throws Exception {
        // Values 1 (certified), 2 (revoked) and 3 (no decision) on a certified account give one
        // entitlement call, for 2 only.
        manager.revokeAccount(account(CertificationConstants.STATUS_CERTIFIED, value(1, CertificationConstants.STATUS_CERTIFIED),
                                      value(2, CertificationConstants.STATUS_REVOKED), value(3, null)), 9L);
        assertEquals(Arrays.asList("revokeEntitlement 2"), calls);
    }

    @Test
    public void anAccountWithoutDecisionKeepsItsCertifiedEntitlements() throws Exception {
        // An account with no decision whose only value is certified must not reach the helper at
        // all.
        manager.revokeAccount(account(null, value(1, CertificationConstants.STATUS_CERTIFIED)), 9L);
        assertEquals(0, calls.size());
    }
}
