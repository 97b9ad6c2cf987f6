// Stand-in for Minecraft's PlayerAdvancements: the criteria one player has.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award: false for a criterion the advancement lacks or the player already has */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return getOrStartProgress(advancement).grant(criterion);
    }

    public Map<Advancement, AdvancementProgress> getProgress() { return progress; }
}
