/*
 * Drives the quit application approval page. It fills the header labels from the bill and toggles
 * three collapsible sections (application, quit info, post-quit file info) through one shared
 * routine keyed by section name. It also marks field groups mandatory, hooks F7 selection on base
 * data fields and fills default or copied values. Each section's expand flag is kept in the page
 * cache under cache_<section>_open, so it survives between calls on the same page. The click
 * handlers act only on their own section's down and up operation keys.
 */
package kd.hr.htm.formplugin.apply.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 离职申请审批页面辅助类
 */
public class QuitApplyEmpServiceHelper {

    /** 离职信息字段 */
    private static final String[] QUIT_INFO_FIELDS = {"quittype", "quitreason", "lastworkdate", "contractenddate"};

    /** 离职前 -> 离职后的档案信息，与 QuitApplyServicehelper 带出离职后信息的字段相同 */
    private static final String[][] ERMAN_INFO_PAIRS = {{"baffiliateadminorg", "aaffiliateadminorg"}, {"bhrbu", "ahrbu"},
        {"bempgroup", "aempgroup"}, {"bdependency", "adependency"}, {"bdependencytype", "adependencytype"},
        {"bphone", "aphone"}, {"bemail", "aemail"}};

    /**
     * Section names are spliced into panel keys, operate keys and the cache key; e.g. apply gives
     * panel_applyup and donothing_applydown.
     */
    private static final String APPLY = "apply";
    private static final String QUIT_INFO = "quitinfo";
    private static final String ERMAN = "erman";

    private QuitApplyEmpServiceHelper() {
    }

    /** 表头：单据编号、创建人、创建时间、变动事由、离职状态，页面上没有的标签跳过 */
    public static void setBillHeader(IDataModel model, IFormView view) {
        DynamicObject bill = model.getDataEntity();
        QuitPageUtils.setLblText(view, "lblbillno", bill.getString("billno"));
        QuitPageUtils.setLblText(view, "lblcreator", bill.getString("creator.name"));
        QuitPageUtils.setLblText(view, "lblcreatetime", HRDateTimeUtils.format(bill.getDate("createtime"), "yyyy-MM-dd"));
        QuitPageUtils.setLblText(view, "lblaffaction", bill.getString("affaction.name"));
        // An unknown or empty status code finds no enum, and the label then gets null instead of
        // the call failing.
        QuitStatusEnum quitStatus = QuitStatusEnum.STATUS_CACHE.get(bill.getString("quitstatus"));
        QuitPageUtils.setLblText(view, "lblquitstatus", quitStatus == null ? null : quitStatus.getValue());
    }

    /** 离职申请面板：首次收起，之后每次调用展开或收起 */
    public static void handleApplyFlexOpen(IFormView view) {
        // Passing null makes flexOpen toggle from the cached flag rather than set a fixed state.
        flexOpen(view, APPLY, null);
    }

    public static void clickApplyFlex(IFormView view, String operateKey) {
        // Only donothing_applydown and donothing_applyup toggle the section; any other key is
        // ignored.
        clickFlex(view, APPLY, operateKey);
    }

    /** 离职信息面板：open 为 true 时展开，false 时收起 */
    public static void handleQuitInfoFlexOpen(IFormView view, Boolean open) {
        flexOpen(view, QUIT_INFO, open);
    }

    public static void clickQuitInfoFlex(IFormView view, String operateKey) {
        clickFlex(view, QUIT_INFO, operateKey);
    }

    /** 离职后信息面板：open 为 true 时展开，false 时收起 */
    public static void handleErmanFlexOpen(IFormView view, Boolean open) {
        flexOpen(view, ERMAN, open);
    }

    public static void clickErmanFlex(IFormView view, String operateKey) {
        clickFlex(view, ERMAN, operateKey);
    }

    /** 页面上存在的基础资料字段注册 F7 监听 */
    public static void addF7SelectListners(IFormView view, BeforeF7SelectListener listener) {
        // Walks every property of the data entity type and looks up the control with the same key;
        // a property without a control gives null, which fails the instanceof test.
        for (IDataEntityProperty property : view.getModel().getDataEntityType().getProperties()) {
            Control control = view.getControl(property.getName());
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(listener);
            }
        }
    }

    /** F7 列表标题取字段名称 */
    public static void setBaseDataListCaption(BeforeF7SelectEvent evt) {
        // The caption is the field's display name in the current locale.
        evt.getFormShowParameter().setCaption(evt.getProperty().getDisplayName().getLocaleValue());
    }

    /** 离职信息字段设为必录 */
    public static void setQuitInfoFiledMustInput(IFormView view) {
        setMustInput(view, QUIT_INFO_FIELDS);
    }

    /** 离职后的档案信息设为必录 */
    public static void setErmanInfoFiledMustInput(IFormView view) {
        // Takes the second, post-quit element of each pair, giving aaffiliateadminorg, ahrbu and
        // so on.
        String[] fields = new String[ERMAN_INFO_PAIRS.length];
        for (int i = 0; i < ERMAN_INFO_PAIRS.length; i++) {
            fields[i] = ERMAN_INFO_PAIRS[i][1];
        }
        setMustInput(view, fields);
    }

    /** 离职前的档案信息带到离职后 */
    public static void copyBeforeErmanInfoToAfter(IDataModel model) {
        for (String[] pair : ERMAN_INFO_PAIRS) {
            // Overwrites each post-quit field with its pre-quit value, even when the post-quit
            // field already holds data.
            model.setValue(pair[1], model.getValue(pair[0]));
        }
    }

    /** 离职信息默认值：劳动关系结束日取预计离职日期，最后工作日取劳动关系结束日 */
    public static void setQuitInfoDefaultValue(IDataModel model) {
        // Order matters: the contract end date is filled first, so when both fields are empty the
        // last work day also becomes the expected quit date.
        if (isEmpty(model.getValue("contractenddate"))) {
            model.setValue("contractenddate", model.getValue("expectquitdate"));
        }
        if (isEmpty(model.getValue("lastworkdate"))) {
            model.setValue("lastworkdate", model.getValue("contractenddate"));
        }
    }

    private static void clickFlex(IFormView view, String section, String operateKey) {
        // E.g. for quitinfo the keys are donothing_quitinfodown and donothing_quitinfoup; both
        // toggle, because the cached flag decides the direction.
        if (("donothing_" + section + "down").equals(operateKey) || ("donothing_" + section + "up").equals(operateKey)) {
            flexOpen(view, section, null);
        }
    }

    /**
     * The cached flag holds the action for the next toggle, as on the audit page: empty or NO
     * collapses and stores YES, YES expands and stores NO. A given open state is set as it is.
     */
    private static void flexOpen(IFormView view, String section, Boolean open) {
        String cacheKey = "cache_" + section + "_open";
        boolean expand = open != null ? open : YesNo.YES.getValue().equals(view.getPageCache().get(cacheKey));
        // Expanded shows panel_<section>other and panel_<section>up and hides panel_<section>down;
        // collapsed does the reverse.
        view.setVisible(expand, "panel_" + section + "other", "panel_" + section + "up");
        view.setVisible(!expand, "panel_" + section + "down");
        // The flag is written even when open was given, so a later toggle flips away from the
        // state just set.
        view.getPageCache().put(cacheKey, expand ? YesNo.NO.getValue() : YesNo.YES.getValue());
    }

    private static void setMustInput(IFormView view, String[] fields) {
        for (String field : fields) {
            // A field without a control on this page comes back null and is skipped.
            FieldEdit edit = view.getControl(field);
            if (edit != null) {
                edit.setMustInput(true);
            }
        }
    }

    private static boolean isEmpty(Object value) {
        // Whitespace-only text is not empty here, unlike ObjectUtils.isBlank.
        return value == null || "".equals(value);
    }
}
