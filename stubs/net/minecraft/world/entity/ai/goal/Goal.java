// Stand-in for Minecraft's Goal: a mob behaviour (kept, not run here).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
