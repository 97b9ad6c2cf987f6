/*
 * Carries one entity id and an error level from server to client, where a TheErrorEntity with that
 * id takes the level.
 */
package com.solbezo.network;

import com.solbezo.entity.TheErrorEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncErrorLevelPacket {
    private final int entityId;
    private final int errorLevel;

    public SyncErrorLevelPacket(int entityId, int errorLevel) {
        this.entityId = entityId;
        this.errorLevel = errorLevel;
    }

    /**
     * Reads the two ints in the order toBytes writes them, entity id first, so the two methods
     * must change together.
     */
    public SyncErrorLevelPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.errorLevel = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.errorLevel);
    }

    /**
     * The body is queued to the main thread and wrapped so it runs only on the client; returning
     * true marks the message handled before that work runs.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91073_ == null) return;

                    Entity entity = mc.f_91073_.m_6815_(entityId);
                    // An id that gives no entity, or one of another type, is ignored.
                    if (entity instanceof TheErrorEntity error) {
                        error.setErrorLevel(errorLevel);
                    }
                });
        });
        return true;
    }
}
