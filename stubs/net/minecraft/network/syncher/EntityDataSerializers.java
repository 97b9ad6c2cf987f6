// Stand-in for Minecraft's EntityDataSerializers: the serializers this mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(Boolean.class);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>(Optional.class);
}
