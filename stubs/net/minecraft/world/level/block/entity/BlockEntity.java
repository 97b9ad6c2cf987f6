// Stand-in for Minecraft's BlockEntity: extra data kept for one block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }

    /** setChanged: nothing is saved to disk here */
    public void m_6596_() {}
}
