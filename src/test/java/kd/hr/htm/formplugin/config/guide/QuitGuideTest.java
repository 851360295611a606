/*
 * Checks the quit guide form. Saving writes the rich text editor into content_tag, and an empty
 * editor cancels the save with an error and adds no row. A copy is not marked changed after
 * loading, and the display form renders the guide as HTML.
 */
package kd.hr.htm.formplugin.config.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitGuideTest extends ScenarioTest {

    @Test
    public void saveStoresTheEditorText() {
        String out = play("data basedata.json", "open htm_quitguide pk=1 status=EDIT");
        assertHas(out, "richtexteditorap.text = <p>请先完成工作交接。</p>");
        out = play("set richtexteditorap <p>新指引</p>", "op save");
        assertHas(out, "op save: success");
        // The stored row takes the editor text exactly, tags included.
        assertEquals("<p>新指引</p>", Store.row("htm_quitguide", 1L).getString("content_tag"));
    }

    @Test
    public void saveWithAnEmptyEditorIsRefused() {
        String out = play("data basedata.json", "open htm_quitguide status=ADDNEW", "set number G9", "op save");
        assertHas(out, "error: 指引信息不能为空。");
        assertHas(out, "op save: cancelled");
        // Only the row from basedata.json remains, so the cancelled save stored nothing.
        assertEquals(1, Store.rows("htm_quitguide").size());
    }

    @Test
    public void aCopyIsNotMarkedChangedAfterItsFirstLoad() {
        // The copy flag is what clears the changed mark; the same open without it leaves the model
        // changed.
        play("data basedata.json", "open htm_quitguide status=ADDNEW pk=1 iscopy=true");
        assertFalse(Platform.current().getModel().getDataChanged());
        play("open htm_quitguide status=ADDNEW pk=1");
        assertTrue(Platform.current().getModel().getDataChanged());
    }

    @Test
    public void theShowFormShowsTheGuide() {
        String out = play("data basedata.json", "open htm_quitguidecontext pk=1");
        assertHas(out, "htmlap.content = <p>请先完成工作交接。</p>");
    }
}
