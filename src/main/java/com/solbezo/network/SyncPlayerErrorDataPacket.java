/*
 * Sends one player's five error-tracking values to that player's client, which copies them into
 * the ErrorLevelManager entry keyed by the local player's UUID. The byte constructor and toBytes
 * share one wire layout. The handler runs on the client main thread.
 */
package com.solbezo.network;

import com.solbezo.system.ErrorLevelManager;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerErrorDataPacket {
    private final int errorLevel;
    private final int errorTime;
    private final boolean isInCave;
    private final boolean isNight;
    private final boolean isIndoors;

    public SyncPlayerErrorDataPacket(int errorLevel, int errorTime, boolean isInCave, boolean isNight, boolean isIndoors) {
        this.errorLevel = errorLevel;
        this.errorTime = errorTime;
        this.isInCave = isInCave;
        this.isNight = isNight;
        this.isIndoors = isIndoors;
    }

    /**
     * The layout is two ints and then three booleans, 4 + 4 + 1 + 1 + 1 = 11 bytes, in the same
     * order toBytes writes; reordering either side shifts every later field.
     */
    public SyncPlayerErrorDataPacket(FriendlyByteBuf buf) {
        this.errorLevel = buf.readInt();
        this.errorTime = buf.readInt();
        this.isInCave = buf.readBoolean();
        this.isNight = buf.readBoolean();
        this.isIndoors = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.errorLevel);
        buf.writeInt(this.errorTime);
        buf.writeBoolean(this.isInCave);
        buf.writeBoolean(this.isNight);
        buf.writeBoolean(this.isIndoors);
    }

    /**
     * enqueueWork defers the copy to the main thread, and unsafeRunWhenOn keeps the client-only
     * body off a dedicated server.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> {
                    Minecraft mc = Minecraft.m_91087_();
                    // The values become the local player's data, for client code to read.
                    if (mc.f_91074_ != null) {
                        // getPlayerData creates and stores a default entry on first use, so the
                        // values written below stay in the manager's map.
                        ErrorLevelManager.PlayerErrorData data =
                            ErrorLevelManager.getInstance().getPlayerData(mc.f_91074_.m_20148_());
                        // Only these five fields are overwritten; lastSpawnTime and hasSeenError
                        // keep whatever the client entry already held.
                        data.errorLevel = errorLevel;
                        data.errorTime = errorTime;
                        data.isInCave = isInCave;
                        data.isNight = isNight;
                        data.isIndoors = isIndoors;
                    }
                });
        });
        return true;
    }
}
