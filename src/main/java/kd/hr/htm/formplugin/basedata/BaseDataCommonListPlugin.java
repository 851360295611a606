/*
 * Before the view, modify or new operation runs on a base-data list, sets the open style of the
 * operation view's show parameter to modal; every other operation key passes through with only the
 * parent list plugin's handling.
 */
package kd.hr.htm.formplugin.basedata;

import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 基础数据列表通用插件
 */
public class BaseDataCommonListPlugin extends HRDataBaseList {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		
		if ("view".equals(formOperate.getOperateKey()) ||
			"modify".equals(formOperate.getOperateKey()) ||
			"new".equals(formOperate.getOperateKey())) {
			formOperate.getView().getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
		}
		
	}
}
