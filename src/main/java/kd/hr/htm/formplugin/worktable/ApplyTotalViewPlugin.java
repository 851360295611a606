/*
 * Shows three counts of resignation applications (pending, resigned and terminated) for a period
 * picked in a listbox, and opens the filtered application list when a count label is clicked.
 * Before binding, the listbox gets items "1", "2" and "3", item "2" is activated and a click on it
 * is fired. Each listbox click stores the item id in the page cache. getDateFilter reads that id,
 * updates the date range control and builds the contractenddate filter that both the counts and
 * the opened list use. Each count combines a status filter, an org filter, a data permission
 * filter and that date filter.
 */
package kd.hr.htm.formplugin.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.QuitDateControl;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @description 离职申请汇总
 */
public class ApplyTotalViewPlugin extends HRDynamicFormBasePlugin implements ListboxClickListener {

    /**
     * Keys of the three count labels; each label both shows a number and acts as a link to the
     * matching list.
     */
    private static final String PENDING_LABEL = "pendinglabel";
    private static final String RESIGNED_LABEL = "resignedlabel";
    private static final String TERMINATED_LABEL = "terminatedlabel";

    private static final String LISTBOXAP = "listboxap";
    /**
     * Page cache key for the id of the last clicked listbox item; getDateFilter reads it, so a
     * click must have stored it before any count or list is built.
     */
    private static final String LISTBOXAP_ITEM_CACHE = "listboxapitemcache";
    /**
     * Key of the date range control that mirrors the chosen period.
     */
    private static final String DATARANGEDATE = "datarangedate";

    /**
     * 绑定数据之前进行的处理
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //初始化下拉控件
        initBoxItem();
    }

    /**
     * 注册监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        Listbox box = this.getView().getControl(LISTBOXAP);
        //注册点击事件监听
        box.addListboxClickListener(this);
        // The count labels are made clickable so click can map each key to a quit status and open
        // the list.
        addClickListeners(PENDING_LABEL);
        addClickListeners(RESIGNED_LABEL);
        addClickListeners(TERMINATED_LABEL);
    }


    /**
     * Runs for each listbox click, including the one fired in initBoxItem. The id is cached before
     * counting because initTotalViewCount reaches it only through getDateFilter.
     */
    public void listboxClick(ListboxEvent listboxEvent) {
        String itemId = listboxEvent.getItemId();
        IPageCache pageCache = this.getPageCache();
        pageCache.put(LISTBOXAP_ITEM_CACHE, itemId);
        initTotalViewCount();
    }

    /**
     * The three labels registered above arrive here as Label sources; any other key falls to
     * default and does nothing.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Label source = (Label) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case PENDING_LABEL:
                showQuitApplyListByQuitStatus(QuitStatusEnum.PENDING.getStatus());
                break;
            case RESIGNED_LABEL:
                showQuitApplyListByQuitStatus(QuitStatusEnum.RESIGNED.getStatus());
                break;
            case TERMINATED_LABEL:
                showQuitApplyListByQuitStatus(QuitStatusEnum.TERMINATED.getStatus());
                break;
            default:
                break;
        }
    }


    /**
     * 初始化时间控件
     */
    private void initBoxItem() {
        //1.生成下拉列内容
        ListboxItem listboxItem1 = new ListboxItem("1", ResManager.loadKDString("本周", "ApplyTotalViewPlugin_0", "hr-htm-formplugin", new Object[0]));
        // These item ids are the values getDateFilter switches on: "1" is the current week, "2"
        // the current month and "3" no date limit.
        ListboxItem listboxItem2 = new ListboxItem("2", ResManager.loadKDString("本月", "ApplyTotalViewPlugin_1", "hr-htm-formplugin", new Object[0]));
        ListboxItem listboxItem3 = new ListboxItem("3", ResManager.loadKDString("全部", "ApplyTotalViewPlugin_2", "hr-htm-formplugin", new Object[0]));
        List<ListboxItem> itemlist = new ArrayList<>();
        itemlist.add(listboxItem1);
        itemlist.add(listboxItem2);
        itemlist.add(listboxItem3);

        //2. 在下拉框中设置各值
        Listbox box = this.getView().getControl(LISTBOXAP);
        box.addItems(itemlist);
        //注册点击事件监听
        box.addListboxClickListener(this);
        //默认发送一次点击事件,默认选中本月
        box.activeItem("2");
        box.listboxClick("2");

        //初始化时间范围
        DateRangeEdit rangeEdit = this.getView().getControl(DATARANGEDATE);
        IDataModel dataModel = this.getModel();
        // The range control starts on the first and last day of the current month, matching
        // default item "2".
        QuitDateControl.setDateRange(rangeEdit, dataModel, QuitDateUtils.getCurrentMonthOfOne(), QuitDateUtils.getCurrentMonthOfLast());

    }

    /**
     * 初始化三个标签显示的值
     */
    private void initTotalViewCount() {

        // One date filter is built and reused for all three counts. The pending count also drops
        // rows that are both employee-submitted and in bill status A, because the OR of two
        // not-equals is false only when both fields match. For example, type EMP with status A is
        // excluded, while EMP with status B, or another type with status A, is kept.
        QFilter dateFilter = this.getDateFilter();
        //待办数量
        int pendingCount = QuitApplyHelper.getInstance().count(new QFilter[]{
                this.getQuitStatusFilter(QuitStatusEnum.PENDING.getStatus()),
                this.getOrgFilter(),
                this.getDataPermissionFilter(),
                dateFilter,
                //排除员工申请且单据状态为A的数据
                new QFilter("applytype", QCP.not_equals, QuitApplyTypeEnum.EMP.getName())
                        .or(new QFilter("billstatus", QCP.not_equals, "A"))
        });

        //归档数量
        int resignedCount = QuitApplyHelper.getInstance().count(new QFilter[]{
                this.getQuitStatusFilter(QuitStatusEnum.RESIGNED.getStatus()),
                this.getDataPermissionFilter(),
                this.getOrgFilter(),
                dateFilter
        });

        //已终止数量
        int terminatedCount = QuitApplyHelper.getInstance().count(new QFilter[]{
                this.getQuitStatusFilter(QuitStatusEnum.TERMINATED.getStatus()),
                this.getDataPermissionFilter(),
                this.getOrgFilter(),
                dateFilter
        });

        //初始化控制
        Label pendingLabel = this.getView().getControl(PENDING_LABEL);
        // Counts are written as plain text into the labels.
        pendingLabel.setText(String.valueOf(pendingCount));

        Label resignedLabel = this.getView().getControl(RESIGNED_LABEL);
        resignedLabel.setText(String.valueOf(resignedCount));

        Label terminatedLabel = this.getView().getControl(TERMINATED_LABEL);
        terminatedLabel.setText(String.valueOf(terminatedCount));
    }

    /**
     * 根据不同状态查询不同视图列表，并打开列表页
     */
    private void showQuitApplyListByQuitStatus(String quitStatus) {

        // The list is limited to the same contract end date range as the counts, and the clicked
        // status is passed as its default quitstatus.
        QFilter dateFilter = this.getDateFilter();
        //传参，默认选中状态
        Map<String, Object> params = new HashMap<>(4);
        params.put("quitstatus", quitStatus);

        //从上层页面缓存中取组织参数
        IPageCache pageCache = this.getView().getParentView().getParentView().getPageCache();
        // Org ids are read from the page cache of the view two levels up, under
        // baffiliateadminorg.id and org.id. They are forwarded as list parameters, not as
        // QFilters.
        String adminorgStr = pageCache.get("baffiliateadminorg.id");
        String orgStr = pageCache.get("org.id");
        params.put("baffiliateadminorg", adminorgStr);
        params.put("org", orgStr);

        //打开离职申请列表
        QuitPageUtils.showListFormPage(this.getView(), "htm_quitapplybasebill", params, new QFilter[]{dateFilter});
    }


    /*******基础的私有方法********/

    /**
     * 过滤权限
     */
    private QFilter getDataPermissionFilter() {
        //数据权限
        long userId = RequestContext.get().getCurrUserId();
        // Gets the current user's data permission filter for htm_quitapplybasebill from the
        // permission service, with isLookUp set to false.
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("isLookUp", Boolean.FALSE);
        return permissionService.getDataPermWithOrg(userId,
                "1WTT6K3V3TD/", "htm_quitapplybasebill", customParams);
    }

    /**
     * 过滤离职申请状态
     */
    private QFilter getQuitStatusFilter(String quitStatus) {
        return new QFilter("quitstatus", QCP.equals, quitStatus);
    }

    /**
     * 组织
     */
    private QFilter getOrgFilter() {
        // The worktable service helper builds the org filter against the application's
        // baffiliateadminorg and org fields.
        return IWorkTableServiceHelper.getInstance().getOrgFilter(this.getView(), "baffiliateadminorg", "org");
    }

    /**
     * 获取时间范围
     */
    private QFilter getDateFilter() {
        IPageCache pageCache = this.getPageCache();
        String itemId = pageCache.get(LISTBOXAP_ITEM_CACHE);
        QFilter qFilter = null;

        DateRangeEdit rangeEdit = this.getView().getControl(DATARANGEDATE);
        IDataModel dataModel = this.getModel();
        // The range control is hidden first and shown again only for items "1" and "2", so
        // choosing "3" leaves it hidden.
        this.getView().setVisible(false, DATARANGEDATE);

        switch (itemId) {
            case "1":
                // Both bounds are inclusive, so the filter covers Monday through Sunday of the
                // current week; the range control is set to the same two days.
                qFilter = new QFilter("contractenddate", QCP.large_equals, QuitDateUtils.getCurrentWeekOfMonday()).and(
                        new QFilter("contractenddate", QCP.less_equals, QuitDateUtils.getCurrentWeekOfSunDay()));

                QuitDateControl.setDateRange(rangeEdit, dataModel, QuitDateUtils.getCurrentWeekOfMonday(), QuitDateUtils.getCurrentWeekOfSunDay());
                this.getView().setVisible(Boolean.TRUE, DATARANGEDATE);
                break;
            case "2":
                qFilter = new QFilter("contractenddate", QCP.large_equals, QuitDateUtils.getCurrentMonthOfOne()).and(
                        new QFilter("contractenddate", QCP.less_equals, QuitDateUtils.getCurrentMonthOfLast()));
                QuitDateControl.setDateRange(rangeEdit, dataModel, QuitDateUtils.getCurrentMonthOfOne(), QuitDateUtils.getCurrentMonthOfLast());
                this.getView().setVisible(Boolean.TRUE, DATARANGEDATE);
                break;
            // Item "3" and any unknown id return null, so no date condition is built.
            case "3":
            default:
                break;
        }
        return qFilter;
    }


}
