package oracle.iam.tasklist.api;

import java.util.HashMap;
import oracle.xml.parser.v2.XMLDocument;

/**
 * A component of the task list: names itself and gives the details and display columns of its tasks.
 */
public interface TaskComponent {

    String getName() throws Exception;

    /**
     * Takes a task as a map of string fields and returns its details in the same string-keyed
     * form.
     */
    HashMap<String, String> getTaskDetails(HashMap<String, String> taskObject ) throws Exception;

    XMLDocument getTaskDisplayColumns() throws Exception;
}
