/*
 * Holds the payload's extra name-value pairs in a list created empty; callers add through the live
 * list the getter returns, as there is no setter.
 */
package oracle.iam.request.payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Other details of a request payload.
 */
public class OtherDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Detailtype> dataElement = new ArrayList<Detailtype>();

    public List<Detailtype> getDataElement() {
        return dataElement;
    }
}
