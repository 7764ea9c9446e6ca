/*
 * Loads the ScheduleTask XML Schema documents from MDS once, in the constructor, and merges them
 * into a single Schema that validate then checks sources against. The constructor opens a
 * READ_COMMITTED MDS session, finds every xs:schema document under /schema whose name matches the
 * ScheduleTask%.xsd pattern, and turns each document's root element into a DOMSource for the
 * SchemaFactory. Any lookup or schema-compilation failure is rethrown as SuperRuntimeException, so
 * an instance exists only if the schema was built.
 */
package oracle.iam.scheduler.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLValidator
{   
    /**
     * Compiled once per instance and shared by every validate call; each call makes its own
     * Validator from it.
     */
    private Schema schema;
    
    /**
     * Constructs a new {@link oracle.iam.scheduler.impl.XMLValidator} initializing 
     * the <code>schema</code> from the ScheduleTask schema documents stored in MDS.
     */
    public XMLValidator()
    {
        // initialize the schema for the validation
        MDSInstance mdsInstance = Platform.getMDSInstance();
        // The session is used only to fetch the metadata objects that the document query below
        // returns.
        MDSSession sess = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
        QueryItem tag = new QueryItem("http://www.w3.org/2001/XMLSchema", "schema");
        ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
        NameCondition filecondition = ConditionFactory.createNameCondition("/schema", "ScheduleTask%.xsd", true);
        Condition condition = filecondition.and(elementcondition);        
        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
        Iterator<DocumentResult> results = docQuery.execute();
        ArrayList<DOMSource> schemaSources = new ArrayList<DOMSource>();
        while (results.hasNext())
        {
            DocumentResult er = results.next();
            // Each query result only names a document, so its MOReference is resolved through the
            // session to get the actual MetadataObject.
            MOReference moref = er.getMOName().getMDSReference().getMOReference();
            MetadataObject mobj = null;
            try {
                mobj = sess.getMetadataObject(moref);
            } catch (MetadataNotFoundException e) {
                throw new SuperRuntimeException(e);
            }
            Document doc = mobj.getDocument();            
            // The root element, not the Document, is wrapped, so each schema document becomes one
            // Source for newSchema.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            schemaSources.add(source);
        }
        
        // get the schema.
        SchemaFactory sfactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            // All collected sources are compiled together into one Schema, which lets the schema
            // documents refer to each other's components.
            schema = sfactory.newSchema(schemaSources.toArray(new DOMSource[0]));
        } catch (SAXException e) {
            throw new SuperRuntimeException(e);
        }
    }
    
    /**
     * Validates the input <code>source</code> using a resolved
     * {@link javax.xml.validation.Schema schema}.
     * @param source the {@link javax.xml.transform.Source}
     */
    public void validate(Source source)
    {
    	// With no schema, the call logs IAM-0080057 at INFO and returns without validating, so the
    	// source is accepted unchecked.
    	if(null == this.schema)
    	{
    		LoggerHolder.LOGGER.log(Level.INFO, "IAM-0080057");
    		return;
    	}
    	
        // use Java Validation API to validate the schema.
        Validator validator = this.schema.newValidator();
        // A new Validator is made on each call because a Validator keeps per-validation state,
        // while the Schema itself can be shared.
        validator.setErrorHandler(new XMLErrorHandler());
        try {
            // Any validation or I/O exception is wrapped in SuperRuntimeException, so callers see
            // one unchecked failure type.
            validator.validate(source);
        } catch (Exception e) {
            throw new SuperRuntimeException(e);
        }
    }
}
