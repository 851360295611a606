// Stand-in for the portal's home page scheme types, as stored in portal_scheme.schemetype.
package kd.bos.portal.constant;

public enum SchemeType {
    UserScheme("user"),
    SysDefScheme("sysdef");

    private final String value;

    SchemeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
