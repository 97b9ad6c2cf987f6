// Stand-in for Minecraft's PathNavigation: a straight walk toward where the target stood.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo */
    public boolean m_5624_(Entity entity, double speed) {
        this.target = entity.m_20182_();
        this.speed = speed;
        return true;
    }

    /** stop */
    public void m_26573_() { target = null; }

    public boolean isDone() { return target == null; }

    /** One step per mob tick: speed times the mob's movement speed, until within a block. */
    public void tick() {
        if (target == null) return;
        Vec3 d = target.m_82546_(mob.m_20182_());
        double len = d.m_82553_();
        if (len <= 1.0) {
            target = null;
            return;
        }
        double step = Math.min(len - 1.0, speed * mob.getAttributeValue(Attributes.f_22279_));
        // Blocks don't stop the step; Minecraft follows a computed path around them.
        mob.m_146884_(mob.m_20182_().m_82549_(d.m_82490_(step / len)));
    }
}
