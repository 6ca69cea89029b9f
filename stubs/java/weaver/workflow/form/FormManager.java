/* Stand-in for the OA host's weaver.workflow.form.FormManager (the host is not available): allocates ids of new bills in host table workflow_bill (bills have negative ids). */
package weaver.workflow.form;

import weaver.conn.RecordSet;

public class FormManager {

    private static int lastId;

    /** The next free bill id: below min(workflow_bill.id) and below every id handed out before in this JVM. */
    public int getNewFormId() {
        synchronized (FormManager.class) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select min(id) as minid from workflow_bill");
            int min = 0;
            if (rs.next() && rs.getString("minid").length() > 0) {
                min = rs.getInt("minid");
            }
            int next = Math.min(min, 0) - 1;
            if (next >= lastId && lastId < 0) {
                next = lastId - 1;
            }
            lastId = next;
            return next;
        }
    }
}
