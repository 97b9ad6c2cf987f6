// Stand-in for Minecraft's ProjectileUtil: the entity ray test this mod uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** getEntityHitResult: the nearest entity in the box, passing the filter, whose box the segment crosses. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                           Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        EntityHitResult result = null;
        for (Entity e : shooter.m_9236_().getEntities(shooter, searchBox, filter)) {
            // Minecraft also hits a box holding the start, at distance 0; here only clip decides.
            Optional<Vec3> hit = e.m_20191_().clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                result = new EntityHitResult(e, hit.get());
            }
        }
        return result;
    }
}
