// Stand-in for the host platform's OperationContext: the context of an operation that is authorized, such as the request it is part of.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * The context of an operation that is authorized, such as the request it is part of.
 */
public class OperationContext implements Serializable {

    private static final long serialVersionUID = 1L;
}
