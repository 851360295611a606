// Stand-in for the workflow service: the flowchart shown is recorded.
package kd.bos.servicehelper.workflow;

import standin.Platform;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Object businessKey) {
        Platform.say("flowchart of " + entityNumber + " " + businessKey + " shown");
    }
}
