// Stand-in for Minecraft's Blocks: the blocks this mod, its example and tests use.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Blocks {
    public static final Block AIR = new Block("air", false, Set.of());
    public static final Block STONE = new Block("stone", true, Set.of());
    public static final Block GRASS_BLOCK = new Block("grass_block", true, Set.of());
    public static final Block OAK_PLANKS = new Block("oak_planks", true, Set.of());
    public static final Block OAK_LOG = new RotatedPillarBlock("oak_log", true, Set.of(BlockTags.f_13106_));
    public static final Block GLASS = new GlassBlock("glass", true, Set.of());
    /**
     * In this stub the door state holds only its two listed properties and the bed only one, while
     * Minecraft's doors and beds carry several more.
     */
    public static final Block OAK_DOOR = new DoorBlock("oak_door", false, Set.of(),
        BlockStateProperties.f_61374_, Direction.NORTH, BlockStateProperties.f_61446_, false);
    public static final Block RED_BED = new BedBlock("red_bed", false, Set.of(),
        BlockStateProperties.f_61374_, Direction.NORTH);
    public static final Block f_50095_ = new SignBlock("oak_sign");
    public static final Block f_50081_ = new Block("torch", false, Set.of());
    public static final Block f_50082_ = new Block("wall_torch", false, Set.of(),
        BlockStateProperties.f_61374_, Direction.NORTH);
    public static final Block f_50139_ = new Block("soul_torch", false, Set.of());
    public static final Block f_50140_ = new Block("soul_wall_torch", false, Set.of(),
        BlockStateProperties.f_61374_, Direction.NORTH);
    public static final Block f_50681_ = new Block("lantern", false, Set.of(), BlockStateProperties.f_61435_, false);
    public static final Block f_50682_ = new Block("soul_lantern", false, Set.of(), BlockStateProperties.f_61435_, false);
}
