/*
 * Turns the card's data-range choice into a date interval and a triggertime filter for the
 * analysis handlers. The constructor resolves start and end dates, either from the chosen preset
 * or, for the custom option, from the date-range fields. It passes them to
 * QuitDateControl.setDateRange while the queryModifyStart and queryModifyEND page-cache flags are
 * set, then builds the filter. The plugin and model are kept so they can be read back through
 * getPlugin and getDataModel.
 */
package kd.hr.htm.formplugin.worktable.analyse.dto;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.common.enums.DataRangeEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.common.utils.QuitDateControl;
import kd.hr.htm.common.utils.QuitDateUtils;

public class QueryDto {

    /**
     * 数据范围
     */
    private static final String DATARANGE = "datarange";
    /** 区间查询 **/
    QFilter qfilter;

    public AbstractFormPlugin getPlugin() {
        return this.plugin;
    }

    public IDataModel getDataModel() {
        return this.model;
    }

    /**
     * 插件对象，向插件缓存取数据
     */

    public AbstractFormPlugin plugin;

    public IDataModel model;

    /**
     * 简单查询实现
     * @param dateRangeEdit
     */
    public QueryDto(DateRangeEdit dateRangeEdit, AbstractFormPlugin plugin, IDataModel model) {
        Date startDate = null;
        Date endDate = null;
        // These flags make HandTaskAnalyseViewPlugin.propertyChanged return early while
        // setDateRange below runs. They are removed right after it.
        plugin.getPageCache().put("queryModifyStart", YesNo.YES.getValue());
        plugin.getPageCache().put("queryModifyEND", YesNo.YES.getValue());
        // The checks are separate ifs on the same value. A value that matches no option leaves
        // both dates null, and those nulls go on to setDateRange and the filter.
        if(DataRangeEnum.CURRENT_WEEK.getValue().equals(model.getValue(DATARANGE))) {
            startDate = QuitDateUtils.getCurrentWeekOfMonday();
            endDate = QuitDateUtils.getCurrentWeekOfSunDay();
        }

        if(DataRangeEnum.CURRENT_MONTH.getValue().equals(model.getValue(DATARANGE))) {
            startDate = QuitDateUtils.getCurrentMonthOfOne();
            endDate = QuitDateUtils.getCurrentMonthOfLast();
        }

        if(DataRangeEnum.LAST_THREEMOTHS.getValue().equals(model.getValue(DATARANGE))) {
            startDate = QuitDateUtils.getLastThreeMonthOfOne();
            endDate = QuitDateUtils.getLastThreeMonthOfLast();
        }

        if(DataRangeEnum.CURRENT_YEAR.getValue().equals(model.getValue(DATARANGE))) {
            startDate = QuitDateUtils.getCurrentYearOfOne();
            endDate = QuitDateUtils.getCurrentYearOfLast();
        }

        // For the custom range, the dates come straight from the data entity's start and end
        // fields of the date-range control, as seeded or edited on the form.
        if(DataRangeEnum.OTHER.getValue().equals(model.getValue(DATARANGE))) {
            startDate = model.getDataEntity().getDate(dateRangeEdit.getStartDateFieldKey());
            endDate = model.getDataEntity().getDate(dateRangeEdit.getEndDateFieldKey());
        }
        QuitDateControl.setDateRange(dateRangeEdit, model, startDate, endDate);
        plugin.getPageCache().remove("queryModifyStart");
        plugin.getPageCache().remove("queryModifyEND");
        // Both bounds are inclusive on triggertime.
        this.qfilter = new QFilter("triggertime", ">=", startDate);
        this.qfilter.and(new QFilter("triggertime", "<=", endDate));
        this.plugin = plugin;
        this.model = model;
    }

    public QFilter getQfilter() {
        return qfilter;
    }

    public void setQfilter(QFilter qfilter) {
        this.qfilter = qfilter;
    }
}
