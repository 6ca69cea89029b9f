/* Stand-in for the OA host's weaver.workflow.workflow.WorkflowBillComInfo (the host is not available): in the host a cache of the workflow/bill links; the stand-in caches nothing. */
package weaver.workflow.workflow;

public class WorkflowBillComInfo {

    /** Nothing is cached by the stand-in, so new bills are seen at once. */
    public void removeWorkflowBillCache() {
        // no cache to drop
    }
}
