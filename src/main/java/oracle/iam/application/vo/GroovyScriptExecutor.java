package oracle.iam.application.vo;

import groovy.lang.GroovyShell;

import java.io.Serializable;

/**
 * Runs the Groovy scripts of an application's configuration; validateScript compiles a script
 * without running it.
 */
public class GroovyScriptExecutor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Compiles the script; a script that does not compile throws the compiler's error. */
    public static void validateScript(String scriptText) {
        // Each call uses a new shell, and parse only compiles, so the script's body never runs
        // here.
        new GroovyShell().parse(scriptText);
    }
}
