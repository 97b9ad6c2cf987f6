// Stand-in for Forge's NetworkHooks: the spawn packet of a modded entity.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class NetworkHooks {
    /** What a client needs to make the entity: its id, type and position. */
    public record SpawnEntity(int id, EntityType<?> type, Vec3 position) implements Packet<ClientGamePacketListener> {}

    /**
     * Forge's packet also carries rotation, velocity and extra spawn data.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity.m_19879_(), entity.getType(), entity.m_20182_());
    }
}
