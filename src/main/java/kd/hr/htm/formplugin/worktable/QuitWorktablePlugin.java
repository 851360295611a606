/*
 * Runs the quit worktable home page: it keeps two org filters in the page cache and shows only the
 * portal cards the user may see. beforeBindData caches the authorized business-org and
 * administrative-org ids under "org" and "baffiliateadminorg". propertyChanged rewrites those
 * entries when either org field is edited, then refreshes and re-lays out the grid. beforeClosed
 * removes both entries. beforeF7Select limits the pickers for both fields to permitted orgs.
 * resetGridContainer filters the card configuration by permission, finds the user's portal scheme
 * and keeps only the permitted cards that appear in the scheme's layout.
 */
package kd.hr.htm.formplugin.worktable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;
import kd.hr.htm.business.util.HtmPermissionUtil;

/**
 * @Description 离职工作台首页页面插件
 *
 */


public class QuitWorktablePlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(QuitWorktablePlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e){
        // These custom params repeat the entity, field and permission item that the admin-org
        // lookups below pass explicitly, so a change to one must be made to the others too.
        super.preOpenForm(e);
        // 设置权限实体标识
        e.getFormShowParameter().setCustomParam("customHREntityNumber", "htm_quitapplybasebill");

        // 设置行政组织F7字段
        e.getFormShowParameter().setCustomParam("custom_parent_f7_prop","baffiliateadminorg");

        // 设置权限项标识
        e.getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
    }

    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        // Only the first change-set row is read; for both org fields its new value is a collection
        // whose entries carry the picked id under "fbasedataid.id".
        DynamicObjectCollection newOrgObjects = (DynamicObjectCollection)args.getChangeSet()[0].getNewValue();
        switch (fieldKey){
            case "baffiliateadminorg":
                changeAdminorg(newOrgObjects);
                // The cache is written first, and only then is the grid refreshed and the
                // permission-filtered layout applied again.
                super.refreshGridContainer();
                this.resetGridContainer();
                break;
            case "org":
                changeOrg(newOrgObjects);
                super.refreshGridContainer();
                this.resetGridContainer();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 默认带入有权限的业务组织和行政组织
        List<Long> bizOrgIds = ITodoTaskCalendarService.getInstance().getAuthorizedBizOrgs();
        if (HRCollUtil.isNotEmpty(bizOrgIds)){
            changeOrgLong(bizOrgIds);
        }

        List<Long> baffiliateadminorgIds = IHtmToHrcsAppService.getInstance().getAuthorizedAdminOrgsF7Ids("htm_quitapplybasebill", "47150e89000000ac","baffiliateadminorg");
        if (HRCollUtil.isNotEmpty(baffiliateadminorgIds)){
            changeAdminorgLong(baffiliateadminorgIds);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IPageCache pageCache = getView().getPageCache();
        pageCache.remove("baffiliateadminorg");
        pageCache.remove("org");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit orgEdit = (BasedataEdit) this.getControl("org");
        // Both org fields get this plugin as their listener, so beforeF7Select can narrow each
        // picker.
        orgEdit.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgEdit = (BasedataEdit) this.getControl("baffiliateadminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        // Fields other than the two org fields get no filter.
        if ("org".equals(property.getName())) {
            setOrgPermissionFilter(beforeF7SelectEvent);
        }else if ("baffiliateadminorg".equals(property.getName())){
            setAdminOrgPermissionFilter(beforeF7SelectEvent);
        }
    }

    private void setAdminOrgPermissionFilter(BeforeF7SelectEvent beforeF7SelectEvent){
        AuthorizedOrgResult result = IHtmToHrcsAppService.getInstance().getAuthorizedAdminOrgsF7("htm_quitapplybasebill", "47150e89000000ac","baffiliateadminorg");
        // A null result adds "id in []", which matches no row, so the picker lists nothing. A user
        // with all-org permission gets no filter at all.
        if (result == null){
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", new ArrayList<>()));
            return;
        }
        if (!result.isHasAllOrgPerm()) {
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", result.getHasPermOrgs()));
        }
    }


    private void changeAdminorg(DynamicObjectCollection newOrgObjects){
        IPageCache pageCache = getView().getPageCache();
        long orgId;
        List<Long> baffiliateadminorgIds = IHtmToHrcsAppService.getInstance().getAuthorizedAdminOrgsF7Ids("htm_quitapplybasebill", "47150e89000000ac","baffiliateadminorg");
        // Clearing the field falls back to all authorized admin orgs: "baffiliateadminorg.id" is
        // nulled while "baffiliateadminorg" receives the authorized ids. Unlike changeOrg, picked
        // admin orgs are not checked against the authorized list.
        if (newOrgObjects == null || newOrgObjects.size() == 0){
            // 行政组织清空后，缓存有权限的行政组织
            pageCache.put("baffiliateadminorg.id", null);
            if (CollectionUtils.isEmpty(baffiliateadminorgIds)){
                pageCache.put("baffiliateadminorg", null);
            }else {
                // The authorized ids are serialized as Longs, so this path writes [10,20] while
                // the pick path writes ["10","20"].
                pageCache.put("baffiliateadminorg", JSONObject.toJSONString(baffiliateadminorgIds));
            }
            return;
        }
        List<String> orgIds = new ArrayList<>();
        for (DynamicObject newOrgObject : newOrgObjects) {
            orgId = newOrgObject.getLong("fbasedataid.id");
            orgIds.add(String.valueOf(orgId));
        }
        // Both keys get the same array when orgs are picked; for example, picks 5 and 7 store
        // ["5","7"] under each. Only this method and changeOrg write the ".id" keys, so those keys
        // hold explicit picks only.
        pageCache.put("baffiliateadminorg.id", JSONObject.toJSONString(orgIds));
        pageCache.put("baffiliateadminorg", JSONObject.toJSONString(orgIds));
    }

    /**
     * Writes only the plain key; the ".id" key stays untouched, so seeded defaults are not
     * recorded as picks.
     */
    private void changeAdminorgLong(List<Long> newOrgIds){
        IPageCache pageCache = getView().getPageCache();
        if (newOrgIds == null || newOrgIds.size() == 0){
            pageCache.put("baffiliateadminorg", null);
            return;
        }
        // An expected size of 3 is only the initial capacity; longer lists grow as needed.
        List<String> orgIds = Lists.newArrayListWithExpectedSize(3);
        for (Long newOrgId : newOrgIds) {
            orgIds.add(String.valueOf(newOrgId));
        }
        pageCache.put("baffiliateadminorg", JSONObject.toJSONString(orgIds));
    }

    private void changeOrg(DynamicObjectCollection newOrgObjects){
        IPageCache pageCache = getView().getPageCache();
        long orgId;
        List<Long> bizOrgIds = ITodoTaskCalendarService.getInstance().getAuthorizedBizOrgs();
        if (newOrgObjects == null || newOrgObjects.size() == 0){
            // 业务组织清空后，缓存有权限的业务组织
            pageCache.put("org.id", null);
            if (CollectionUtils.isEmpty(bizOrgIds)){
                pageCache.put("org", null);
            }else {
                // As in changeAdminorg, the fallback array holds numbers rather than strings.
                pageCache.put("org", JSONObject.toJSONString(bizOrgIds));
            }
            return;
        }
        // 未授权的组织无法记录到pageCache中
        List<String> orgIds = new ArrayList<>();
        for (DynamicObject newOrgObject : newOrgObjects) {
            orgId = newOrgObject.getLong("fbasedataid.id");
            // A picked org outside the authorized list is dropped, unless that list is empty, in
            // which case every pick is kept. For example, authorized [1,2] with picks 2 and 3
            // caches ["2"]. If every pick is dropped, "[]" is cached instead of null.
            if (CollectionUtils.isEmpty(bizOrgIds) || bizOrgIds.contains(orgId)) {
                orgIds.add(String.valueOf(orgId));
            }
        }
        pageCache.put("org.id", JSONObject.toJSONString(orgIds));
        pageCache.put("org", JSONObject.toJSONString(orgIds));
    }

    private void changeOrgLong(List<Long> newOrgIds){
        IPageCache pageCache = getView().getPageCache();
        if (newOrgIds == null || newOrgIds.size() == 0){
            pageCache.put("org", null);
            return;
        }
        List<String> orgIds = Lists.newArrayListWithExpectedSize(3);
        for (Long newOrgId : newOrgIds) {
            orgIds.add(String.valueOf(newOrgId));
        }
        pageCache.put("org", JSONObject.toJSONString(orgIds));
    }

    private void setOrgPermissionFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The business-org picker checks permission through the platform service against
        // "htm_quitapply" in app "htm". The admin-org picker instead goes through the HR app
        // service with "htm_quitapplybasebill".
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "htm", "htm_quitapply", "47150e89000000ac");
        if (result == null){
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", new ArrayList<>()));
            return;
        }
        if (!result.hasAllOrgPerm()) {
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", result.getHasPermOrgs()));
        }
    }
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Card permissions are applied once the data is bound; propertyChanged applies them again
        // after each grid refresh.
        this.resetGridContainer();
    }

    /*
     *    工作台卡片权限控制, 如果没有卡片权限,则不显示对应的卡片
     */
    private void resetGridContainer() {
        // 无首页权限时隐藏面板
        if (!HtmPermissionUtil.checkHtmPermission("htm_apphome", "47150e89000000ac")) {
            // Without home-page permission only the panel is hidden; the card filtering below
            // still runs.
            this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
        }
        // 首页配置的自定义卡片
        Map<String, String> allCardConfigMap = getAllCardConfigMap();
        // With no card configuration the method returns before the grid layout is touched, so the
        // layout stays as it was.
        if (CollectionUtils.isEmpty(allCardConfigMap)) {
            LOGGER.info("allCardConfigMap isEmpty");
            return;
        }
        // 有卡片权限,才展示的卡片
        Map<String, String> newCardConfigMap = new HashMap<>();
        // 特殊卡片的权限被设置到其他的权限项上,加载特殊卡片所在的权限项
        Map<String, Tuple<String, String>> cardPermItemMap = getCardPermItemMap();
        for (Map.Entry<String, String> entry : allCardConfigMap.entrySet()) {
            // Each configuration value is a JSON object. "cardformnum" names the card, and
            // "cardType" is used when it is empty.
            JSONObject jsonObject = JSON.parseObject(entry.getValue());
            String entityNumber = jsonObject.getString("cardformnum");
            if (HRStringUtils.isEmpty(entityNumber)) {
                entityNumber = jsonObject.getString("cardType");
            }
            // Cards listed in getCardPermItemMap are checked against their own app and permission
            // item. Any other card is checked with its card number as the entity and the shared
            // permission item. In the result map only the keys matter later: they are the
            // permitted card ids.
            Tuple<String, String> cardPermItemTuple = cardPermItemMap.get(entityNumber);
            if (cardPermItemTuple != null) {
                if (HtmPermissionUtil.checkHtmPermission(cardPermItemTuple.item1,cardPermItemTuple.item2)) {
                    newCardConfigMap.put(entry.getKey(), entityNumber);
                }
            } else {
                // 其余卡片按卡片标识校验权限
                if (HtmPermissionUtil.checkHtmPermission(entityNumber,"47150e89000000ac")) {
                    newCardConfigMap.put(entry.getKey(), entityNumber);
                }
            }
        }
        DynamicObject schemeObj = this.getCurUserSuitableScheme(RequestContext.getOrCreate().getCurrUserId());
        if (schemeObj == null) {
            LOGGER.info("schemeObj == null");
            return;
        }
        String layout = schemeObj.getString("layout");
        // The scheme layout is a JSON array, and each element is read as a string that is itself a
        // JSON object.
        List<String> layoutCards = JSON.parseArray(layout, String.class);
        Map<String, String> newlayoutCardMap = new HashMap<>();
        for (String layoutCard : layoutCards) {
            JSONObject layoutCardObject = JSON.parseObject(layoutCard);
            // "i" is the card id. An entry without it is skipped, and an entry is kept only when
            // its id is a permitted card key; for example, with cards a, b and c laid out and only
            // a and c permitted, a and c remain.
            String cardId = layoutCardObject.getString("i");
            if(cardId == null) {
                continue;
            }
            if (HRStringUtils.isNotEmpty(newCardConfigMap.get(cardId))) {
                newlayoutCardMap.put(cardId, layoutCard);
            }
        }
        // Calling toString on the collection wraps the kept entries in brackets and joins them
        // with ", ", which gives a JSON-array string. The entries follow HashMap order, not scheme
        // order, and "[]" results when no card is kept.
        String layouts = newlayoutCardMap.values().toString();
        // 设置卡片位置
        GridContainer gridContainer = (GridContainer) getView().getControl("gridcontainerap");
        gridContainer.setLayout(layouts);
    }
    /**
     * A new map is built on each call. It maps five card numbers to app "htm_apphome", each with
     * its own permission item.
     */
    private Map<String, Tuple<String, String>> getCardPermItemMap() {
        Map<String, Tuple<String, String>> cardPermItemMap = new HashMap<>();
        cardPermItemMap.put("htm_applytotalviewcard", Tuple.create("htm_apphome", "3G8MFJNFZTS="));
        cardPermItemMap.put("htm_mytodotaskcard", Tuple.create("htm_apphome", "3G8N06VB11JZ"));
        cardPermItemMap.put("htm_handtaskanalysecard", Tuple.create("htm_apphome", "3G8N0XVASJ20"));
        cardPermItemMap.put("htm_quitcalendarcard", Tuple.create("htm_apphome", "3G8N1MK9/LO2"));
        cardPermItemMap.put("htm_todotaskcard", Tuple.create("htm_apphome", "3G8N2B4ATI3U"));
        return cardPermItemMap;
    }
    /**
     * Schemes are tried in this order: the scheme id cached in the page cache, the default scheme,
     * the user's personal scheme, the user-group scheme, and the system default for the current
     * mode. When the mode is "2", the system default with ismultiorg "1" is tried last. The first
     * hit is returned, and the result may be null.
     */
    private DynamicObject getCurUserSuitableScheme(Long userId) {
        // 查找当前登录人适用的首页方案
        String selFields = "id,layout,schemetype,ismultiorg";

        // 判断当前打开应用是否是首页
        boolean isMainPage = CardUtils.isMainPage(this.getView());
        // The main-page flag is cached before any lookup, so it is stored whichever branch
        // returns.
        this.getPageCache().put("IS_MainPage_Type", Boolean.toString(isMainPage));
        // 获取portal方案id
        String strSchemeId = this.getPageCache().get("pgCache_currentScheme");

        // if the cached schemeId has a scheme record, load it and return directly
        if (StringUtils.isNotEmpty(strSchemeId) && CardUtils.isHaveSchemeRecord(strSchemeId)) {
            // The cached value must be a numeric id string, because Long.parseLong throws on
            // anything else.
            return BusinessDataServiceHelper.loadSingle(Long.parseLong(strSchemeId), "portal_scheme", selFields);
        }
        // 获得应用id
        String bizAppId = CardUtils.getAppIdFromView(this.getView());

        // 获取视图ID
        String entityId = this.getView().getEntityId();

        // 获取页面类型
        String pageType = CardUtils.getPageType(this.getView());

        // 获取默认方案id
        Long defaultSchemeId = CardUtils.getDefaultSchemeId(pageType, bizAppId, entityId, this.getView());
        if (defaultSchemeId != null) {
            return BusinessDataServiceHelper.loadSingle(defaultSchemeId, "portal_scheme", selFields);
        }

        // 转换模式
        String modeType = CardUtils.convertModeType();
        List<QFilter> modeTypeFilter = Collections.singletonList(new QFilter("ismultiorg", "=", modeType));

        // 读取个人方案
        DynamicObject schemeObj = CardUtils.loadScheme(SchemeType.UserScheme, userId, selFields, modeTypeFilter, isMainPage, this.getView());
        if (schemeObj != null) {
            return schemeObj;
        } else {
            // 获取用户组方案id
            Long schemeId = CardUtils.getGroupSchemeId(userId, this.getView());
            if (schemeId != null) {
                return BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme", selFields);
            }
        }

        schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, modeTypeFilter, isMainPage, this.getView());

        // Only mode "2" gets this second system-default attempt, which uses the multi-org filter
        // value "1".
        if (schemeObj == null && "2".equals(modeType)) {
            List<QFilter> multiOrgFilter = Collections.singletonList(new QFilter("ismultiorg", "=", "1"));
            schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, multiOrgFilter, isMainPage, this.getView());
        }

        return schemeObj;
    }
}
