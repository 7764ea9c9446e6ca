/*
 * Checks that the operators a policy condition may use follow the data type of its path: a numeric
 * type allows ordering comparisons but not substring tests, a boolean allows exactly equality and
 * inequality, and a list allows membership but not prefix matching.
 */
package oracle.iam.policyengine.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.Test;

public class PolicyTypeTest {

    @Test
    public void conditionOperatorsFollowTheDataTypeOfThePath() {
        List<Operator> numbers = PolicyType.getAllowedOperators(PolicyConstants.OperatorType.getType("long"));
        assertTrue(numbers.contains(Operator.GREATER_THAN));
        assertFalse(numbers.contains(Operator.CONTAINS));

        // The whole list is compared, so both the order and the absence of any other operator are
        // checked.
        assertEquals(Arrays.asList(Operator.EQUAL, Operator.NOT_EQUAL),
                PolicyType.getAllowedOperators(PolicyConstants.OperatorType.getType("Boolean")));

        List<Operator> lists = PolicyType.getAllowedOperators(PolicyConstants.OperatorType.LIST);
        assertTrue(lists.contains(Operator.IN));
        assertFalse(lists.contains(Operator.BEGINS_WITH));
    }
}
