// Stand-in for the form platform's database: the rows of every entity, in memory, seeded from JSON.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> ROWS = new LinkedHashMap<>();
    private static long nextId = 4_000_000_001L;

    private Store() {
    }

    public static void reset() {
        ROWS.clear();
        nextId = 4_000_000_001L;
    }

    public static synchronized long newId() {
        return nextId++;
    }

    /** Loads `{"entity": [{"id": 1, ...}]}` from a file, or from the class path when no such file. */
    public static void loadFile(String path) throws IOException {
        byte[] bytes;
        if (Files.exists(Paths.get(path))) {
            bytes = Files.readAllBytes(Paths.get(path));
        } else {
            try (InputStream in = Store.class.getResourceAsStream("/" + path)) {
                if (in == null) {
                    throw new IOException("no data file " + path);
                }
                bytes = Meta.readAll(in);
            }
        }
        load(new String(bytes, StandardCharsets.UTF_8));
    }

    public static void load(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : data.keySet()) {
            DynamicObjectType type = Meta.typeOf(entity);
            for (Object item : data.getJSONArray(entity)) {
                put(entity, fromJson(type, (JSONObject) item));
            }
        }
    }

    private static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            IDataEntityProperty prop = type.getProperty(e.getKey());
            String kind = prop instanceof DynamicProperty ? ((DynamicProperty) prop).getKind() : "";
            row.set(e.getKey(), convert(kind, prop, e.getValue()));
        }
        return row;
    }

    private static Object convert(String kind, IDataEntityProperty prop, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case "entry":
                EntryType entryType = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = new DynamicObjectCollection(entryType);
                for (Object o : (JSONArray) value) {
                    DynamicObject r = fromJson(entryType, (JSONObject) o);
                    if (r.raw().get("id") == null) {
                        r.set("id", newId());
                    }
                    rows.add(r);
                }
                return rows;
            case "mulbasedata":
                List<Long> ids = new ArrayList<>();
                ((JSONArray) value).forEach(o -> ids.add(toId(o)));
                return ids;
            case "basedata":
            case "long":
                return toId(value);
            case "int":
                return ((Number) value).intValue();
            case "decimal":
                return new BigDecimal(String.valueOf(value));
            case "date":
            case "datetime":
                return parseDate(String.valueOf(value));
            default:
                if (value instanceof Integer) {
                    return ((Integer) value).longValue();
                }
                if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                    return parseDate((String) value);
                }
                if (value instanceof JSONArray) {
                    return new ArrayList<>((JSONArray) value);
                }
                return value;
        }
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }

    public static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            return toId(((DynamicObject) value).getPkValue());
        }
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
    }

    /** The stored row itself (for reading references), or null. */
    public static DynamicObject row(String entity, Object id) {
        Map<Long, DynamicObject> rows = ROWS.get(entity);
        Long key = toId(id);
        return rows == null || key == null ? null : rows.get(key);
    }

    /** The stored rows of an entity, in the order they came. */
    public static List<DynamicObject> rows(String entity) {
        Map<Long, DynamicObject> rows = ROWS.get(entity);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows.values());
    }

    /** Copies of the stored rows that pass every filter. */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (Query.test(row, filters)) {
                result.add(copy(row));
            }
        }
        return result;
    }

    /** A copy of a stored row, to change without touching the store, or null. */
    public static DynamicObject load(String entity, Object id) {
        DynamicObject row = row(entity, id);
        return row == null ? null : copy(row);
    }

    /** Stores a copy of the object under its entity (an id is given when it has none). */
    public static void put(String entity, DynamicObject obj) {
        if (toId(obj.raw().get("id")) == null || toId(obj.raw().get("id")) == 0L) {
            obj.set("id", newId());
        }
        if (obj.getDynamicObjectType().getProperty("billno") != null && row(entity, obj.getPkValue()) == null
            && (obj.getString("billno") == null || obj.getString("billno").isEmpty())) {
            // the platform's numbering rule, plainly: a bill stored without a number is numbered by its id
            obj.set("billno", "NO" + obj.getPkValue());
        }
        DynamicObject stored = copy(obj);
        ROWS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(toId(obj.getPkValue()), stored);
    }

    public static boolean delete(String entity, Object id) {
        Map<Long, DynamicObject> rows = ROWS.get(entity);
        return rows != null && rows.remove(toId(id)) != null;
    }

    /** A copy whose references are held as ids and whose entries are copied rows. */
    public static DynamicObject copy(DynamicObject src) {
        DynamicObject copy = new DynamicObject(src.getDynamicObjectType());
        for (Map.Entry<String, Object> e : src.raw().entrySet()) {
            copy.set(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return toId(value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            if (rows.getDynamicObjectType() instanceof EntryType) {
                DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType());
                rows.forEach(r -> copy.add(copy(r)));
                return copy;
            }
            List<Long> ids = new ArrayList<>();
            rows.forEach(r -> ids.add(toId(r.get("fbasedataid_id") != null ? r.get("fbasedataid_id") : r.get("fbasedataid"))));
            return ids;
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value;
    }

    /** The rows of a multi-basedata value held as ids. */
    public static DynamicObjectCollection mulBasedata(String refEntity, Object ids) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("fbasedataid", "basedata:" + refEntity);
        fields.put("fbasedataid_id", "long");
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(refEntity + "_mul", fields));
        if (ids instanceof Collection) {
            for (Object id : (Collection<?>) ids) {
                DynamicObject r = rows.addNew();
                r.set("fbasedataid", toId(id));
                r.set("fbasedataid_id", toId(id));
            }
        }
        return rows;
    }

    public static DynamicObjectCollection entryRows(EntryType type, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                rows.add((DynamicObject) o);
            }
        }
        return rows;
    }

    /** What a field of that kind reads when it holds nothing. */
    public static Object emptyValue(String kind) {
        switch (kind) {
            case "text":
            case "combo":
                return "";
            case "boolean":
                return Boolean.FALSE;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            default:
                return null;
        }
    }
}
