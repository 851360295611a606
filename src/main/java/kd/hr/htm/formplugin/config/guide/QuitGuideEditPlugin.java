/*
 * Keeps a rich-text editor and the content_tag big-text field in step. Before any operation, the
 * editor's text is written into the field. After data binding, the field is loaded back into the
 * editor. An empty editor stops a save with an error. When the page is opened as a copy, the first
 * binding clears the model's changed flag and records this in the page cache, so later bindings
 * skip that step.
 */
package kd.hr.htm.formplugin.config.guide;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 离职指引编辑页插件
 */

public class QuitGuideEditPlugin extends HRDataBaseEdit {

    private static final String RICH_CONTENT_KEY = "richtexteditorap";

    private static final String CACHE_IS_NOT_FIRST_COPY = "isNotFirstCopy";

    private static final String BIGTEXT_KEY = "content_tag";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        RichTextEditor richEdit = this.getView().getControl(RICH_CONTENT_KEY);
        String text = richEdit.getText();

        // Only the save key is checked, so other operations go ahead with empty text. The field
        // assignment that follows runs for every operation, including a cancelled save.
        if ("save".equals(((FormOperate) args.getSource()).getOperateKey()) && HRStringUtils.isEmpty(text)) {
            args.setCancel(true);
            getView().showErrorNotification(ResManager
                .loadKDString("指引信息不能为空。", "QuitGuideEditPlugin_0", "hr-htm-formplugin", new Object[0]));
        }

        // 设置大字段
        this.getModel().setValue(BIGTEXT_KEY, text);

    }

    @Override
    public void afterBindData(EventObject eve) {
        super.afterBindData(eve);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        String richText = dataEntity.getString(BIGTEXT_KEY);

        RichTextEditor richEdit = this.getView().getControl(RICH_CONTENT_KEY);
        richEdit.setText(richText);

        Object isCopyObj = this.getView().getFormShowParameter().getCustomParam("iscopy");
        // A missing iscopy parameter counts as not a copy; any other value is cast to boolean.
        boolean isCopy = isCopyObj == null ? false : (boolean)isCopyObj;
        IPageCache cache = this.getPageCache();

        // The page cache survives rebinds of the same page, so the value "1" means the first copy
        // load has already been handled.
        if (isCopy && !HRStringUtils.equals("1", cache.get(CACHE_IS_NOT_FIRST_COPY))) {
            // 复制后第一次加载富文本，为避免填充内容导致平台判断数据有变更，故特殊处理
            // 后续任何一次打开页面的加载都无须特殊处理
            this.getModel().setDataChanged(false);
            cache.put(CACHE_IS_NOT_FIRST_COPY, "1");
        }
    }
}
