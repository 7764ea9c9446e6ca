package oracle.iam.scheduler.api;

/**
 * A plug-in that gives the class loader of custom code, for exceptions thrown by custom tasks.
 */
public interface CustomExceptionLoader {

    /**
     * The loader used to resolve exception classes thrown by custom tasks.
     */
    ClassLoader getClassLoader();
}
