// Stand-in for Minecraft's ServerLevel: a level of a server, ticked by it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** getEntity by UUID */
    public Entity m_8791_(UUID uuid) {
        for (Entity e : entities) if (e.m_20148_().equals(uuid) && !e.m_213877_()) return e;
        return null;
    }

    /** getAllEntities, players too */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

    /** One tick: time advances, every entity ticks, removed ones are dropped. */
    public void tick() {
        gameTime++;
        // Day time always advances, unlike Minecraft, where the doDaylightCycle rule can stop it.
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    public List<Entity> getEntityList() { return entities; }
}
