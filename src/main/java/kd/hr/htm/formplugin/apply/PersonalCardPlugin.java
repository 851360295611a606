/*
 * Fills a person card from the opener's custom parameters before binding. Avatar, name, employee
 * number, gender and labour-relation fields are written directly. Leader, department, company and
 * position sections hide themselves when their data is absent. Position shows at most one of
 * position, standard position or job, chosen by "apositiontype".
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.common.enums.PositionTypeEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 人员档案卡片模版
 */
public class PersonalCardPlugin extends HRDynamicFormBasePlugin {
    private static final String SUFFIX_TITLE = "title";
    private static final String SUFFIX_VECTOR = "vector";
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        IFormView formView = this.getView();
        // 头像
        QuitPageUtils.setAvatar(formView, "avatar", (String)customParams.get("avatar"));
        // 姓名
        QuitApplyServicehelper.setLabelValue(formView, "name", customParams.get("name"));
        // 工号
        QuitApplyServicehelper.setLabelValue(formView, "employeeno", customParams.get("employeeno"));
        // 设置上级信息
        setLeaderInfo(formView, customParams);
        // 部门信息
        setWithTitle(formView, customParams, "department");
        // 公司信息
        setWithTitle(formView, customParams, "company");
        // 岗位信息:岗位，标准岗位，职位
        setPositionInfo(formView, customParams);
        // 性别
        QuitApplyServicehelper.setLabelValue(formView, "gender", customParams.get("gender"));
        // 劳动关系状态
        QuitApplyServicehelper.setLabelValue(formView, "laborrelstatus", customParams.get("laborrelstatus"));
        // 劳动关系类型
        QuitApplyServicehelper.setLabelValue(formView, "laborreltype", customParams.get("laborreltype"));
    }

    /**
     * Returns null for a missing key, otherwise the value's toString().
     */
    private String getStringParam(Map<String, Object> params, String key) {
        return Optional.ofNullable(params.get(key)).map(Object::toString).orElse(null);
    }

    /**
     * Uses the key as a naming convention: for "department", the controls are "department",
     * "departmenttitle" and "departmentvector". Empty content hides all three. Non-empty content
     * shows the label and title and leaves the vector's visibility as it was.
     */
    private void setWithTitle(IFormView formView, Map<String, Object> customParams, String key) {
        String content = getStringParam(customParams, key);
        String title = key + SUFFIX_TITLE;
        String vector = key + SUFFIX_VECTOR;
        if (HRStringUtils.isEmpty(content) ){
            formView.setVisible(false, key, title, vector);
            return;
        }
        formView.setVisible(true, key, title);
        Label label = (Label)formView.getControl(key);
        label.setText(content);
    }

    /**
     * The superior panel is hidden when its map is empty. Both org leaders empty hides
     * "orgleaderpanel". With orgleader2 present, both leaders are filled, and orgleader only when
     * it has data. With only orgleader, it is filled and "dpleaderpanel2" is hidden.
     */
    private void setLeaderInfo(IFormView formView, Map<String, Object> customParams) {
        Map<String, Object> superiorMap = (Map<String, Object>)customParams.get("superior");
        Map<String, Object> orgLeader1 = (Map<String, Object>)customParams.get("orgleader");
        Map<String, Object> orgLeader2 = (Map<String, Object>)customParams.get("orgleader2");
        if (ObjectUtils.isEmpty(superiorMap)) {
            formView.setVisible(false, "superiorpanel");
        } else {
            setLeaderInfoByMap(formView, superiorMap, "avatarsuperior", "superior");
        }
        if (ObjectUtils.isEmpty(orgLeader1) && ObjectUtils.isEmpty(orgLeader2)) {
            formView.setVisible(false, "orgleaderpanel");
        } else if (!ObjectUtils.isEmpty(orgLeader2)) {
            if (!ObjectUtils.isEmpty(orgLeader1)) {
                setLeaderInfoByMap(formView, orgLeader1, "avatarorgleader", "orgleader");
            }
            setLeaderInfoByMap(formView, orgLeader2, "avatarorgleader2", "orgleader2");
        } else {
            setLeaderInfoByMap(formView, orgLeader1, "avatarorgleader", "orgleader");
            formView.setVisible(false, "dpleaderpanel2");
        }
    }

    /**
     * The name label is always set. The avatar changes only when "headsculpture" is non-empty, and
     * that path is expanded to a full image URL; otherwise the avatar keeps the form's default
     * image.
     */
    private void setLeaderInfoByMap(IFormView formView, Map<String, Object> personMap, String avatarKey,
        String namelabel) {
        QuitPageUtils.setLblText(formView, namelabel, (String)personMap.get("name"));
        if (!ObjectUtils.isEmpty(personMap.get("headsculpture"))) {
            QuitPageUtils.setAvatar(formView, avatarKey,
                HRImageUrlUtil.getImageFullUrl((String)personMap.get("headsculpture")));
        }
    }

    /**
     * All six position controls are hidden first, so at most one pair is shown later. Missing
     * values become "", so the equals checks run without a null.
     */
    private void setPositionInfo(IFormView formView, Map<String, Object> customParams) {
        formView.setVisible(false, "position", "positionvector", "stdposition", "stdpositionvector", "job",
            "jobvector");
        String positionType =
            Optional.ofNullable(customParams.get("apositiontype")).orElseGet(() -> "").toString();
        String positionName =
            Optional.ofNullable(customParams.get("position")).orElseGet(() -> "").toString();
        String stPositionName =
            Optional.ofNullable(customParams.get("stdposition")).orElseGet(() -> "").toString();
        String jobName = Optional.ofNullable(customParams.get("job")).orElseGet(() -> "").toString();
        // 显示岗位
        if (PositionTypeEnum.POS.getValue().equals(positionType) && !HRStringUtils.isBlank(positionName)) {
            QuitApplyServicehelper.setLabelValue(formView, "position", positionName);
            formView.setVisible(true, "position", "positionvector");
            return;
        }
        // 显示标准岗位
        if (PositionTypeEnum.STD_POS.getValue().equals(positionType)
            && !HRStringUtils.isBlank(stPositionName)) {
            QuitApplyServicehelper.setLabelValue(formView, "stdposition", stPositionName);
            formView.setVisible(true, "stdposition", "stdpositionvector");
            return;
        }
        // 显示职位
        if (PositionTypeEnum.JOB.getValue().equals(positionType) && !HRStringUtils.isBlank(jobName)) {
            QuitApplyServicehelper.setLabelValue(formView, "job", jobName);
            formView.setVisible(true, "job", "jobvector");
        }

    }
}
