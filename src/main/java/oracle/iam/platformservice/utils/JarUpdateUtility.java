/*
 * Sends a set of jar files, each tagged with one of four fixed type names, to a remote platform
 * service so that it updates them. main either reads the connection settings and jars from
 * command-line options (silent mode) or, when no arguments are given, prompts for everything at
 * the console. In both modes it fills the static jarElement set, logs in with the client, gets
 * PlatformUtilsService and passes the set to updateJars. getJarElements and getJarDetails are used
 * only in the interactive path, after login.
 */
package oracle.iam.platformservice.utils;

import java.io.Console;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.OIMClient;
import oracle.iam.platform.auth.client.__;
import oracle.iam.platformservice.api.PlatformUtilsService;
import oracle.iam.platformservice.vo.JarElement;

public class JarUpdateUtility {

/**
 * Static and never cleared, so the elements added by main's option parsing and those added through
 * a new instance's prompts go into one shared set within the JVM.
 */
private static Set<JarElement> jarElement = new HashSet<JarElement>();

public JarUpdateUtility(){
	
}

/**
 * Always asks for one jar first, then keeps asking while the answer is y or Y; any other answer
 * ends the loop. The shared set is returned in both branches, so an empty set still reaches the
 * caller, with only a severe log entry added.
 */
public Set<JarElement> getJarElements(){

	Console cons = System.console();
	getJarDetails();
    String jarresponse;
	while(true){
	    
		jarresponse = cons.readLine("%s", "Do u want to update more jars [y/n] :");
	    if(jarresponse.equalsIgnoreCase("y"))
	    	getJarDetails();
	    else 
			break;
		    	    
    }
	if(!jarElement.isEmpty())
	return jarElement;
	
	else{
		__.LOGGER.log(Level.SEVERE, "IAM-1070015");
		return jarElement;
	}
	
	
}

public void getJarDetails(){

	Console cons = System.console();
	// The reply must be a plain decimal number: Integer.parseInt throws NumberFormatException for
	// text such as "two".
	String jarType = cons.readLine("%s", "Enter the jar type \n 1.JavaTasks \n 2.ScheduleTask \n 3.ThirdParty \n 4.ICFBundle \n");
	if(jarType == null) {
		__.LOGGER.log(Level.SEVERE, "IAM-1070017");

	}
	int type = Integer.parseInt(jarType);
	// An out-of-range number is only logged and reading continues; for 5 with a path, no branch
	// below matches, so the final else logs again and nothing is added.
	if(type < 1 || type > 4) {
		__.LOGGER.log(Level.SEVERE, "IAM-1070018");
	}
	String jarPath = cons.readLine("%s", "Enter the path/location of jar file :\n");
	// A null or empty path adds nothing and is logged instead; the numbers 1 to 4 each map to one
	// fixed type string stored with the path.
	if(jarPath != null && !jarPath.isEmpty())
	{
		if(type == 1)
	{
		JarElement elem = new JarElement();
		elem.type  = "JavaTasks";
		elem.path = jarPath;
		jarElement.add(elem);
	}
	else if(type == 2)
	{
		JarElement elem = new JarElement();
		elem.type  = "ScheduleTask";
		elem.path = jarPath;
		jarElement.add(elem);	
	}
	else if(type == 3)
	{
		JarElement elem = new JarElement();
		elem.type  = "ThirdParty";
		elem.path = jarPath;
		jarElement.add(elem);	
	}
	else if(type == 4)
	{
		JarElement elem = new JarElement();
		elem.type  = "ICFBundle";
		elem.path = jarPath;
		jarElement.add(elem);	
	}
	else 
{
	__.LOGGER.log(Level.SEVERE, "IAM-1070009");

}
		
		
	}
	else {
		__.LOGGER.log(Level.SEVERE, "IAM-1070016");
	}
	
	
}

public static void main (String[] args) throws Exception
{
String username = "";
String serverURL = "t3://localhost:7001";
String ctxFactory = "weblogic.jndi.WLInitialContextFactory";
boolean hasArgs = false;
boolean errorOccured = false;
String passwd = null;
char[] password = null;

for (int i = 0; i < args.length; i++)
{
String arg = args[i];
if (arg.equalsIgnoreCase("-username"))
{
i++;
username = args[i].toString();;
}
else if (arg.equalsIgnoreCase("-password"))
{
i++;
passwd = args[i];
}
else if (arg.equalsIgnoreCase("-serverURL"))
{
i++;
serverURL = args[i];
}
else if (arg.equalsIgnoreCase("-ctxFactory"))
{
i++;
ctxFactory = args[i];
}
else if (arg.equalsIgnoreCase("-JavaTasks"))
{
JarElement elem = new JarElement();
elem.type  = "JavaTasks";
i++;
// Command-line paths are trimmed, e.g. " /opt/a.jar " becomes "/opt/a.jar"; a jar option may
// repeat, and each use adds one element.
elem.path = args[i].trim();
jarElement.add(elem);

}
else if (arg.equalsIgnoreCase("-ScheduleTask"))
{
JarElement elem = new JarElement();
elem.type  = "ScheduleTask";
i++;
elem.path = args[i].trim();
jarElement.add(elem);

}
else if (arg.equalsIgnoreCase("-ThirdParty"))
{
JarElement elem = new JarElement();
elem.type  = "ThirdParty";
i++;
elem.path = args[i].trim();
jarElement.add(elem);

}
else if (arg.equalsIgnoreCase("-ICFBundle"))
{
JarElement elem = new JarElement();
elem.type  = "ICFBundle";
i++;
elem.path = args[i].trim();
jarElement.add(elem);

}
else if ((arg.equalsIgnoreCase("-help")) || (arg.equalsIgnoreCase("-usage")))
{
printUsage();
		errorOccured = true;
}
else
{
System.out.println("ERROR: parameter not understood.  Parameter entered: " + args[i]);
printUsage();
		errorOccured = true;
}

// Any argument switches to silent mode; e.g. only -JavaTasks /a.jar keeps the default server URL
// and context factory and the empty username.
hasArgs = true;

}

if (errorOccured)
{
return;
}

// Interactive mode asks for the username and the password until each is non-empty; a blank server
// URL or context factory falls back to the same defaults that silent mode uses.
if (!hasArgs)
{
Console cons = System.console();
while (username == null || username.equals("")) {
username = cons.readLine("[%s]", "Enter Xellerate admin username :");
}
while (password == null || password.length == 0) {
password = cons.readPassword("[%s]", "Enter the admin password :");
}

serverURL = cons.readLine("[%s]", "[Enter serverURL (Ex. t3://oimhostname:oimportno for weblogic or corbaloc:iiop:localhost:2801 for websphere)]:");
if (serverURL == null || serverURL.equals(""))
    serverURL = "t3://localhost:7001";



ctxFactory = cons.readLine("[%s]", "[Enter context (i.e.: weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere)]:");
if (ctxFactory == null || ctxFactory.equals(""))
    ctxFactory = "weblogic.jndi.WLInitialContextFactory";



//Updating the jars
Hashtable env = new Hashtable();
// These are the standard JNDI property names for the initial context factory and the provider URL.
env.put("java.naming.factory.initial",ctxFactory );
env.put("java.naming.provider.url", serverURL);


OIMClient oimClient = new OIMClient(env);
oimClient.login(username, password);

PlatformUtilsService utilsService =
oimClient.getService(PlatformUtilsService.class);

JarUpdateUtility jars = new JarUpdateUtility();

// The jars are gathered only after login returns, so a failed login ends main before any jar
// prompt is shown.
Set <JarElement> jarsToUpdate = jars.getJarElements();


utilsService.updateJars(jarsToUpdate);

}
else
{
//Updating the jars
Hashtable env = new Hashtable();
env.put("java.naming.factory.initial",ctxFactory );
env.put("java.naming.provider.url", serverURL);


OIMClient oimClient = new OIMClient(env);
// In silent mode, omitting -password makes the tool prompt for the password at the console.
if (passwd != null) {
password = passwd.toCharArray();
} else if (System.console() != null) {
password = System.console().readPassword("[%s]", "Enter the admin password :");
} else {
System.out.println("ERROR: password not given.");
printUsage();
return;
}
oimClient.login(username, password);



PlatformUtilsService utilsService =
oimClient.getService(PlatformUtilsService.class);


// Silent mode sends the set built from the command-line options, which is empty if only connection
// options were given.
utilsService.updateJars(jarElement);
}
}



/**
 * Called for -help, -usage, unknown options and a missing password.
 */
private static void printUsage()
{
System.out.println("Usage: \n1. To update a jar in the silent mode:\nUpdateJars.sh [-username <username>] [-password <password>] [-serverURL <t3://oimhost:oimport for weblogic or corbaloc:iiop:oimhost:oimport for websphere>] [-ctxFactory <weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere>] [-JavaTasks <Name of the jar to be updated> <Location of the Java Task Jar>] \n\n2. To update multiple jars in the silent mode :\nUpdateJars.sh [-username <username>] [-password <password>] [-serverURL <t3://oimhost:oimport for weblogic or corbaloc:iiop:oimhost:oimport for websphere>] [-ctxFactory <weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere>] [-JavaTasks <Location of the Java Task Jar>] [-ScheduleTask <Name of the jar to be updated> <Location of the Schedule Task Jar>] [-ThirdParty <Name of the jar to be updated> <Location of the Third Party Jar>]  [-ICFBundle <Name of the jar to be updated> <Location of the ICF Bundle Jar>] \n\n");
}
}
