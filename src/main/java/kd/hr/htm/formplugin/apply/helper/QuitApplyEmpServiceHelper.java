package kd.hr.htm.formplugin.apply.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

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

    private QuitApplyEmpServiceHelper() {
    }

    /** 离职信息字段设为必录 */
    public static void setQuitInfoFiledMustInput(IFormView view) {
        setMustInput(view, QUIT_INFO_FIELDS);
    }

    /** 离职后的档案信息设为必录 */
    public static void setErmanInfoFiledMustInput(IFormView view) {
        String[] fields = new String[ERMAN_INFO_PAIRS.length];
        for (int i = 0; i < ERMAN_INFO_PAIRS.length; i++) {
            fields[i] = ERMAN_INFO_PAIRS[i][1];
        }
        setMustInput(view, fields);
    }

    /** 离职后的档案信息为空时带出离职前的值 */
    public static void copyBeforeErmanInfoToAfter(IDataModel model) {
        for (String[] pair : ERMAN_INFO_PAIRS) {
            if (isEmpty(model.getValue(pair[1]))) {
                model.setValue(pair[1], model.getValue(pair[0]));
            }
        }
    }

    /** 离职信息默认值：劳动关系结束日取预计离职日期，最后工作日取劳动关系结束日 */
    public static void setQuitInfoDefaultValue(IDataModel model) {
        if (isEmpty(model.getValue("contractenddate"))) {
            model.setValue("contractenddate", model.getValue("expectquitdate"));
        }
        if (isEmpty(model.getValue("lastworkdate"))) {
            model.setValue("lastworkdate", model.getValue("contractenddate"));
        }
    }

    private static void setMustInput(IFormView view, String[] fields) {
        for (String field : fields) {
            FieldEdit edit = view.getControl(field);
            if (edit != null) {
                edit.setMustInput(true);
            }
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }
}
