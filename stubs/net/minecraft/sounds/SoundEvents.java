// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11852_ = vanilla("entity.enderman.teleport");
    public static final SoundEvent f_11851_ = vanilla("entity.enderman.stare");
    public static final SoundEvent f_215762_ = vanilla("entity.warden.heartbeat");
    public static final SoundEvent f_12626_ = vanilla("block.wooden_door.close");
    public static final SoundEvent f_12627_ = vanilla("block.wooden_door.open");
    public static final SoundEvent f_12629_ = vanilla("block.wood.hit");
    public static final SoundEvent f_11985_ = vanilla("block.glass.hit");

    /**
     * Builds an unregistered event; Minecraft registers every vanilla sound in its sound registry.
     */
    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
