package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * Value object: groovy script executor.
 */
public class GroovyScriptExecutor implements Serializable {

    private static final long serialVersionUID = 1L;
}
