// Stand-in for the portal's scheme lookups, over the stored portal_scheme rows (layout, schemetype,
// ismultiorg, user, isdefault, page).
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.constant.SchemeType;
import standin.Store;

public final class CardUtils {
    private static final String SCHEME = "portal_scheme";

    private CardUtils() {
    }

    /** A page opened on its own is the main page. */
    public static boolean isMainPage(IFormView view) {
        return view.getParentView() == null;
    }

    public static boolean isHaveSchemeRecord(String schemeId) {
        return Store.row(SCHEME, Long.valueOf(schemeId)) != null;
    }

    /** The app of a form is the prefix of its id. */
    public static String getAppIdFromView(IFormView view) {
        return view.getEntityId().split("_")[0];
    }

    public static String getPageType(IFormView view) {
        return isMainPage(view) ? "mainpage" : "apphome";
    }

    /** The scheme marked as the page's default. */
    public static Long getDefaultSchemeId(String pageType, String appId, String entityId, IFormView view) {
        DynamicObject scheme = first(new QFilter("isdefault", "=", true), new QFilter("page", "=", entityId));
        return scheme == null ? null : scheme.getLong("id");
    }

    /** The stand-in platform runs without multiple orgs. */
    public static String convertModeType() {
        return "0";
    }

    public static DynamicObject loadScheme(SchemeType type, Long userId, String fields, List<QFilter> filters,
        boolean isMainPage, IFormView view) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("schemetype", "=", type.getValue()));
        all.add(new QFilter("page", "=", view.getEntityId()));
        if (type == SchemeType.UserScheme) {
            all.add(new QFilter("user", "=", userId));
        }
        return first(all.toArray(new QFilter[0]));
    }

    /** The scheme of a user group the user is in. */
    public static Long getGroupSchemeId(Long userId, IFormView view) {
        DynamicObject scheme = first(new QFilter("schemetype", "=", "group"), new QFilter("user", "=", userId),
            new QFilter("page", "=", view.getEntityId()));
        return scheme == null ? null : scheme.getLong("id");
    }

    private static DynamicObject first(QFilter... filters) {
        List<DynamicObject> rows = Store.find(SCHEME, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
