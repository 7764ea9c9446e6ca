/*
 * Keeps scheduled-task definitions as XML documents in the MDS repository. It builds the document
 * for a task, writes it, removes a task from stored documents, and lists stored documents or their
 * names. All repository work uses static state that init sets up on demand, and every path that
 * touches MDS runs init before it uses the session or the query condition. Writes and deletions
 * pass through one shared session, so a change left unflushed by one call is committed by the next
 * flushChanges. updateSchedulerTaskinMDS relies on this by deleting without a flush and then
 * inserting.
 */
package oracle.iam.scheduler.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.XMLValidator;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchedulerMDSOperationUtil {
	/**
	 * Every static member below is shared by all callers and is assigned only in init.
	 */
	private static MDSInstance mdsInstance = null;
	/**
	 * One session serves every caller, so pending creates and deletes from different calls build
	 * up in it until flushChanges or cancelChanges.
	 */
	private static MDSSession session = null;
	private static QueryItem tag = null;
	private static ElementCondition elementcondition = null;
	private static NameCondition filecondition = null;
	private static Condition condition = null;
	private static XMLValidator validator = null;
	 // Setting up the MDS Instance, Session and initializing all the needed variables.
	private static void init() {
		// If any member is null, all of them are rebuilt, including a new session. Once every
		// member is set, later calls change nothing and keep the existing session with its pending
		// changes.
		if (null == mdsInstance || null == session || null == tag || null == elementcondition || null == filecondition || null == condition || null == validator)
		{
			mdsInstance = Platform.getMDSInstance();
			session = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
			tag = new QueryItem("http://xmlns.oracle.com/oim/scheduler", "scheduledTasks");
		    elementcondition = ConditionFactory.createElementCondition(tag);
		    filecondition = ConditionFactory.createNameCondition("/", "%", true);
		    // Queries built from this condition select documents that meet both the name condition
		    // on path "/" with pattern "%" and the element condition for scheduledTasks in the
		    // scheduler namespace, which is the same root element that getScheduleTaskDocument
		    // writes.
		    condition = filecondition.and(elementcondition);
		    // Used only by getScheduledTaskDocInMDS, to check each document it reads back against
		    // the schema.
		    validator = new XMLValidator();
		}
	}
	
	 /**
     * Inserts one document in the MDS.
     * @param taskname
     * @param doc
     * @param operationType "Create" or "Update"
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     */
	public static void insertDocumentInMDS(String taskname, Document doc, String operationType) throws CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException
	{
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "insertDocumentInMDS", new Object[] {taskname,doc,operationType});
		init();
		
		// The object name is the task name placed as-is between /db/ and .xml. For example, task
		// Purge becomes /db/Purge.xml, the same form that getScheduledTaskFileNameInMDS later
		// reports.
		String moname = "/db/" + taskname + ".xml";
		try {
			session.createMetadataObject (moname, doc);
			// This flush also writes anything already pending in the shared session, such as a
			// deletion left unflushed by deleteSchedulerTaskinMDS.
			session.flushChanges();
		} 
		catch (MDSIOException e) {
			// operationType is compared ignoring case and only picks which checked exception wraps
			// the MDS failure. For any other value no exception is thrown and the method goes on
			// to its exit log. A null operationType fails here only when an MDS error has
			// occurred.
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020068");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020068");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
		} 
		catch (ConcurrentMOChangeException e) {
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020069");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020069");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
		} 
		catch (ValidationException e) {
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020070");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020070");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
		} 
		catch (UnsupportedUpdateException e) {
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020067");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020067");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
		} 
		catch (MetadataExistsException e) {
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020077");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020077");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
		} 
		catch (ReferenceException e) {
			if (operationType.equalsIgnoreCase("Create")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020075");
				throw new CreateScheduleTaskDefinitionException(e.getMessage());
			}
			else if (operationType.equalsIgnoreCase("Update")){
				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020075");
				throw new UpdateScheduleTaskDefinitionException(e.getMessage());
			}
				
		}
		TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "insertDocumentInMDS", new Object[] {taskname,doc,operationType});
	}
	
    /**
     * Creates and returns Document form for the ScheduledTask object.
     * @param schTask
     * @return 
     * @throws SchedulerException
     */
	public static Document getScheduleTaskDocument(ScheduledTask schTask)
			throws SchedulerException {
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "getScheduleTaskDocument", new Object[] {schTask});
		try {
			DocumentBuilder docBuilder = Platform.getDocumentBuilderFactory().newDocumentBuilder();
			
			// Builds a new document with a scheduledTasks root that holds one task element. Every
			// element uses the scheduler namespace, so the result matches the query condition that
			// the readers use.
			Document newDoc = docBuilder.newDocument();
			Element scheduledTasks = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","scheduledTasks");
			newDoc.appendChild(scheduledTasks);
			Element task = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","task");
			scheduledTasks.appendChild(task);
			
			Element name = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","name");
			name.setTextContent(schTask.getName());
			task.appendChild(name);
			
			Element classElem = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","class");
			classElem.setTextContent(schTask.getClassName());
			task.appendChild(classElem);
			
			Element description = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","description");
			description.setTextContent(schTask.getDescription());
			task.appendChild(description);
				
			Element retry = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","retry");
			// The retry count is written as decimal text, for example 3 becomes "3".
			retry.setTextContent(schTask.getRetryCount()+"");
			task.appendChild(retry);
			
			// The parameters element is written only when the task has at least one parameter, so
			// a null or empty map leaves the task without it.
			if(schTask.getParameters()!=null && schTask.getParameters().size()>0)
			{
				
				Element parameters = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","parameters");
				task.appendChild(parameters);
				
				HashMap<String, JobParameter> jobParameters=schTask.getParameters();
			
				// Parameters come out in HashMap key order, which need not match the order in
				// which they were added.
				Iterator it = jobParameters.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					JobParameter jobParameter = jobParameters.get(key);
					
					// Data types are matched exactly and case-sensitively against String, Number,
					// Boolean and ITResource. A parameter with any other type, or with a null
					// type, gets no element and is left out of the document. In each matched case
					// the parameter name becomes the element text, and the required and encrypted
					// flags become "true" or "false" attributes.
					if ("String".equals(jobParameter.getDataType())){
						Element jobParams = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","string-param");
						parameters.appendChild(jobParams);
						jobParams.setAttribute("required", jobParameter.isRequired()+"");
						jobParams.setAttribute("encrypted", jobParameter.isEncrypted()+"");
						jobParams.setAttribute("helpText", jobParameter.getHelpText());
						jobParams.setTextContent(key);
					}
					
					if ("Number".equals(jobParameter.getDataType())){
						Element jobParams = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","number-param");
						parameters.appendChild(jobParams);
						jobParams.setAttribute("required", jobParameter.isRequired()+"");
						jobParams.setAttribute("encrypted", jobParameter.isEncrypted()+"");
						jobParams.setAttribute("helpText", jobParameter.getHelpText());
						jobParams.setTextContent(key);
					}
					
					if ("Boolean".equals(jobParameter.getDataType())){
						Element jobParams = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","boolean-param");
						parameters.appendChild(jobParams);
						jobParams.setAttribute("required", jobParameter.isRequired()+"");
						jobParams.setAttribute("encrypted", jobParameter.isEncrypted()+"");
						jobParams.setAttribute("helpText", jobParameter.getHelpText());
						jobParams.setTextContent(key);
					}
					
					if ("ITResource".equals(jobParameter.getDataType())){
						Element jobParams = newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler","it-res-param");
						parameters.appendChild(jobParams);
						jobParams.setAttribute("required", jobParameter.isRequired()+"");
						jobParams.setAttribute("encrypted", jobParameter.isEncrypted()+"");
						jobParams.setAttribute("helpText", jobParameter.getHelpText());
						jobParams.setTextContent(key);
					}
				}
			}
			// Nothing is stored here; insertDocumentInMDS and updateSchedulerTaskinMDS are the
			// methods that write a document to MDS.
			TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "getScheduleTaskDocument", new Object[] {newDoc});
			return newDoc;
			
		} 
		catch (ParserConfigurationException e)
		{
			// Both kinds of builder setup failure are wrapped in the same SchedulerException,
			// whose message carries the task's class name.
			TriggerLogs.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056", new Object[] { schTask.getClassName() }),e);
		} 
		catch (FactoryConfigurationError e) 
		{
			TriggerLogs.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056", new Object[] { schTask.getClassName() }),e);
		}
	}
	
    /**
     * Updates Task XML in MDS path
     * @param taskName
     * @param xmlDoc
     * @param operationType "Create" or "Update"
     * @throws DeleteScheduleTaskDefinitionException
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     */
	public static void updateSchedulerTaskinMDS ( String taskName , Document xmlDoc, String operationType) 
			throws DeleteScheduleTaskDefinitionException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException  
	{
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "updateSchedulerTaskinMDS", new Object[] {taskName,xmlDoc,operationType});
			try
			{
				// Find and delete scheduler tasks. The deletion is flushed with the insert, and
				// dropped when either fails, so the old definition stays.
				deleteSchedulerTaskinMDS(taskName, false);
				insertDocumentInMDS(taskName, xmlDoc,operationType);
			}
			catch (DeleteScheduleTaskDefinitionException e) 
			{
				// Each handler discards all pending changes in the shared session, not only those
				// from this call, then logs IAM-1020057 and rethrows the original exception
				// unchanged.
				session.cancelChanges();
				TriggerLogs.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
				throw e;
			} catch (CreateScheduleTaskDefinitionException e)
			{
				session.cancelChanges();
				TriggerLogs.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
				throw e;
			} catch (UpdateScheduleTaskDefinitionException e)
			{
				session.cancelChanges();
				TriggerLogs.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
				throw e;
			}
		TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "updateSchedulerTaskinMDS", new Object[] {taskName,xmlDoc,operationType});
			
	}
	 /**
     * Deletes Task XML in MDS path by TaskName
     * @param taskName
     * @param flush false to leave the deletion in the session for a later flush
     * @throws DeleteScheduleTaskDefinitionException
     */
	public static void deleteSchedulerTaskinMDS(String taskName, boolean flush) throws DeleteScheduleTaskDefinitionException
	{
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "deleteSchedulerTaskinMDS", new Object[] {taskName});
		init();
		// Uses the same document query as the readers. Every matching document is scanned, so a
		// task name found in several documents is removed from each of them.
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
		Iterator<DocumentResult> results = docQuery.execute();
		while (results.hasNext()) 
		{
			DocumentResult er = results.next();
	    	MOReference moref = er.getMOName().getMDSReference().getMOReference();
	    	MetadataObject mutableMO = null;
	    	try
	    	{
	    		 // A mutable object is needed to change the document. Documents that raise
	    		 // not-found or unsupported-update here are skipped without error.
	    		 mutableMO = session.getMutableMO(moref); 
	    	}
	    	catch (MetadataNotFoundException e) 
	    	{
	    		continue;
			} catch (UnsupportedUpdateException e)
			{
				continue;
			}
	    
	    	Document doc = mutableMO.getDocument();
	    	// Normalizing merges adjacent text nodes, so the first child of a name element holds
	    	// the whole name text that is read below.
	    	doc.getDocumentElement().normalize();
	    
	    	// Matches task elements by node name, wherever they sit in the document.
	    	NodeList nl = doc.getElementsByTagName("task");
	    	for (int k=0; k< nl.getLength();k++)
	    	{
	    		String name=null;
	    		Node currentNode = nl.item(k);
	    		// Each task must have a name element whose first child is a text node. That text
	    		// is compared exactly with taskName.
	    		name= ((Element)((Element) currentNode).getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
	    		if (name!=null && name.equals(taskName))
	    		{
	    			try
	    			{
	    				// When this task is the only one in the document, the whole object is
	    				// deleted; otherwise only its task element is removed and the other tasks
	    				// stay. For example, a document holding tasks A and B keeps B after A is
	    				// deleted.
	    				if (nl.getLength() == 1)
	    				{
							session.deleteMetadataObject(moref);
							TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020071", moref.getMOName().getAbsoluteName());
	    				}
	    				else
	    				{
	    					NodeList childNodes = currentNode.getChildNodes();
	    					for (int x=0; x<childNodes.getLength();x++){
	    						Node childNode= childNodes.item(x);
	    						currentNode.removeChild(childNode);
	    					}
	    					Node parentNode=currentNode.getParentNode();
	    					// Detaching the task element from its parent is what removes it from
	    					// the mutable document.
	    					parentNode.removeChild(currentNode);
	    				}
	    				
	    				// Changes are flushed per match (unless flush is false), then the cached
	    				// entry for the task name is dropped so that readers do not see the old
	    				// definition.
	    				if (flush) {
	    					// With flush false, as updateSchedulerTaskinMDS passes, the deletion
	    					// waits for the next flushChanges or cancelChanges on the shared
	    					// session.
	    					session.flushChanges();
	    				}
					    Cache cache = Cache.getInstance();
                        cache.flushEntry(taskName);
	    			}
	    			catch (MDSIOException e) 
	    			{
	    				// Any MDS failure stops the scan with
	    				// DeleteScheduleTaskDefinitionException. Matches handled earlier stay
	    				// flushed when flush is true, and stay pending in the session when it is
	    				// false.
	    				TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020068");
						throw new DeleteScheduleTaskDefinitionException(e.getMessage());
					} catch (ConcurrentMOChangeException e) 
					{
						TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020069");
						throw new DeleteScheduleTaskDefinitionException(e.getMessage());
					} catch (ValidationException e) 
					{
						TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020070");
						throw new DeleteScheduleTaskDefinitionException(e.getMessage());
					} catch (UnsupportedUpdateException e)
					{
						TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020067");
						throw new DeleteScheduleTaskDefinitionException(e.getMessage());
					}
					
	    		}
	    			
	    	}
		}
		TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "deleteSchedulerTaskinMDS", new Object[] {taskName});
	}
	
	
	/**
     * Gets Task Definition Document(s) from MDS path, returns them as an ArrayList.
     * @return
     */
	public static ArrayList<Document> getScheduledTaskDocInMDS()
	{
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "getScheduledTaskDocInMDS");
		init();
		// Returns an empty list when no document matches. Documents the session reports as not
		// found are skipped.
		ArrayList<Document> docList= new ArrayList<Document>();
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
		
		Iterator<DocumentResult> results = docQuery.execute();
		while (results.hasNext()) 
		{
			DocumentResult er = results.next();
	    	MOReference moref = er.getMOName().getMDSReference().getMOReference();
	    	MetadataObject mobj = null;
	    	try 
	    	{
	    		mobj = session.getMetadataObject(moref);
			} 
	    	catch (MetadataNotFoundException e)
	    	{
	    		continue;
			}
	    	Document doc = mobj.getDocument();
	    	doc.getDocumentElement().normalize();
	    	/**
	    	 * validate the document with the schema
	    	 */
	    	validator.validate(new DOMSource(doc.getDocumentElement()));
	    	// Each document is added after the validate call, in the order the query returns them.
	    	docList.add(doc);
		}
		TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "getScheduledTaskDocInMDS");
		return docList;
	}
	
	 /**
     * Gets Task Definition File name(s) from MDS path, returns them as an ArrayList.
     * @return
     */
	public static ArrayList<String> getScheduledTaskFileNameInMDS()
	{
		TriggerLogs.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "getScheduledTaskFileNameInMDS");
		init();
		
		ArrayList<String> fileNameList= new ArrayList<String>();
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
		
		Iterator<DocumentResult> results = docQuery.execute();
		while (results.hasNext()) 
		{
			DocumentResult er = results.next();
	    	MOReference moref = er.getMOName().getMDSReference().getMOReference();
	    	MetadataObject mobj = null;
	    	// Records the absolute object name of each match without loading the object, so a name
	    	// is listed even for an object that getScheduledTaskDocInMDS would skip as not found.
	    	String fileName=moref.getMOName().getAbsoluteName();
	    	fileNameList.add(fileName);
		}
		TriggerLogs.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "getScheduledTaskFileNameInMDS");
		return fileNameList;
	}
		
}
