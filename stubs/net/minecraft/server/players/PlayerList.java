// Stand-in for Minecraft's PlayerList: who is on the server; joining, leaving and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    public PlayerAdvancements getPlayerAdvancements(UUID uuid) {
        return advancements.computeIfAbsent(uuid, k -> new PlayerAdvancements());
    }

    /** A new player with this UUID joins the level at x, y, z. */
    public ServerPlayer login(ServerLevel level, UUID uuid, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, uuid);
        player.m_6034_(x, y, z);
        level.m_7967_(player);
        players.add(player);
        return player;
    }

    /** The player leaves: PlayerLoggedOutEvent, then it is dropped. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** A new ServerPlayer with the same UUID takes the old one's place; PlayerEvent.Clone follows. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = old.serverLevel();
        old.m_142687_(Entity.RemovalReason.KILLED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_20148_());
        // Same position as the old player; Minecraft uses the bed or world spawn.
        fresh.m_6034_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        fresh.setGameMode(old.getGameMode());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        level.m_7967_(fresh);
        players.set(players.indexOf(old), fresh);
        return fresh;
    }
}
