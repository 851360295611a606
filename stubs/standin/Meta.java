// Stand-in for the form platform's metadata service: reads meta/<id>.json from the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

/** One form or entity: entity, fields, controls, operations, plugins, listPlugins. */
public class Meta {
    private static final Map<String, Meta> CACHE = new HashMap<>();

    public final String id;
    public final JSONObject json;
    private MainEntityType type;

    private Meta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    /** The metadata of a form or entity, or null when there is no file for it. */
    public static synchronized Meta of(String id) {
        if (id == null) {
            return null;
        }
        if (!CACHE.containsKey(id)) {
            CACHE.put(id, read(id));
        }
        return CACHE.get(id);
    }

    private static Meta read(String id) {
        try (InputStream in = Meta.class.getResourceAsStream("/meta/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            byte[] bytes = readAll(in);
            JSONObject json = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
            return new Meta(id, json);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The id of the data entity the form works on: "entity" when given, else the form's own id. */
    public String entityId() {
        String entity = json.getString("entity");
        return entity == null ? id : entity;
    }

    /**
     * The entity type of a form or entity: the fields of its data entity, with the display names
     * ("names") and default values ("defaults") of the entity and of the form.
     */
    public static synchronized MainEntityType typeOf(String id) {
        Meta meta = of(id);
        if (meta == null) {
            return new MainEntityType(id, new LinkedHashMap<>());
        }
        if (meta.type == null) {
            Meta entityMeta = meta.json.containsKey("entity") ? of(meta.entityId()) : meta;
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Meta m : new Meta[] {entityMeta, meta}) {
                // a form adds its own fields (an entry of its own) to those of its entity
                if (m != null && m.json.getJSONObject("fields") != null) {
                    fields.putAll(m.json.getJSONObject("fields"));
                }
            }
            MainEntityType type = new MainEntityType(meta.entityId(), fields);
            for (Meta m : new Meta[] {entityMeta, meta}) {
                if (m == null) {
                    continue;
                }
                // names of fields (names of operations are read by the operation)
                m.map("names").forEach((k, v) -> {
                    if (type.getProperty(k) != null) {
                        type.getProperty(k).setDisplayName(v);
                    }
                });
                JSONObject defaults = m.json.getJSONObject("defaults");
                if (defaults != null) {
                    defaults.forEach((k, v) -> prop(type, k).setDefValue(v));
                }
            }
            meta.type = type;
        }
        return meta.type;
    }

    private static DynamicProperty prop(MainEntityType type, String key) {
        DynamicProperty prop = (DynamicProperty) type.getProperty(key);
        if (prop == null) {
            throw new IllegalStateException("no field " + key + " in " + type.getName());
        }
        return prop;
    }

    public Map<String, String> map(String key) {
        Map<String, String> result = new LinkedHashMap<>();
        JSONObject obj = json.getJSONObject(key);
        if (obj != null) {
            obj.forEach((k, v) -> result.put(k, String.valueOf(v)));
        }
        return result;
    }

    public List<String> list(String key) {
        JSONArray arr = json.getJSONArray(key);
        List<String> result = new ArrayList<>();
        if (arr != null) {
            arr.forEach(o -> result.add(String.valueOf(o)));
        }
        return result;
    }
}
