// Stand-in for the host platform's IMultiValueData: a multi-valued attribute value.
package oracle.iam.platform.entitymgr.vo;

import java.util.Collection;

/**
 * A multi-valued attribute value.
 */
public interface IMultiValueData extends Iterable<Object> {

    boolean add(Object value);

    boolean addAll(Collection<? extends Object> values);

    Object[] toArray();
}
