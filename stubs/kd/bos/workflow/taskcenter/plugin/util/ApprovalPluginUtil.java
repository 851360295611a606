// Stand-in for the workflow task center's helpers: closing the approval window is recorded.
package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.form.IFormView;

public final class ApprovalPluginUtil {
    private ApprovalPluginUtil() {
    }

    public static void closeExploreWindow(IFormView view) {
        view.close();
    }
}
