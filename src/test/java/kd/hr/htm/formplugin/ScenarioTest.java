package kd.hr.htm.formplugin;

import static org.junit.Assert.assertTrue;

import java.util.List;

import standin.Platform;
import standin.Run;

/** Plays scenario lines on the stand-in platform, as the start does, and reads what they did. */
public abstract class ScenarioTest {
    protected Run run = new Run(null);

    protected String play(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            List<String> said = run.exec(line);
            said.forEach(s -> out.append(s).append('\n'));
        }
        return out.toString();
    }

    /** A value of the current form's data. */
    protected static Object value(String key) {
        return Platform.current().getModel().getValue(key);
    }

    /** The id of a reference of the current form's data, or 0. */
    protected static long id(String key) {
        return Platform.current().getModel().getDataEntity().getLong(key + ".id");
    }

    protected static void assertHas(String out, String expected) {
        assertTrue("expected <" + expected + "> in:\n" + out, out.contains(expected));
    }

    protected static void assertHasNot(String out, String unexpected) {
        assertTrue("unexpected <" + unexpected + "> in:\n" + out, !out.contains(unexpected));
    }
}
