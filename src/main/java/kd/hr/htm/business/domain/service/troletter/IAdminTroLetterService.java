/*
 * Declares the administrative introduction letter operations: the issue checks before the confirm
 * dialog, the finish check, the edit page, and the preview and print updates to the letter, its
 * logs and the leave bill. getInstance returns a new AdminTroLetterServiceImpl on each call, and
 * the implementation keeps no per-instance state.
 */
package kd.hr.htm.business.domain.service.troletter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.htm.business.domain.service.impl.troletter.AdminTroLetterServiceImpl;

/**
 * 行政介绍信
 */
public interface IAdminTroLetterService {

    static IAdminTroLetterService getInstance() {
        return new AdminTroLetterServiceImpl();
    }

    /** 离职办理列表开具：选中的离职单据的行政介绍信可以开具时询问 */
    void openAdminTroLetterValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin,
        boolean isQuitApplyId);

    /** 行政介绍信可以开具时询问（回调标识 htm_admintroletterlog_callbackid），不能时提示原因 */
    void dealTroLetterDialog(AfterDoOperationEventArgs args, AbstractFormPlugin plugin, IFormView view, Object id,
        boolean isQuitApplyId);

    /** 行政介绍信列表开具：只能一条 */
    void isuAdminTroLetterValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin,
        boolean isQuitApplyId);

    /** 确认办结：须已开具 */
    void confirmFinishValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin);

    /** 打开行政介绍信编辑页 */
    void showAdminTroLetterDetailPage(IFormView view, Object letterId);

    /** 离职单据的调档函 */
    DynamicObject getFileTransLetterHandleByQuitApplyId(Long quitApplyId);

    /** 编辑页预览：保存行政介绍信，记下一条预览记录 */
    void updateAdminTroLetterByPreview(DynamicObject letter);

    /** 历史记录预览：打印取该记录 */
    void updateAdminTroLetterByHandLogPreview(Long letterId, Long logId, String previewType);

    /** 打印后开具完成：行政介绍信已开具，离职单据的行政介绍信状态同步 */
    void updateQuitApplyAndAdminTroLetterByPrint(DynamicObject letter);

    /** 行政介绍信最后一次预览的记录 */
    DynamicObject getAdminTroLetterLogByLastOpt(Long letterId, String lastOperate);
}
