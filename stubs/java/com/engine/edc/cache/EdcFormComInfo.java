/* Stand-in for the OA host's com.engine.edc.cache.EdcFormComInfo (the host is not available): facts about data-centre forms, read from host table workflow_bill. */
package com.engine.edc.cache;

import weaver.conn.RecordSet;

public class EdcFormComInfo {

    /** Data table of the form (workflow_bill.tablename), "" when the form does not exist. */
    public String getTableName(String formId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select tablename from workflow_bill where id = ?", formId);
        return rs.next() ? rs.getString("tablename") : "";
    }
}
