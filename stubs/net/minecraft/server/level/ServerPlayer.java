// Stand-in for Minecraft's ServerPlayer: a player on the server; at 0 health it dies and respawns.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(level);
        this.server = server;
        this.level = level;
        this.advancements = server.m_6846_().getPlayerAdvancements(uuid);
        setUUID(uuid);
    }

    public ServerLevel serverLevel() { return level; }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }

    /**
     * Death respawns the player at once, whereas Minecraft waits for the client to request it.
     */
    @Override
    protected void die(DamageSource source) {
        server.m_6846_().respawn(this, false);
    }
}
