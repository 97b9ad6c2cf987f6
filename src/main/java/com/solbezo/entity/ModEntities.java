/*
 * Queues two monster entity types under the solbezo namespace. Each register call only stores a
 * supplier; the builder lambdas run when Forge fires the registry event on the bus passed to
 * register(modEventBus). THE_ERROR and THE_WATCHER resolve through get() only after that event.
 */
package com.solbezo.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = 
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "solbezo");
    
    public static final RegistryObject<EntityType<TheErrorEntity>> THE_ERROR = 
        ENTITY_TYPES.register("the_error", () -> EntityType.Builder
            .m_20704_(TheErrorEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.8F)
            .m_20702_(128)
            .m_20717_(3)
            .m_20712_("the_error"));
    
    public static final RegistryObject<EntityType<TheWatcherEntity>> THE_WATCHER =
        ENTITY_TYPES.register("thewatcher", () -> EntityType.Builder
            .m_20704_(TheWatcherEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.8F)
            .m_20702_(128)
            .m_20717_(3)
            .m_20712_("thewatcher"));
    
    /**
     * This must run before Forge fires the entity registry event, or neither type gets registered.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
