package oracle.iam.application.async;

/**
 * Application action task.
 */
public class ApplicationActionTask {
}
