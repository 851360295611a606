// Stand-in for the form platform's entity type: the fields read from the metadata file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, Map<String, ?> fields) {
        this.name = name;
        if (!fields.containsKey("id")) {
            properties.add(new DynamicSimpleProperty("id", "long"));
        }
        fields.forEach((key, spec) -> properties.add(DynamicProperty.of(key, spec)));
        for (int i = 0; i < properties.size(); i++) {
            ((DynamicProperty) properties.get(i)).setOrdinal(i);
        }
    }

    private DynamicObjectType(String name) {
        this.name = name;
    }

    /** The same name and properties as that type. */
    protected DynamicObjectType(DynamicObjectType type) {
        this(type.name);
        properties.addAll(type.properties);
    }

    /** A type of its own with the same properties (run-time properties are added to the copy only). */
    public DynamicObjectType copy() {
        DynamicObjectType copy = new DynamicObjectType(name);
        copy.properties.addAll(properties);
        return copy;
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }
}
