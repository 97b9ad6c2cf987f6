/*
 * Each test builds its own instance, which loads the mod and then lays stone from x and z −40 to
 * 40. Players joined inside that square stand on it at y=64, and tick runs whole server ticks.
 */
package com.solbezo;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/** The loaded mod and a fresh stand-in server whose overworld has a stone floor at y=63. */
public class TestServer {
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestServer() {
        // This runs before the server is built, so entity types and config are registered when the
        // level is created.
        ModLoader.load();
        server = new MinecraftServer();
        level = server.overworld();
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) set(x, 63, z, Blocks.STONE);
        }
    }

    public void set(int x, int y, int z, Block block) {
        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    public ServerPlayer join(double x, double z) {
        // y=64 is directly on top of the floor, so a join inside −40..40 lands on stone.
        return server.m_6846_().login(level, UUID.randomUUID(), x, 64, z);
    }

    public void tick(int n) {
        // tickServer runs the whole server tick, so the mod's server-tick handlers run too, unlike
        // level.tick alone.
        for (int i = 0; i < n; i++) server.tickServer();
    }
}
