// Stand-in for Minecraft's LookControl: turns the mob to face an entity at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt with turn limits; this stand-in turns fully */
    public void m_24960_(Entity target, float maxYaw, float maxPitch) { m_148051_(target); }

    /** setLookAt */
    public void m_148051_(Entity target) {
        Vec3 d = target.m_146892_().m_82546_(mob.m_146892_());
        double horizontal = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        mob.setYRot((float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0F);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(d.f_82480_, horizontal)));
    }
}
