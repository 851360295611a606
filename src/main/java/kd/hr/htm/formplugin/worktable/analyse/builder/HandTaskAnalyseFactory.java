/*
 * Builds the status pie chart and summary labels for the hand-over task card. build runs from the
 * constructor and works in order. It seeds a map with zero counters for the pending, finished and
 * terminated statuses, then lets six service-chain handlers fill it through ServiceChainEnter with
 * a QueryDto built from the form. It sums the counters into totalCount, draws the chart, and hands
 * the same map and total to QueryedDataConvertToLabel for the labels. setPieChart is static and
 * also used by the view plugin to draw an empty placeholder.
 */
package kd.hr.htm.formplugin.worktable.analyse.builder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.field.DateRangeEdit;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.formplugin.worktable.analyse.HandTaskAnalyseViewPlugin;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryedData;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryedDataConvertToLabel;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.IServiceChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.ServiceChainEnter;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.CertifyChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.CompensateChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.InterviewChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.NonCompeteChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.SettlementChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler.WorkHandOverChain;

public class HandTaskAnalyseFactory {

	/**
	 * Sum of the counts over every entry in the map. setTotalCount fills it, and it is read for
	 * the chart title and the label percentages, so it must be set before either.
	 */
	int totalCount = 0;

	/**
	 * All work happens during construction; callers discard the instance.
	 */
	public HandTaskAnalyseFactory(PieChart pieChart, DateRangeEdit rangeEdit, HandTaskAnalyseViewPlugin handTaskAnalyseViewPlugin, IDataModel model) {
		build(pieChart, rangeEdit, handTaskAnalyseViewPlugin, model);
	}

	private void buildPieChart(IFormView view, PieChart pieChart, HashMap<String, QueryedData> analyseDataDetails) {
		ItemValue[] items = this.getStatusItems(analyseDataDetails);
		// MessageFormat formats the number with the locale's grouping, so a total of 1234 reads as
		// 总计1,234 in a locale that groups by thousands.
		LocaleString name = new LocaleString(MessageFormat.format(ResManager.loadKDString("总计{0}", "HandTaskAnalyseFactory_1", "hr-htm-formplugin", new Object[0]), totalCount));
		setPieChart(pieChart, view, name, items);
	}

	private ItemValue[] getStatusItems(HashMap<String, QueryedData> analyseDataDetails) {
		// Relies on getAnalyseDataDetails having seeded all three status keys, since get would
		// return null for a missing one. Slices come in the order pending, finished, terminated.
		return new ItemValue[]{
				new ItemValue(ActivityStatusEnum.PENDING.getValue(), analyseDataDetails.get(ActivityStatusEnum.PENDING.getStatus()).getCount(), "#40A9FF"),
				new ItemValue(ActivityStatusEnum.FINISHED.getValue(), analyseDataDetails.get(ActivityStatusEnum.FINISHED.getStatus()).getCount(), "#73D13E"),
				new ItemValue(ActivityStatusEnum.TERMINATED.getValue(), analyseDataDetails.get(ActivityStatusEnum.TERMINATED.getStatus()).getCount(), "#DEDEDE")
		};
	}

	/**
	 * Replaces the chart content with a fresh series holding the given slices and title. It draws
	 * a ring from 37% to 50% radius, places the title and sets the series center, hides slice
	 * labels and label lines, then pushes the change to the view.
	 */
	public static void setPieChart(PieChart pieChart, IFormView view, LocaleString name, ItemValue[] itemValues) {
		PieSeries series = pieChart.createPieSeries(ResManager.loadKDString("报表总额", "HandTaskAnalyseFactory_0", "hr-htm-formplugin", new Object[0]));
		series.setData(itemValues);
		pieChart.setName(name);
		series.setRadius("37%", "50%");
		pieChart.setTitlePropValue("x", 74);
		pieChart.setTitlePropValue("y", 80);
		// label and labelLine each take a nested map of the form normal -> show=false. New maps
		// are built for the second property so the two do not share one object.
		Map<String, Object> map = new HashMap(16);
		Map<String, Object> normalMap = new HashMap(16);
		map.put("normal", normalMap);
		normalMap.put("show", Boolean.FALSE);
		series.setPropValue("label", map);
		map = new HashMap(16);
		normalMap = new HashMap(16);
		map.put("normal", normalMap);
		normalMap.put("show", Boolean.FALSE);
		series.setPropValue("labelLine", map);
		int[] points = new int[]{100,100};
		series.setPropValue("center", points);
		view.updateView();
	}

	private void build(PieChart pieChart, DateRangeEdit rangeEdit, HandTaskAnalyseViewPlugin handTaskAnalyseViewPlugin, IDataModel model) {
		HashMap<String, QueryedData> analyseDataDetails = getAnalyseDataDetails(rangeEdit, handTaskAnalyseViewPlugin, model);
		// 设置totalcount
		setTotalCount(analyseDataDetails);
		// totalCount is already set here, so the chart title carries the total.
		buildPieChart(handTaskAnalyseViewPlugin.getView(), pieChart, analyseDataDetails);
		// Its constructor writes the per-status labels directly; the object is not kept.
		new QueryedDataConvertToLabel(handTaskAnalyseViewPlugin, analyseDataDetails, totalCount);
		handTaskAnalyseViewPlugin.getView().updateView();
	}

	private HashMap<String, QueryedData> getAnalyseDataDetails(DateRangeEdit rangeEdit, HandTaskAnalyseViewPlugin handTaskAnalyseViewPlugin, IDataModel model) {
		// 初始化查询数据结构
		ServiceChainEnter chain = new ServiceChainEnter();
		// The map belongs to the chain. Seeding it before handleQuery gives every status a counter
		// even when no handler counts anything, so the chart and labels show zeros rather than
		// meeting missing entries.
		HashMap<String, QueryedData> analyseDataDetails = chain.getQueryedData();
		analyseDataDetails.put(ActivityStatusEnum.PENDING.getStatus(), new QueryedData(ActivityStatusEnum.PENDING.getStatus()));
		analyseDataDetails.put(ActivityStatusEnum.FINISHED.getStatus(), new QueryedData(ActivityStatusEnum.FINISHED.getStatus()));
		analyseDataDetails.put(ActivityStatusEnum.TERMINATED.getStatus(), new QueryedData(ActivityStatusEnum.TERMINATED.getStatus()));
		// 设置类查询器
		List<IServiceChain> handlers = chain.getHandlers();
		// 证明开具
		handlers.add(new CertifyChain());
		// 离职补偿金
		handlers.add(new CompensateChain());
		handlers.add(new InterviewChain());
		// 竞业补偿
		handlers.add(new NonCompeteChain());
		handlers.add(new SettlementChain());
		handlers.add(new WorkHandOverChain());
		// Building the QueryDto resolves the date range and passes it to QuitDateControl, with the
		// page-cache guard set, before handleQuery is called.
		chain.handleQuery(new QueryDto(rangeEdit, handTaskAnalyseViewPlugin, model));
		return chain.getQueryedData();
	}

	private void setTotalCount(HashMap<String, QueryedData> analyseDataDetailMap) {
		// For counts 3, 5 and 2 the total is 10.
		this.totalCount = analyseDataDetailMap.values().stream().mapToInt(QueryedData::getCount).sum();
	}
}
