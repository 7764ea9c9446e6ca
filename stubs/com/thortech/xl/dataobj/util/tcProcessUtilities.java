// Stand-in for com.thortech.xl.dataobj.util.tcProcessUtilities, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

/** Changes the status of provisioning process instances (table ORC). */
public class tcProcessUtilities {

    private final tcDataBase database;

    public tcProcessUtilities(tcDataBase database) {
        this.database = database;
    }

    private int setStatus(String processKey, String status) throws tcDataAccessException {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(database, "update orc set orc_status = ? where orc_key = ?");
        statement.setString(1, status);
        statement.setString(2, processKey);
        statement.executeUpdate();
        return statement.getRowsUpdated();
    }

    /** Cancels the process; the answer is the number of processes cancelled. */
    public int cancelORC(String processKey) throws tcDataAccessException, tcDataSetException {
        return setStatus(processKey, "Cancelled");
    }

    /** Cancels the process, with the reason given. */
    public int cancelORC(String processKey, String reason, boolean cascade) throws tcDataAccessException {
        return setStatus(processKey, "Cancelled");
    }

    public boolean enableProcess(String processKey) throws tcDataAccessException, tcDataSetException {
        return setStatus(processKey, "Enabled") == 1;
    }

    public boolean disableProcess(String processKey) throws tcDataAccessException, tcDataSetException {
        return setStatus(processKey, "Disabled") == 1;
    }

    /** Cancels the process; the answer is whether it was cancelled. */
    public boolean cancelProcess(String processKey) throws tcAPIException {
        try {
            return setStatus(processKey, "Cancelled") == 1;
        } catch (tcDataAccessException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
    }
}
