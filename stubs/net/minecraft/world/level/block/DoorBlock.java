// Stand-in for Minecraft's DoorBlock: a block kind this mod tells apart with instanceof.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class DoorBlock extends Block {
    public DoorBlock(String id, boolean solid, Set<TagKey<Block>> tags, Object... propertyDefaults) {
        super(id, solid, tags, propertyDefaults);
    }
}
