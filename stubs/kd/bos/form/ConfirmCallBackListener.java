// Stand-in for the form platform's confirm box callback: the answer goes to the plug-in under the id.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;
    private final String pluginName;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
        this.pluginName = null;
    }

    /** The answer goes to the plug-in of the view with that name (its class name). */
    public ConfirmCallBackListener(String callBackId, String pluginName, MessageCallBackType type) {
        this.callBackId = callBackId;
        this.plugin = null;
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
