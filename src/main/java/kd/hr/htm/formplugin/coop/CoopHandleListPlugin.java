/*
 * Lists cooperation tasks for handling. The inherited list logic calls these hooks for the
 * activity type, status column, extra filter, and source tag. The filter limits rows to the
 * activity instances the coop service returns for the current user. Clicking a hyperlink opens the
 * task's own bound form instead of the default page. That form's id comes from the activity
 * instance's bindbizkey, and a custom source parameter is passed to it.
 */
package kd.hr.htm.formplugin.coop;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.formplugin.activity.ActivityListPlugin;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description: 协作处理台
 */
public class CoopHandleListPlugin extends ActivityListPlugin {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default link handling is cancelled only if the parent has not already cancelled it;
        // then this page is opened in its place.
        if (!args.isCancel()) {
            args.setCancel(true);
            // Only the fields needed to build the caption and choose the form are loaded for the
            // focused row.
            DynamicObject dy = CoopHandleRepository.getInstance().queryOne(
                    String.join(",", "activity.name", "quitapply.name", "activityins"),
                    this.getFocusRowPkId());
            Map<String, Object> customs = Maps.newHashMap();
            // The source value lets the opened page know which list it came from; the management
            // list overrides it.
            customs.put("source", getSource());
            String activityName = dy.getString("activity.name");
            // The caption joins the activity name and the person's name with a hyphen, for example
            // "Handover-A".
            QuitPageUtils.showPageWithoutStatus(this.getView(), this.getFormId(dy), this.getFocusRowPkId(),
                    this.getCaption(activityName,  dy.getString("quitapply.name")), customs);
        }
    }

    @Override
    protected void addFilter(List<QFilter> qFilters) {
        // Passes null to the service and keeps rows whose activityins is in the returned
        // collection.
        qFilters.add(new QFilter("activityins", "in", ICoopHandleService.getInstance().getActivityInsOfUser(null)));
    }

    @Override
    protected String getSource() {
        return "handle";
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.COOP.getType();
    }

    @Override
    protected String getStatusName() {
        return ResManager.loadKDString("处理状态", "CoopHandleListPlugin_0", "hr-htm-formplugin",
                new Object[0]);
    }

    @Override
    protected String getStatusField() {
        return "coopstatus";
    }

    @Override
    protected DynamicObject[] getSelectedData(Object[] ids) {
        // Loads the selected rows by id, with the application, person, activity and status fields
        // the parent logic reads.
        return CoopHandleRepository.getInstance()
                .query(
                        "id,quitapply.contractenddate,person,quitapply.personnumber,quitapply.name,"
                                + "quitapply.quitstatus,activity,activityins.bindbizkey,coopstatus,activityins",
                        new QFilter[] {new QFilter("id", "in", ids)});
    }

    private String getCaption(String activityName, String personName) {
        return activityName + "-" + personName;
    }

    private String getFormId(DynamicObject dy) {
        return dy.getString("activityins.bindbizkey");
    }
}
