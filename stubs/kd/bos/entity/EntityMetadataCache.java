// Stand-in for the form platform's metadata cache: the entity type of a form, with its defaults.
package kd.bos.entity;

import standin.Meta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String formId) {
        return Meta.typeOf(formId);
    }
}
