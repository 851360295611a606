// Stand-in for the form platform's parameters of a form to show.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    /** Kept as a JSON object, as the platform keeps show parameters. */
    private final Map<String, Object> customParams = new com.alibaba.fastjson.JSONObject(true);
    private final OpenStyle openStyle = new OpenStyle();
    private OperationStatus status;
    private String parentFormId;
    private String parentPageId;
    private String appId;
    private boolean hasRight;
    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** The status set, else ADDNEW. */
    public OperationStatus getStatus() {
        return status == null ? OperationStatus.ADDNEW : status;
    }

    protected boolean isStatusSet() {
        return status != null;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /** The client is sent the form at once: every form of the stand-in is. */
    public void setSendToClient(boolean sendToClient) {
        // nothing waits to be sent here
    }

    /** Copies this parameter into another one (the platform's own parameter type for the form). */
    public void copyTo(FormShowParameter target) {
        target.formId = formId;
        target.caption = caption;
        target.customParams.putAll(customParams);
        target.openStyle.setShowType(openStyle.getShowType());
        target.openStyle.setTargetKey(openStyle.getTargetKey());
        target.openStyle.setCustParam(openStyle.getCustParam());
        target.status = status;
        target.parentFormId = parentFormId;
        target.parentPageId = parentPageId;
        target.appId = appId;
        target.hasRight = hasRight;
        target.closeCallBack = closeCallBack;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
