/*
 * Fills an employee info card from the form's custom show parameters before binding. Plain values
 * go to labels, with a dash for missing ones, and the avatar is set through QuitPageUtils. The
 * superior and up to two organisation leaders are read from JSON strings and shown with their
 * pictures and names, or hidden when absent. Two flag labels start hidden and are shown only when
 * their parameter parses as true.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @类名: HTMPersonInfoCardPlugin  
 * @描述: 员工个人信息卡片插件
 */
public class HTMPersonInfoCardPlugin extends AbstractMobFormPlugin {

	private static final String superiorimg="superiorimg";//主管头像
	private static final String superiorname="superiorname";//主管姓名
	private static final String orgleaderimg="orgleaderimg";
	private static final String orgleadername="orgleadername";//组织负责人姓名
	private static final String orgleaderimg2="orgleaderimg2";
	private static final String orgleadername2="orgleadername2";
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView view = this.getView();
		// Both flag labels are hidden first; setLabelVis at the end shows each only when its flag
		// is true.
		view.setVisible(false, "isleader","ismanagetype");
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> map = formShowParameter.getCustomParams();
		map.put("superior", map.get("superior"));
		map.put("orgleader", map.get("orgleader"));
		QuitPageUtils.setAvatar(this.getView(), "avatar", map.get("avatar") + "");
		setLabel("name", map.get("name"));
		setLabel("employeeno", map.get("employeeno"));
		setLabel("company", map.get("company"));
		setLabel("position", map.get("position"));
		setLabel("department", map.get("department"));
		setSupAndCharge(map);
		setLabel("jobgrade", map.get("jobgrade"));
		setLabel("joblevel", map.get("joblevel"));
		setLabel("companylen", map.get("companylen"));//司龄
		setLabelVis(map,"isleader");
		setLabelVis(map,"ismanagetype");
	}
	/**
	 * @注释: 判断是否是管理类+管理岗
	 */
	private void setLabelVis(Map<String, Object> map, String key) {
		Object obj = map.get(key);
		if(obj==null) {
			return;
		}
		// Boolean.valueOf on the string form is true only for "true", ignoring case, so values
		// such as "1" or "yes" leave the label hidden.
		Boolean isManage = Boolean.valueOf(obj+"");
		if(isManage) {
			this.getView().setVisible(true,key);
		}
	}
	private void setLabel(String labelName, Object object) {
		Label control = (Label) this.getControl(labelName);
		// Null maps to a dash; any other value is shown through string concatenation.
		if(object!=null) {
			control.setText(object+ "");
		}else {
			control.setText("-");
		}
	}
	private void setSupAndCharge(Map<String, Object> map) {
		// The superior parameter is stringified and parsed as JSON into a Map; a null or empty
		// result hides the image and shows a dash name.
		Map<String,Object> supMap=(Map<String, Object>) SerializationUtils.fromJsonString(map.get("superior")+"", Map.class);
		IFormView view=this.getView();
		if(supMap!=null && supMap.size()>0) {
			Object superiorHeadPicture=supMap.get("headsculpture");
			// The avatar is replaced only when headsculpture has a value; the name label is set
			// either way.
			if(!HRObjectUtils.isEmpty(superiorHeadPicture)) {
				QuitPageUtils.setAvatar(view,superiorimg,HRImageUrlUtil.getImageFullUrl(superiorHeadPicture.toString()));
			}
			setLabel(superiorname,supMap.get("name"));
		}else {
			view.setVisible(false, superiorimg);
			setLabel(superiorname, "-");
		}
		Map<String,Object> orgLeaderMap=(Map<String, Object>) SerializationUtils.fromJsonString(map.get("orgleader")+"", Map.class);
		if(orgLeaderMap!=null && orgLeaderMap.size()>0) {
			Object orgLeaderHeadPicture=orgLeaderMap.get("headsculpture");
			if(!HRObjectUtils.isEmpty(orgLeaderHeadPicture)) {
				QuitPageUtils.setAvatar(view,orgleaderimg,HRImageUrlUtil.getImageFullUrl(orgLeaderHeadPicture.toString()));
			}
			setLabel(orgleadername,orgLeaderMap.get("name"));
			// A second leader is considered only when a first one exists; when it is absent, its
			// image and name are hidden.
			Map<String,Object> orgLeaderMap2=(Map<String, Object>) SerializationUtils.fromJsonString(map.get("orgleader2")+"", Map.class);
			if(orgLeaderMap2!=null && orgLeaderMap2.size()>0) {
				Object orgLeaderHeadPicture2=orgLeaderMap2.get("headsculpture");
				if(!HRObjectUtils.isEmpty(orgLeaderHeadPicture2)) {
					QuitPageUtils.setAvatar(view,orgleaderimg2,HRImageUrlUtil.getImageFullUrl(orgLeaderHeadPicture2.toString()));
				}
				setLabel(orgleadername2,orgLeaderMap2.get("name"));
			}else {
				view.setVisible(false, orgleaderimg2,orgleadername2);
			}
		}else {
			// With no first leader, all leader images and the second name are hidden, and the
			// first name shows a dash.
			view.setVisible(false, orgleaderimg,orgleaderimg2,orgleadername2);
			setLabel(orgleadername, "-");
		}
		
		
	}

}
