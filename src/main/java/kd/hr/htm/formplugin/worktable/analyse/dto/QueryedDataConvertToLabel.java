/*
 * Writes the four summary labels for each status on the card: status name, share of the total,
 * record count and previous-period count. Instances built by the package-private constructor only
 * hold the control keys for one status, and StatusLabelEnum ties status codes 0, 1 and 2 to those
 * key sets. The public constructor does the work. For each map entry it looks up both the key set
 * and the ActivityStatusEnum with the same code, then fills that status's labels.
 */
package kd.hr.htm.formplugin.worktable.analyse.dto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.htm.common.enums.ActivityStatusEnum;

public class QueryedDataConvertToLabel {
    /**
     * These four fields hold control keys of labels for one status, not label text.
     */
    private String statusLabel;
    private String percent;
    private String count;
    private String lastCount;


    private String getStatusLabel() {
        return statusLabel;
    }

    private String getPercent() {
        return percent;
    }

    private String getCount() {
        return count;
    }

    private String getLastCount() {
        return lastCount;
    }

    /**
     * Each entry's status must equal ActivityStatusEnum.getStatus() for the same status, because
     * both lookups below match on the map key.
     */
    enum StatusLabelEnum {
        pending("0", new QueryedDataConvertToLabel("pending_status_lab", "pending_percent_lab", "pending_count_lab", "pending_lastcount_lab")),
        finish("1", new QueryedDataConvertToLabel("finish_status_lab", "finish_percent_lab", "finish_count_lab", "finish_lastcount_lab")),
        termination("2",new QueryedDataConvertToLabel("temination_status_lab", "temination_percent_lab", "temination_count_lab", "temination_lastcount_lab"))
        ;


        private String status;
        private QueryedDataConvertToLabel statusLabel;
        private String getStatus() {
            return status;
        }
        private QueryedDataConvertToLabel getStatusLabel() {
            return statusLabel;
        }
        StatusLabelEnum(String status, QueryedDataConvertToLabel statusLabel) {
            this.status = status;
            this.statusLabel = statusLabel;
        }
    }

    QueryedDataConvertToLabel(String statusLabel, String percent, String count, String lastCount) {
        this.statusLabel = statusLabel;
        this.percent = percent;
        this.count = count;
        this.lastCount = lastCount;
    }

    /**
     * Called for its side effects; the instance it creates holds no keys.
     */
    public QueryedDataConvertToLabel(AbstractFormPlugin plugin, HashMap<String, QueryedData> dataDetailMap, int total) {
        StatusLabelEnum[] statusLabelEnums = StatusLabelEnum.values();
        ActivityStatusEnum[] activityStatusEnums = ActivityStatusEnum.values();
        // Each return inside the lambda skips only the current entry. A map key with no matching
        // key set or activity status leaves no label changed and raises no error.
        dataDetailMap.entrySet().stream().forEach(row ->{
            String key = row.getKey();
            QueryedData queryedData = row.getValue();
            Optional<StatusLabelEnum> labelEnum = Arrays.stream(statusLabelEnums).filter(statusLabel -> {
                return statusLabel.getStatus().equals(key);
            }).findAny();
            if(!labelEnum.isPresent()) {
                return;
            }
            QueryedDataConvertToLabel statusLabel = labelEnum.get().getStatusLabel();
            Optional<ActivityStatusEnum> activityStatus = Arrays.stream(activityStatusEnums).filter(activityStatusEnum -> {
                return activityStatusEnum.getStatus().equals(key);
            }).findAny();
            if(!activityStatus.isPresent()) {
                return;
            }
            // The status label shows the ActivityStatusEnum value, the same text used for the pie
            // slice.
            setLabel(plugin, statusLabel.getStatusLabel(), activityStatus.get().getValue());
            // Percentages use the shared total, so with counts 1, 1 and 1 each shows 33%, and
            // together they need not add up to 100%.
            setLabel(plugin, statusLabel.getPercent(), getPercent(queryedData.getCount(), total));
            setLabel(plugin, statusLabel.getCount(), MessageFormat.format(ResManager.loadKDString("共{0}条", "QueryedDataConvertToLabel_0", "hr-htm-formplugin", new Object[0]), queryedData.getCount()));
            // lastCount is shown as a bare number, unlike count, which uses the 共{0}条 pattern.
            setLabel(plugin, statusLabel.getLastCount(), String.valueOf(queryedData.getLastCount()));
        });
    }

    private String getPercent(int count, int total) {
        DecimalFormat df = new DecimalFormat("0%");
        // A zero total would make divide throw, so 0% is returned directly.
        if(total == 0) {
            return "0%";
        }
        BigDecimal countB = new BigDecimal(count);
        BigDecimal totalB = new BigDecimal(total);
        // The ratio is rounded to two decimals before formatting: count 2 of total 3 gives 0.67,
        // which the 0% pattern prints as 67%.
        BigDecimal divide = countB.divide(totalB, 2, RoundingMode.HALF_UP);
        return df.format(divide);
    }

    private void setLabel(AbstractFormPlugin plugin, String key, String text) {
        // The cast requires every key to name a Label control. The control is bound to the
        // plugin's view before its text is set.
        Label label = (Label) plugin.getView().getControl(key);
        label.setView(plugin.getView());
        label.setText(text);
    }
}
