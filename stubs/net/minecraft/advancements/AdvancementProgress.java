// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement are done.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    public boolean grant(String criterion) {
        return advancement.getCriteria().contains(criterion) && done.add(criterion);
    }

    /**
     * With no criteria, this returns true, whereas Minecraft returns false.
     */
    public boolean isDone() { return done.containsAll(advancement.getCriteria()); }
}
