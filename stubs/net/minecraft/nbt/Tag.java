// Stand-in for Minecraft's NBT Tag: the common type of the tags this stand-in stores.
package net.minecraft.nbt;

public interface Tag {
}
