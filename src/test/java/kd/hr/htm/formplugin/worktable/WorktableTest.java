package kd.hr.htm.formplugin.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.IFormView;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class WorktableTest extends ScenarioTest {

    /** The work table's rows, with ${today}, ${today+N} and ${today-N} as dates from today. */
    @Before
    public void loadData() throws IOException, URISyntaxException {
        // The quit apply data is played in first; the work table rows are loaded on top of it
        // afterwards.
        play("data quitapply.json");
        String text = new String(Files.readAllBytes(Paths.get(getClass().getResource("/worktable.json").toURI())),
            StandardCharsets.UTF_8);
        // Group 1 is the optional signed offset. For example, "${today-1}" gives "-1" and
        // "${today+10}" gives "+10", which Long.parseLong reads as 10; with no offset the date is
        // today's.
        Matcher matcher = Pattern.compile("\\$\\{today([+-]\\d+)?}").matcher(text);
        StringBuffer dated = new StringBuffer();
        while (matcher.find()) {
            long days = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
            // The replacement is an ISO date such as yyyy-MM-dd, so it holds none of the $ or
            // backslash signs that appendReplacement would treat specially.
            matcher.appendReplacement(dated, LocalDate.now().plusDays(days).toString());
        }
        // Copies the text after the last placeholder; without it, everything after that point
        // would be lost before Store.load.
        matcher.appendTail(dated);
        Store.load(dated.toString());
    }

    @Test
    public void theHomePageShowsTheCardsAndOrgsTheUserMaySee() {
        // User 5 is expected to get only card c1 in the grid and a hidden flexpanelap1.
        String out = play("user 5", "open htm_apphome");
        assertHas(out, "flexpanelap1.visible = false\ngridcontainerap.layout = [{\"x\":0,\"i\":\"c1\",\"y\":0}]");
        out = play("user 1", "open htm_apphome");
        assertHas(out, "shows htm_todotaskcard (InContainer in c5");
        IFormView home = Platform.current();
        assertEquals("[\"100\",\"101\"]", home.getPageCache().get("org"));
        assertEquals("[\"200\",\"201\"]", home.getPageCache().get("baffiliateadminorg"));
        assertHas(play("f7 baffiliateadminorg"), "filters [id in [200, 201]]");
        // The page cache is expected to keep only 101 of [101,102], since 101 is the only one of
        // the two in the earlier cache of [100,101].
        out = play("set org [101,102]");
        assertEquals("[\"101\"]", home.getPageCache().get("org"));
        assertHas(out, "shows htm_applytotalviewcard (InContainer in c1");
    }

    @Test
    public void aCardShowsItsFormAndRefreshes() {
        String out = play("user 1", "open htm_apphome");
        assertHas(out, "shows htm_quitcalendar (InContainer in content");
        // A click on vectorap1 inside the calendar card is expected to update the view and send
        // that card's form action.
        out = play("focus htm_quitcalendarcard", "click vectorap1");
        assertHas(out, "view updated\nform action of htm_quitcalendarcard sent");
    }

    @Test
    public void theTotalsCountQuitBillsOfThePeriodOrgsAndRights() {
        play("user 1", "open htm_apphome", "focus htm_applytotalview");
        assertEquals("1", text("pendinglabel"));
        assertEquals("0", text("resignedlabel"));
        // Choosing item 3 of the period list box is expected to bring the one resigned bill into
        // range.
        play("click listboxap 3");
        assertEquals("1", text("resignedlabel"));
        String out = play("click pendinglabel");
        // A click on the pending count opens the quit bill list with quitstatus=0 passed as a
        // parameter.
        assertHas(out, "shows htm_quitapplybasebill (MainNewTabPage, params {quitstatus=0");
    }

    @Test
    public void myToDoCountsMyPendingTasks() {
        play("user 1", "open htm_apphome", "focus htm_mytodotask");
        assertEquals("2", text("cooptasklabel"));
        assertEquals("1", text("interviewtasklabel"));
        assertEquals("1", text("certifytasklabel"));
        // Task filter value 2 is expected to hide the date range before the interview tasks open.
        String out = play("set taskfilterfield 2", "click interviewtasklabel");
        assertHas(out, "daterange.visible = false");
        assertHas(out, "shows htm_interviewhandle (MainNewTabPage)");
    }

    @Test
    public void underThePortalTheCardsReadTheHomePageOrgs() {
        // Under the portal, the org change made on the home page must reach the cards. Coop row 20
        // drops out of the list and out of the to-do count.
        play("user 1", "open htm_apphome parent=bos_portalmain");
        String out = play("set org [101]");
        assertHasNot(out, "cooplist row htm_coophandle#20");
        play("focus htm_mytodotask");
        assertEquals("0", text("cooptasklabel"));
    }

    @Test
    public void theToDoListsShowDaysLeftAndOpenTheTasks() {
        String out = play("user 1", "open htm_apphome");
        // The expected deadlines come from LocalDate.now(), so they match the ${today+10} and
        // ${today-1} rows loaded in loadData. The overdue row shows "-" for days remaining.
        assertHas(out, "cooplist row htm_coophandle#20 quitapply.name=张三, activity.name=工作交接, coopstatus=0, deadline="
            + LocalDate.now().plusDays(10) + ", daysremaining=10, overdue=null");
        assertHas(out, "cooplist row htm_coophandle#21 quitapply.name=张三, activity.name=工作交接, coopstatus=0, deadline="
            + LocalDate.now().minusDays(1) + ", daysremaining=-, overdue=逾期");
        out = play("focus htm_todotask", "link cooplist.person_name 20");
        assertHas(out, "shows htm_workhandover (MainNewTabPage, EDIT, pk 20, caption 离职协作 - 张三");
        out = play("focus htm_todotask", "tab tabap tabpageap2", "op donothing_detail");
        assertHas(out, "shows htm_interviewmanage (MainNewTabPage)");
    }

    @Test
    public void oneTaskIsRemindedAfterItsChecks() {
        play("user 1", "open htm_apphome", "focus htm_todotask");
        // The checks run in this order: nothing selected, then a row that is not pending (22),
        // then an overdue row (21), which is reminded at once without confirmation.
        assertHas(play("op donothing_remind"), "error: 请选择要执行的数据。");
        assertHas(play("select cooplist 22", "op donothing_remind"), "error: 只允许对“待处理”的协作发起提醒。");
        assertHas(play("select cooplist 21", "op donothing_remind"), "message to [1]: 离职任务提醒");
        String out = play("select cooplist 20", "op donothing_remind");
        assertHas(out, "confirm: 当前任务处理未超时，是否提醒？");
        // Row 20 is not overdue, so it is sent only after the Yes answer; that also sets isremind
        // on the stored row.
        out = play("answer Yes");
        assertHas(out, "message to [1]: 离职任务提醒 / “张三”的离职任务待您处理，请及时处理。");
        assertHas(out, "success: 提醒成功");
        assertTrue(Store.row("htm_coophandle", 20L).getBoolean("isremind"));
        // Row 20 is still selected, so the next remind asks again and quotes the last remind time.
        assertHas(play("op donothing_remind"), "confirm: 上一次提醒时间为“");
    }

    @Test
    public void severalTasksAreRemindedFromTheConfirmPage() {
        play("user 1", "open htm_apphome", "focus htm_todotask", "select cooplist 20,22");
        String out = play("op donothing_remind");
        // Rows 20 and 22 give a total of 2, with 1 matching and 1 not.
        assertHas(out, "shows htm_mulremind (Modal, ADDNEW, params {filename=一键提醒确认数据, activity_type=1, sumlabel=2, "
            + "incongruentlabel=1, coincidentlabel=1");
        out = play("focus htm_mulremind", "op donothing_confirm");
        assertHas(out, "[htm_todotask] success: 已成功发送提醒的条数：1。");
        // The confirm page has "except" set to true this time, which leaves no row to remind.
        out = play("focus htm_todotask", "op donothing_remind", "focus htm_mulremind", "set except true",
            "op donothing_confirm");
        assertHas(out, "[htm_todotask] tip: 无符合条件的提醒对象。");
    }

    @Test
    public void theAnalysisChartsTasksOfTheChosenAnglesAndRange() {
        String out = play("user 1", "open htm_apphome");
        // 3 pending, 1 done and 0 terminated give a total of 4, so the pending share is 3/4 = 75%.
        assertHas(out, "handlechart.series = {name=报表总额, data=[待处理=3 #40A9FF, 已完成=1 #73D13E, 已终止=0 #DEDEDE]}\n"
            + "handlechart.name = 总计4");
        assertHas(out, "pending_percent_lab.text = 75%\npending_count_lab.text = 共3条\npending_lastcount_lab.text = 1");
        out = play("focus htm_handtaskanalyse", "set ANALYSEANGEL 0");
        assertHas(out, "handlechart.name = 总计1");
        // With no analysis angle chosen, the chart shows the no-data name instead of a total.
        out = play("set ANALYSEANGEL null");
        assertHas(out, "handlechart.name = 暂无数据");
        play("set ANALYSEANGEL 0,1,4");
        // Range option 5 is expected to enable the start date; angles 0, 1 and 4 together count
        // all 4 tasks again.
        out = play("set datarange 5");
        assertHas(out, "datarangedate_startdate.enable = true");
        assertHas(out, "handlechart.name = 总计4");
    }

    @Test
    public void aUserWithoutAnEmployeeGetsTheCalendarOfNone() {
        // Grants user 5 access to the home page directly, since that user has no employee in the
        // loaded data.
        Store.load("{\"perm_grant\": [{\"id\": 511, \"user\": 5, \"entity\": \"htm_apphome\", \"permitem\": \"3G8N1MK9/LO2\"}]}");
        String out = play("user 5", "open htm_apphome");
        assertHas(out, "opened htm_apphome");
        // With no work calendar to read, the calendar is shown with wpId 0.
        assertHas(play("focus htm_quitcalendar", "show"), "params {wpId=0, app=htm");
    }

    @Test
    public void theCalendarGetsTheWorkCalendarAndOrgs() {
        play("user 1", "open htm_apphome");
        Map<String, Object> params = Platform.find("htm_quitcalendar").getFormShowParameter().getCustomParams();
        assertEquals(7001L, params.get("wpId"));
        assertEquals("htm", params.get("app"));
        // The home page's org selections travel to the calendar as a nested map under "params".
        Map<?, ?> orgs = (Map<?, ?>) params.get("params");
        assertEquals("[\"200\",\"201\"]", orgs.get("baffiliateadminorg"));
        assertEquals("[\"100\",\"101\"]", orgs.get("org"));
    }

    /**
     * Reads the "text" state of a control on the current view, which must be a FormView. A control
     * that has no text state gives the string "null".
     */
    private static String text(String label) {
        return String.valueOf(((kd.bos.mvc.form.FormView) Platform.current()).stateOf(label, "text"));
    }
}
