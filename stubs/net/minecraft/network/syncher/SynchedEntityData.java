// Stand-in for Minecraft's SynchedEntityData: an entity's defined values by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static int nextId = 0;
    private final Map<Integer, Object> values = new HashMap<>();

    /** defineId */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner is ignored, and ids come from one global counter, unlike Minecraft's per-class
        // numbering.
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    /** define: once per accessor */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id)) throw new IllegalArgumentException("Duplicate id value for " + key.id);
        values.put(key.id, value);
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        check(key);
        values.put(key.id, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        check(key);
        return (T) values.get(key.id);
    }

    private void check(EntityDataAccessor<?> key) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Unknown data id " + key.id);
    }
}
