package oracle.iam.scheduler.api;

import oracle.iam.scheduler.vo.Task;

/**
 * A plug-in that loads a scheduled task class that the plug-in registry does not hold.
 */
public interface CustomTaskLoader {

    /**
     * Any failure to load or create the class surfaces as the thrown exception.
     */
    Task getClassInstance(String classname) throws Exception;
}
