// Stand-in for the form platform's resource strings: the text given is the text shown, with the
// arguments put in its {0} or %s places when there are any.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? java.text.MessageFormat.format(text, args) : String.format(text, args);
    }
}
