/*
 * Checks in one pass that loading the mod leaves every part in place: both entity types are
 * registered under their ids, each has attributes so it can be built alive, the config spec has
 * exactly one SERVER file with a readable value, the message channel exists, and every solbezo
 * sound has a file. Building the TestServer runs the loader, so it has to come before every
 * lookup.
 */
package com.solbezo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbezo.config.ErrorModConfig;
import com.solbezo.entity.ModEntities;
import com.solbezo.entity.TheErrorEntity;
import com.solbezo.entity.TheWatcherEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

class ModStartTest {
    @Test
    void loadingStartsEveryPartOfTheMod() throws Exception {
        // Construction calls ModLoader.load, so every registry, config and channel check below
        // depends on this line running first.
        TestServer t = new TestServer();

        // assertSame requires the registry to hold the very object the holder returns; the
        // Watcher's path is "thewatcher", with no underscore.
        assertSame(ModEntities.THE_ERROR.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("solbezo", "the_error")));
        assertSame(ModEntities.THE_WATCHER.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("solbezo", "thewatcher")));
        // Attributes are there, or the stand-in refuses to make a living entity.
        assertEquals(1.0F, new TheErrorEntity(ModEntities.THE_ERROR.get(), t.level).getHealth());
        assertEquals(1.0F, new TheWatcherEntity(ModEntities.THE_WATCHER.get(), t.level).getHealth());

        assertTrue(ModLoadingContext.getConfigs().stream().anyMatch(c -> c.spec() == ErrorModConfig.SPEC && c.type() == ModConfig.Type.SERVER));
        // One file backs the spec: a client file loaded after it would put its values over the server's
        assertEquals(1, ModLoadingContext.getConfigs().stream().filter(c -> c.spec() == ErrorModConfig.SPEC).count());
        // A non-null value shows the registered spec is backed by loaded data.
        assertNotNull(ErrorModConfig.LEVEL_2_THRESHOLD.get());
        // The channel exists because ErrorPacketHandler.getInstance builds it in the mod
        // constructor.
        assertNotNull(NetworkRegistry.findChannel(new ResourceLocation("solbezo", "messages")));

        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(
            getClass().getResourceAsStream("/assets/solbezo/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // peek runs the file check on each solbezo key while count walks the stream; the filter
        // leaves the size unknown, so count has to traverse and peek is not skipped.
        long ours = ForgeRegistries.SOUND_EVENTS.getKeys().stream().filter(k -> k.getNamespace().equals("solbezo")).peek(id -> {
            // For an entry whose first sound is "solbezo:distortion", file is "distortion" and the
            // check looks for /assets/solbezo/sounds/distortion.ogg; an entry without a colon
            // makes index 1 throw.
            String file = sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds").get(0).getAsString().split(":")[1];
            assertNotNull(getClass().getResource("/assets/solbezo/sounds/" + file + ".ogg"), id.toString());
        }).count();
        // Adding a sound event to the registry means raising this count.
        assertEquals(7, ours);
    }
}
