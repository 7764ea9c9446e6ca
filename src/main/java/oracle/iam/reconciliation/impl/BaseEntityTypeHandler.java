/*
 * Base handler for reconciliation entity types that reads staged target data, turns it into
 * orchestration parameters and records batch and event outcomes. process runs the subclass's bulk
 * create/update/delete step and then its post-processing step. Parameter building starts from
 * getOrchestrationParams(batch, profile), which pairs the subclass's partial event data with
 * staging-table rows and optional multi-language (MLS) rows, then filters, fills and transforms
 * values per attribute. Batch and event counters and statuses are written in separate REQUIRES_NEW
 * transactions through the shared transaction manager. Helper methods also build matching-rule and
 * scope SQL fragments with bind values for subclass queries.
 */
package oracle.iam.reconciliation.impl;

import static oracle.iam.reconciliation.impl.ReconLogger.LOGGER;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.impl.config.ExtendedTargetAttribute;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public abstract class BaseEntityTypeHandler implements ActionRuleProcessor,
		MatchingRuleProcessor {
	/**
	 * Resource type this handler accepts; checkEvent rejects any event whose entity type resolves
	 * to a different value.
	 */
	protected ResourceType entityType;

	/**
	 * Matching does nothing at this level, so a subclass that needs matching must override it.
	 */
	public void match(ReconBatch batch, Profile profile, ProcessResult result) {
	}

	/**
	 * Bulk CUD must run before post-processing, because post-processing works on the outcome of
	 * the CUD step.
	 */
	public void process(ReconBatch batch, Long userId, Profile profile,
			ProcessResult result) {
		executeBulkCUD(batch, userId, profile);
		bulkPostProcess(batch, profile, result);
	}

	protected abstract void executeBulkCUD(ReconBatch batch, Long userId,
			Profile profile);

	protected abstract void bulkPostProcess(ReconBatch batch, Profile profile,
			ProcessResult result);

	/**
	 * Returns one map per staging row, keyed by attribute name, or an empty list when the entity
	 * manager has no metadata for the table.
	 */
	protected List<HashMap<String, Serializable>> getTargetTableEntity(
			final Long batchId, final String tableName, ReconEvent event) {
		final ArrayList<HashMap<String, Serializable>> params = new ArrayList<HashMap<String, Serializable>>();

		EntityManager entityManager = Platform.getService(EntityManager.class);
		EntityMetadata metadata = null;
		try {
			// A missing entity is logged rather than thrown, so callers see an empty result
			// instead of an exception.
			metadata = entityManager.getEntityMetadata(tableName);
		} catch (NoSuchEntityException e) {
			LOGGER.log(Level.INFO, e.getMessage());
		}
		if (null == metadata) {
			return params;
		}
		// The attribute map goes from attribute name to column name; its values select the columns
		// and its keys name the entries of each row map.
		final Map<String, String> map = metadata.getAttributeMap();
		String sql = getTargetTableQuery(tableName, map.values(), batchId,
				event);

		return new DBAccessTemplate().executeQuery(sql,
				new QueryProcessor<ArrayList<HashMap<String, Serializable>>>() {
					@Override
					public ArrayList<HashMap<String, Serializable>> process(
							ResultSet rs) throws Exception {
						ArrayList<HashMap<String, Serializable>> params = new ArrayList<HashMap<String, Serializable>>();

						while (rs.next()) {
							HashMap<String, Serializable> entity = new HashMap<String, Serializable>();
							for (String attrName : map.keySet()) {
								Object value = rs
										.getObject(map.get(attrName));
								// Values are normalised so that, for example, a numeric re_key
								// column comes back as a Long, which callers depend on when they
								// cast.
								entity.put(attrName,
										getJavaSupportedData(value));
							}
							params.add(entity);
						}
						LOGGER.log(Level.INFO, "IAM-5010000",
								"getTargetTableEntity =" + params);
						return params;
					}
				});
	}

	/**
	 * Converts JDBC values to plain Java types: a Timestamp becomes a Date with the same
	 * millisecond time, and a BigDecimal becomes a Long when it is integral and fits, otherwise a
	 * Double. For example, 42 gives Long 42, while 42.5 makes longValueExact throw, so it gives
	 * Double 42.5. Any other value is cast to Serializable unchanged, and null stays null.
	 */
	protected Serializable getJavaSupportedData(Object dbData) {
		Serializable result = null;

		if (dbData instanceof Timestamp)
			result = new Date(((Timestamp) dbData).getTime());
		else if (dbData instanceof BigDecimal) {
			BigDecimal dValue = (BigDecimal) dbData;
			try {
				result = new Long(dValue.longValueExact());
			} catch (ArithmeticException e) {
				result = new Double(dValue.doubleValue());
			}
		} else {
			result = (Serializable) dbData;
		}

		return result;
	}

	/**
	 * Builds a select over the given columns; batchId takes precedence, and event is consulted
	 * only when batchId is null.
	 */
	protected String getTargetTableQuery(String tableName,
			Collection<String> flds, Long batchId, ReconEvent event) {
		StringBuilder query = new StringBuilder(0);
		for (String fldName : flds) {
			query.append(fldName).append(",");
		}
		// Drops the trailing comma left by the loop, so "a,b," becomes "a,b".
		if (query.length() > 0) {
			query.deleteCharAt(query.length() - 1);
		}
		if (null != batchId) {
			// In batch mode, only rows whose event belongs to the batch and ended in one of the
			// three success statuses are returned.
			query.insert(0, "select ")
					.append(" from ")
					.append(tableName)
					.append(" where EXISTS (select re_key from recon_events where rb_key=")
					.append(batchId).append(" and recon_events.re_key=")
					.append(tableName).append(".re_key")
					.append(" and recon_events.re_status in ('")
					.append("Creation Succeeded").append("','")
					.append("Update Succeeded").append("','")
					.append("Delete Succeeded").append("'))").toString();
		} else if (null != event) {
			query.insert(0, "select ").append(" from ").append(tableName)
					.append(" where re_key=").append(event.getReKey())
					.toString();

		}
		LOGGER.log(Level.INFO, "IAM-5010000",
				"Query for getTargetTableEntity=" + query);
		return query.toString();
	}

	/**
	 * Groups MLS staging rows as event key, then attribute name, then locale code, then value.
	 * Rows for event 7 in locales fr and de for attribute Name produce {7={Name={base=null,
	 * fr=..., de=...}}}. The staging metadata must map the keys re_key and locale_code to columns.
	 */
	protected HashMap<Long, HashMap<String, HashMap<String, Serializable>>> getMLSTargetTableEntity(
			final Long batchId, final Profile profile, ReconEvent event) {
		final HashMap<Long, HashMap<String, HashMap<String, Serializable>>> mlsData = new HashMap<Long, HashMap<String, HashMap<String, Serializable>>>();
		String tableName = profile.getForm().getMlsStagingTable();
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityMetadata metadata = null;
		try {
			metadata = entityManager.getEntityMetadata(tableName);
		} catch (NoSuchEntityException e) {
			LOGGER.log(Level.INFO, e.getMessage());
		}
		if (null == metadata) {
			return mlsData;
		}
		final Map<String, String> map = metadata.getAttributeMap();
		String sql = getTargetTableQuery(tableName, map.values(), batchId,
				event);

		return new DBAccessTemplate()
				.executeQuery(
						sql,
						new QueryProcessor<HashMap<Long, HashMap<String, HashMap<String, Serializable>>>>() {
							@Override
							public HashMap<Long, HashMap<String, HashMap<String, Serializable>>> process(
									ResultSet rs) throws Exception {
								HashMap<Long, HashMap<String, HashMap<String, Serializable>>> mlsData = new HashMap<Long, HashMap<String, HashMap<String, Serializable>>>();
								TargetAttribute[] mlsEMAttribs = profile
										.getForm().getMlsTargetAttributes();
								while (rs.next()) {
									Long eventId;
									eventId = rs.getLong(map
											.get("re_key"));
									if (!mlsData.containsKey(eventId)) {
										mlsData.put(
												eventId,
												new HashMap<String, HashMap<String, Serializable>>());
									}
									String localeCode = rs
											.getString(map
													.get("locale_code"));
									HashMap<String, HashMap<String, Serializable>> entity = mlsData
											.get(eventId);
									HashMap<String, Serializable> localeData;
									String attrName;
									for (TargetAttribute attr : mlsEMAttribs) {
										attrName = attr.getOIMDescName();
										Object value = rs.getObject(map
												.get(attrName));
										localeData = entity.get(attrName);
										if (null == localeData) {
											localeData = new HashMap<String, Serializable>();
											// Each attribute's locale map is seeded with a null
											// "base" entry, which filterParams later fills with
											// the non-MLS value.
											localeData.put("base", null);
											entity.put(attrName, localeData);
										}
										localeData.put(localeCode,
												getJavaSupportedData(value));
									}
								}

								LOGGER.log(Level.INFO, "IAM-5010000",
										"getTargetTableEntity =" + mlsData);
								return mlsData;
							}
						});
	}

	/**
	 * ORs one re_key equality criterion per event, so an empty list returns an empty list without
	 * querying. Any failure is wrapped in a SuperRuntimeException.
	 */
	protected List<Entity> getTargetTableEntity(List<ReconEvent> events,
			String tableName) {
		try {
			SearchCriteria filter = null;
			for (ReconEvent event : events) {
				if (null == filter) {
					filter = new SearchCriteria("re_key", event.getReKey(),
							SearchCriteria.Operator.EQUAL);
				} else {
					filter = new SearchCriteria(filter, new SearchCriteria(
							"re_key", event.getReKey(),
							SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.OR);
				}
			}
			EntityManager entityManager = Platform
					.getService(EntityManager.class);
			List<Entity> targetEntity = new ArrayList<Entity>();
			if (null != filter) {
				targetEntity = entityManager.findEntities(tableName, filter,
						null, 1L, -1L, null, null);
			}
			return targetEntity;
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
	}

	/**
	 * Looks up one event's staging row through the event branch of the query, returning the first
	 * row, or null when there is none.
	 */
	protected HashMap<String, Serializable> getTargetTableEntity(
			Long eventId, Profile profdata) {
		ReconEvent re = new ReconEvent();
		re.setReKey(eventId);
		List<HashMap<String, Serializable>> targetEntity = getTargetTableEntity(
				null, profdata.getForm().getStagingTableName(), re);
		if (targetEntity != null && !targetEntity.isEmpty())
			return targetEntity.get(0);
		return null;
	}

	/**
	 * Rejects events of another entity type and events already closed, throwing
	 * InvalidEventException with a localized message; otherwise returns true.
	 */
	protected boolean checkEvent(ReconEvent event) {
		if (entityType != ResourceType.valueOf(event.getReEntityType())) {
			throw new InvalidEventException(LRB.DEFAULT.getString(
					"IAM-5010004", new Object[] { event.getReEntityType(),
							event.getReKey() }));
		}
		if ("Event Closed".equals(event.getReStatus())) {
			throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010021",
					new Object[] { event.getReKey() }));
		}
		return true;
	}

	/**
	 * Builds a parameter map for each event that has both a successful staging row and an entry in
	 * the subclass's partial event data. Staging rows without a matching event are skipped.
	 */
	protected HashMap<ReconEvent, HashMap<String, Serializable>> getOrchestrationParams(
			ReconBatch batch, final Profile profdata) {
		List<ReconEvent> events = getPartialEventData(batch);
		HashMap<Long, ReconEvent> eventMap = new HashMap<Long, ReconEvent>();
		for (ReconEvent event : events) {
			eventMap.put(event.getReKey(), event);
		}
		List<HashMap<String, Serializable>> entities = getTargetTableEntity(
				batch.getRbKey(), profdata.getForm().getStagingTableName(),
				null);

		HashMap<Long, HashMap<String, HashMap<String, Serializable>>> mlsData = getMlsDataForBatch(
				batch, events, profdata);
		HashMap<ReconEvent, HashMap<String, Serializable>> params = new HashMap<ReconEvent, HashMap<String, Serializable>>();

		for (HashMap<String, Serializable> entity : entities) {
			// The cast holds because getJavaSupportedData turns an integral numeric re_key into a
			// Long.
			Long eventId = (Long) entity.get("re_key");
			ReconEvent event = eventMap.get(eventId);

			if (null == event) {
				continue;
			}
			HashMap<String, HashMap<String, Serializable>> eventMlsData = null != mlsData ? mlsData
					.get(eventId) : null;
			params.put(event, getOrchestrationParams(event, profdata, entity,
					eventMlsData));
		}
		return params;
	}

	protected abstract List<ReconEvent> getPartialEventData(ReconBatch batch);

	/**
	 * Returns null when the profile has no MLS setup. Otherwise it loads MLS rows by batch, or by
	 * the first event when no batch is given. Every listed event then gets at least a blank entry,
	 * so lookups by event key find a map with a null base for each MLS attribute.
	 */
	protected HashMap<Long, HashMap<String, HashMap<String, Serializable>>> getMlsDataForBatch(
			ReconBatch batch, List<ReconEvent> event, final Profile profileData) {
		HashMap<Long, HashMap<String, HashMap<String, Serializable>>> entities = null;
		if (!isMls(profileData)) {
			return entities;
		}

		if (null != batch) {
			entities = getMLSTargetTableEntity(batch.getRbKey(), profileData,
					null);
		} else if (null != event) {
			entities = getMLSTargetTableEntity(null, profileData,
					event.get(0));
		}
		TargetAttribute[] mlsAttrNames = profileData.getForm()
				.getMlsTargetAttributes();
		HashMap<String, HashMap<String, Serializable>> entity;
		for (final ReconEvent e : event) {
			Long eventId = e.getReKey();
			entity = entities.get(eventId);
			if (null == entity) {
				entities.put(eventId, getBlankMlsData(mlsAttrNames));
			}
		}
		return entities;
	}

	/**
	 * MLS applies only when the form names an MLS OIM table and has at least one MLS target
	 * attribute.
	 */
	private boolean isMls(Profile profile) {
		Form form = profile.getForm();
		TargetAttribute[] mlsTargetAttributes = form.getMlsTargetAttributes();
		if ((null != form.getMlsOimTable())
				&& (null != mlsTargetAttributes)
				&& (mlsTargetAttributes.length > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Gives each MLS attribute a locale map holding only "base" set to null, the same shape
	 * getMLSTargetTableEntity builds for events that have MLS rows.
	 */
	private HashMap<String, HashMap<String, Serializable>> getBlankMlsData(
			TargetAttribute[] mlsAttribs) {
		HashMap<String, HashMap<String, Serializable>> blankMlsData = new HashMap<String, HashMap<String, Serializable>>();
		for (TargetAttribute mlsAttrib : mlsAttribs) {
			String mlsAttr = mlsAttrib.getOIMDescName();
			HashMap<String, Serializable> localeData = new HashMap<String, Serializable>();
			localeData.put("base", null);
			blankMlsData.put(mlsAttr, localeData);
		}
		return blankMlsData;
	}

	/**
	 * For a CHANGELOG event only the changed attributes are copied; for any other change type
	 * every mapped attribute is copied. Transformations then run over the result.
	 */
	protected HashMap<String, Serializable> getOrchestrationParams(
			ReconEvent event, Profile profile,
			HashMap<String, Serializable> entity,
			HashMap<String, HashMap<String, Serializable>> mlsData) {
		ReconActionDao reconDao = new ReconActionDao();
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		if (ChangeType.CHANGELOG.toString().equals(event.getReChangeType())) {
			// The staging column holds comma-separated attribute indexes, so "0,3" selects the
			// form's target attributes at index 0 and 3. A non-numeric entry makes parseInt throw.
			String columnList = (String) entity
					.get("RECON_CHGLOGATTR_IDXLST");
			String[] columnIndexes = columnList.split(",");
			for (String index : columnIndexes) {
				int colIndex = Integer.parseInt(index);
				TargetAttribute ta = ProfileUtil
						.getTargetAttributeAtIndex(profile.getForm(), colIndex);
				filterParams(entity, params, ta, reconDao, mlsData);
			}
		} else {
			List<TargetAttribute> targetAttribs = profile.getForm()
					.getMappedAttributes();
			for (TargetAttribute ta : targetAttribs) {
				filterParams(entity, params, ta, reconDao, mlsData);
			}
		}

		applyTransformation(profile, entity, params);
		return params;
	}

	/**
	 * Copies one attribute's staged value into params. For an MLS attribute the value is replaced
	 * by its locale map, with the staged value stored as "base", so that map in mlsData is changed
	 * in place.
	 */
	protected void filterParams(HashMap<String, Serializable> entity,
			HashMap<String, Serializable> params,
			TargetAttribute targetAttrib, ReconActionDao reconDao,
			HashMap<String, HashMap<String, Serializable>> mlsData) {
		String attr = targetAttrib.getOIMDescName();

		Serializable value = entity.get(attr);

		params.put(attr, value);

		if ((null != mlsData) && (mlsData.containsKey(attr))) {
			HashMap<String, Serializable> data = mlsData.get(attr);
			// The cast means an MLS attribute's staged value must be a String or null.
			data.put("base", (String) value);
			params.put(attr, data);
		}
	}

	/**
	 * Only acts on mapped attributes that are present in params with a null value. If the
	 * attribute has a ref, the value is taken from the entity under the referenced attribute's
	 * name. The transformer then runs only if that fill produced a non-null value, so an attribute
	 * with no ref is never transformed here.
	 */
	protected void applyTransformation(Profile profile,
			HashMap<String, Serializable> entity,
			HashMap<String, Serializable> params) {
		TargetAttribute[] targetAttributes = profile.getForm()
				.getTargetAttributes();
		List<TargetAttribute> mappedAttributes = profile.getForm()
				.getMappedAttributes();
		for (TargetAttribute ta : mappedAttributes) {
			String oimDescName = ta.getOIMDescName();
			if ((params.containsKey(oimDescName))
					&& (null == params.get(oimDescName))) {
				if (null != ta.getRef()) {
					TargetAttribute refTA = ProfileUtil.getTargetAttribute(
							targetAttributes, ta.getRef());
					String key = refTA.getName();
					Serializable value = entity.get(key);
					params.put(oimDescName, value);
				}
				// The cast requires the form's mapped attributes to be ExtendedTargetAttribute
				// instances.
				Transformer transformer = ((ExtendedTargetAttribute) ta)
						.getTransformerInstance();
				if ((null != transformer)
						&& (null != params.get(oimDescName))) {
					transformer.transform(profile, profile.getForm(), ta,
							params);
				}
			}
		}
	}

	/**
	 * Runs a batch one event at a time through the ActionEngine, but only when the batch is "Ready
	 * for Processing". Each event runs under its own pushed RECON context, popped in finally even
	 * when processing fails. A successful event counts as auto-linked and a failing one as failed,
	 * and the batch is then marked Completed with those counts.
	 */
	protected void executeBatchPerEvent(ReconBatch batch, Long userId,
			Profile profile) {
		if (!"Ready for Processing".equals(batch.getRbBatchStatus())) {
			return;
		}
		ActionEngine ae = Platform.getBean(ActionEngine.class);
		String batchStatus = "Completed";
		Long autoLinkCnt = 0L;
		Long manLinkCnt = 0L;
		Long failedCnt = 0L;
		Long closedCnt = 0L;

		List<ReconEvent> eventList = batch.getReconEventList();
		for (ReconEvent event : eventList) {
			ContextManager.pushContext(event.getReKey().toString(),
					ContextManager.ContextTypes.RECON,
					TaskType.EVENT.toString());
			try {
				ae.processEvent(event.getReKey().longValue());
				event = (ReconEvent) Platform.getToplinkSession()
						.refreshObject(event);
				autoLinkCnt++;
			} catch (Exception e) {
				failedCnt++;
				LOGGER.log(Level.INFO, "IAM-5010000", e);
			} finally {
				ContextManager.popContext();
			}
		}
		updateBatchDetails(batch, batchStatus, autoLinkCnt, manLinkCnt,
				failedCnt, closedCnt, null);
	}

	/**
	 * Refreshes the batch, registers it in the active unit of work and writes status, counters,
	 * end time, total time and note. Any error marks the transaction rollback-only and is rethrown
	 * wrapped.
	 */
	protected void updateBatchDetails(final ReconBatch batch,
			final String batchStatus, final Long autoLinkCnt,
			final Long manLinkCnt, final Long failedCnt, final Long closedCnt,
			String note) {
		OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		// REQUIRES_NEW is applied to the shared manager before the callback runs. The batch
		// update commits or rolls back on its own terms, apart from the event processing around
		// it.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		final String finalNote = note;
		txManager
				.executeTransaction(new OIMTransactionCallbackWithoutResult() {
					public void processWithoutResult(TransactionStatus txStatus)
							throws Throwable {
						try {
							Session session = Platform.getToplinkSession();

							ReconBatch rb = (ReconBatch) session
									.refreshObject(batch);

							UnitOfWork uow = session.getActiveUnitOfWork();
							rb = (ReconBatch) uow.registerObject(rb);

							rb.setRbBatchStatus(batchStatus);
							rb.setRbEvtAutoLkCnt(autoLinkCnt);
							rb.setRbEvtClosedCnt(closedCnt);
							rb.setRbEvtFailedCnt(failedCnt);
							rb.setRbEvtManLkCnt(manLinkCnt);

							// Open count is total events minus processed ones. For example, 10
							// events with 6 auto-linked and 1 failed leave 3 open, and a null
							// event count is treated as 0.
							Long eventCnt = null != rb.getRbEventCnt() ? rb.getRbEventCnt()
									.longValue() : 0L;
							Long processedCount = autoLinkCnt + manLinkCnt
									+ failedCnt + closedCnt;
							rb.setRbEvtOpenCnt(eventCnt - processedCount);

							Date startDate = rb.getRbStartTime();
							Long endTime = Long.valueOf(System
									.currentTimeMillis());
							// With no start time recorded, the start is taken as now, so the total
							// time becomes 0 seconds.
							Long startTime = null != startDate ? Long
									.valueOf(startDate.getTime()) : endTime;

							rb.setRbEndTime(new Date(endTime.longValue()));
							// Total time is whole seconds, because the millisecond difference is
							// divided by 1000 using integer division.
							rb.setRbTotalTime((endTime.longValue() - startTime
									.longValue()) / 1000L);

							rb.setRbNote(finalNote);
							uow.writeChanges();
						} catch (Throwable t) {
							txStatus.setRollbackOnly();
							throw new SuperRuntimeException(t);
						}
					}
				});
	}

	/**
	 * Records a manual link on an event in its own REQUIRES_NEW transaction. It moves one event
	 * from open to manually linked on the batch, sets the link keys, modifier, time and note, and
	 * adds an action history entry.
	 */
	protected void updateEventDetails(final ReconEvent event,
			final Long actKey, final Long orcKey, final Long parentUgpKey,
			final Long ugpKey, final Long usrKey, final String linkSource,
			final String status, final String note, final String actionLog) {
		OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager
				.executeTransaction(new OIMTransactionCallbackWithoutResult() {
					public void processWithoutResult(TransactionStatus txStatus)
							throws Throwable {
						try {
							Session session = Platform.getToplinkSession();

							UnitOfWork uow = session.getActiveUnitOfWork();
							// The batch is refreshed from the session before the event is
							// registered, so the counter changes start from the stored values.
							ReconBatch batch = (ReconBatch) session
									.refreshObject(event.getReconBatch());
							ReconEvent reconEvent = (ReconEvent) uow
									.registerObject(event);

							// The batch is taken from the registered event so that the counter
							// changes go through the unit of work.
							batch = reconEvent.getReconBatch();
							batch.incRbEvtManLkCnt();
							batch.decRbEvtOpenCnt();

							reconEvent.setActKey(actKey);
							reconEvent.setOrcKey(orcKey);
							reconEvent.setParentUgpKey(parentUgpKey);
							if (null != linkSource) {
								reconEvent.setReLinkSource(linkSource);
							}
							Long modifier = getLoggedInUser();
							if (null != modifier) {
								reconEvent.setReModifier(modifier);
							}
							reconEvent.setReModify(new Date(System
									.currentTimeMillis()));
							reconEvent.setReNote(note);
							// A null or blank status leaves the event's current status unchanged,
							// while the note is overwritten even when it is null.
							if ((null != status) && (!"".equals(status.trim()))) {
								reconEvent.setReStatus(status);
							}
							reconEvent.setUgpKey(ugpKey);
							reconEvent.setUsrKey(usrKey);

							ReconActionDao dao = new ReconActionDao();
							dao.addActionHistory(reconEvent, actionLog);
							uow.writeChanges();
						} catch (Throwable t) {
							txStatus.setRollbackOnly();
							throw new SuperRuntimeException(t);
						}
					}
				});
	}

	/**
	 * Sets the given status through ReconActionDao using the current user. Errors are only logged,
	 * so callers are never interrupted by them.
	 */
	protected void setEventStatusToFailed(ReconEvent event, String status,
			String actionLog) {
		try {
			ReconActionDao reconDao = new ReconActionDao();
			reconDao.setEventStatus(event, getLoggedInUser(), status, null,
					actionLog);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "IAM-5010000", e);
		}
	}

	/**
	 * Resolves the context's OIM login to a user key. It returns null when the lookup fails, which
	 * is why callers check the result before using it.
	 */
	protected Long getLoggedInUser() {
		String userLogin = ContextManager.getOIMUser();
		EventMgmtDao dao = new EventMgmtDao();
		Long userId = null;
		try {
			userId = dao.searchUserKey(userLogin);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "IAM-5010000",
					"Unable to obtain UserId for UserLogin " + userLogin);
			LOGGER.log(Level.INFO, "IAM-5010000", e);
		}
		return userId;
	}

	/**
	 * Each row becomes a map from every requested column to rs.getLong. Under JDBC rules a SQL
	 * NULL therefore appears as 0, and every listed column must be numeric.
	 */
	protected List<Map<String, Object>> executeSql(String sql,
			Object[] values, final String[] keys) {
		return new DBAccessTemplate().executeQuery(sql, values,
				new QueryProcessor<List<Map<String, Object>>>() {
					public List<Map<String, Object>> process(ResultSet rs)
							throws Exception {
						List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(
								1);
						while (rs.next()) {
							Map<String, Object> map = new HashMap<String, Object>();
							for (String col : keys) {
								map.put(col, rs.getLong(col));
							}
							result.add(map);
						}
						return result;
					}
				});
	}

	/**
	 * Appends an inline view "(select ? as COL, ..., 1 from dual) STAGING where", binding one
	 * value per target attribute in the same order as the placeholders. The literal 1 absorbs the
	 * trailing comma. The matching rule, uppercased in full, ends the clause.
	 */
	protected void getMatchingSql(Form form, String matchingRule,
			String oimTableName, Map<String, Serializable> reconData,
			boolean fullMatch, List<Object> values, StringBuilder sql) {
		TargetAttribute[] attrs = form.getTargetAttributes();
		String stagingTbl = form.getStagingTableName().toUpperCase();

		sql.append("(select ");
		for (TargetAttribute ta : attrs) {
			String oimDescName = ta.getOIMDescName();
			String reconColName = ta.getStagingField().getName();
			Serializable value = reconData.get(oimDescName);

			if ((null != value)
					&& (ta.getStagingField().getType() == Type.Date)) {
				// Dates are bound as formatted strings, so JAVA_DATE_FORMAT must produce text that
				// the to_date mask accepts.
				value = Constants.JAVA_DATE_FORMAT.format(value);
				sql.append("to_date(?,'")
						.append("MM-DD-RRRR HH24:MI:SS")
						.append("') as ")
						.append(reconColName)
						.append(",");
			} else {
				sql.append("? as ").append(reconColName).append(",");
			}

			values.add(value);
		}
		sql.append("1 from dual) ").append(stagingTbl).append(" where ");

		// A full match adds one condition per mapped attribute present in reconData: "is null" for
		// a null value, otherwise equality with the staging column. Each condition ends in " and "
		// so that the appended matching rule completes the clause.
		if (fullMatch) {
			for (TargetAttribute ta : form.getMappedAttributes()) {
				String oimDescName = ta.getOIMDescName();
				String reconColName = ta.getStagingField().getName();

				if (!reconData.containsKey(oimDescName)) {
					continue;
				}
				sql.append(oimTableName).append(".")
						.append(ta.getOIMAttribute().getFieldName());
				if (null == reconData.get(oimDescName)) {
					sql.append(" is null and ");
				} else {
					sql.append("=").append(stagingTbl).append(".")
							.append(reconColName).append(" and ");
				}
			}
		}
		sql.append(matchingRule.toUpperCase());
	}

	/**
	 * Prepends ANDed equality conditions for scope keys that name a target attribute, and returns
	 * their bind values in the order the scope is iterated. With scope {Login=x} and rule R, the
	 * rule becomes "(((T.F = ? )) AND R)". The values belong before the rule's own binds, because
	 * the conditions are prepended. Returns null and leaves the rule untouched when no key
	 * matches.
	 */
	protected List<Object> updateMatchingRule(final StringBuilder matchingRule,
			final Form form, final Map<String, Serializable> scope) {
		TargetAttribute[] reconAttr = form.getTargetAttributes();
		StringBuilder matchRuleExtn = new StringBuilder(0);

		List<Object> values = new ArrayList<Object>();

		for (String key : scope.keySet()) {
			String columnName = null;
			Serializable value = scope.get(key);
			TargetAttribute attr = null;
			for (int i = 0; i < reconAttr.length; i++) {
				attr = reconAttr[i];
				if (attr.getOIMDescName().equals(key)) {
					columnName = form.getOimTableName() + "."
							+ attr.getOIMAttribute().getFieldName();
					break;
				}
			}
			if (null != columnName) {
				values.add(value);
				if (matchRuleExtn.length() > 0) {
					matchRuleExtn.append(" AND ");
				}
				matchRuleExtn.append("(").append(columnName).append(" = ? )");
			}
		}
		if (matchRuleExtn.length() > 0) {
			matchRuleExtn.insert(0, "(").append(")");
			matchingRule.insert(0, " AND ").insert(0, matchRuleExtn)
					.insert(0, "(").append(")");
			return values;
		}
		return null;
	}

	/**
	 * Builds " and (A=v1 or B=v2)" from scope keys that match target attributes, in
	 * target-attribute order. It returns an empty string for a null scope or when no key matches.
	 */
	protected String getScopeQuery(Profile profile, Map scope) {
		if (scope == null) {
			return "";
		}
		StringBuilder query = new StringBuilder(0);
		TargetAttribute[] reconAttr = profile.getForm()
				.getTargetAttributes();
		for (TargetAttribute attr : reconAttr) {
			String key = attr.getOIMDescName();
			if (scope.keySet().contains(key)) {
				String columnName = attr.getOIMAttribute().getFieldName();
				Type type = attr.getOIMAttribute().getFieldType();
				if (query.length() > 0) {
					query.append(" or ");
				}
				Object value = scope.get(key);
				// Numbers are written bare unless the field is a String. Anything else is quoted,
				// so {Login=o'brien} yields COL='o''brien'.
				if (type == Type.String || !(value instanceof Number)) {
					// escape quotes so the value stays inside the SQL literal
					value = "'" + String.valueOf(value).replace("'", "''") + "'";
				}
				query.append(columnName).append('=').append(value);
			}
		}
		if (query.length() > 0) {
			query.insert(0, " and (").append(")");
		}
		return query.toString();
	}
}
