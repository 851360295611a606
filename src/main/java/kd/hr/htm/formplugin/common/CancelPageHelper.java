/*
 * Shows a confirmation asking whether to leave a form without saving, with localized button
 * captions and the model's change description as the detail text. The calling plugin receives the
 * user's answer through a ConfirmCallBackListener tagged with backId.
 */
package kd.hr.htm.formplugin.common;

import java.text.MessageFormat;
import java.util.HashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 退出时的确认弹框帮助类
 */
public class CancelPageHelper {
    public static final String ISALREADYCLOSE = "isalreadyclose";

    /**
     * Throwing keeps the class static-only: even a call reached through reflection fails.
     */
    private CancelPageHelper() {
        throw new IllegalArgumentException("Utility class");
    }

    /**
     * 退出页面弹框
     * @param view
     * @param plugin
     * @param backId
     */
    public static void cancelPageTips(IFormView view, AbstractFormPlugin plugin, String backId) {
        //构建按钮名称
        HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
        // Captions are keyed by MessageBoxResult values: Cancel reads "return to editing" and Yes
        // reads "exit directly".
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
            ResManager.loadKDString("返回编辑", "CancelPageHelper_1", "hr-htm-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
            ResManager.loadKDString("直接退出", "CancelPageHelper_2", "hr-htm-formplugin", new Object[0]));
        // 检测到您有更改内容，是否不保存直接退出？{0}若不保存，将丢失这些更改。
        String msg = MessageFormat.format(ResManager.loadKDString(
            "检测到您有更改内容，是否不保存直接退出？{0}若不保存，将丢失这些更改。", "CancelPageHelper_3", "hr-htm-formplugin", new Object[0]),
            System.lineSeparator());
        // The {0} in the message is filled with the system line separator, which splits the prompt
        // into two lines above this change detail.
        String changeDesc = view.getModel().getChangeDesc();
        view.showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
            new ConfirmCallBackListener(backId, plugin), btnNameMaps);
    }
}
