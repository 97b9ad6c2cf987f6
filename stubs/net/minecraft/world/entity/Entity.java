// Stand-in for Minecraft's Entity: only what this mod, its example and tests call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity {
    private static int nextId = 1;

    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    protected final RandomSource f_19796_ = RandomSource.create();
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private UUID uuid = UUID.randomUUID();
    private int id = nextId++;
    private double x, y, z;
    private float yRot, xRot;
    private boolean invisible;
    private RemovalReason removalReason;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {}

    /** tick */
    public void m_8119_() {}

    public EntityType<?> getType() { return type; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.getServer(); }
    public CompoundTag getPersistentData() { return persistentData; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public void m_146884_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public double m_20280_(Entity o) { return m_20182_().distanceToSqr(o.m_20182_()); }
    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }

    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20145_() { return invisible; }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /** getViewVector: unit vector from yRot (0 = south) and xRot (positive = down). */
    public Vec3 m_20252_(float partialTicks) {
        // partialTicks is ignored here; Minecraft blends in the previous tick's rotation when it
        // is below 1.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Always 0.85 of the type's height here; Minecraft's eye height depends on the pose.
     */
    public float getEyeHeight() { return type.height() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(x, y + getEyeHeight(), z); }

    public AABB m_20191_() {
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) {
        // Only the reason is kept, so the entity stays in its level's list, whose lookups skip
        // removed ones; Minecraft takes it out of the level.
        if (removalReason == null) removalReason = reason;
    }

    /** playSound at this entity, heard by everyone */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity, unlike Minecraft, which skips the sound then.
        level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    /** hurt: a plain entity takes no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public DamageSources m_269291_() { return level.damageSources(); }

    public boolean m_20151_() { return false; }
    public boolean m_8077_() { return false; }

    public void m_7378_(CompoundTag tag) {}
    public void m_7380_(CompoundTag tag) {}

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saves and loads only the UUID and subclass data, not position, rotation or Forge's
        // persistent data as the real game does.
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7378_(tag);
    }

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
