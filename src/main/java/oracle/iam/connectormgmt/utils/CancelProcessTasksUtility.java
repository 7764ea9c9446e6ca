/*
 * Command-line tool that logs in to an OIM server through OIMClient and cancels provisioning task
 * instances, each named by a process definition and a process task. Given arguments, it takes
 * connection details and one definition/task pair from flags, prompts for the password and cancels
 * that pair. Given no arguments, it prompts on the console for credentials, server URL and context
 * factory, then collects pairs in a loop. Pairs build up in the static taskObjects list, and the
 * provisioning service is looked up after login and cached in a static field.
 */
package oracle.iam.connectormgmt.utils;

import Thor.API.Operations.tcProvisioningOperationsIntf;

import java.io.Console;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.iam.connectormgmt.vo.TaskObject;
import oracle.iam.platform.OIMClient;

/**
 * This is a standalone utility which takes process definition name and process task name from the
 * user and cancels process tasks instances.
 * 
 */

public class CancelProcessTasksUtility
{
	/**
	 * Shared by getTaskDetails in interactive mode and by main in flag mode; each cancel loop
	 * iterates over this list.
	 */
	private static ArrayList<TaskObject> taskObjects = new ArrayList<TaskObject>();
	/**
	 * Null until getProvisioningOpsIntf runs after a successful login, so the cancel loops must
	 * call that method first.
	 */
	private static tcProvisioningOperationsIntf provisioningOperationsIntf = null;

	public static void main(String[] args) throws Exception 
	{
		String username = "";
		String serverURL = "t3://localhost:7001";
		String ctxFactory ="weblogic.jndi.WLInitialContextFactory";
		
		boolean hasArgs = false;
		boolean errorOccured = false;
		
		String passwd=null;
		char[] password = null;
		
		String processDefinition = null;
		String processTask = null;
		
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			
			if (arg.equalsIgnoreCase("-username"))
			{
				i++;
				username = args[i];
			}
			else if (arg.equalsIgnoreCase("-serverURL"))
			{
				i++;
				serverURL = args[i];
			}else if (arg.equalsIgnoreCase("-ctxFactory"))
			{
				i++;
				ctxFactory = args[i];
			}else if (arg.equalsIgnoreCase("-processDefinition"))
			{
				i++;
				processDefinition = args[i];
			} else if (arg.equalsIgnoreCase("-processTask"))
			{
				i++;
				processTask = args[i];
			}
			else if (arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("-usage"))
			{
				printUsage();
				// Setting errorOccured skips all server work below, though the remaining arguments
				// are still parsed.
				errorOccured = true;
			}
			else{
				System.out.println("ERROR: parameter not understood.  Parameter entered: " + args[i]);
				printUsage();
				errorOccured = true;
			}
			Console cons = System.console();
			// The prompt repeats until a non-empty password is entered; on later passes of the
			// argument loop the condition is already false, so it is not shown again.
			while (password == null || password.length == 0) { 
				password = cons.readPassword("[%s]", "Enter the admin password :");
			    }
			
			// hasArgs picks flag mode below; it stays false only when args is empty.
			hasArgs = true;
		}
		
		if (!errorOccured)
		{
			if (!hasArgs)
			{
				Console cons = System.console();
				while(username == null || username.equals(""))
				{
					username = cons.readLine("[%s]", "Enter Xellerate admin username :");					
				}
				
				while (password == null || password.length == 0) { 
					password = cons.readPassword("[%s]", "Enter the admin password :");
				    }
				
				// An empty answer, or null at end of input, falls back to the local WebLogic URL,
				// as with the context factory below.
				serverURL = cons.readLine("[%s]", "[Enter serverURL (Ex. t3://oimhostname:oimportno for weblogic or corbaloc:iiop:localhost:2801 for websphere)]:");
				if (serverURL == null || serverURL.equals(""))
				{
					serverURL = "t3://localhost:7001";
				}
				
				ctxFactory = cons.readLine("[%s]", "[Enter context (i.e.: weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere)]: ");
				if (ctxFactory == null ||ctxFactory.equals(""))
				{
					ctxFactory = "weblogic.jndi.WLInitialContextFactory";
				}

				// JNDI settings for OIMClient; login must succeed before getService can return the
				// provisioning service.
				Hashtable env = new Hashtable();
				env.put(OIMClient.JAVA_NAMING_FACTORY_INITIAL, ctxFactory);
				env.put(OIMClient.JAVA_NAMING_PROVIDER_URL, serverURL);

				OIMClient oimClient = new OIMClient(env);
				oimClient.login(username, password);

				// Pairs are collected after login and before the service lookup.
				ArrayList<TaskObject> allTaskObjs = getAllTaskObjects();	
				// The first failed cancel ends the loop, so later pairs are not attempted; the
				// message is printed and logout still runs.
				try{
				getProvisioningOpsIntf(oimClient);
				
				for (TaskObject taskobj : allTaskObjs){
					provisioningOperationsIntf.cancelProvisioningTasks(taskobj.getProcessTask(), taskobj.getProcessDefiniton());
					System.out.println("Process task " + taskobj.getProcessTask()+ " has been cancelled successfully");
				}				
				System.out.println("Process Task instance(s) have been cancelled successfully");
				}catch(Exception exception)
				{
					System.out.println(exception.getMessage()+".Kindly check the inputs entered.");
				}
				oimClient.logout();
			}
			else
			{	
				Hashtable env = new Hashtable();
				env.put(OIMClient.JAVA_NAMING_FACTORY_INITIAL, ctxFactory);
				env.put(OIMClient.JAVA_NAMING_PROVIDER_URL, serverURL);

				OIMClient oimClient = new OIMClient(env);
				oimClient.login(username, password);
				
				// Flag mode adds exactly one pair, built from the -processDefinition and
				// -processTask values.
				TaskObject taskObj = new TaskObject(processDefinition, processTask);
				taskObjects.add(taskObj);
				if(!taskObjects.isEmpty()){
					try{
					getProvisioningOpsIntf(oimClient);
					for(TaskObject taskObject : taskObjects)
					{
						provisioningOperationsIntf.cancelProvisioningTasks(taskObject.getProcessTask(), taskObject.getProcessDefiniton());
						System.out.println("Process task " + taskObject.getProcessTask() + " has been cancelled successfully");	
					}
					System.out.println("Process Task instance(s) have been cancelled successfully");
				    }catch(Exception exception)
					{
						System.out.println(exception.getMessage()+".Kindly check the inputs entered.");
					}
				}
				else{
					System.out.println("There are no process tasks to cancel");
				}
				oimClient.logout();		
			}
			
		}
		
	}
	
	/**
	 * Only the first call fetches the service; later calls keep that instance even when given
	 * another client.
	 */
	private static void getProvisioningOpsIntf(OIMClient oimClient)
	{
		if(provisioningOperationsIntf == null )
			provisioningOperationsIntf = oimClient.getService(tcProvisioningOperationsIntf.class);
	}
	
	/**
	 * Always reads at least one pair, then reads another each time the answer is "y" in any case;
	 * any other answer ends the loop. The same shared list is returned whether or not it is empty.
	 */
	private static ArrayList<TaskObject> getAllTaskObjects()
	{
		Console cons = System.console();
		getTaskDetails();
		while (true)
		{				
			String jarresponse = cons.readLine("%s", "Do u want to cancel more tasks [y/n] :");
			if(jarresponse.equalsIgnoreCase("y"))
			{
				getTaskDetails();
			}
			else
			{
				break;
			}				
		}
		
		if(!taskObjects.isEmpty())
			return taskObjects;
		else
			System.out.println("No process task information has been entered.");
			return taskObjects;
	}
	
	/**
	 * Appends the entered pair to the shared list as given, with no check for empty names.
	 */
	private static void getTaskDetails()
	{
		Console cons = System.console();
		String processDefinition = cons.readLine("%s", "Enter the process definition name : ");
		String processTask =  cons.readLine("%s", "Enter the process task name : ");
		TaskObject taskObj = new TaskObject(processDefinition, processTask);
		taskObjects.add(taskObj);
	}

	/**
	 * print the command-line parameters
	 */
	private static void printUsage() {
		System.out.println("Usage: "
				+ "\n1. To cancel process task instances in the silent mode:\n"
				+ "cancelProcessTask.sh [-username <username>] [-serverURL <t3://oimhost:oimport for weblogic or corbaloc:iiop:oimhost:oimport for websphere>] [-ctxFactory <weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere>] "
				+ "[-processDefinition <Name of the process definition>]  [-processTask <Name of the process task>] \n\n");
	}
}
