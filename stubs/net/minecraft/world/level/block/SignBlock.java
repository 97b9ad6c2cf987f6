// Stand-in for Minecraft's SignBlock: a block that holds a SignBlockEntity.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Unlike Minecraft's abstract SignBlock, this stub class is built directly.
 */
public class SignBlock extends Block {
    public SignBlock(String id) {
        super(id, false, Set.of(), BlockStateProperties.f_61390_, 0);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
