/*
 * Plays quit-type and quit-guide base data scenarios through play and checks the text output. The
 * group lookup and the tree list are filtered to the quit-type group, and the list hides its
 * buttons. Base data forms opened from the list show modally, but delete leaves the current form
 * on its main-tab style.
 */
package kd.hr.htm.formplugin.basedata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.form.ShowType;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;

public class QuitTypeTest extends ScenarioTest {

    @Test
    public void theGroupLookupOffersOnlyQuitTypeGroups() {
        // The data file loads first, and the lookup must list group 11 but not group 13, which
        // falls outside the quitTypeGroup filter.
        String out = play("data basedata.json", "open htm_quittype status=ADDNEW", "f7 group");
        assertHas(out, "f7 group \"离职类型分组\" filters [group.number = quitTypeGroup]");
        assertHas(out, "lists htm_quittypegroup#11(主动离职)");
        assertHasNot(out, "htm_quittypegroup#13");
    }

    @Test
    public void theTreeListIsLimitedToTheGroupAndHidesItsButtons() {
        String out = play("data basedata.json", "list htm_quittype", "show");
        assertHas(out, "tree filter [group.number = quitTypeGroup]");
        assertHasNot(out, "node htm_quittypegroup#13");
        assertHas(out, "btndel.visible = false");
        // This play call carries on the list scenario above without reloading data, so the name
        // lookup is checked on the same list.
        out = play("f7 group.name");
        assertHas(out, "f7 group.name filters [group.number = quitTypeGroup]");
        assertHasNot(out, "htm_quittypegroup#13");
        // The three button lines are matched as one block with line breaks, so they must appear in
        // exactly this order after the new form closes.
        out = play("op new", "focus htm_quittype", "close");
        assertHas(out, "closed htm_quittype\nbtnnew.visible = false\nbtnedit.visible = false\nbtndel.visible = false");
    }

    @Test
    public void baseDataFormsOpenAsModalFromTheList() {
        play("data basedata.json", "list htm_quitguide", "select 1", "op delete");
        // After delete, the current form's show type is still the main new-tab page, unlike new,
        // view and modify below, which all open modally.
        assertEquals(ShowType.MainNewTabPage, Platform.current().getFormShowParameter().getOpenStyle().getShowType());
        String out = play("op new");
        assertHas(out, "shows htm_quitguide (Modal, ADDNEW)");
        out = play("data basedata.json", "list htm_quitguide", "select 1", "op view");
        assertHas(out, "shows htm_quitguide (Modal, VIEW, pk 1)");
        out = play("focus htm_quitguide", "close", "op modify");
        assertHas(out, "shows htm_quitguide (Modal, EDIT, pk 1)");
    }
}
