// Stand-in for Minecraft's Player: game mode and eye height.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Leaves out attack speed, luck and other player attributes Minecraft adds.
        return AttributeSupplier.builder()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.1)
            .m_22268_(Attributes.f_22281_, 1.0);
    }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    public GameType getGameMode() { return gameMode; }
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    /**
     * Fixed standing height; Minecraft's drops when crouching or swimming.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }
}
