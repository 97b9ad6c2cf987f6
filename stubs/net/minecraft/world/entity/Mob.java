// Stand-in for Minecraft's Mob: goals (kept, not run), look control and navigation.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int f_21364_;
    protected final GoalSelector f_21345_;
    private final LookControl lookControl;
    private final PathNavigation navigation;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this);
        this.m_8099_();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Lacks the armour, knockback and other attributes Minecraft's version also adds.
        return AttributeSupplier.builder()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.7)
            .m_22268_(Attributes.f_22277_, 16.0);
    }

    /** registerGoals */
    protected void m_8099_() {}

    /**
     * Ticks only the navigation; goals and look control don't run as in Minecraft's AI step.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        navigation.tick();
    }

    /** setPersistenceRequired: mobs never despawn here */
    public void m_21530_() {}
    public LookControl m_21563_() { return lookControl; }
    public PathNavigation m_21573_() { return navigation; }

    protected SoundEvent m_7515_() { return null; }
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }
}
