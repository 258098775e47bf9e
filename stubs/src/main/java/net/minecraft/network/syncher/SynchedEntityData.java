// Stand-in for net.minecraft.network.syncher.SynchedEntityData: an entity's keyed store of synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataSerializer<?>> serializers;

    private SynchedEntityData(Map<Integer, Object> values, Map<Integer, EntityDataSerializer<?>> serializers) {
        this.values = values;
        this.serializers = serializers;
    }

    /// Ids continue from the nearest superclass that defined any, so a subclass never reuses a parent's id.
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int last = -1;
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            Integer found = LAST_IDS.get(type);
            if (found != null) {
                last = found;
                break;
            }
        }
        // This stub puts no upper bound on ids, whereas Minecraft rejects an id above 254 with an
        // exception.
        LAST_IDS.put(owner, last + 1);
        return new EntityDataAccessor<>(last + 1, serializer);
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return values.containsKey(accessor.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Synced data id " + accessor.id() + " was never defined");
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        // Storing here flags nothing as dirty and tells the entity nothing, whereas Minecraft, on
        // a changed value, marks it for sending and calls the entity's onSyncedDataUpdated.
        values.put(accessor.id(), value);
    }

    /// Copies every value into another store of the same shape (the network's part for a client copy).
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyTo(SynchedEntityData other) {
        values.forEach((id, value) -> other.values.put(id, ((EntityDataSerializer) serializers.get(id)).copy(value)));
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new TreeMap<>();
        private final Map<Integer, EntityDataSerializer<?>> serializers = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id() + " for " + owner);
            }
            values.put(accessor.id(), value);
            serializers.put(accessor.id(), accessor.serializer());
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values, serializers);
        }
    }
}
