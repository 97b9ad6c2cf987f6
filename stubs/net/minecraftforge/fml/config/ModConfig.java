// Stand-in for Forge's ModConfig: one registered config of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER }

    public String getFileName() { return modId + "-" + type.name().toLowerCase() + ".toml"; }
}
