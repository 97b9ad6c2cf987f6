// Stand-in for Minecraft's Level: blocks, entities, time, light, and a record of sounds and events.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private int minBuilt = Integer.MAX_VALUE, maxBuilt = Integer.MIN_VALUE;
    protected long gameTime, dayTime;

    /** What was played or signalled here, in order. */
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
    public record LevelEvent(int type, BlockPos pos, int data) {}
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    /** States whose drops Block.dropResources let fall here (the stand-in has no items). */
    public final List<BlockState> droppedResources = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", name));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() { return damageSources; }

    // ── Blocks ──
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }

    /** setBlock: a block that holds a block entity gets a new one when the block changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: no neighbour updates or block callbacks, and true even when nothing
        // changed, where Minecraft returns false.
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            BlockEntity be = state.m_60734_().newBlockEntity(pos, state);
            if (be != null) blockEntities.put(pos, be);
        }
        minBuilt = Math.min(minBuilt, pos.m_123342_());
        maxBuilt = Math.max(maxBuilt, pos.m_123342_());
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /** destroyBlock: break particles, then air */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        // drop is ignored and plain air replaces any fluid, where Minecraft drops resources when
        // asked and leaves the fluid.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_5898_(null, 2001, pos, net.minecraft.world.level.block.Block.m_49956_(state));
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /** getHeight: one above the highest non-air block of the column */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored; an empty column gives the lowest y ever set, or 0 in an
        // untouched level, not a build limit.
        for (int y = maxBuilt; y >= minBuilt; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return minBuilt == Integer.MAX_VALUE ? 0 : minBuilt;
    }

    /** canSeeSky: nothing but air at this block and above it */
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    /** getMaxLocalRawBrightness: sky light only, 15 under the sky (less 11 at night), 0 under a roof */
    public int m_46803_(BlockPos pos) {
        if (!m_45527_(pos)) return 0;
        // Night is all or nothing here, with no dusk fade as in Minecraft.
        return m_46462_() ? 4 : 15;
    }

    // ── Time ──
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean m_46462_() {
        // A fixed 13000 to 22999 window whatever the dimension, where Minecraft uses sky darkness
        // and never has night in fixed-time dimensions; day time 37000 gives 13000, night.
        long t = dayTime % 24000L;
        return t >= 13000 && t < 23000;
    }

    // ── Entities ──
    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        if (entity.m_9236_() != this) throw new IllegalArgumentException("Entity belongs to another level");
        entities.add(entity);
        return true;
    }

    /** getEntity by network id */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.m_213877_() && e.m_20191_().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    /** getNearestPlayer within the distance (negative: any), spectators left out */
    public Player m_45930_(Entity from, double distance) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_5833_() && !p.m_213877_() && p.m_20280_(from) < best) {
                best = p.m_20280_(from);
                nearest = p;
            }
        }
        return nearest;
    }

    // ── Sounds and events, recorded ──
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded: nothing is sent to players, and except is not kept.
        playedSounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** levelEvent: 2001 is block-break particles */
    public void m_5898_(Player except, int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos, data));
    }
}
