/* Stand-in for the OA host's weaver.workflow.exceldesign.FormTemplateManager (the host is not available): the virtual node id under which a form's own layouts are kept in workflow_nodehtmllayout. */
package weaver.workflow.exceldesign;

public class FormTemplateManager {

    /** nodeid of form-level (not node-level) layouts. */
    public static final int FORM_VIRTUAL_NODE_ID = -9;

    public static String getFORMVIRTUALNODEID() {
        return String.valueOf(FORM_VIRTUAL_NODE_ID);
    }
}
