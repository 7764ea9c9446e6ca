// Stand-in for the host platform's MultiValueSet: a multi-valued attribute value: a set of values.
package oracle.iam.platform.entitymgr.vo;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A multi-valued attribute value: a set of values.
 */
public class MultiValueSet extends HashSet<Object> implements IMultiValueData {

    private static final long serialVersionUID = 1L;

    public MultiValueSet(int initialCapacity) {
        super(initialCapacity);
    }

    public MultiValueSet(Object[] values) {
        super(Arrays.asList(values));
    }
}
