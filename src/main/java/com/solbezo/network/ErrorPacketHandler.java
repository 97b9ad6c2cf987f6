/*
 * Creates the mod's one network channel the first time it is asked for, registering two
 * server-to-client messages on it; later calls return that same channel. Both sides must run these
 * registrations in the same order.
 */
package com.solbezo.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ErrorPacketHandler {
    private static SimpleChannel INSTANCE;
    /**
     * Registration order sets the ids: SyncErrorLevelPacket gets 0 and SyncPlayerErrorDataPacket
     * gets 1.
     */
    private static int packetId = 0;

    public static SimpleChannel getInstance() {
        if (INSTANCE == null) {
            // The fixed "1.0" and two always-true predicates accept any version the other side
            // reports.
            INSTANCE = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("solbezo", "messages"),
                () -> "1.0",
                clientVersion -> true,
                serverVersion -> true
            );

            // Register packets
            INSTANCE.messageBuilder(SyncErrorLevelPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncErrorLevelPacket::new)
                .encoder(SyncErrorLevelPacket::toBytes)
                .consumerMainThread(SyncErrorLevelPacket::handle)
                .add();

            INSTANCE.messageBuilder(SyncPlayerErrorDataPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncPlayerErrorDataPacket::new)
                .encoder(SyncPlayerErrorDataPacket::toBytes)
                .consumerMainThread(SyncPlayerErrorDataPacket::handle)
                .add();
        }
        return INSTANCE;
    }
}
