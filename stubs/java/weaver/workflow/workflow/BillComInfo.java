/* Stand-in for the OA host's weaver.workflow.workflow.BillComInfo (the host is not available): in the host a cache of table workflow_bill; the stand-in caches nothing. */
package weaver.workflow.workflow;

public class BillComInfo {

    /** Nothing is cached by the stand-in, so bills added to workflow_bill are seen at once. */
    public void removeBillCache() {
        // no cache to drop
    }
}
