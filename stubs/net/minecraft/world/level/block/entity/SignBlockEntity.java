// Stand-in for Minecraft's SignBlockEntity: the front and back text of a sign.
package net.minecraft.world.level.block.entity;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getFrontText() { return frontText; }
    public SignText getBackText() { return backText; }

    /** updateText */
    public boolean m_277073_(UnaryOperator<SignText> updater, boolean isFrontText) {
        if (isFrontText) frontText = updater.apply(frontText);
        else backText = updater.apply(backText);
        // Always true here; Minecraft returns false when the text is unchanged.
        return true;
    }
}
