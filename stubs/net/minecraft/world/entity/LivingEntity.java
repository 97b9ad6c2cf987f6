// Stand-in for Minecraft's LivingEntity: attributes, health, sight and sleep.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // As in Forge: a living entity whose type got no attributes cannot be made.
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    /**
     * Base value only; Minecraft adds attribute modifiers on top.
     */
    public double getAttributeValue(Attribute attribute) { return attributes.getBaseValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.f_22276_); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** hurt: takes health down; at 0 the entity dies */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || health <= 0) return false;
        // The whole amount comes off: no armour and no invulnerable ticks after a hit, unlike
        // Minecraft.
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    /**
     * Removed at once; Minecraft removes a killed entity after its death animation.
     */
    protected void die(DamageSource source) { m_142687_(RemovalReason.KILLED); }

    /** hasLineOfSight: the segment from eye to eye crosses no non-air block */
    public boolean m_142582_(Entity other) {
        Vec3 from = m_146892_(), to = other.m_146892_();
        Vec3 step = to.m_82546_(from);
        // Any non-air block blocks sight here; Minecraft's ray uses collision shapes.
        int n = (int) Math.ceil(step.m_82553_() / 0.05);
        for (int i = 1; i < n; i++) {
            Vec3 p = from.m_82549_(step.m_82490_((double) i / n));
            if (!m_9236_().m_8055_(BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_)).m_60795_()) return false;
        }
        return true;
    }

    public void startSleeping(BlockPos bed) { sleepingPos = bed; }
    public void stopSleeping() { sleepingPos = null; }
    public boolean m_5803_() { return sleepingPos != null; }
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }
}
