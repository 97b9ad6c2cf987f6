// Stand-in for Minecraft's Block: only what this mod, its example and tests call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final ResourceLocation id;
    private final boolean solid;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    /** Properties alternate with their default values: name, solid, tags, property, value, ... */
    public Block(String id, boolean solid, Set<TagKey<Block>> tags, Object... propertyDefaults) {
        this.id = new ResourceLocation("minecraft", id);
        this.solid = solid;
        this.tags = tags;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = 0; i < propertyDefaults.length; i += 2) {
            values.put((Property<?>) propertyDefaults[i], (Comparable<?>) propertyDefaults[i + 1]);
        }
        this.defaultState = new BlockState(this, values);
    }

    public boolean isSolid() { return solid; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** The block entity that a block of this kind holds, if any. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /** getId: a stable number for the state */
    public static synchronized int m_49956_(BlockState state) {
        // Ids here follow the order of first calls; Minecraft fixes every state's id when blocks
        // are registered.
        int i = STATE_IDS.indexOf(state);
        if (i >= 0) return i;
        STATE_IDS.add(state);
        return STATE_IDS.size() - 1;
    }

    /** dropResources: this stand-in has no items, so it only records the state on the level. */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) { level.droppedResources.add(state); }

    @Override public String toString() { return id.toString(); }
}
