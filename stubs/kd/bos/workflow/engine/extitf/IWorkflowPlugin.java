// Stand-in for the workflow engine's plug-in: it names the participants of a node.
package kd.bos.workflow.engine.extitf;

import java.util.List;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
    List<Long> calcUserIds(AgentExecution execution);
}
