package com.solbezo;

import com.solbezo.config.ErrorModConfig;
import com.solbezo.entity.ModEntities;
import com.solbezo.entity.TheErrorEntity;
import com.solbezo.entity.TheWatcherEntity;
import com.solbezo.network.ErrorPacketHandler;
import com.solbezo.sound.ModSounds;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's start: attaches the registers to the mod bus, registers the config and builds the
 * network channel. The entity attributes are given on the mod bus below.
 */
@Mod("solbezo")
@Mod.EventBusSubscriber(modid = "solbezo", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ErrorMod {

    public ErrorMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);
        ErrorModConfig.register();
        // The first call builds the network channel, which packets depend on; the start test looks
        // for the "messages" channel after loading.
        ErrorPacketHandler.getInstance();
    }

    @SubscribeEvent
    public static void onAttributeCreation(EntityAttributeCreationEvent event) {
        // Each entity type registered in ModEntities needs its attributes put here, or no living
        // entity of that type can be made.
        event.put(ModEntities.THE_ERROR.get(), TheErrorEntity.createAttributes().m_22265_());
        event.put(ModEntities.THE_WATCHER.get(), TheWatcherEntity.createAttributes().m_22265_());
    }
}
