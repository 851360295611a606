/*
 * Drives a dashboard card that shows hand-over tasks as a pie chart by status and keeps its
 * date-range inputs in step with the data-range choice. afterCreateNewData draws the chart once
 * and then locks the date range. propertyChanged redraws on field changes through
 * HandTaskAnalyseFactory, whose constructor does all the querying and drawing. Two page-cache
 * flags, queryModifyStart and queryModifyEND, are shared with QueryDto. While they are set,
 * propertyChanged returns before building, so date values written during a refresh do not start
 * another one.
 */
package kd.hr.htm.formplugin.worktable.analyse;

import java.util.Date;
import java.util.EventObject;

import kd.bos.card.plugin.DemoCardPlugin;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.field.DateRangeEdit;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.DataRangeEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.worktable.analyse.builder.HandTaskAnalyseFactory;

public class HandTaskAnalyseViewPlugin extends DemoCardPlugin {

    private static final String DATARANGE = "datarange";
    private static final String DATARANGEDATE = "datarangedate";
    private static final String CLEARDATESTART = "clearDateStart";
    private static final String CLEARDATEND = "clearDateEnd";
    private static final String HANDLECHART = "handlechart";

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String field = propertyChangedArgs.getProperty().getName();
        Object dataRange = getModel().getValue(DATARANGE);
        DateRangeEdit rangeEdit = (DateRangeEdit) getView().getControl(DATARANGEDATE);
        String startDateFieldKey = rangeEdit.getStartDateFieldKey();
        String endDateFieldKey = rangeEdit.getEndDateFieldKey();

        // 分析角度或起止日期为空时，饼图显示暂无数据
        if (getModel().getValue("ANALYSEANGEL") == null || getModel().getValue(startDateFieldKey) == null || getModel().getValue(endDateFieldKey) == null) {
            // The placeholder is a single zero-count slice under the pending status name.
            // setPieChart is static, so it can be drawn here without running any query.
            PieChart pieChart = (PieChart) this.getControl(HANDLECHART);
            LocaleString name = new LocaleString(ResManager.loadKDString("暂无数据", "HandTaskAnalyseFactory_2", "hr-htm-formplugin", new Object[0]));
            ItemValue[] items = new ItemValue[]{new ItemValue(ActivityStatusEnum.PENDING.getValue(), 0, "#DEDEDE")};
            HandTaskAnalyseFactory.setPieChart(pieChart, getView(), name, items);
            // Returning here skips the query entirely, so the chart stays on the placeholder until
            // the analysis angle and both dates are filled.
            return;
        }
        // The empty-value check above runs before this guard. A change made while the flags are
        // set can therefore still switch the chart to the placeholder, but past this point such
        // changes are ignored.
        if(getPageCache().get("queryModifyStart") != null) {
            return;
        }
        if(getPageCache().get("queryModifyEND") != null) {
            return;
        }

        // Only a change of the data-range field itself to the custom option seeds the dates: start
        // is now, and end is one day later via HRDateTimeUtils.addDay. The flags wrap the two
        // setValue calls so that any property change they raise returns at the guard above instead
        // of building the chart again.
        if (DATARANGE.equals(field) && DataRangeEnum.OTHER.getValue().equals(dataRange)) {
            getPageCache().put("queryModifyStart", YesNo.YES.getValue());
            getPageCache().put("queryModifyEND", YesNo.YES.getValue());
            getView().setEnable(Boolean.TRUE, DATARANGEDATE);
            getView().setEnable(Boolean.TRUE, startDateFieldKey);
            getView().setEnable(Boolean.TRUE, endDateFieldKey);
            getModel().setValue(startDateFieldKey, new Date());
            getModel().setValue(endDateFieldKey, HRDateTimeUtils.addDay(new Date(), 1L));
            getPageCache().remove("queryModifyStart");
            getPageCache().remove("queryModifyEND");
        } else if (DataRangeEnum.OTHER.getValue().equals(dataRange)) {
            getView().setEnable(Boolean.TRUE, DATARANGEDATE);
            getView().setEnable(Boolean.TRUE, startDateFieldKey);
            getView().setEnable(Boolean.TRUE, endDateFieldKey);
        } else {
            getView().setEnable(Boolean.FALSE, DATARANGEDATE);
            getView().setEnable(Boolean.FALSE, startDateFieldKey);
            getView().setEnable(Boolean.FALSE, endDateFieldKey);
        }

        // The factory is used only for its constructor, which queries the data and redraws the
        // chart and labels in one pass.
        PieChart pieChart = (PieChart)this.getControl(HANDLECHART);
        new HandTaskAnalyseFactory(pieChart, rangeEdit, this, getModel());
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        DateRangeEdit rangeEdit = (DateRangeEdit) getControl(DATARANGEDATE);
        String startDateFieldKey = rangeEdit.getStartDateFieldKey();
        String endDateFieldKey = rangeEdit.getEndDateFieldKey();
        PieChart pieChart = (PieChart)this.getControl(HANDLECHART);
        // The initial chart is built before the inputs are locked. During this build, QueryDto
        // passes the dates resolved from the current data range to QuitDateControl.
        new HandTaskAnalyseFactory(pieChart, rangeEdit, this, getModel());
        // 主页面范围默认只读
        getView().setEnable(Boolean.FALSE, DATARANGEDATE);
        getView().setEnable(Boolean.FALSE, startDateFieldKey);
        getView().setEnable(Boolean.FALSE, endDateFieldKey);
    }
}
