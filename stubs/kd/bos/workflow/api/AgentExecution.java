// Stand-in for the workflow engine's execution handed to a participant plug-in.
package kd.bos.workflow.api;

public class AgentExecution {
    private final String businessKey;

    public AgentExecution(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
