/*
 * Checks the two sync packets on the client side. SyncErrorLevelPacket sets the level of the
 * client Error with the named id, and SyncPlayerErrorDataPacket fills the local player's data in
 * the shared ErrorLevelManager; server ticks send both. Each test switches FMLEnvironment.dist to
 * CLIENT and sets a client level and local player, then puts everything back. Every packet goes to
 * the test's server player, and its effect is read from the client fields.
 */
package com.solbezo.network;

import static org.junit.jupiter.api.Assertions.*;

import com.solbezo.TestServer;
import com.solbezo.config.ErrorModConfig;
import com.solbezo.entity.ModEntities;
import com.solbezo.entity.TheErrorEntity;
import com.solbezo.event.ErrorEventHandler;
import com.solbezo.system.ErrorLevelManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

class ClientSyncTest {
    /**
     * This is one shared instance: its level and player fields are set before each test and
     * cleared after.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private final ErrorLevelManager manager = ErrorLevelManager.getInstance();
    private final TestServer t = new TestServer();
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh server and player.
     */
    private final ServerPlayer player = t.join(0, 0);
    private Dist dist;

    @BeforeEach
    void startClient() {
        // The current dist is saved first so stopClient can put it back.
        dist = FMLEnvironment.dist;
        FMLEnvironment.dist = Dist.CLIENT;
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_);
    }

    @AfterEach
    void stopClient() {
        FMLEnvironment.dist = dist;
        // Nulling these fields leaves no client world behind for the next test.
        mc.f_91073_ = null;
        mc.f_91074_ = null;
    }

    private void send(Object msg) {
        ErrorPacketHandler.getInstance().send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // A client copy of an Error with the given network id, as a spawn packet would make it.
    private TheErrorEntity clientError(int id, int level) {
        TheErrorEntity e = new TheErrorEntity(ModEntities.THE_ERROR.get(), mc.f_91073_);
        // The id has to equal the id a packet names for that packet to reach this Error.
        e.setId(id);
        e.setErrorLevel(level);
        mc.f_91073_.m_7967_(e);
        return e;
    }

    private ErrorLevelManager.PlayerErrorData clientData() {
        // Client data is keyed by the local player's id in the same singleton the server side
        // uses.
        return manager.getPlayerData(mc.f_91074_.m_20148_());
    }

    @Test
    void errorLevelPacketSetsOnlyTheClientErrorWithThatId() {
        TheErrorEntity e = clientError(123456, 1);
        send(new SyncErrorLevelPacket(123456, 4));
        assertEquals(4, e.getErrorLevel());

        // A packet naming a different id leaves this Error at level 4.
        send(new SyncErrorLevelPacket(123457, 2));
        assertEquals(4, e.getErrorLevel());

        // No client world yet: the update is dropped.
        mc.f_91073_ = null;
        // Sending with no client level must not throw.
        assertDoesNotThrow(() -> send(new SyncErrorLevelPacket(123456, 2)));
        assertEquals(4, e.getErrorLevel());
    }

    @Test
    void playerDataPacketFillsTheLocalPlayersData() {
        // Two packets, so each pair of flags differs at least once.
        send(new SyncPlayerErrorDataPacket(2, 4321, true, false, true));
        ErrorLevelManager.PlayerErrorData d = clientData();
        assertArrayEquals(new Object[] {2, 4321, true, false, true},
            new Object[] {d.errorLevel, d.errorTime, d.isInCave, d.isNight, d.isIndoors});

        // The second packet is read through the same d, so the data object is updated in place,
        // not replaced.
        send(new SyncPlayerErrorDataPacket(5, 77, false, true, true));
        assertArrayEquals(new Object[] {5, 77, false, true, true},
            new Object[] {d.errorLevel, d.errorTime, d.isInCave, d.isNight, d.isIndoors});
    }

    @Test
    void serverTickSyncsPlayerDataAndErrorLevelToTheClient() {
        // The Error can only spawn from level 3 up.
        manager.setErrorLevel(player, 3);
        double chance = ErrorModConfig.SPAWN_CHANCE.get();
        ErrorModConfig.SPAWN_CHANCE.set(0.1);
        try {
            // 0.9^300 < 1e-13: the Error appears for certain.
            TheErrorEntity error = null;
            for (int i = 0; i < 300 && error == null; i++) {
                t.tick(1);
                error = ErrorEventHandler.getPlayerErrors().get(player.m_20148_());
            }
            assertNotNull(error);
            // After the spawn ticks, the client data matches the server's level and error time.
            assertEquals(3, clientData().errorLevel);
            assertEquals(manager.getPlayerData(player.m_20148_()).errorTime, clientData().errorTime);

            // This client copy carries the server Error's network id and starts at level 1.
            TheErrorEntity copy = clientError(error.m_19879_(), 1);
            manager.setErrorLevel(player, 4);
            t.tick(1);
            // One tick after the server level changes to 4, the client copy shows 4.
            assertEquals(4, copy.getErrorLevel());
        } finally {
            // This runs even when an assertion fails, so the spawn chance never stays at 0.1.
            ErrorModConfig.SPAWN_CHANCE.set(chance);
        }
    }
}
