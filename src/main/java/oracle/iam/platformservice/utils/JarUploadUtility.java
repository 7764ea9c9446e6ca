/*
 * Sends a set of jar files, each tagged with one of four fixed type names, to a remote platform
 * service so that it uploads them. main reads the connection settings and jars from command-line
 * options (silent mode), or prompts for everything at the console when no arguments are given.
 * Both modes fill the static jarElement set, log in with the client, get PlatformUtilsService and
 * call uploadJars. The whole of main runs inside one try block whose handler turns known exception
 * texts into short messages. getJarElements and getJarDetails are used only in the interactive
 * path, after login.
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

public class JarUploadUtility {

	/**
	 * Static and never cleared, so elements from main's option parsing and from an instance's
	 * prompts go into one shared set within the JVM.
	 */
	private static Set<JarElement> jarElement = new HashSet<JarElement>();

	public JarUploadUtility() {

	}

	/**
	 * Asks for one jar, then for more while the answer is y or Y. The same set is returned whether
	 * or not it holds elements; only the empty case is logged as severe.
	 */
	public Set<JarElement> getJarElements() {

		Console cons = System.console();
		getJarDetails();
		String jarresponse;
		while (true) {

			jarresponse = cons.readLine("%s", "Do u want to load more jars [y/n] :");
			if (jarresponse.equalsIgnoreCase("y"))
				getJarDetails();
			else
				break;

		}
		if (!jarElement.isEmpty())
			return jarElement;

		else  {
			__.LOGGER.log(Level.SEVERE, "IAM-1070015");
			return jarElement;
		}
	}

	public void getJarDetails() {

		Console cons = System.console();
		String typeString = cons.readLine("%s", "Enter the jar type \n 1.JavaTasks \n 2.ScheduleTask \n 3.ThirdParty \n 4.ICFBundle \n");
		if(typeString == null) {
			__.LOGGER.log(Level.SEVERE, "IAM-1070017");

		}
		// A non-numeric answer makes parseInt throw NumberFormatException; in main the outer
		// handler catches it and prints the generic message.
		int type = Integer.parseInt(typeString);
		// Out-of-range numbers are only logged; for 6 with a path, the final else below logs again
		// and nothing is added.
		if(type < 1 || type > 4) {
			__.LOGGER.log(Level.SEVERE, "IAM-1070018");
		}
		String jarpath = cons.readLine("%s", "Enter the path/location of jar file :\n");
		// A null or empty path adds nothing and is logged; the numbers 1 to 4 each map to one
		// fixed type string stored with the path.
		if(jarpath != null && !jarpath.isEmpty())
		{
			if(type == 1)
		{
			JarElement elem = new JarElement();
			elem.type  = "JavaTasks";
			elem.path = jarpath;
			jarElement.add(elem);
		}
		else if(type == 2)
		{
			JarElement elem = new JarElement();
			elem.type  = "ScheduleTask";
			elem.path = jarpath;
			jarElement.add(elem);	
		}
		else if(type == 3)
		{
			JarElement elem = new JarElement();
			elem.type  = "ThirdParty";
			elem.path = jarpath;
			jarElement.add(elem);	
		}
		else if(type == 4)
		{
			JarElement elem = new JarElement();
			elem.type  = "ICFBundle";
			elem.path = jarpath;
			jarElement.add(elem);	
		}
		else  {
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
	// The try spans argument parsing, prompts, login and the upload, so a failure in any of them
	// ends in the message mapping below and does not propagate out of main.
	try{
	// Options are matched case-insensitively in any order; those taking a value advance i to
	// consume the following argument.
	for (int i = 0; i < args.length; i++)
	{
	String arg = args[i];
	if (arg.equalsIgnoreCase("-username"))
	{
	i++;
	username = args[i];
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
	// Paths are kept exactly as given, without trimming, so surrounding spaces stay part of the
	// path.
	elem.path = args[i];
	jarElement.add(elem);
	
	}
	else if (arg.equalsIgnoreCase("-ScheduleTask"))
	{
	JarElement elem = new JarElement();
	elem.type  = "ScheduleTask";
	i++;
	elem.path = args[i];
	jarElement.add(elem);
	
	}
	else if (arg.equalsIgnoreCase("-ThirdParty"))
	{
	JarElement elem = new JarElement();
	elem.type  = "ThirdParty";
	i++;
	elem.path = args[i];
	jarElement.add(elem);
	
	}
	else if (arg.equalsIgnoreCase("-ICFBundle"))
	{
	JarElement elem = new JarElement();
	elem.type  = "ICFBundle";
	i++;
	elem.path = args[i];
	jarElement.add(elem);
	
	}
	else if ((arg.equalsIgnoreCase("-help")) || (arg.equalsIgnoreCase("-usage")))
	{
	printUsage();
			// Help and unknown options let the loop finish, but the flag makes main return before
			// connecting.
			errorOccured = true;
	}
	else
	{
	System.out.println("ERROR: parameter not understood.  Parameter entered: " + args[i]);
	printUsage();
			errorOccured = true;
	}
	
	// Any argument switches to silent mode; e.g. only -ICFBundle /b.jar keeps the default URL and
	// context factory and the empty username.
	hasArgs = true;
	
	}
	
	if (errorOccured)
	{
	return;
	}
	
	// Interactive mode repeats the username and password prompts until each is non-empty; a blank
	// server URL or context factory falls back to the defaults.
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
	
	
	
	//Uploading the jars
	Hashtable env = new Hashtable();
	// Standard JNDI property names for the initial context factory and the provider URL.
	env.put("java.naming.factory.initial",ctxFactory );
	env.put("java.naming.provider.url", serverURL);
	
	
	OIMClient oimClient = new OIMClient(env);
	oimClient.login(username, password);
	
	PlatformUtilsService utilsService =
	oimClient.getService(PlatformUtilsService.class);
	
		JarUploadUtility jars = new JarUploadUtility();
		// Jar prompts start only after login returns; a failed login goes straight to the catch
		// block.
		Set <JarElement> jarsToLoad = jars.getJarElements();
		utilsService.uploadJars(jarsToLoad);
		// Reached only when uploadJars returns without throwing.
		System.out.println("Upload jar executed successfully");		
	}
	else
	{
	
	
	//Uploading the jars
	Hashtable env = new Hashtable();
	env.put("java.naming.factory.initial",ctxFactory );
	env.put("java.naming.provider.url", serverURL);
	
	
	OIMClient oimClient = new OIMClient(env);
	// Without a -password argument, the tool prompts for the password at the console.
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
	
	
	// Silent mode uploads the set built from the command-line options, which is empty if only
	// connection options were given.
	utilsService.uploadJars(jarElement);
	System.out.println("Upload jar executed successfully");
	}
	}
	catch(Exception e){
		System.out.println("Error occurred in performing the operation:");
		String errorMessage = "An error occured while running UploadJars.sh";
		// A null message becomes empty, so the contains checks below do not throw and just fall
		// through to the generic text.
		String message = e.getMessage() == null ? "" : e.getMessage();

		// Checks run in order and the first match wins: a message holding both
		// UnknownHostException and ConnectException is reported as an invalid hostname. An
		// unmatched failure, such as ArrayIndexOutOfBoundsException from -username given as the
		// last argument, keeps the generic text.
		if (message.contains("javax.security.auth.login.LoginException: java.lang.SecurityException")) {
			errorMessage = "INVALID USERNAME OR PASSWORD PROVIDED";
		}
		else if (message.contains("java.net.UnknownHostException")) {
			errorMessage = "INVALID HOSTNAME PROVIDED";
		}
		else if (message.contains("java.net.ConnectException")) {
			errorMessage = "INVALID PORT NUMBER PROVIDED";
		}
		else if (message.contains("java.lang.reflect.InvocationTargetException")) {
			errorMessage = "INVALID CONTEXT PROVIDED";
		}
		System.out.println(""+ errorMessage);
		// The full stack trace is printed after the short message, so the underlying cause stays
		// visible.
		e.printStackTrace();

	}
	}
	
	
	/**
	 * Called for -help, -usage, unknown options and a missing password.
	 */
	private static void printUsage()
	{
	System.out.println("Usage: \n1. To upload a jar in the silent mode:\nUploadJars.sh [-username <username>] [-password <password>] [-serverURL <t3://oimhost:oimport for weblogic or corbaloc:iiop:oimhost:oimport for websphere>] [-ctxFactory <weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere>] [-JavaTasks <Location of the Java Task Jar>] \n\n2. To upload multiple jars in the silent mode :\nUploadJars.sh [-username <username>] [-password <password>] [-serverURL <t3://oimhost:oimport for weblogic or corbaloc:iiop:oimhost:oimport for websphere>] [-ctxFactory <weblogic.jndi.WLInitialContextFactory for weblogic or com.ibm.websphere.naming.WsnInitialContextFactory for websphere>] [-JavaTasks <Location of the Java Task Jar>] [-ScheduleTask <Location of the Schedule Task Jar>] [-ThirdParty <Location of the Third Party Jar>]  [-ICFBundle <Location of the ICF Bundle Jar>]\n\n");
	}
	}
