// Stand-in for Forge's ForgeRegistry: a registry that refuses a second value under one id.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate " + name + " entry " + key);
    }

    @Override public synchronized V getValue(ResourceLocation key) { return entries.get(key); }
    @Override public synchronized boolean containsKey(ResourceLocation key) { return entries.containsKey(key); }
    @Override public synchronized Set<ResourceLocation> getKeys() { return Set.copyOf(entries.keySet()); }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
