package oracle.iam.platformservice.workflowregclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import oracle.iam.platform.OIMClient;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platformservice.api.WorkflowRegistrationService;

/***
 * This program provides utlity methods that are being used during the workflow registration
 * using the client tool.
 */
public class WorkflowServiceClientUtil {
	/**
	 * Order matters: WorkflowDefinition receives the values positionally in this order, so
	 * reordering or inserting a key changes which field each value fills.
	 */
	private final static String DEFINITION_PARAMETERS[] = {"name","category","providerType","serviceName",
         	"domainName","version","payLoadID","operationID","listOfTasks"};
	/**
	 * This method reads the external property file and constructs the {@link WorkflowDefinition}
	 * from the properties. It validates all the properties are present, if any of the parameter
	 * is missing then method throws exception.
	 * @param inputProperty : Path of the property file, where inputs are provided
	 * @return - returns {@link WorkflowDefinition} containing all the information
	 * @throws IAMWorkflowException
	 */
	 public static WorkflowDefinition validateInput(String inputProperty)
		        throws IAMWorkflowException {
		    Properties properties = new Properties();

		    try {
		      // The stream is never closed here; it stays open until garbage collected.
		      properties.load(new FileInputStream(inputProperty));
		    } catch (IOException e) {
		      Object[] params = { inputProperty };
		      __.LOGGER.log(Level.SEVERE, "IAM-2010026", params);
		      throw new IAMWorkflowException(LRB.DEFAULT.getString("IAM-2010026", params));
		    }
		    // Every key must be present; an empty value is accepted, only a missing key fails.
		    String[] definitionDetails = new String[DEFINITION_PARAMETERS.length];
		    for (int i = 0; i < DEFINITION_PARAMETERS.length; ++i) {
		      definitionDetails[i] = properties.getProperty(DEFINITION_PARAMETERS[i]);
		      // Fails on the first missing key, so a file lacking several keys reports only the
		      // earliest in DEFINITION_PARAMETERS order.
		      if (definitionDetails[i] == null) {
		        Object[] params = { DEFINITION_PARAMETERS[i] };
		        __.LOGGER.log(Level.SEVERE, "IAM-2010024", params);
		        throw new IAMWorkflowException(LRB.DEFAULT.getString("IAM-2010024", params));
		      }
		      // Echoes each value to standard output as it is read, so a failing file still prints
		      // the keys before the missing one.
		      System.out.println(DEFINITION_PARAMETERS[i] + " = " + definitionDetails[i]);
		    }
		    return new WorkflowDefinition(definitionDetails);
		  }
/***
 * This method return reference to {@link WorkflowRegistrationService} interface. 
 * This method performs login using the credentials passed to this method and 
 * create reference to the interface and return it to the caller.
 * 
 * If any failure happen it will throw exception.
 * @param username - user to log in with
 * @param password - password of the user
 * @param serverURL - provider URL of the server
 * @return - the workflow registration service
 * @throws IAMWorkflowException
 */
public static WorkflowRegistrationService
getWorkflowService(String username, String password,
                   String serverURL)
throws IAMWorkflowException {
           WorkflowRegistrationService service =
        null;
           try {
              //Put the environments specified in the hashtable
               String server = System.getenv("APP_SERVER");

            
               String ctxFactory = "";
               // Only the exact lower-case value "websphere" selects the WebSphere factory; unset
               // or any other value falls back to WebLogic.
               if(server != null && server.equals("websphere"))
                    ctxFactory = "com.ibm.websphere.naming.WsnInitialContextFactory";
               else
                    ctxFactory = "weblogic.jndi.WLInitialContextFactory";

              Hashtable env = new Hashtable();
              env.put("java.naming.provider.url", serverURL);
              env.put("java.naming.factory.initial", ctxFactory);

              // Create the OIMClient object to perform the login
              OIMClient platform = new OIMClient(env);
              // Login must precede getService; a failed login lands in the catch below like any
              // other error.
              platform.login(username, password);
              service =
                      platform.getService(WorkflowRegistrationService.class);
           }
           catch (Exception e) {
            // The original cause is only printed; the thrown IAMWorkflowException carries the
            // generic message and no cause.
            e.printStackTrace();
            __.LOGGER.log(Level.SEVERE,"IAM-2010025");
               throw new IAMWorkflowException(LRB.DEFAULT.getString("IAM-2010025"));
           }
           return service;
       }

/**
 * This method prepares and populate the {@link WorkflowDefinition}. 
 * The method expects the name of resource, workflow, category etc.. 
 * These information can be retrieved from the workflow definition. 
 * @param domainName - Domain where the workflow should belong
 * @param name - Name of the workflow where you need to add this taskId
 * @param version - Version of workflow
 * @param serviceName - Name of the BPEL where task exists
 * @param listOfTasks - Name of the task
 * @return - returns {@link WorkflowDefinition} containing all the definition needed 
 * to add task to the existing workflow
 */
public static WorkflowDefinition prepareWorkflowDefintion(String domainName, String name, String version,
		String serviceName,String listOfTasks){
	 WorkflowDefinition defn = new  WorkflowDefinition();
	 defn.setCategory("Approval");
	 // Name is built as domain/name!version, e.g. "default/ApprovalFlow!1.0"; null parts appear as
	 // the text "null".
	 defn.setName(domainName+"/"+name+"!"+version);
	 // Fixed values: this always builds an enabled BPEL approval definition with operation
	 // "process" and payload "payload".
	 defn.setOperationID("process");
	 defn.setServiceName(serviceName);
	 defn.setPayLoadID("payload");
	 defn.setProviderType("BPEL");
	 defn.setEnabled(true);
	 defn.setListOfTasks(listOfTasks);
	 return defn;
}
}
