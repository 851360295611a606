/*
 * Drives the batch-operation result dialog. On creation, it copies the success and failure counts
 * from custom parameters into two labels. Clicking "viewdetails" builds an Excel file from the
 * "exportDataList" rows and the "headDataList" columns under the passed "filename". It then tells
 * the client to download that file.
 */
package kd.hr.htm.formplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Button;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 批量操作结果页面
 */
public class OperateResultPlugin extends HRDataBaseEdit {
	private static final String BUTTON_VIEWDETAILS = "viewdetails";
	private static final String LABEL_SUCCESSPERSON = "successperson";
	private static final String LABEL_FAILPERSON = "failperson";

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.afterCreateNewData(eventObject);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// String.valueOf turns a missing parameter into the text "null" instead of failing.
		QuitPageUtils.setLblText(this.getView(), LABEL_SUCCESSPERSON,
				String.valueOf(customParams.get(LABEL_SUCCESSPERSON)));
		QuitPageUtils.setLblText(this.getView(), LABEL_FAILPERSON,
				String.valueOf(customParams.get(LABEL_FAILPERSON)));
	}

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		Button viewDetailButton = (Button)this.getControl(BUTTON_VIEWDETAILS);
		// Registering the click listener is what routes button presses to click below.
		viewDetailButton.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		// Only Button controls are registered, so the cast holds for events raised here.
		Button source = (Button)evt.getSource();
		if (BUTTON_VIEWDETAILS.equals(source.getKey())) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String fileName = (String)formShowParameter.getCustomParam("filename");
			List<JSONObject> exportDataObjectList =
					(List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
			List<Map<String, Object>> exportDataList = new ArrayList(16);

			// Without export rows, the click does nothing and no file is built.
			if (exportDataObjectList == null) {
				return;
			}
			exportDataObjectList.stream().forEach(exportData -> {
				// getInnerMap exposes each fastjson row's backing map, whose keys must match the
				// head column ids.
				exportDataList.add(exportData.getInnerMap());
			});
			List<JSONObject> headObjectList =
					(List<JSONObject>)formShowParameter.getCustomParam("headDataList");
			List<HRExportHeadObject> headDataList = new ArrayList(16);
			// Each head entry gives a column id and its display alias. "headDataList" must be
			// present whenever export rows are.
			headObjectList.stream().forEach(headObject -> {
				headDataList.add(
						new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias")));
			});
			String exportExcelUrl;
			try {
				exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
			} catch (IOException e) {
				this.getView().showErrorNotification("getExportExcelUrl exception");
				return;
			}

			// The download action is sent to the client only when a URL was produced.
			if (exportExcelUrl != null) {
				IClientViewProxy clientViewProxy =
						this.getView().getService(IClientViewProxy.class);
				clientViewProxy.addAction("download", exportExcelUrl);
			}
		}

	}

}
