/*
 * Declares the mod's seven sound events as entries in a deferred register. register(IEventBus)
 * must be called with a bus so the entries are actually created. Until then, each RegistryObject
 * is only a handle that resolves after registration has run.
 */
package com.solbezo.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sound events are registered lazily under the solbezo namespace; each id here needs a
 * matching entry in the mod's sound definitions to play.
 */
public class ModSounds {
    /**
     * Creating this register only collects the suppliers below; nothing reaches the game registry
     * at this point.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = 
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "solbezo");

    /**
     * The register name and the ResourceLocation path are the same string, giving the id
     * solbezo:whisper. Every entry below follows this pattern, and the two strings must stay
     * identical when adding or renaming a sound.
     */
    public static final RegistryObject<SoundEvent> WHISPER = SOUND_EVENTS.register(
            "whisper", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "whisper")));

    public static final RegistryObject<SoundEvent> GLITCH_STATIC = SOUND_EVENTS.register(
            "glitch_static", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "glitch_static")));

    public static final RegistryObject<SoundEvent> FOOTSTEPS = SOUND_EVENTS.register(
            "footsteps", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "footsteps")));

    public static final RegistryObject<SoundEvent> DISTORTION = SOUND_EVENTS.register(
            "distortion", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "distortion")));

    public static final RegistryObject<SoundEvent> ERROR_AMBIENT = SOUND_EVENTS.register(
            "error_ambient", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "error_ambient")));

    public static final RegistryObject<SoundEvent> DOOR_KNOCK = SOUND_EVENTS.register(
            "door_knock", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "door_knock")));

    public static final RegistryObject<SoundEvent> WINDOW_KNOCK = SOUND_EVENTS.register(
            "window_knock", () -> SoundEvent.m_262824_(new ResourceLocation("solbezo", "window_knock")));

    /**
     * Attaches the register to the given bus. Without this call none of the seven sounds is
     * created, and every field above stays unresolved.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
