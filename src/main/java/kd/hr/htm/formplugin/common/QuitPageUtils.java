/*
 * Static helpers for form plugins that build styled label, vector and flex-panel metadata, fill
 * labels and images from the data model, switch the attachment area between its panel and a
 * placeholder, open other forms in modal, new-tab, in-container or mobile styles, and close the
 * current window. The class holds no state of its own beyond a logger and two control keys. The
 * person-card path runs from clickApplyFlex, which checks the clicked control's key, through
 * setPersonCustomParams, which gathers card data from the model and a remote HR service, to
 * showForm. closeWindow chooses between a library close call and closeWindowOfCurrent, which asks
 * the client to close a page by id.
 */
package kd.hr.htm.formplugin.common;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.common.enums.LabelStyleEnum;
import kd.hr.htm.common.utils.ObjectUtils;

public class QuitPageUtils {

    /**
     * Used only by clickApplyFlex and setNameAndNumber, which log the stack trace here and then
     * show the user a short fixed message instead of rethrowing.
     */
    private static final Log LOGGER = LogFactory.getLog(QuitPageUtils.class);
    /**
     * The two control keys that open the person card in clickApplyFlex; clicking either the panel
     * or the vector icon has the same effect.
     */
    private static final String APPLY_FLEX = "applyflex";

    private static final String APPLY_VEC = "applyvec";

    /**
     * 创建labelAp
     *
     * @param view
     * @param key
     * @param styleEnum
     * @param text
     * @param type
     */

    public static void createLabelAp(IFormView view, String key, LabelStyleEnum styleEnum, String text, String type) {
        // The label is built as design-time metadata, turned into a runtime control and pushed to
        // the client with updateControlMetadata, so a control with the same key must already exist
        // on the form; styleEnum supplies the text, background and border colors.
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey(key);
        statusLabel.setName(new LocaleString(text));
        statusLabel.setFontSize(12);
        statusLabel.setForeColor(styleEnum.getColor());
        statusLabel.setBackColor(styleEnum.getBgColor());
        statusLabel.setLineHeight("16px");
        Padding padding = new Padding();
        padding.setLeft("8px");
        padding.setRight("8px");
        padding.setTop("2px");
        padding.setBottom("2px");

        Border border = new Border();
        String borderLength;
        // Only the exact value "pc" gets a 1px border; any other type, null included, gets 0.5px.
        // Example: type "pc" and border color C give "1px_solid_C", applied to all four sides.
        if ("pc".equals(type)) {
            borderLength = "1px";
        } else {
            borderLength = "0.5px";
        }
        String borderStyle = borderLength + "_solid_" + styleEnum.getBorderColor();
        border.setLeft(borderStyle);
        border.setRight(borderStyle);
        border.setTop(borderStyle);
        border.setBottom(borderStyle);
        Style style = new Style();
        style.setPadding(padding);
        style.setBorder(border);
        statusLabel.setStyle(style);
        view.updateControlMetadata(key, statusLabel.createControl());
    }

    /**
     * 点击事件
     *
     * @param evt
     * @param model
     * @param view
     */
    public static void clickApplyFlex(EventObject evt, IDataModel model, IFormView view) {
        try {
            String clickKey;
            // The source is read as a Container first and cast to Vector otherwise; any other
            // source type throws a ClassCastException, which the catch below logs and reports.
            Object obj = evt.getSource();
            if (obj instanceof Container) {
                Container source = (Container) obj;
                clickKey = source.getKey();
            } else {
                Vector source = (Vector) obj;
                clickKey = source.getKey();
            }
            // Clicks on keys other than the two constants do nothing.
            if (HRStringUtils.equals(clickKey, APPLY_FLEX)
                    || HRStringUtils.equals(clickKey, APPLY_VEC)) {// 展示人员信息卡片
                MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
                // 拼装参数：人员卡片信息、是否是领导、岗位类型是否为管理、职等职级、司龄
                setPersonCustomParams(mobileFormShowParameter, model);
                mobileFormShowParameter.setFormId("htm_personinfo");
                mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The "center" position accompanies the Modal show type set just above; the map
                // has one entry, hence capacity 1.
                Map<String, Object> map = new HashMap<>(1);
                map.put("position", "center");
                mobileFormShowParameter.getOpenStyle().setCustParam(map);
                view.showForm(mobileFormShowParameter);
            }
        } catch (Exception exception) {
            LOGGER.error("personinfo error==:", exception);
            view.showErrorNotification("personinfo card exception");
        }
    }

    /**
     * 设置姓名，工号
     *
     * @param view
     */
    public static void setNameAndNumber(IFormView view) {
        try {
            // Both values are cast to String, so the model fields must hold text; a non-text value
            // throws ClassCastException and ends in the catch below, leaving the labels unchanged.
            String name = (String) view.getModel().getValue("name");
            String number = (String) view.getModel().getValue("personnumber");
            // The model field personnumber is shown in the view control keyed personno; the model
            // and view keys differ.
            Label personname = (Label) view.getControl("personname");
            personname.setText(name);
            Label personnumber = (Label) view.getControl("personno");
            personnumber.setText(number);
        } catch (Exception exception) {
            LOGGER.error("setNameAndNumber error==:", exception);
            view.showErrorNotification("setNameAndNumber error");
        }
    }

    /**
     * 设置附件默认图
     *
     * @param view
     */
    public static void setAttachmentDefaultImage(IFormView view) {
        // The attachment panel is used without a null check, so the form must contain a control
        // with this key.
        AttachmentPanel attachmentPanel = view.getControl("attachmentpanel");
        List<Map<String, Object>> attach =attachmentPanel.getAttachmentData();
        // With no attachments the placeholder flex gets a default image and a localized text and
        // replaces the panel; otherwise the panel is shown and the placeholder hidden. If the
        // image control is missing the method returns before changing any visibility.
        if (attach.size() == 0) {
            Image image = view.getControl("attachmentdefaultimage");
            if (image == null) {
                return;
            }
            image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
            Label defaultData = view.getControl("noattachment");
            // Loads the text from resource id QuitPageUtils_0 of project hr-htm-formplugin, with
            // the given Chinese string as the fallback.
            defaultData.setText(ResManager.loadKDString("暂无附件", "QuitPageUtils_0", "hr-htm-formplugin", new Object[0]));
            view.setVisible(Boolean.FALSE, new String[] { "attachmentpanel" });
            view.setVisible(Boolean.TRUE, new String[] { "defaultflex" });
        } else {
            view.setVisible(Boolean.FALSE, new String[] { "defaultflex" });
            view.setVisible(Boolean.TRUE, new String[] { "attachmentpanel" });
        }
    }

    /**
     * Starts from the map returned by IQuitApplyService.buildPersonCardParams and adds keys to it,
     * so that map must be mutable; the whole map then replaces the parameter's custom params.
     */
    private static void setPersonCustomParams(MobileFormShowParameter mobileFormShowParameter, IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        Map<String, Object> personInfoMap = IQuitApplyService.getInstance().buildPersonCardParams(dataEntity);
        DynamicObject poshis = dataEntity.getDynamicObject("poshis");
        // isleader and ismanagetype are added only when their referenced objects are set;
        // otherwise the keys are absent rather than false.
        if(poshis != null){
            boolean isleader = poshis.getBoolean("isleader");
            personInfoMap.put("isleader",isleader);
        }
        DynamicObject positiontype = dataEntity.getDynamicObject("positiontype");
        if(positiontype != null){
            boolean isManage = positiontype.getBoolean("ismanagetype");
            personInfoMap.put("ismanagetype",isManage);
        }
        long empId = dataEntity.getLong("employee.id");
        // Calls the remote service IHRPIEmployeeService.listEmployeeAttachs in app hrpi with the
        // employee id and entity hrpi_empjobrel; the raw result is cast to a list of maps.
        List<Map<String, Object>> jobRelList = (List)HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "listEmployeeAttachs",
                new Object[]{empId,"hrpi_empjobrel"});
        // Only the first record is used; a null or empty list leaves jobgrade and joblevel out of
        // the map, and their values are stored exactly as returned.
        if(jobRelList != null && jobRelList.size() > 0){
            Map<String, Object> map = jobRelList.get(0);
            Object jobgrade = map.get("jobgrade");
            Object joblevel = map.get("joblevel");
            personInfoMap.put("jobgrade",jobgrade);
            personInfoMap.put("joblevel",joblevel);
        }
        BigDecimal companylen = model.getDataEntity().getBigDecimal("companylen");
        // Rounds the length of service to one decimal, half up: 3.25 becomes 3.3 and 3.24 becomes
        // 3.2. A null companylen makes setScale throw, which clickApplyFlex catches.
        personInfoMap.put("companylen", companylen.setScale(1, BigDecimal.ROUND_HALF_UP));
        mobileFormShowParameter.setCustomParams(personInfoMap);
    }

    /**
     * Returns the builder rather than a built panel so callers can override settings: a vertical,
     * non-wrapping column aligned to the start, children stretched, default height, and neither
     * growing nor shrinking.
     */
    public static HRFlexPanelAp.Builder createColumnFlexPanel(String key ){
        return new HRFlexPanelAp.Builder(key).setDirection("column").setWrap(false).setJustifyContent("flex-start")
                .setAlignItems("stretch").setHeight("default").setGrow(0).setShrink(0);

    }
    //自定义跳转单据跳转的界面样式
    public static void showMobilePageWithType(IFormView view, String formId, ShowType type, Map<String, Object> custmMap,Object id) {
        // Opens a mobile bill in view status; a blank id leaves no primary key set, and a null or
        // empty map leaves custom params unset.
        MobileBillShowParameter dataParam = new MobileBillShowParameter();
        dataParam.setFormId(formId);
        dataParam.getOpenStyle().setShowType(type);
        dataParam.setStatus(OperationStatus.VIEW);
        if (!ObjectUtils.isEmpty(id)) {
            dataParam.setPkId(id);
        }
        if (custmMap != null && !custmMap.isEmpty()) {
            dataParam.setCustomParams(custmMap);
        }
        view.showForm(dataParam);
    }

    public static void setLblText(IFormView view, String key, String text) {
        // A missing control is ignored silently, so callers may pass keys that only some layouts
        // contain.
        Label lab = view.getControl(key);
        if (lab != null) {
            lab.setText(text);
        }
    }

    public static void setAvatar(IFormView formView, String key, String url) {
        // The image is left unchanged when the control is missing or the url is empty.
        Image image = formView.getControl(key);
        if (image != null && !ObjectUtils.isEmpty(url)) {
            image.setUrl(url);
        }
    }
    public static VectorAp customStatusVectorAp(String apKey, String foreColor,String fontClass){
        // Returns metadata only; the caller must turn it into a control and push it to the view.
        // The icon is clickable with no hover class, 14px, centered on the cross axis, may shrink
        // but never grows.
        VectorAp statusIconAp = new VectorAp();
        statusIconAp.setKey(apKey);
        statusIconAp.setGrow(0);
        statusIconAp.setShrink(1);
        statusIconAp.setFontSize(14);
        statusIconAp.setForeColor(foreColor);
        statusIconAp.setfontClass(fontClass);
        statusIconAp.setAlignSelf("center");
        statusIconAp.setNeedHoverClass(false);
        statusIconAp.setClickable(true);
        return statusIconAp;
    }
    public static FlexPanelAp customFlexPane(String apKey, String marginLeft,String marginRight,String marginBottom,String marginTop){
        // Only the margin is styled; the four values are passed through unchanged as style
        // strings.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(apKey);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft(marginLeft);
        margin.setRight(marginRight);
        margin.setBottom(marginBottom);
        margin.setTop(marginTop);
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }
    /**
     * 通过FormShowParameter显示界面
     *
     * @param view
     * @param formId
     * @param type
     * @param custmMap
     */
    public static void showPageWithType(IFormView view, String formId, ShowType type, Map<String, Object> custmMap) {
        // Plain form with no primary key; custom params are set only when the map is non-empty.
        FormShowParameter dataParam = new FormShowParameter();
        dataParam.setFormId(formId);
        dataParam.getOpenStyle().setShowType(type);
        if (custmMap != null && !custmMap.isEmpty()) {
            dataParam.setCustomParams(custmMap);
        }
        view.showForm(dataParam);
    }

    /**
     * 自定义跳转单据跳转的界面样式
     *
     * @param view
     * @param formId
     * @param type
     * @param custmMap
     * @param id
     */
    public static void showBillPageWithType(IFormView view, String formId, ShowType type, Map<String, Object> custmMap,
                                            Object id) {
        // Unlike the mobile variant this sets no operation status, so the bill opens in the
        // parameter's default status.
        BillShowParameter dataParam = new BillShowParameter();
        dataParam.getOpenStyle().setShowType(type);
        dataParam.setFormId(formId);
        if (!ObjectUtils.isEmpty(id)) {
            dataParam.setPkId(id);
        }
        if (custmMap != null && !custmMap.isEmpty()) {
            dataParam.setCustomParams(custmMap);
        }
        view.showForm(dataParam);
    }

    public static void showMobileForm(IFormView view, String formId, ShowType type, Map<String, Object> custmMap) {
        // Same as the overload below but without a target key.
        MobileFormShowParameter dataParam = new MobileFormShowParameter();
        dataParam.setFormId(formId);
        dataParam.getOpenStyle().setShowType(type);
        if (custmMap != null && !custmMap.isEmpty()) {
            dataParam.setCustomParams(custmMap);
        }
        view.showForm(dataParam);
    }

    public static void showMobileForm(IFormView view, String formId, String targetKey, ShowType type, Map<String, Object> custmMap) {
        MobileFormShowParameter dataParam = new MobileFormShowParameter();
        dataParam.setFormId(formId);
        dataParam.getOpenStyle().setShowType(type);
        // The target key names the container the form opens into when the show type places it
        // inside another control.
        dataParam.getOpenStyle().setTargetKey(targetKey);
        if (custmMap != null && !custmMap.isEmpty()) {
            dataParam.setCustomParams(custmMap);
        }
        view.showForm(dataParam);
    }

    /**
     * 打开模态界面
     *
     * @param view   view
     * @param formId formId
     * @param pkId   pkId
     */
    public static void showFormViewOfModal(IFormView view, String formId, Object pkId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The key is passed only as the custom param "id", not as a primary key, so the opened
        // form must read it from its custom params; showFormByPkViewOfModal sets both.
        formShowParameter.setCustomParam("id", pkId);
        view.showForm(formShowParameter);
    }

    /**
     * 打开模态界面
     *
     * @param view   view
     * @param formId formId
     * @param map  map
     */
    public static void showFormViewOfModal(IFormView view, String formId, Map<String, Object> map) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The map is passed as given, with no empty check unlike the other helpers.
        formShowParameter.setCustomParams(map);
        view.showForm(formShowParameter);
    }

    /**
     * @param view
     * @param formId
     * @param caption
     */
    public static void showNewAddPage(IFormView view, String formId, String caption) {
        // Opens the form in a new main tab with a caption and no primary key or status.
        BaseShowParameter param = new BaseShowParameter();
        param.setCaption(caption);
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * 主页新一个tab页面
     *
     * @param view    视图
     * @param formId  单据标识
     * @param id      单据id
     * @param caption 标题
     * @param customs 参数
     */
    public static void showPage(IFormView view, String formId, Object id, String caption,
                                Map<String, Object> customs) {
        // New main tab in view status; empty customs or caption are skipped, but the id is always
        // set, even when null.
        BaseShowParameter customParam = new BaseShowParameter();
        customParam.setFormId(formId);
        customParam.setPkId(id);
        customParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        customParam.setStatus(OperationStatus.VIEW);
        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        if (!HRStringUtils.isEmpty(caption)) {
            customParam.setCaption(caption);
        }
        view.showForm(customParam);
    }

    /**
     * 主页新一个tab页面
     *
     * @param view    视图
     * @param formId  单据标识
     * @param id      单据id
     * @param caption 标题
     * @param customs 参数
     */
    public static void showPageWithoutStatus(IFormView view, String formId, Object id, String caption,
                                             Map<String, Object> customs) {
        // Same as showPage above except that no status is set.
        BaseShowParameter customParam = new BaseShowParameter();
        customParam.setFormId(formId);
        customParam.setPkId(id);
        customParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        if (!HRStringUtils.isEmpty(caption)) {
            customParam.setCaption(caption);
        }
        view.showForm(customParam);
    }

    public static void showFormPage(IFormView view, String formId, String caption, Map<String, Object> customs) {
        FormShowParameter customParam = getFormShowParameter(formId, caption, customs);
        view.showForm(customParam);
    }


    /**
     * Shared by showFormPage: always modal, with customs and caption applied only when non-empty.
     */
    private static FormShowParameter getFormShowParameter(String formId, String caption, Map<String, Object> customs) {
        FormShowParameter customParam = new FormShowParameter();
        customParam.setFormId(formId);
        customParam.getOpenStyle().setShowType(ShowType.Modal);

        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        if (!HRStringUtils.isEmpty(caption)) {
            customParam.setCaption(caption);
        }
        return customParam;
    }

    public static void showListFormPage(IFormView view, String formId, Map<String, Object> customs) {
        // A list page is identified by the bill form it lists, hence setBillFormId rather than
        // setFormId.
        ListShowParameter listShowPar = new ListShowParameter();
        listShowPar.setBillFormId(formId);
        listShowPar.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (!ObjectUtils.isEmpty(customs)) {
            listShowPar.setCustomParams(customs);
        }
        view.showForm(listShowPar);
    }

    public static void showListFormPage(IFormView view, String formId, Map<String, Object> customs, QFilter[] filterArr) {
        ListShowParameter listShowPar = new ListShowParameter();
        listShowPar.setBillFormId(formId);
        listShowPar.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (!ObjectUtils.isEmpty(customs)) {
            listShowPar.setCustomParams(customs);
        }
        // Filters are appended to the list's existing filter collection; null entries in the array
        // are skipped.
        ListFilterParameter listFilterParameter = listShowPar.getListFilterParameter();
        for (QFilter qFilter : filterArr) {
            if (qFilter != null) {
                listFilterParameter.getQFilters().add(qFilter);
            }
        }
        view.showForm(listShowPar);
    }

    public static void showPageInContainer(IFormView view, String formId, String key, Map<String, Object> customs) {
        FormShowParameter customParam = new FormShowParameter();
        customParam.setFormId(formId);
        customParam.getOpenStyle().setShowType(ShowType.InContainer);
        customParam.getOpenStyle().setTargetKey(key);
        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        view.showForm(customParam);
    }

    public static void showPageInContainerWithRight(IFormView view, String formId, String key, Map<String, Object> customs) {
        FormShowParameter customParam = new FormShowParameter();
        customParam.setFormId(formId);
        customParam.getOpenStyle().setShowType(ShowType.InContainer);
        customParam.getOpenStyle().setTargetKey(key);
        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        // Same as showPageInContainer except that the opened form is marked as having rights.
        customParam.setHasRight(true);
        view.showForm(customParam);
    }

    /**
     * Overload that also loads a record by primary key into the container.
     */
    public static void showPageInContainer(IFormView view, String formId, String key, Long pkid, Map<String, Object> customs) {
        BaseShowParameter customParam = new BaseShowParameter();
        customParam.setFormId(formId);
        customParam.setPkId(pkid);
        customParam.getOpenStyle().setShowType(ShowType.InContainer);
        customParam.getOpenStyle().setTargetKey(key);
        if (!ObjectUtils.isEmpty(customs)) {
            customParam.setCustomParams(customs);
        }
        view.showForm(customParam);
    }

    public static void showPage(IFormView view, String formId, long id, OperationStatus status, String caption) {
        // Modal with a caller-chosen operation status; an empty caption is skipped.
        BaseShowParameter customParam = new BaseShowParameter();
        customParam.setFormId(formId);
        customParam.setPkId( id);
        customParam.getOpenStyle().setShowType(ShowType.Modal);
        customParam.setStatus(status);
        if (!HRStringUtils.isEmpty(caption)) {
            customParam.setCaption(caption);
        }
        view.showForm(customParam);
    }

    public static void showFormByPkViewOfModal(IFormView view, String formId, Object pkId) {
        // The key is set both as the primary key and as custom param "id", so the opened form sees
        // it either way; hasRight is set to true.
        BaseShowParameter customParam = new BaseShowParameter();
        customParam.setFormId(formId);
        customParam.setPkId(pkId);
        customParam.getOpenStyle().setShowType(ShowType.Modal);
        customParam.setCustomParam("id", pkId);
        customParam.setHasRight(true);
        view.showForm(customParam);
    }

    public static void closeWindow(IFormView parentView) {
        FormShowParameter fsp = parentView.getFormShowParameter();
        // Modal and Default windows are closed through ApprovalPluginUtil.closeExploreWindow;
        // every other show type, such as a new tab or in-container page, goes to
        // closeWindowOfCurrent.
        if (ShowType.Modal.equals(fsp.getOpenStyle().getShowType()) || ShowType.Default.equals(fsp.getOpenStyle().getShowType())) {
            ApprovalPluginUtil.closeExploreWindow(parentView);
        } else {
            closeWindowOfCurrent(parentView);
        }
    }

    public static void closeWindowOfCurrent(IFormView parentView) {
        // Reads the parent view's page id; with no parent view or an empty id the method returns
        // without sending anything.
        String parentPageId = Optional.ofNullable(parentView.getParentView()).map(IFormView::getPageId).orElse(null);
        if (HRStringUtils.isEmpty(parentPageId)) {
            return;
        }
        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId", parentPageId);
        // Queues a client action "closeWindow" carrying that parent page id, which the client runs
        // once the response reaches it.
        IClientViewProxy clientViewProxy = parentView.getService(IClientViewProxy.class);
        clientViewProxy.addAction("closeWindow", arg);

    }

}
