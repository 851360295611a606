// The start: seeds the stand-in store, opens forms as the platform does and plays a scenario,
// printing after each line what happened.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class Run {
    private final Path base;

    /** A run whose data files are read from that folder (or the class path). */
    public Run(Path base) {
        this.base = base;
        Platform.reset();
    }

    public static void main(String[] args) throws IOException {
        Path scenario = Paths.get(args[0]);
        Run run = new Run(scenario.toAbsolutePath().getParent());
        for (String line : Files.readAllLines(scenario, StandardCharsets.UTF_8)) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            System.out.println("> " + text);
            for (String out : run.exec(text)) {
                System.out.println("  " + out);
            }
        }
    }

    /** Plays one scenario line; returns what happened. */
    public List<String> exec(String line) {
        try {
            play(line.trim());
        } catch (kd.bos.exception.KDException e) {
            // the platform shows a business exception's message
            Platform.say("error: " + e.getMessage());
        } catch (IOException | RuntimeException e) {
            Platform.say("exception: " + e);
        }
        return Platform.drain();
    }

    private void play(String line) throws IOException {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        FormView view = Platform.current();
        switch (words[0]) {
            case "data":
                Path file = base == null ? Paths.get(rest) : base.resolve(rest);
                Store.loadFile(Files.exists(file) ? file.toString() : rest);
                Platform.say("loaded " + rest);
                break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(rest));
                break;
            case "open":
                open(new BillShowParameter(), args);
                break;
            case "mobile":
                open(new kd.bos.bill.MobileBillShowParameter(), args);
                break;
            case "tab":
                ((kd.bos.form.container.Tab) view.getControl(args[0])).activeTab(args[1]);
                break;
            case "list":
                ListShowParameter list = new ListShowParameter();
                Meta listMeta = Meta.of(args[0]);
                String billForm = listMeta == null ? null : listMeta.json.getString("billForm");
                list.setBillFormId(billForm == null ? args[0] : billForm);
                open(list, args);
                break;
            case "set":
                set(view, args[0], rest.substring(args[0].length()).trim());
                break;
            case "select":
                List<Object> pks = new ArrayList<>();
                for (String pk : args[args.length - 1].split(",")) {
                    pks.add(Long.valueOf(pk.trim()));
                }
                if (args.length > 1) {
                    ((kd.bos.list.BillList) view.getControl(args[0])).select(pks);
                } else {
                    ((ListView) view).select(pks);
                }
                break;
            case "print":
                Print.print(args[0], Long.valueOf(args[1]));
                break;
            case "row":
                int[] rows = new int[args.length - 1];
                for (int i = 1; i < args.length; i++) {
                    rows[i - 1] = Integer.parseInt(args[i]);
                }
                ((kd.bos.form.control.EntryGrid) view.getControl(args[0])).selectRows(rows);
                break;
            case "workflow":
                Workflow.participants(args[0], args[1]);
                break;
            case "link":
                if (view instanceof ListView) {
                    ((ListView) view).link(args[0], Long.valueOf(args[1]));
                } else {
                    String[] cell = args[0].split("\\.", 2);
                    ((kd.bos.list.BillList) view.getControl(cell[0])).link(cell[1], Long.valueOf(args[1]));
                }
                break;
            case "click":
                if (args.length > 1) {
                    ((kd.bos.ext.form.control.Listbox) view.getControl(args[0])).listboxClick(args[1]);
                } else {
                    view.click(rest);
                }
                break;
            case "answer":
                Platform.answer(rest);
                break;
            case "op":
                view.invokeOperation(rest);
                break;
            case "f7":
                view.f7(rest);
                break;
            case "focus":
                FormView child = Platform.find(rest);
                if (child == null) {
                    throw new IllegalArgumentException("no open form " + rest);
                }
                Platform.setCurrent(child);
                break;
            case "close":
                if (!rest.isEmpty()) {
                    view.returnDataToParent(JSON.parse(rest));
                }
                view.close();
                break;
            case "show":
                view.show();
                break;
            case "rows":
                for (DynamicObject row : Store.rows(rest)) {
                    Platform.say(row + " " + Platform.fmt(row.raw()));
                }
                break;
            default:
                throw new IllegalArgumentException("scenario line not known: " + line);
        }
    }

    /** `open <formId> [status=..] [pk=..] [parent=<formId>] [<param>=<value> ...]` */
    private void open(FormShowParameter parameter, String[] args) {
        parameter.setFormId(args[0]);
        FormView parent = null;
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            String key = arg.substring(0, arg.indexOf('='));
            String value = arg.substring(arg.indexOf('=') + 1);
            if ("status".equals(key)) {
                parameter.setStatus(OperationStatus.valueOf(value));
            } else if ("pk".equals(key)) {
                ((BillShowParameter) parameter).setPkId(Long.valueOf(value));
                if (!Arrays.toString(args).contains("status=")) {
                    parameter.setStatus(OperationStatus.VIEW);
                }
            } else if ("parent".equals(key)) {
                parent = Platform.find(value);
                if (parent == null) {
                    FormShowParameter bare = new FormShowParameter();
                    bare.setFormId(value);
                    parent = new FormView(bare, null);
                    Platform.register(parent);
                }
                parameter.setParentFormId(value);
            } else {
                parameter.setCustomParam(key, param(value));
            }
        }
        FormView view = Platform.open(parameter, parent);
        if (view != null) {
            Platform.say("opened " + args[0] + " " + Platform.describe(parameter));
            Platform.setCurrent(view);
        }
    }

    /** `set <field> <value>`: a field of the model, else the text of a control. */
    private void set(FormView view, String key, String text) {
        if (view instanceof ListView) {
            ((ListView) view).setFilterValue(key, parse(text, null));
            return;
        }
        IDataEntityProperty prop = view.getModel().getProperty(key);
        if (prop == null) {
            view.state(key, "text", text);
            return;
        }
        view.getModel().setValue(key, parse(text, ((DynamicProperty) prop).getKind()));
    }

    /** A custom parameter: a JSON value (true, 2, "text", [..], {..}), else the text itself. */
    private static Object param(String text) {
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** A scenario value: null, true/false, a number, a date, [1,2], or text. */
    static Object parse(String text, String kind) {
        if ("null".equals(text)) {
            return null;
        }
        if (kind == null || "mulbasedata".equals(kind)) {
            if ("true".equals(text) || "false".equals(text)) {
                return Boolean.valueOf(text);
            }
            if (text.startsWith("[") || text.startsWith("{")) {
                Object json = JSON.parse(text);
                return json instanceof List ? ((List<?>) json).toArray() : json;
            }
            return text;
        }
        switch (kind) {
            case "boolean":
                return Boolean.valueOf(text);
            case "int":
                return Integer.valueOf(text);
            case "long":
            case "basedata":
                return Long.valueOf(text);
            case "decimal":
                return new BigDecimal(text);
            case "date":
            case "datetime":
                return Store.parseDate(text);
            default:
                return text;
        }
    }
}
