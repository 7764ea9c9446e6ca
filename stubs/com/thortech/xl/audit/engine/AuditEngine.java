// Stand-in for com.thortech.xl.audit.engine.AuditEngine, from the legacy operations API (no registry serves it).
package com.thortech.xl.audit.engine;

import com.thortech.xl.dataobj.tcDataBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Logger;

/**
 * Collects, for the running thread, the data-object changes of one audit transaction with the
 * reasons they were made for; a successful finish writes them to the audit log.
 */
public class AuditEngine {

    private static final Logger AUDIT = Logger.getLogger("Xellerate.Audit");

    private static final ThreadLocal<AuditEngine> ENGINES = new ThreadLocal<AuditEngine>() {
        protected AuditEngine initialValue() {
            return new AuditEngine();
        }
    };

    private final Deque<String> reasons = new ArrayDeque<String>();

    private final List<String> changes = new ArrayList<String>();

    private String operation;

    private String source;

    public static AuditEngine getAuditEngine(tcDataBase database) {
        return ENGINES.get();
    }

    public void startTransaction(String operation, String source, tcDataBase database) {
        this.operation = operation;
        this.source = source;
        changes.clear();
    }

    public void pushReason(String reason, Long key) {
        reasons.push(reason + " " + key);
    }

    public void popReason() {
        reasons.poll();
    }

    /** Adds the change of one data object to the open transaction. */
    public void record(String table, String key, String change) {
        changes.add(table + " " + key + " " + change + (reasons.isEmpty() ? "" : " (" + reasons.peek() + ")"));
    }

    /** Ends the transaction: its changes are written to the audit log if it succeeded, else dropped. */
    public void finishTransaction(boolean success, tcDataBase database) {
        if (success) {
            for (String change : changes) {
                AUDIT.info(source + " " + operation + ": " + change);
            }
        }
        changes.clear();
    }
}
