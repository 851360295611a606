// Stand-in for the workflow engine's host of participant plug-ins: `workflow <pluginClass> <businessKey>`.
package standin;

import java.util.List;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public final class Workflow {
    private Workflow() {
    }

    public static List<Long> participants(String pluginClass, String businessKey) {
        IWorkflowPlugin plugin;
        try {
            plugin = (IWorkflowPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("workflow plug-in not found: " + pluginClass, e);
        }
        List<Long> userIds = plugin.calcUserIds(new AgentExecution(businessKey));
        Platform.say("participants " + userIds);
        return userIds;
    }
}
