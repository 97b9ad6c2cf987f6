// Stand-in for Minecraft's EntityDataSerializer: the type of a synced value.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final Class<?> type;

    EntityDataSerializer(Class<?> type) {
        this.type = type;
    }

    Class<?> type() { return type; }
}
