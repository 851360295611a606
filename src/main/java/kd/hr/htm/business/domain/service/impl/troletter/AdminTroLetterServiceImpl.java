/*
 * Drives the administrative introduction letter of a leave bill. List actions check whether a
 * letter can be issued and then ask for confirmation. Previews save the letter and add a log
 * record copying its fields, and printing marks both the letter and its leave bill finished. A
 * letter's lastoperate and lastlog point at its latest preview log, which
 * getAdminTroLetterLogByLastOpt reads back. The confirmation's answer reaches the plugin under the
 * CALLBACK id.
 */
package kd.hr.htm.business.domain.service.impl.troletter;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.repository.AdminTroLetterRepository;
import kd.hr.htm.business.domain.repository.FileTransLetterRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.impl.activity.IssueActivityHelper;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;

public class AdminTroLetterServiceImpl implements IAdminTroLetterService {
    /**
     * Callback id that the plugin receives with the user's answer to the issue confirmation.
     */
    private static final String CALLBACK = "htm_admintroletterlog_callbackid";
    private static final String ENTITY = "htm_admintroletter";
    private static final HRBaseServiceHelper LOGS = new HRBaseServiceHelper("htm_admintroletterlog");
    /** 记录到预览记录的行政介绍信字段 */
    private static final String[] LETTER_FIELDS = {"number", "filetransdep", "filerecdep", "filerecaddr", "changereason",
        "contact", "phone", "postcode", "agent"};

    @Override
    public void openAdminTroLetterValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows,
        AbstractFormPlugin plugin, boolean isQuitApplyId) {
        // Only the first selected row is taken, and its key is passed on as the id to look up.
        dealTroLetterDialog(args, plugin, plugin.getView(), rows.get(0).getPrimaryKeyValue(), isQuitApplyId);
    }

    @Override
    public void dealTroLetterDialog(AfterDoOperationEventArgs args, AbstractFormPlugin plugin, IFormView view, Object id,
        boolean isQuitApplyId) {
        // With isQuitApplyId the id is a leave bill key, and only a letter marked effective for
        // that bill counts; otherwise the id is the letter's own key.
        DynamicObject letter = isQuitApplyId ? AdminTroLetterRepository.getInstance().queryOne("id,quitapply",
            new QFilter[] {new QFilter("quitapply", "=", id), new QFilter("iseffective", "=", true)})
            : AdminTroLetterRepository.getInstance().queryOne("id,quitapply", id);
        // No letter gives a fixed message. A found letter is checked by
        // IssueActivityHelper.issueCheck on its leave bill, where null means issuing may go ahead.
        String error = letter == null ? ResManager.loadKDString("该离职申请没有需要开具的行政介绍信。", "AdminTroLetterServiceImpl_0",
            "hr-htm-business") : IssueActivityHelper.issueCheck(letter.getDynamicObject("quitapply"));
        if (error != null) {
            view.showErrorNotification(error);
            return;
        }
        view.showConfirm(ResManager.loadKDString("确认开具行政介绍信？", "AdminTroLetterServiceImpl_1", "hr-htm-business"),
            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK, plugin));
    }

    @Override
    public void isuAdminTroLetterValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows,
        AbstractFormPlugin plugin, boolean isQuitApplyId) {
        // Zero or several selected rows stop here with an error, so dealTroLetterDialog only ever
        // gets one row from this path.
        if (rows.size() != 1) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("每次只能处理一条数据。", "AdminTroLetterServiceImpl_2",
                "hr-htm-business"));
            return;
        }
        dealTroLetterDialog(args, plugin, plugin.getView(), rows.get(0).getPrimaryKeyValue(), isQuitApplyId);
    }

    @Override
    public void confirmFinishValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin) {
        // The finish check is handed over with this entity, its admintrostatus field and the
        // message shown when the letter has not been issued yet.
        IssueActivityHelper.finish(plugin.getView(), rows, ENTITY, "admintrostatus",
            ResManager.loadKDString("请先开具行政介绍信，再确认办结。", "AdminTroLetterServiceImpl_3", "hr-htm-business"));
    }

    @Override
    public void showAdminTroLetterDetailPage(IFormView view, Object letterId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(ENTITY);
        parameter.setPkId(letterId);
        // The letter opens in edit status as a modal dialog, with the custom parameter isEditPage
        // set to 1.
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCustomParam("isEditPage", "1");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    @Override
    public DynamicObject getFileTransLetterHandleByQuitApplyId(Long quitApplyId) {
        DynamicObject letter = FileTransLetterRepository.getInstance().queryOne("filerecdep,filerecaddr,postcode,contact,phone",
            new QFilter[] {new QFilter("quitapply", "=", quitApplyId)});
        // a bill without a file transfer letter gives the letter nothing to repeat
        return letter == null ? FileTransLetterRepository.getInstance().generateEmptyDynamicObject() : letter;
    }

    @Override
    public void updateAdminTroLetterByPreview(DynamicObject letter) {
        // The first save stores the edited fields and lastoperate. The letter is saved a second
        // time at the end because lastlog is known only after the log is saved.
        letter.set("lastoperate", PrintPriviewTypeEnum.DETAIL.getValue());
        AdminTroLetterRepository.getInstance().saveOne(letter);
        DynamicObject log = LOGS.generateEmptyDynamicObject();
        // Each preview adds a new log row and earlier rows stay, so the log holds every preview.
        log.set("letter", letter.getPkValue());
        log.set("operate", PrintPriviewTypeEnum.DETAIL.getValue());
        for (String field : LETTER_FIELDS) {
            log.set(field, letter.get(field));
        }
        log.set("createtime", new Date());
        letter.set("lastlog", LOGS.saveOne(log));
        AdminTroLetterRepository.getInstance().saveOne(letter);
    }

    @Override
    public void updateAdminTroLetterByHandLogPreview(Long letterId, Long logId, String previewType) {
        DynamicObject letter = AdminTroLetterRepository.getInstance().queryOne("id", letterId);
        // No log is written here; the letter is only pointed at an existing log, with the preview
        // type passed in.
        letter.set("lastoperate", previewType);
        letter.set("lastlog", logId);
        AdminTroLetterRepository.getInstance().saveOne(letter);
    }

    @Override
    public void updateQuitApplyAndAdminTroLetterByPrint(DynamicObject letter) {
        // The letter is reloaded from storage, so the passed object supplies only its key; other
        // values on it are not used.
        DynamicObject stored = AdminTroLetterRepository.getInstance().queryOne("id,issuancetimes,quitapply", letter.getPkValue());
        stored.set("admintrostatus", ActivityStatusEnum.FINISHED.getStatus());
        // The issue count rises by one per print, so 2 becomes 3.
        stored.set("issuancetimes", stored.getInt("issuancetimes") + 1);
        stored.set("handletime", new Date());
        AdminTroLetterRepository.getInstance().saveOne(stored);
        // The leave bill gets the same finished status in a separate save after the letter's own
        // save.
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne("id", stored.getLong("quitapply.id"));
        quitApply.set("admintrostatus", ActivityStatusEnum.FINISHED.getStatus());
        QuitApplyHelper.getInstance().saveOne(quitApply);
    }

    @Override
    public DynamicObject getAdminTroLetterLogByLastOpt(Long letterId, String lastOperate) {
        DynamicObject letter = AdminTroLetterRepository.getInstance().queryOne("id,lastlog", letterId);
        // Returns null when the letter does not exist; otherwise the log named by lastlog is
        // loaded with the copied fields.
        return letter == null ? null : LOGS.queryOne("id," + String.join(",", LETTER_FIELDS), letter.get("lastlog"));
    }
}
