/*
 * Builds a vertical timeline of the activity nodes of one quit application while the form loads
 * its custom control metadata, and lets the user fold or unfold each node's list of
 * sub-activities. Nodes come from two services and are joined into one list. Each node becomes a
 * row with a left column (line, dot, line) and a right pane holding a title and the sub-activity
 * list. The node numbers are stored as a custom parameter so that beforeBindData can fold every
 * node before data binds. Every generated control key is the node number, the separator and an
 * element name, which onGetControl and the click handler split apart to find the node and the
 * action.
 */
package kd.hr.htm.formplugin.handle;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckSihcService;
import kd.hr.htm.business.domain.service.impl.handle.ActivityNode;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.LabelStyleEnum;
import kd.hr.htm.common.enums.TotalActivityStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 离职办理查看
 */
public class HandleCheckPlugin extends AbstractFormPlugin {

    /**
     * Custom parameter key under which the caller passes the quit application id, which is read as
     * a Long.
     */
    private static final String QUITAPPLY_ID = "quitapplyid";

    private static final String ICON_SHOUQI = "kdfont kdfont-shouqi7";

    private static final String ICON_ZHANKAI = "kdfont kdfont-zhankai4";

    private static final String TEXT_STATUS_DETAIL_COUNT = "detailcount";

    /**
     * Element names of the two toggle icons; onGetControl turns any control whose key ends in
     * either of them into a clickable Button.
     */
    private static final String OPERATE_FOLD = "fold";

    private static final String OPERATE_UNFOLD = "unfold";

    private static final String TEXT_STATUSVALUE = "statusvalue";

    private static final String PX_0 = "0px";

    private static final String DIRECTION_ROW = "row";

    private static final String DIRECTION_COLUMN = "column";

    private static final String CENTER = "center";

    private static final String STRETCH = "stretch";

    private static final String INITIAL = "initial";

    private static final String FLEX_END = "flex-end";

    private static final String COLOR_D8D8D8 = "#D8D8D8";

    private static final String COLOR_5582F3 = "#5582F3";

    private static final String COLOR_FFFFFF = "#ffffff";

    private static final String STATUS = "status";

    /**
     * Separator between an activity number and an element name in every control key. A key splits
     * back at its last '0', so the number may contain one and the element name may not.
     */
    private static final String KEY_SEPARATOR = "0";

    /**
     * Id under which addFlexPane registers the generated node rows.
     */
    private static final String TOTALFLEXPANE = "totalflexpane";

    /**
     * Element name of each node's sub-activity list pane, the part that folding hides and
     * unfolding shows.
     */
    private static final String ACTIVITY_LIST_PANE = "activitylistpane";

    /**
     * Custom parameter key under which setTotalFlexPane stores the rendered node numbers, for
     * setDefaultFoldContent to read back.
     */
    private static final String ACTIVITY_NUMBER_LIST = "activitynumberlist";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        //获取离职申请ID
        FormShowParameter source = (FormShowParameter) args.getSource();
        // The id is passed as given to both activity services in setTotalFlexPane.
        Long quitApplyId = (Long) source.getCustomParam(QUITAPPLY_ID);
        //设置离职变更的节点信息
        setTotalFlexPane(args, quitApplyId);
    }

    /**
     * Relies on loadCustomControlMetas having stored the node number list on this form's show
     * parameter beforehand.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        setDefaultFoldContent();
    }

    /**
     * 点击展开或者收起
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //控件的key = number + "0" + elementName
        Control source = (Control) evt.getSource();
        // The key decides both the node and the action; keys ending in neither fold nor unfold
        // leave the view unchanged.
        String key = source.getKey();
        clickFoldOrUnfoldLabel(key);
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // A key without the separator comes back whole as the element name, so a plain key equal
        // to fold or unfold would also match.
        String elementName = getElementNameByKey(key);
        //如果是展开或者收纳，就加上点击事件
        if (OPERATE_FOLD.equals(elementName) || OPERATE_UNFOLD.equals(elementName)) {
            // The generated vector icons are only metadata; supplying a Button with this plugin as
            // click listener is what routes their clicks to click().
            Button button = new Button();
            button.setKey(key);
            button.addClickListener(this);
            args.setControl(button);
        }
    }

    /**
     * 设置离职变更的流程节点信息
     *
     * @param args
     * @param quitApplyId
     */
    private void setTotalFlexPane(LoadCustomControlMetasArgs args, Long quitApplyId) {

        // The first service's list receives the second service's nodes, so its own nodes render
        // first, in the order returned.
        List<ActivityNode> activityList = IQuitHandleCheckService.getInstance().getActivityList(quitApplyId);
        List<ActivityNode> activitySihcList = IQuitHandleCheckSihcService.getInstance().getActivityList(quitApplyId);

        if (!ObjectUtils.isEmpty(activitySihcList)) {
            activityList.addAll(activitySihcList);
        }

        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(TOTALFLEXPANE);
        int index = 0;
        // nodeCount counts only non-null nodes and index advances only for them, so first and last
        // refer to rendered nodes: for [A, null, B] nodeCount is 2, A gets index 0 (first) and B
        // gets index 1 (last).
        long nodeCount = activityList.stream().filter(Objects::nonNull).count();
        Iterator<ActivityNode> iterator = activityList.iterator();
        List<String> activityNumberList = new ArrayList<>(activityList.size());
        //构建每个节点的布局
        while (iterator.hasNext()) {
            ActivityNode activityNode = iterator.next();
            if (activityNode == null) {
                continue;
            }
            // Numbers are recorded in render order for setDefaultFoldContent; a null node is
            // neither rendered nor recorded.
            activityNumberList.add(activityNode.getNumber());
            boolean isFirst = false, isLast = false;
            if (index == 0) {
                isFirst = true;
            }
            if (index == nodeCount - 1) {
                isLast = true;
            }
            flexPanelAp.getItems().add(buildActivityFlexPane(activityNode, isFirst, isLast));
            index++;
        }
        addFlexPane(TOTALFLEXPANE, flexPanelAp, args);
        FormShowParameter parameter = (FormShowParameter) args.getSource();
        // Storing the list on the show parameter carries it to beforeBindData, which reads it back
        // from the view's FormShowParameter.
        parameter.setCustomParam(ACTIVITY_NUMBER_LIST, activityNumberList);
    }

    /**
     * 默认全部收起
     */
    private void setDefaultFoldContent() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //noinspection unchecked
        List<String> activityNumberList = (List<String>) formShowParameter.getCustomParam(ACTIVITY_NUMBER_LIST);
        // Each recorded node gets the fold action, which hides its list pane and fold icon and
        // shows its unfold icon. If the parameter was never stored, the list is null and this call
        // throws.
        activityNumberList.stream().forEach(activityNumber -> {
            clickFoldOrUnfoldLabel(buildKey(activityNumber, OPERATE_FOLD));
        });
    }


    /**
     * One node row: the timestamp column and the info pane side by side without wrapping, both
     * keyed by the node number.
     */
    private FlexPanelAp buildActivityFlexPane(ActivityNode activityNode,
                                              boolean isFirst, boolean isLast) {
        //Flex布局(最外层)
        FlexPanelAp activityFlex = new FlexPanelAp();
        String titleNumber = activityNode.getNumber();
        activityFlex.setKey(buildKey(titleNumber, "activityflex"));
        activityFlex.setDirection(DIRECTION_ROW);//横向排列
        activityFlex.setWrap(false);//不换行

        //设置时间节点Flex布局
        activityFlex.getItems().add(buildTimeStampFlexPane(activityNode, isFirst, isLast));
        //设置节点内容Flex布局
        activityFlex.getItems().add(buildCheckInfoPane(activityNode));


        return activityFlex;
    }

    /**
     * Left timeline column, fixed at 33px, stacking an upper line, a dot and a lower line. isFirst
     * and isLast turn the outer lines white, so the grey connector only joins neighbouring nodes.
     */
    private FlexPanelAp buildTimeStampFlexPane(ActivityNode activityNode,
                                               boolean isFirst, boolean isLast) {
        //定义左侧Flex布局(从上往下排列)
        FlexPanelAp timeStampFlex = new FlexPanelAp();
        String number = activityNode.getNumber();
        timeStampFlex.setKey(buildKey(number, "timestampflex"));
        timeStampFlex.setDirection(DIRECTION_COLUMN);//纵向排列
        timeStampFlex.setJustifyContent(CENTER);
        timeStampFlex.setAlignItems(CENTER);
        timeStampFlex.setAlignSelf(STRETCH);
        timeStampFlex.setWrap(false);//不自动换行
        timeStampFlex.setWidth(new LocaleString("33px"));
        timeStampFlex.setGrow(0);//不分配多余空间
        timeStampFlex.setShrink(0);//不收缩

        //add 上边线Label
        LabelAp upLineLabel = new LabelAp();
        upLineLabel.setKey(buildKey(number, "uplinelabel"));
        upLineLabel.setWidth(new LocaleString("1px"));
        upLineLabel.setHeight(new LocaleString("20px"));
        upLineLabel.setGrow(0);
        upLineLabel.setShrink(0);
        //是否是第一个节点
        if (!isFirst) {
            upLineLabel.setBackColor(COLOR_D8D8D8);
            upLineLabel.setForeColor(COLOR_D8D8D8);
        } else {
            upLineLabel.setBackColor(COLOR_FFFFFF);
            upLineLabel.setForeColor(COLOR_FFFFFF);
        }
        timeStampFlex.getItems().add(upLineLabel);

        //add 节点小圆点的Flex
        FlexPanelAp pointFlex = new FlexPanelAp();
        pointFlex.setKey(buildKey(number, "pointflex"));
        pointFlex.setBackColor(COLOR_5582F3);
        pointFlex.setRadius("50%");
        pointFlex.setWidth(new LocaleString("9px"));
        pointFlex.setHeight(new LocaleString("9px"));
        pointFlex.setShrink(1);//收缩
        pointFlex.setGrow(0);//不增长
        Style pointStyle = new Style();
        Margin pointMargin = new Margin();
        pointMargin.setTop("4px");
        pointMargin.setBottom("4px");
        pointStyle.setMargin(pointMargin);
        pointFlex.setStyle(pointStyle);
        timeStampFlex.getItems().add(pointFlex);

        //add 下边线Label
        LabelAp downLineLabel = new LabelAp();
        downLineLabel.setKey(buildKey(number, "downlinelabel"));
        downLineLabel.setWidth(new LocaleString("1px"));
        // Growing lets the lower line stretch to the row's full height, so it meets the next
        // node's upper line.
        downLineLabel.setGrow(1);//占用多余空间
        downLineLabel.setShrink(0);
        if (!isLast) {
            downLineLabel.setBackColor(COLOR_D8D8D8);
            downLineLabel.setForeColor(COLOR_D8D8D8);
        } else {
            downLineLabel.setBackColor(COLOR_FFFFFF);
            downLineLabel.setForeColor(COLOR_FFFFFF);
        }
        timeStampFlex.getItems().add(downLineLabel);
        return timeStampFlex;
    }

    /**
     * Right-hand grey pane holding the title row above the sub-activity list.
     */
    private FlexPanelAp buildCheckInfoPane(ActivityNode activityNode) {
        //add 右侧详情内容Flex布局
        FlexPanelAp checkInfoPane = new FlexPanelAp();
        checkInfoPane.setKey(buildKey(activityNode.getNumber(), "checkinfopane"));
        checkInfoPane.setBackColor("#F5F6F8");
        Style checkInfoStyle = new Style();
        Margin checkInfoMargin = new Margin();
        checkInfoMargin.setTop("9px");
        checkInfoMargin.setRight("30px");
        Padding checkInfoPadding = new Padding();
        checkInfoPadding.setRight("10px");
        checkInfoStyle.setMargin(checkInfoMargin);
        checkInfoStyle.setPadding(checkInfoPadding);
        checkInfoPane.setStyle(checkInfoStyle);

        //add title
        checkInfoPane.getItems().add(buildTitleFlexPane(activityNode));
        //add activityList
        checkInfoPane.getItems().add(buildActivityListFlexPane(activityNode));
        return checkInfoPane;
    }


    /**
     * Title row: the node name on the left and, in a flex-end group, the status icon and status
     * text. Unfinished nodes also get a done/total count and both toggle icons.
     */
    private FlexPanelAp buildTitleFlexPane(ActivityNode activityNode) {

        String number = activityNode.getNumber();
        String name = activityNode.getName();
        TotalActivityStatusEnum activityStatus = activityNode.getStatus();

        FlexPanelAp titleFlex = new FlexPanelAp();
        titleFlex.setKey(buildKey(number, "titleflex"));
        titleFlex.setHeight(new LocaleString("36px"));
        titleFlex.setDirection(DIRECTION_ROW);
        titleFlex.setAlignItems(CENTER);
        titleFlex.setAlignContent(CENTER);

        //add 节点名称
        LabelAp titleNameLabel = customInfoTextLabelAp(buildKey(number, "titlenamelabel"), "#333333", "15px", "", "", name);
        titleFlex.getItems().add(titleNameLabel);

        FlexPanelAp titleStatusFlex = new FlexPanelAp();
        titleStatusFlex.setKey(buildKey(number, "titlestatusflex"));
        titleStatusFlex.setJustifyContent(FLEX_END);

        // Colour, icon font and display text all come from the node's status enum, and the count
        // label reuses that colour.
        String statusIconColor = activityStatus.getColor();
        String statusIconFont = activityStatus.getFont();
        String statusTextName = activityStatus.getValue();

        //add 节点状态Vetor（图标）
        VectorAp statusVectorAp = QuitPageUtils.customStatusVectorAp(buildKey(number, "statusvetorap"), statusIconColor, statusIconFont);
        //add 节点状态名称
        LabelAp statusNameText = customInfoTextLabelAp(buildKey(number, "statusnametext"), statusIconColor, "5px", PX_0, PX_0, statusTextName);
        titleStatusFlex.getItems().add(statusVectorAp);
        titleStatusFlex.getItems().add(statusNameText);

        //节点状态为未完成时，显示展开箭头
        if (isShowFoldAndUnfold(activityNode)) {
            //add 已完成任务数/总任务数
            Integer total = activityNode.getTotalCount();
            Integer pending = activityNode.getPendingCount();
            // Evaluation runs left to right, so the subtraction happens before the string join:
            // total 5 and pending 2 give "3/5".
            String countText = total - pending + "/" + total;
            LabelAp countLabel = customInfoTextLabelAp(buildKey(number, TEXT_STATUS_DETAIL_COUNT)
                    , statusIconColor, "10px", "10px", "2px", countText);
            titleStatusFlex.getItems().add(countLabel);

            //add 收起和收缩的操作和样式
            VectorAp unCollapseVector = QuitPageUtils.customStatusVectorAp(buildKey(number, OPERATE_UNFOLD), "", ICON_SHOUQI);
            VectorAp collapseVector = QuitPageUtils.customStatusVectorAp(buildKey(number, OPERATE_FOLD), "", ICON_ZHANKAI);
            titleStatusFlex.getItems().add(unCollapseVector);
            titleStatusFlex.getItems().add(collapseVector);

        }

        titleFlex.getItems().add(titleStatusFlex);
        return titleFlex;
    }


    /**
     * Sub-activity list: a 1px split line followed by one row per map in the node's activity list,
     * each row read from its name, number and status keys.
     */
    private FlexPanelAp buildActivityListFlexPane(ActivityNode activityNode) {

        FlexPanelAp activityListPane = new FlexPanelAp();
        String number = activityNode.getNumber();
        activityListPane.setKey(buildKey(number, ACTIVITY_LIST_PANE));
        activityListPane.setDirection(DIRECTION_COLUMN);
        activityListPane.setAlignItems(STRETCH);
        activityListPane.setAlignContent(STRETCH);

        Style activityListStyle = new Style();
        Margin activityListMargin = new Margin();
        activityListMargin.setLeft("15px");
        activityListStyle.setMargin(activityListMargin);
        activityListPane.setStyle(activityListStyle);

        //add splitline to list flex top
        FlexPanelAp splitLinePane = new FlexPanelAp();
        splitLinePane.setKey(buildKey(number, "splitLinePane"));
        splitLinePane.setBackColor("#D9D9D9");
        splitLinePane.setHeight(new LocaleString("1px"));
        splitLinePane.setAlignContent(INITIAL);
        Style splitLineStyle = new Style();
        Margin splitLineMargin = new Margin();
        splitLineMargin.setBottom("10px");
        splitLineStyle.setMargin(splitLineMargin);
        splitLinePane.setStyle(splitLineStyle);
        activityListPane.getItems().add(splitLinePane);

        // A null or empty list leaves only the split line.
        List<Map<String, Object>> activityList = activityNode.getActivityList();
        if (!ObjectUtils.isEmpty(activityList)) {
            activityList.stream().forEach(activity -> {
                String activityName = (String) activity.get("name");
                String activityNumber = (String) activity.get("number");
                String status = (String) activity.get(STATUS);
                FlexPanelAp activityPane = new FlexPanelAp();
                // Keys inside each row use the sub-activity's own number rather than the node
                // number, so splitting them yields the sub-activity number.
                activityPane.setKey(buildKey(activityNumber, "activityPane"));
                activityPane.setAlignItems(STRETCH);
                activityPane.setAlignContent(INITIAL);
                activityPane.setGrow(1);
                activityPane.setWrap(false);
                Style activityStyle = new Style();
                Margin activityMargin = new Margin();
                activityMargin.setBottom("15px");
                activityStyle.setMargin(activityMargin);
                activityPane.setStyle(activityStyle);
                //add activityName
                LabelAp activityNameLabel = customInfoTextLabelAp(buildKey(activityNumber, "activityNameLabel"), "#666666", "", "5px", "", activityName);
                activityPane.getItems().add(activityNameLabel);
                //add activityStatusFlex
                FlexPanelAp activityStatusPane = new FlexPanelAp();
                activityStatusPane.setKey(buildKey(activityNumber, "activityStatusPane"));
                activityStatusPane.setJustifyContent(FLEX_END);
                activityStatusPane.setGrow(1);
                LabelAp activityStatusLabel = getActivityStatusLabel(activityNumber, status);
                activityStatusPane.getItems().add(activityStatusLabel);
                activityPane.getItems().add(activityStatusPane);

                activityListPane.getItems().add(activityPane);
            });
        }


        return activityListPane;
    }

    /**
     * 根据number和elementname获取key
     *
     * @param activityNumber
     * @param elementName    Vetor(图标)\Label\Flex的名称
     * @return
     */
    private String buildKey(String activityNumber, String elementName) {
        // For example, number "A1" and element "fold" give "A10fold"; getNumberByKey then returns
        // "A1" and getElementNameByKey returns "fold".
        return activityNumber + KEY_SEPARATOR + elementName;
    }

    /**
     * 根据key来获取某个元素对应的节点number
     *
     * @param key
     * @return
     */
    private String getNumberByKey(String key) {
        // Returns the text before the last '0'.
        return key.substring(0, key.lastIndexOf(KEY_SEPARATOR));
    }

    /**
     * 根据key来获取某个元素对应的名称
     *
     * @param key
     * @return
     */
    private String getElementNameByKey(String key) {
        // Returns the text after the last '0'; a key with no '0' comes back whole.
        return key.substring(key.lastIndexOf(KEY_SEPARATOR) + 1);
    }


    /**
     * 点击收起或展开fold或者unfold
     *
     * @param clickKey 点击的控件key
     */
    private void clickFoldOrUnfoldLabel(String clickKey) {
        // Splitting the clicked key yields the node number, from which the paired icon key and the
        // list pane key are rebuilt.
        String number = getNumberByKey(clickKey);
        String elementName = getElementNameByKey(clickKey);
        String activityListPaneName = buildKey(number, ACTIVITY_LIST_PANE);

        //点击了收起
        if (OPERATE_FOLD.equals(elementName)) {
            //显示
            String unFoldKey = buildKey(number, OPERATE_UNFOLD);
            // Fold shows the unfold icon and hides itself and the list pane; the unfold branch
            // below mirrors this, so exactly one of the two icons stays visible.
            this.getView().setVisible(Boolean.TRUE, new String[]{unFoldKey});
            //隐藏
            this.getView().setVisible(Boolean.FALSE, new String[]{clickKey});
            this.getView().setVisible(Boolean.FALSE, new String[]{activityListPaneName});
        }
        //点击了展开
        if (OPERATE_UNFOLD.equals(elementName)) {
            //显示
            String foldKey = buildKey(number, OPERATE_FOLD);
            this.getView().setVisible(Boolean.TRUE, new String[]{foldKey});
            //隐藏
            this.getView().setVisible(Boolean.FALSE, new String[]{clickKey});
            this.getView().setVisible(Boolean.TRUE, new String[]{activityListPaneName});

        }
    }

    /**
     * Only UNFINISHED nodes get the count and the toggle icons.
     */
    private boolean isShowFoldAndUnfold(ActivityNode activityNode) {
        TotalActivityStatusEnum status = activityNode.getStatus();
        return TotalActivityStatusEnum.UNFINISHED == status;
    }

    /**
     * A non-empty status code takes its colour and text from ActivityStatusEnum.STATUS_CACHE; a
     * null or empty one shows the localized estimate text in the estimate colour.
     */
    private LabelAp getActivityStatusLabel(String activityNumber, String activityStatus) {
        LabelAp statusNameLabel;
        if (HRStringUtils.isNotEmpty(activityStatus)) {
            ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.STATUS_CACHE.get(activityStatus);
            statusNameLabel = customInfoTextLabelAp(
                    buildKey(activityNumber, TEXT_STATUSVALUE)
                    , activityStatusEnum.getStyle().getColor(), PX_0, PX_0, PX_0
                    , activityStatusEnum.getValue());
        } else {
            statusNameLabel = customInfoTextLabelAp(
                    buildKey(activityNumber, TEXT_STATUSVALUE)
                    , LabelStyleEnum.ESTIMATE.getColor(), PX_0, PX_0, PX_0
                    , ResManager.loadKDString("预估", "HandleCheckPlugin_1", "hr-htm-formplugin"));
        }
        return statusNameLabel;
    }

    /**
     * Registers the built panel's child items, not the panel itself, under the given id in the
     * metadata the form loads, so the generated rows sit inside the control with that id.
     */
    private void addFlexPane(String id, FlexPanelAp flexPanelAp, LoadCustomControlMetasArgs args) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("id", id);
        params.put("items", flexPanelAp.createControl().get("items"));
        args.getItems().add(params);
    }

    /**
     * 自定义左侧节点标题TextLabel
     *
     * @param apKey
     * @param color
     * @param left
     * @param right
     * @param top
     * @param name
     * @return
     */
    private LabelAp customInfoTextLabelAp(String apKey, String color, String left, String right, String top, String name) {
        // Label factory shared by titles, statuses and counts. Labels do not grow but may shrink
        // and are not clickable; the left, right and top margins are applied as given, empty
        // strings included.
        LabelAp infoTextLabelAp = new LabelAp();
        infoTextLabelAp.setKey(apKey);
        infoTextLabelAp.setGrow(0);
        infoTextLabelAp.setShrink(1);
        infoTextLabelAp.setName(new LocaleString(name));
        infoTextLabelAp.setForeColor(color);
        infoTextLabelAp.setClickable(false);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft(left);
        margin.setRight(right);
        margin.setTop(top);
        style.setMargin(margin);
        infoTextLabelAp.setStyle(style);
        return infoTextLabelAp;
    }
}
