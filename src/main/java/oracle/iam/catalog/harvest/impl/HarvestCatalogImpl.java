/*
 * Coordinates four catalog jobs: harvesting by type, seeding metadata from a CSV file,
 * recalculating tags, and seeding a technical glossary from XML files. Harvest, tag and sync calls
 * look up a Catalogable for each OIMType through CatalogableFactory and pass on its Result. CSV
 * seeding turns each row into a map keyed by column, then into a Catalog item, and sends all items
 * to CatalogService in one call. Glossary seeding streams each XML file through a delegating event
 * reader that cuts every outermost entitlementValue element into its own document. These documents
 * are batched into SeedingTask jobs on the AsyncService, and the file is then archived.
 */
package oracle.iam.catalog.harvest.impl;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;
import javax.xml.transform.stax.StAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.exception.CatalogHarvestException;
import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.api.HarvestCatalog;
import oracle.iam.catalog.harvest.factory.CatalogableFactory;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.scheduledTask.SeedingTask;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogEnrichmentData;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;

import org.xml.sax.SAXException;

/**
 * Has no instance fields; each call builds its own services and working state.
 */
public class HarvestCatalogImpl implements HarvestCatalog {

	/**
	 * Validation runs once. If it fails, the list holds only that failed Result and no type is
	 * harvested; otherwise it holds one Result per requested type, in argument order.
	 */
	@Override
	public List<Result> harvestCatalogData(Mode mode, Date lastHarvested, OIMType... oimTypes) {

		List<Result> resultList = new ArrayList<Result>();

		Result result = validateInputData(mode, lastHarvested);
		if (result.isStatusFlag()) {

			for (OIMType oimType : oimTypes) {
				CatalogableFactory harvestFactory = CatalogableFactory.getInstance();
				Catalogable catalogable = harvestFactory.getCatalogableEntities(oimType);
				// Each type's Result replaces the validation Result and is added as is, so one
				// failed type does not stop the later ones.
				result = catalogable.harvestCatalogItems(mode, oimType, lastHarvested);
				resultList.add(result);
			}
		} else {
			resultList.add(result);
		}
		return resultList;
	}

	/**
	 * A null mode fails with a message listing both Full and Incremental. A mode with a null date
	 * fails with a different code. Only when both are present is the flag true; the contains check
	 * can only fail for null, since every non-null enum constant is among values().
	 */
	private Result validateInputData(Mode mode, Date lastHarvested) {

		Result result = new Result();
		if (mode != null && Arrays.asList(Mode.values()).contains(mode)) {

			if (null == lastHarvested) {
				result.setException(
						new CatalogException(LRB.DEFAULT.getString("IAM-7130309"), "IAM-7130309"));
				result.setStatusFlag(false);
			} else {
				result.setStatusFlag(true);
			}

		} else {
			result.setException(new CatalogException(
					LRB.DEFAULT.getString("IAM-7130308", new String[] { Mode.Full.getValue(), Mode.Incremental.getValue() }),
					"IAM-7130308", new String[] { Mode.Full.getValue(), Mode.Incremental.getValue() }));
			result.setStatusFlag(false);
		}
		return result;
	}

	/**
	 * Method to seed CatalogMetadata from a .csv file whose first row holds the
	 * metadata column names
	 * 
	 * @param mode     the seeding mode
	 * @param filePath the .csv file path
	 * @return Result
	 */
	@Override
	public Result seedCatalogMetadata(Mode mode, String filePath) {
		Result result = new Result();
		CatalogService catalogService = Platform.getService(CatalogService.class);
		// A parse failure comes back as a failed Result rather than being thrown, and nothing
		// reaches the catalog service.
		List<Map<String, String>> metadataList = null;
		try {
			metadataList = parseFile(filePath);
		} catch (CatalogException e) {
			result.setException(e);
			result.setStatusFlag(false);
			result.setMessage("Error reading file : " + e.getLocalizedMessage());
			return result;
		}
		List<Catalog> catalogItemList = new ArrayList<Catalog>();
		// Each row becomes one Catalog item: the four identity columns set its fields and every
		// other column becomes a MetaData entry named by its column.
		for (Map<String, String> metadata : metadataList) {
			Catalog catalogItem = new Catalog();
			long catalogId = 0;
			String entityKey = null;
			OIMType entityType = null;
			String entityName = null;

			List<MetaData> metadatas = new ArrayList<MetaData>();
			for (Map.Entry<String, String> metadataEntry : metadata.entrySet()) {

				if (metadataEntry.getKey().equalsIgnoreCase("CATALOG_ID")) {
					// Values are read back by fixed upper-case keys, which match because parseFile
					// stores keys trimmed and upper-cased; a non-numeric or empty CATALOG_ID
					// throws NumberFormatException out of this method.
					catalogId = Long.parseLong(metadata.get("CATALOG_ID"));
					continue;
				} else if (metadataEntry.getKey().trim().equalsIgnoreCase("ENTITY_TYPE")) {

					// Compares case-insensitively against every OIMType value; with no match the
					// item's type stays unset.
					for (OIMType oimType : OIMType.values()) {
						if (oimType.getValue().equalsIgnoreCase(metadata.get("ENTITY_TYPE"))) {
							entityType = oimType;
						}
					}
					continue;
				} else if (metadataEntry.getKey().trim().equalsIgnoreCase("ENTITY_KEY")) {
					entityKey = metadata.get("ENTITY_KEY");
					continue;
				} else if (metadataEntry.getKey().trim().equalsIgnoreCase("ENTITY_NAME")) {
					entityName = metadata.get("ENTITY_NAME");
					continue;
				}

				MetaData metaData = new MetaData();
				MetaDataDefinition metaDataDefinition = new MetaDataDefinition();
				metaDataDefinition.setDbColumnName(metadataEntry.getKey());
				metaData.setMetaDataDefinition(metaDataDefinition);
				metaData.setValue(metadataEntry.getValue());
				metadatas.add(metaData);
			}
			// A missing CATALOG_ID leaves the default 0, so no id is set on the item.
			if (catalogId > 0)
				catalogItem.setId(catalogId);
			if (entityType != null)
				catalogItem.setEntityType(entityType);
			if (entityKey != null)
				catalogItem.setEntityKey(entityKey);
			if (entityName != null)
				catalogItem.setEntityName(entityName);
			catalogItem.setMetadata(metadatas);
			catalogItemList.add(catalogItem);
		}
		// All rows go to the service in one call, and its Result is returned unchanged.
		result = catalogService.updateCatalogMetadataValues(catalogItemList);
		return result;

	}

	/**
	 * 
	 * The method to parse the file, using the first row as reference for column
	 * names, and return the list of map objects with the db column name as key
	 * and its value as value
	 * 
	 * @param filePath the file path to be read for parsing
	 * @return List<Map<String, String>> the list of map object with the db
	 *         column Name and its values
	 * @throws CatalogException
	 */
	private List<Map<String, String>> parseFile(String filePath) throws CatalogException {
		List<Map<String, String>> parsedMetadataMapList = new ArrayList<>();
		// Any of these names in the header rejects the whole file before any row is mapped. The
		// match is exact and case-sensitive on the raw header.
		List<String> excludeColumnlist = Arrays.asList("IS_DELETED", "ENTITY_DISPLAY_NAME", "ENTITY_DESCRIPTION",
				"TAGS", "RISK_UPDATE_DATE", "PARENT_ENTITY_KEY", "PARENT_ENTITY_TYPE", "CATALOG_CREATE",
				"CATALOG_CREATEBY", "CATALOG_UPDATE", "CATALOG_UPDATEBY");

		File file = new File(filePath);
		try {

			CSVReader reader = new CSVReader(new FileReader(file));
			// readAll loads every row into memory; an empty file gives an empty list and so no
			// maps.
			List parsedItems = reader.readAll();
			if (parsedItems.size() > 0) {
				String[] headerArray = (String[]) parsedItems.get(0);
				for (String header : headerArray) {
					if (excludeColumnlist.contains(header)) {
						throw new CatalogException(LRB.DEFAULT.getString("IAM-7130312", header),
								"IAM-7130312", new String[] { header });
					}
				}
				parsedItems.remove(0);
				for (Object parsedItem : parsedItems) {
					Map<String, String> parsedMetadataMap = new HashMap<>();
					String[] metadataArray = (String[]) parsedItem;
					// The header length drives the columns. Missing trailing cells become empty
					// strings through the caught index exception, and extra cells are ignored.
					// Example: header a,b,c with row x,y gives A=x, B=y, C="".
					for (int i = 0; i < headerArray.length; i++) {
						try {
							// An ITEM_RISK column also stamps RISK_UPDATE_DATE with the current
							// time as Date.toString text; the header check above stops a file from
							// supplying a column named exactly that.
							if (headerArray[i].trim().equalsIgnoreCase("ITEM_RISK")) {
								parsedMetadataMap.put("RISK_UPDATE_DATE", new Date().toString());
							}
							parsedMetadataMap.put(headerArray[i].trim().toUpperCase(), metadataArray[i]);
						} catch (ArrayIndexOutOfBoundsException e) {
							parsedMetadataMap.put(headerArray[i].trim().toUpperCase(), "");
						}
					}
					parsedMetadataMapList.add(parsedMetadataMap);
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file and a read or CSV error map to different message codes, each keeping
			// its cause.
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130314"), e, "IAM-7130314");
		} catch (IOException | CsvException e) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130310"), e, "IAM-7130310");
		}
		return parsedMetadataMapList;
	}

	/**
	 * Does no validation; each type's Catalogable supplies one Result in argument order, and an
	 * empty argument list returns an empty list.
	 */
	@Override
	public List<Result> recalculateTags(OIMType... oimTypes) {
		List<Result> resultList = new ArrayList<Result>();
		for (OIMType oimType : oimTypes) {

			Result result = new Result();
			CatalogableFactory harvestFactory = CatalogableFactory.getInstance();
			Catalogable catalogable = harvestFactory.getCatalogableEntities(oimType);
			result = catalogable.recalculateAndUpdateTags(oimType);
			resultList.add(result);
		}
		return resultList;

	}

	/**
	 * Accepts only a directory. For each .xml file directly inside it, the file is parsed and its
	 * entitlements are queued. The file is then copied into the archive subdirectory under a
	 * time-prefixed name and deleted. If the archive directory can't be found or made, files stay
	 * in place. The first failing file throws and ends the loop.
	 */
	@Override
	public Result seedTechincalGlossary(String filePath) throws CatalogHarvestException {
		String archiveDirName = "archive";
		String logDirFile = "xmlprocessedlogs";

		Result result = new Result();
		result.setStatusFlag(true);
		File file = new File(filePath);
		boolean isDirectoryCreated = false;
		if (file.isDirectory()) {
			File archiveDir = new File(filePath + File.separator + archiveDirName);
			File logFile = new File(filePath + File.separator + logDirFile);

			/*
			 * create the archive directory if it does not exist; processed files are
			 * only moved there when it is available
			 */
			if (!archiveDir.exists()) {
				if (archiveDir.mkdir()) {
					isDirectoryCreated = true;
				}
			} else
				isDirectoryCreated = true;

			if (!logFile.exists())
				logFile.mkdir();

			// list() returns bare names, so each is joined back to the directory; the suffix test
			// is case-sensitive.
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".xml")) {

					FileChannel source = null;
					FileChannel destination = null;
					FileInputStream xmlInput = null;

					try {
						File sourceFile = new File(filePath + File.separator + files[i]);
						// Replacing spaces and colons makes Date.toString usable as a file-name
						// prefix, e.g. 10:15:30 becomes 10_15_30. The archive copy and the log
						// path share it.
						String appendDate = new Date().toString().replace(" ", "_").replace(":", "_");
						File moveFile = new File(archiveDir.getAbsolutePath() + File.separator + appendDate + files[i]);

						XMLInputFactory inputFactory = XMLInputFactory.newInstance();
						// Turns off external entities on the StAX factory before the stream is
						// read.
						inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
						xmlInput = new FileInputStream(sourceFile);
						XMLEventReader reader = inputFactory.createXMLEventReader(xmlInput);

						// substring drops the four-character .xml suffix, so orders.xml yields the
						// prefix plus orders.log. Only this path string is passed on, to each
						// queued task.
						String fileName = logFile.getAbsolutePath() + File.separator + appendDate
								+ files[i].substring(0, files[i].length() - 4) + ".log";
						createSeparateXmlFromTheReader(reader, fileName);
						// The input is closed before the copy; closing it again in finally has no
						// further effect on a FileInputStream.
						reader.close();
						xmlInput.close();
						// Set for each file, so after the loop they reflect the last file; a
						// directory with no .xml files keeps true and no message.
						result.setStatusFlag(true);
						result.setMessage("Technical Glossary seeded successfully");

						if (isDirectoryCreated) {

							source = new FileInputStream(sourceFile).getChannel();
							destination = new FileOutputStream(moveFile).getChannel();

							long count = 0;
							long size = source.size();
							// transferFrom may move fewer bytes than asked, so the counts add up
							// until the full size is copied; a 0-byte file ends after the first
							// call.
							while ((count += destination.transferFrom(source, count, size - count)) < size)
								;

							// The original is removed only after the copy completes.
							sourceFile.delete();
						}

					} catch (XMLStreamException ex) {
						// Each handler marks the Result failed but then throws, so the caller gets
						// the exception, not this Result.
						result.setStatusFlag(false);
						result.setException(ex);
						throw new CatalogHarvestException(ex);
					} catch (FileNotFoundException e) {
						result.setStatusFlag(false);
						result.setException(e);
						throw new CatalogHarvestException(e);
					} catch (FactoryConfigurationError e) {
						result.setStatusFlag(false);
						result.setException(e);
						throw new CatalogHarvestException(e);
					} catch (GenericEntitlementServiceException e) {
						result.setStatusFlag(false);
						result.setException(e);
						throw new CatalogHarvestException(e);
					} catch (IOException e) {
						result.setStatusFlag(false);
						result.setException(e);
						throw new CatalogHarvestException(e);
					} catch (SAXException e) {
						result.setStatusFlag(false);
						result.setException(e);
						throw new CatalogHarvestException(e);
					} finally {

						// Closes whatever was opened; a close failure throws and replaces any
						// exception already in flight.
						if (xmlInput != null) {
							try {
								xmlInput.close();
							} catch (IOException e) {
								throw new CatalogHarvestException(e);
							}
						}
						if (source != null) {
							try {
								source.close();
							} catch (IOException e) {
								throw new CatalogHarvestException(e);
							}
						}
						if (destination != null) {
							try {
								destination.close();
							} catch (IOException e) {
								throw new CatalogHarvestException(e);
							}
						}

					}

				}
			}
		} else {
			// A path that isn't a directory, including one that does not exist, ends here.
			throw new CatalogHarvestException(LRB.DEFAULT.getString("IAM-7130322"), "IAM-7130322");
		}

		return result;
	}

	private void createSeparateXmlFromTheReader(final XMLEventReader reader, String fileName)
			throws XMLStreamException, GenericEntitlementServiceException, IOException, SAXException,
			XMLStreamException {
		// Reading the document through InnerReader does the splitting as a side effect. The batch
		// list and name map are shared with it, handed to submitXMLToQueue, then cleared and
		// reused for the next batch.
		CatalogableFactory harvestFactory = CatalogableFactory.getInstance();
		EntitlementCatalogable catalogableEntity = (EntitlementCatalogable) harvestFactory
				.getCatalogableEntities(OIMType.Entitlement);
		// The Entitlement Catalogable decides whether schema validation runs.
		boolean isValidationrequired = catalogableEntity.isXsdValidationRequired();
		long startTime = System.currentTimeMillis();
		List<CatalogEnrichmentData> catalogEnrichmentDatas = new ArrayList<CatalogEnrichmentData>();
		HashMap<String, Long> entityNameKey = new HashMap<String, Long>();

		// Holds the attribute value of the latest outermost attribute element and goes with every
		// batch.
		StringBuffer sdcLabel = new StringBuffer();

		// Watches each event as it is pulled and returns it unchanged. Outermost attribute tags
		// mark group boundaries, the first applicationInstance text names the parent, and each
		// outermost entitlementValue subtree is written into its own document.
		class InnerReader extends EventReaderDelegate {
			/**
			 * Batch size from a system property; a batch goes out when the list reaches exactly
			 * this size.
			 */
			int batchCount = DBRepository.getEnrichmentBatchSizeSystemPropertyValue();

			/**
			 * Nesting depth of entitlementValue; zero means no entitlement is being copied.
			 */
			long startNode = 0;

			XMLEventWriter writer = null;
			ByteArrayOutputStream arrayOutputStream = null;
			String appinstanceName = null;
			String appInstanceKey = null;
			boolean appInstanceFoundInXml = false;
			boolean entitlementFoundInXML = false;
			boolean nextNodeisEntitlementname = false;
			OIMType entityType = OIMType.Entitlement;
			OIMType parentEntityType = OIMType.ApplicationInstance;
			String entityName = null;
			EntitlementService entitlementService = Platform.getService(EntitlementService.class);
			ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
			ApplicationInstance applicationInstance = null;
			XMLEvent startDocumentEvent = null;
			XMLEvent event = null;
			/**
			 * Nesting depth of attribute; only depth zero starts a new group.
			 */
			long attributeNode = 0;

			public InnerReader(XMLEventReader eventReader) {
				super(eventReader);
			}

			@Override
			public XMLEvent nextEvent() {

				try {
					event = super.nextEvent();

					if (event.getEventType() == XMLStreamConstants.START_DOCUMENT) {

						// Kept so every entitlement document can begin with the same document
						// start.
						startDocumentEvent = event;
					}
					/**
					 * on an attribute tag, flush the pending batch at the outermost level, or
					 * copy the nested tag to the current entitlement output
					 */
					else if (event.getEventType() == XMLEvent.START_ELEMENT
							&& event.asStartElement().getName() != null
							&& event.asStartElement().getName().toString().equals("attribute")) {

						if (attributeNode == 0) {
							// A new group starts, so pending items go out under the old label
							// before it changes.
							if (catalogEnrichmentDatas.size() > 0) {
								submitXMLToQueue(catalogEnrichmentDatas, entityNameKey, sdcLabel.toString(),
										fileName);

								catalogEnrichmentDatas.clear();
								entityNameKey.clear();
							}

							/**
							 * This is the start of the first attribute node we are getting the label of the
							 * attribute represented as the sdc
							 */
							StartElement startElement = event.asStartElement();
							Iterator iterator = startElement.getAttributes();
							// The label is replaced for each attribute, so the last attribute's
							// value is kept.
							while (iterator.hasNext()) {
								Attribute attr = (Attribute) iterator.next();
								if (!sdcLabel.toString().equals(""))
									sdcLabel.delete(0, sdcLabel.length());
								sdcLabel.append(attr.getValue());
							}

						} else {

							// A nested attribute belongs to the current entitlement and is copied
							// into its document.
							writer.add(event);
						}
						attributeNode = attributeNode + 1;
					}
					// At the end of an attribute tag, copy it only if it is a nested one
					else if (event.getEventType() == XMLEvent.END_ELEMENT
							&& event.asEndElement().getName() != null
							&& event.asEndElement().getName().toString().equals("attribute")) {
						attributeNode = attributeNode - 1;
						// The outermost closing tag is not copied, matching its uncopied start.
						if (attributeNode != 0)
							writer.add(event);
					} else if (appInstanceFoundInXml && event.getEventType() == XMLStreamConstants.CHARACTERS) {
						// The first text after the applicationInstance tag is the parent name; its
						// key is kept as text for all later entitlements and stays null if no
						// instance is found.
						Characters characters = event.asCharacters();
						appInstanceFoundInXml = false;
						appinstanceName = characters.getData();
						applicationInstance = applicationInstanceService
								.findApplicationInstanceByName(appinstanceName);

						if (applicationInstance != null) {
							appInstanceKey = new Long(applicationInstance.getApplicationInstanceKey()).toString();
						}
					} else if (event.getEventType() == XMLEvent.START_ELEMENT
							&& event.asStartElement().getName() != null
							&& event.asStartElement().getName().toString().equals("applicationInstance")
							&& appinstanceName == null) {
						// Requiring a null name means only the first applicationInstance in a
						// document is read.
						appInstanceFoundInXml = true;
					} else if (entitlementFoundInXML && event.getEventType() == XMLEvent.START_ELEMENT
							&& event.asStartElement().getName() != null
							&& event.asStartElement().getName().toString().equals("value")) {
						// The text of an entitlement's first value element becomes its name; the
						// flags clear after that text, so later value elements are only copied.
						nextNodeisEntitlementname = true;
						writer.add(event);
					} else if (nextNodeisEntitlementname && entitlementFoundInXML
							&& event.getEventType() == XMLStreamConstants.CHARACTERS) {
						Characters characters = event.asCharacters();
						entitlementFoundInXML = false;
						nextNodeisEntitlementname = false;
						entityName = characters.getData();
						writer.add(event);
					} else if (event.getEventType() == XMLEvent.START_ELEMENT
							&& event.asStartElement().getName() != null
							&& event.asStartElement().getName().toString().equals("entitlementValue")) {
						// The outermost entitlementValue opens a fresh in-memory writer seeded
						// with the saved document start; nested ones are just copied.
						if (startNode == 0) {

							try {
								entitlementFoundInXML = true;
								arrayOutputStream = new ByteArrayOutputStream();
								writer = XMLOutputFactory.newInstance().createXMLEventWriter(arrayOutputStream);
								writer.add(startDocumentEvent);
								writer.add(event);
							} catch (javax.xml.stream.FactoryConfigurationError e) {
								e.printStackTrace();
							}

						} else
							writer.add(event);

						startNode = startNode + 1;
					} else if (event.getEventType() == XMLEvent.END_ELEMENT
							&& event.asEndElement().getName() != null
							&& event.asEndElement().getName().toString().equals("entitlementValue")) {
						startNode = startNode - 1;
						writer.add(event);

						// Back at depth zero the document is complete; it becomes one
						// CatalogEnrichmentData and its name is recorded with a null key.
						if (startNode == 0) {

							writer.flush();
							writer.close();
							entityNameKey.put(entityName, null);

							catalogEnrichmentDatas.add(createCatalogEnrichmentVo(arrayOutputStream.toByteArray(),
									entityName, appInstanceKey, appinstanceName, parentEntityType, entityType));

							// With a batch size of 3, the third finished entitlement triggers a
							// submit and both collections are emptied. A size of zero or less
							// never matches, so items then wait for the next group or the document
							// end.
							if (catalogEnrichmentDatas.size() == batchCount) {
								submitXMLToQueue(catalogEnrichmentDatas, entityNameKey, sdcLabel.toString(), fileName);
								catalogEnrichmentDatas.clear();
								entityNameKey.clear();
							}
							// Cleared so the next entitlement doesn't inherit this name.
							entityName = null;

						}

					} else if (startNode > 0) {

						// Any other event inside an entitlement subtree is copied unchanged.
						writer.add(event);
					}

				} catch (Exception e) {
					// nextEvent can't throw checked exceptions, so failures are logged and
					// rethrown unchecked, which ends the reading in the caller.
					__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
					throw new RuntimeException(e);
				}
				return event;
			}
		}

		InnerReader innerReader = new InnerReader(reader);

		// With validation on, the validator pulls events through InnerReader, so splitting and
		// validation share one pass; a schema error raises SAXException after earlier batches were
		// already submitted.
		if (isValidationrequired) {
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			ClassLoader classLoader = getClass().getClassLoader();
			URL urlSchema = classLoader.getResource("oracle" + "/" + "iam" + "/" + "catalog"
					+ "/" + "harvest" + "/" + "impl" + "/" + "hierarchical_data.xsd");
			Schema schema = factory.newSchema(urlSchema);
			Validator validator = schema.newValidator();

			validator.validate(new StAXSource(innerReader));

		} else {

			// Without validation the events are drained only to drive InnerReader.
			while (innerReader.hasNext()) {
				innerReader.nextEvent();
			}
		}

		// Sends the final partial batch once the document ends.
		if (catalogEnrichmentDatas.size() > 0) {
			submitXMLToQueue(catalogEnrichmentDatas, entityNameKey, sdcLabel.toString(), fileName);
			catalogEnrichmentDatas.clear();
			entityNameKey.clear();
		}

		// Logs start time, end time and elapsed milliseconds.
		__.LOGGER.log(Level.INFO, "IAM-7130318", new Object[] { new Date(startTime) });
		Date endDate = new Date(System.currentTimeMillis());
		__.LOGGER.log(Level.INFO, "IAM-7130319", new Object[] { endDate });
		__.LOGGER.log(Level.INFO, "IAM-7130320", new Object[] { System.currentTimeMillis() - startTime });

	}

	/**
	 * The parent key is null when no application instance was found.
	 */
	private static CatalogEnrichmentData createCatalogEnrichmentVo(byte[] byteArray, String entityName,
			String appInstanceKey, String appinstanceName, OIMType parentEntityType, OIMType entityType) {
		CatalogEnrichmentData catalogEnrichmentData = new CatalogEnrichmentData();
		catalogEnrichmentData.setData(byteArray);
		catalogEnrichmentData.setParentKey(appInstanceKey);
		catalogEnrichmentData.setEntityName(entityName);
		catalogEnrichmentData.setParentEntityName(appinstanceName);
		catalogEnrichmentData.setOimType(entityType);
		catalogEnrichmentData.setParentEntityType(parentEntityType);
		return catalogEnrichmentData;
	}

	private static void submitXMLToQueue(List<CatalogEnrichmentData> catalogEnrichmentDatas,
			HashMap<String, Long> entityNameKey, String sdcLabel, String fileName) {
		// Queues one SeedingTask with the given list and map objects, which the caller clears
		// right after this returns.
		AsyncTask asyncTask = new SeedingTask(catalogEnrichmentDatas, entityNameKey, sdcLabel, fileName);
		AsyncService asyncService = Platform.getService(AsyncService.class);
		asyncService.submit(asyncTask);

	}

	@Override
	public Result harvestCatalogData(Operation operation, List<Catalog> catalogs) throws CatalogException {
		// Routes the whole list by the first item's type; the others aren't checked. An empty list
		// or an untyped first item is logged and thrown, each with its own code.
		if (catalogs.size() > 0) {
			Catalog catalog = catalogs.get(0);
			if (catalog.getEntityType() != null) {
				CatalogableFactory harvestFactory = CatalogableFactory.getInstance();
				Catalogable catalogable = harvestFactory.getCatalogableEntities(catalog.getEntityType());
				return catalogable.synchronizeCatalog(operation, catalogs);
			} else {
				__.LOGGER.log(Level.INFO, "IAM-7130801");
				throw new CatalogException(LRB.DEFAULT.getString("IAM-7130801"), "IAM-7130801");
			}
		} else {
			__.LOGGER.log(Level.INFO, "IAM-7130802");
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130802"), "IAM-7130802");
		}
	}
}
