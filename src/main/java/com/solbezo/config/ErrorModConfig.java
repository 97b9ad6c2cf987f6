/*
 * Declares the mod's server-side settings as a Forge config spec. A static initializer defines
 * range-checked values in three sections on one builder, then builds SPEC. register() hands that
 * SPEC to Forge as the server config. The event handler reads the value handles through get(), for
 * example ENABLE_MOD and SPAWN_CHANCE on each server tick.
 */
package com.solbezo.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class ErrorModConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    
    // Error thresholds (in seconds; the manager counts 20 ticks each)
    public static final ForgeConfigSpec.IntValue LEVEL_2_THRESHOLD;
    public static final ForgeConfigSpec.IntValue LEVEL_3_THRESHOLD;
    public static final ForgeConfigSpec.IntValue LEVEL_4_THRESHOLD;
    public static final ForgeConfigSpec.IntValue LEVEL_5_THRESHOLD;
    
    // Environment multipliers
    public static final ForgeConfigSpec.DoubleValue CAVE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue NIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue INDOOR_MULTIPLIER;
    
    // General settings
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOD;
    public static final ForgeConfigSpec.DoubleValue SPAWN_CHANCE;
    
    static {
        // Every key defined below lives in this single SPEC, registered as the server config in
        // register().
        BUILDER.comment("The Error Mod Configuration");
        
        // Each push must be matched by a pop before the next section starts, or the later keys
        // would nest under Error_Levels.
        BUILDER.push("Error_Levels");
        // Each threshold is range-checked on its own, so the spec does not require level 2 < 3 < 4
        // < 5. At 20 ticks each, the default of 1200 seconds is 24000 ticks.
        LEVEL_2_THRESHOLD = BUILDER
            .comment("Seconds until level 2 (20 minutes = 1200)")
            .defineInRange("level_2_ticks", 1200, 100, 36000);
        
        LEVEL_3_THRESHOLD = BUILDER
            .comment("Seconds until level 3 (35 minutes = 2100)")
            .defineInRange("level_3_ticks", 2100, 200, 36000);
        
        LEVEL_4_THRESHOLD = BUILDER
            .comment("Seconds until level 4 (50 minutes = 3000)")
            .defineInRange("level_4_ticks", 3000, 300, 36000);
        
        LEVEL_5_THRESHOLD = BUILDER
            .comment("Seconds until level 5 possible (60 minutes = 3600)")
            .defineInRange("level_5_ticks", 3600, 400, 36000);
        BUILDER.pop();
        
        BUILDER.push("Environment_Multipliers");
        // The spec rejects any loaded value outside 1.0–5.0, so a multiplier is never below 1.0.
        CAVE_MULTIPLIER = BUILDER
            .comment("Time multiplier in caves")
            .defineInRange("cave_multiplier", 1.5, 1.0, 5.0);
        
        NIGHT_MULTIPLIER = BUILDER
            .comment("Time multiplier at night")
            .defineInRange("night_multiplier", 1.3, 1.0, 5.0);
        
        INDOOR_MULTIPLIER = BUILDER
            .comment("Time multiplier indoors")
            .defineInRange("indoor_multiplier", 1.2, 1.0, 5.0);
        BUILDER.pop();
        
        BUILDER.push("General");
        ENABLE_MOD = BUILDER
            .comment("Enable The Error Mod")
            .define("enable_mod", true);
        
        // The handler compares this against Math.random() on each eligible tick, so the default of
        // 0.001 averages one spawn per 1000 ticks, about 50 seconds.
        SPAWN_CHANCE = BUILDER
            .comment("Chance per tick to spawn The Error (0.0-1.0)")
            .defineInRange("spawn_chance", 0.001, 0.0, 0.1);
        BUILDER.pop();
        
        // SPEC is built after every define, so all the handles above belong to it; their get()
        // only works once Forge has loaded the config file.
        SPEC = BUILDER.build();
    }
    
    public static void register() {
        // Only the server reads these values; a second registration would load another file into
        // the same SPEC over them.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC);
    }
}
