package oracle.iam.notification.impl;

import static javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.md.MetadataUtils;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An utility to validate the XML against the given schema.
 */
public class XMLValidator {

    /**
	 * The schema that will be used for validation.
	 */
	private Schema schema;
	/**
	 * Name and MDS folder of the schema document. Both are used in the name condition and in the
	 * fetch, so they must stay consistent.
	 */
	private static final String PROVIDER_DEF_XSD_NAME = "NotificationEvent.xsd";
	private static final String PROVIDER_DEF_XSD_LOCATION = "/metadata/iam-features-notification";
	
	/**
	 * Creates the instance of <code>XMLValidator</code>.
	 */
	public XMLValidator() {
		// Logged on every construction, because each instance looks up and compiles the schema
		// again.
		NotificationLogs.LOGGER.log(Level.INFO, "Validating the XML for the Notification event ");
		
		MDSInstance mdsInstance = Platform.getMDSInstance();
		
		// create the mds session
		mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
		
		// build the filter
		final QueryItem tag = new QueryItem(W3C_XML_SCHEMA_NS_URI, "schema");
		// Matches only documents whose root is an xs:schema element in the W3C XML Schema
		// namespace.
		ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
		
		// Restricts the query to the single file at PROVIDER_DEF_XSD_LOCATION named
		// PROVIDER_DEF_XSD_NAME.
		NameCondition filecondition = ConditionFactory.createNameCondition(PROVIDER_DEF_XSD_LOCATION, PROVIDER_DEF_XSD_NAME, true);
		Condition condition = filecondition.and(elementcondition);

		// extract the xsd via MDS
		Document doc = null;
		try {
			// A null result means no matching XSD was found; the code below handles that case.
			doc = MetadataUtils.getXsdDocument(mdsInstance, tag, condition, PROVIDER_DEF_XSD_LOCATION, PROVIDER_DEF_XSD_NAME);
		} catch (MDSException e) {
			// Lookup failures surface as an unchecked exception, so the constructor declares none.
			throw new SuperRuntimeException(e);
		}
	
		// get the schema
		ArrayList<DOMSource> schemaSources = new ArrayList<DOMSource>();
		SchemaFactory sfactory = SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
		
		try {
			// Only the root element of the fetched document is compiled into the schema.
			if (doc != null) {
				schema = sfactory.newSchema(new DOMSource(doc.getDocumentElement()));
			}
			else {
				// With no XSD, a schema is built from an empty source list instead of leaving the
				// field unset.
				schema = sfactory.newSchema(schemaSources.toArray(new DOMSource[0]));
			}
		} catch (SAXException e) {
			// An XSD that does not compile fails construction rather than leaving a half-built
			// validator.
			throw new SuperRuntimeException(e);
		}
	}
	
	/**
	 * Validates the XML against the given schema. If any problem in the XML then
	 * it throws the <code>SuperRuntimeException</code>.
	 * 
	 * @param source an XML, must not be <code>null</code>.
	 */
	public void validate(Source source) {
		/* no schema found to validate, do not proceed */
		if (null == schema) {
			// Returns without validating, so the source is accepted unchecked.
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-0080057");
			return;
		}

		// construct the validator to validate the xml
		Validator validator =  schema.newValidator();
		// With this handler, only fatal errors abort validation; recoverable errors and warnings
		// are just logged.
		validator.setErrorHandler(new XMLErrorHandler());
				
		try {
			// A fresh Validator is created per call, so concurrent calls do not share validator
			// state.
			validator.validate(source);
		} catch (Exception e) {
			// Parse, I/O and handler exceptions are all wrapped the same way, so callers cannot
			// tell them apart by type.
			throw new SuperRuntimeException(e);
		}
	}
	
}
