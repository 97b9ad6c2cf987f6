/*
 * A hostile entity that shadows one player. Through teleports and visibility changes it appears
 * and vanishes around that player, plays sounds at the player's position, and alters nearby blocks
 * such as torches and signs. Work is driven from m_8119_. On each call it first runs a gaze check.
 * Then it runs an AI pass every ten calls, which feeds the scare, world-interaction and sound
 * helpers. Countdowns, the bed routine and a five-call wall-visibility pass follow. Visibility is
 * held twice, through m_6842_ and the isHidden flag, and each hide or reveal sets both together;
 * justRevealed is raised by most reveals and consumed once by updateSounds. The target is a UUID
 * in synced entity data, saved under the TargetPlayer key, with a nearest-player lookup used when
 * it cannot be resolved.
 */
package com.solbezo.entity;

import com.solbezo.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class TheWatcherEntity extends Monster {

    /**
     * Holds the target as an Optional so "no target" can be synced. It starts empty through the
     * default registered in m_8097_, and getTargetPlayerUUID turns empty into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.m_135353_(TheWatcherEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Counts every m_8119_ call and gates the periodic work: AI every 10, wall visibility every 5,
     * and the 80- and 120-call sounds inside updateSounds.
     */
    private int tickCounter = 0;
    private int soundCounter = 0;
    private int wallCheckCounter = 0;
    /**
     * Set to 2400 by doVanish. While above zero, a gaze triggers another vanish instead of the
     * screamer, and updateWallVisibility is suspended.
     */
    private int vanishCooldown = 0;
    /**
     * Set to 40–79 by knockAppear. When it counts down to zero, the entity hides again unless the
     * target is looking at it within 50 blocks.
     */
    private int knockShowTicks = 0;
    /**
     * Set to 200–399 at the start of every convertTorchToSoulTorch attempt, whether or not a block
     * is changed.
     */
    private int soulTorchCooldown = 0;
    /**
     * Sleep state from the previous updateBedStalk call, used to detect the moment the player
     * wakes.
     */
    private boolean wasSleeping = false;
    /**
     * True between the bed appearance and the player's waking, so the entity appears at the bed
     * once per sleep.
     */
    private boolean bedStalkDone = false;
    /**
     * Marks that the running vanishCooldown came from a vanish, so its end plays ERROR_AMBIENT
     * exactly once.
     */
    private boolean wasVanished = false;
    private boolean isHidden = false;
    /**
     * One-shot flag. Reveals set it, and the next updateSounds plays ERROR_AMBIENT and clears it.
     * That call happens only on AI passes, so the sound can lag the reveal by up to nine calls.
     */
    private boolean justRevealed = false;

    public TheWatcherEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_6842_(true);
        // The entity starts hidden, with m_6842_(true) and isHidden kept in step as everywhere
        // else in the class.
        this.isHidden = true;
    }

    /**
     * Optional.of throws a NullPointerException on a null uuid, so this cannot clear the target
     * back to empty.
     */
    public void setTargetPlayerUUID(UUID uuid) {
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(uuid));
    }

    public UUID getTargetPlayerUUID() {
        return this.f_19804_.m_135370_(TARGET_UUID).orElse(null);
    }

    /**
     * The UUID lookup runs only on a ServerLevel, and only a Player result is accepted. An unset
     * UUID, a non-server level or a non-player result falls back to m_45930_ with a 128-block
     * range, which may still return null.
     */
    private Player findTargetPlayer() {
        UUID uuid = getTargetPlayerUUID();
        if (uuid != null && m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(uuid);
            if (entity instanceof Player player) return player;
        }
        return m_9236_().m_45930_(this, 128.0D);
    }

    @Override
    protected void m_8099_() {
        // Goal priority 1 is the look-at-player goal with a 64-block range, and priority 2 is
        // random looking around.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 64.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8097_() {
        super.m_8097_();
        // Registers the target slot with an empty default after the superclass registers its own
        // data, so reads before any target is set return null rather than failing.
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
    }

    @Override
    public boolean m_20151_() { return false; }

    @Override
    public boolean m_8077_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        tickCounter++;
        // Only tickCounter advances when f_46443_ is set on the level; every behaviour below runs
        // only when it is false.
        if (m_9236_().f_46443_) return;

        // The gaze check runs on every call, not just on AI passes. The first gaze while shown
        // gives the screamer, which also vanishes. A gaze while shown before the 2400 cooldown
        // expires vanishes silently and restarts the cooldown. Example: the player looks at it and
        // hears DISTORTION; if a later reveal is spotted within 2400 calls, it just disappears
        // again.
        Player watched = findTargetPlayer();
        if (watched != null && isPlayerLookingAt(watched, 64.0D) && isShownToPlayer()) {
            if (vanishCooldown <= 0) {
                doScreamer(watched);
            } else {
                doVanish(watched);
            }
        }

        // Runs when tickCounter is 10, 20, 30 and so on, so the 80 and 120 checks in updateSounds,
        // both multiples of 10, fall on these passes.
        if (tickCounter % 10 == 0) updateAI();

        if (vanishCooldown > 0) {
            vanishCooldown--;
            // The ambient sound plays at the player's position rather than the entity's, and only
            // when a vanish started the cooldown.
            if (vanishCooldown == 0 && wasVanished) {
                wasVanished = false;
                Player player = findTargetPlayer();
                if (player != null && m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.ERROR_AMBIENT.get(), this.m_5720_(), 0.8F, 1.0F);
                }
            }
        }

        if (knockShowTicks > 0) {
            knockShowTicks--;
            if (knockShowTicks == 0) {
                Player target = findTargetPlayer();
                // A null target also counts as not looking, so the knock appearance always ends
                // hidden when no player can be found.
                if (target == null || !isPlayerLookingAt(target, 50.0D)) {
                    this.m_6842_(true);
                    this.isHidden = true;
                }
            }
        }

        // The bed routine runs every call, so its 50% roll succeeds within a few calls of the
        // player falling asleep.
        if (soulTorchCooldown > 0) soulTorchCooldown--;
        updateBedStalk();
        if (tickCounter % 5 == 0) updateWallVisibility();
    }

    private void updateAI() {
        if (!(m_9236_() instanceof ServerLevel)) return;
        Player player = findTargetPlayer();
        if (player == null) return;

        // distance is measured before any teleport below, so the scare and interaction helpers use
        // the pre-teleport distance even after the entity moves.
        this.m_21563_().m_24960_(player, 30.0F, 30.0F);
        this.m_21573_().m_26573_();

        double distance = this.m_20270_(player);
        boolean cave = isPlayerInCave(player);
        // The leash is tighter in caves. Example on the surface: at distance 70, which is over 60,
        // it moves to a random point 20 to 50 blocks from the player; in a cave, beyond 40 it
        // moves 10 to 30 blocks away.
        int maxDist = cave ? 40 : 60;

        if (distance > maxDist) {
            double teleportDist = cave ? 10 : 20;
            double teleportRange = cave ? 30 : 50;
            teleportAround(player, teleportDist, teleportRange);
        }

        updateScareTactics(player, distance, cave);
        updateWorldInteractions(player, distance, cave);
        updateSounds(player, distance);
    }

    private boolean isPlayerInCave(Player player) {
        // The cave flag switches almost every threshold in the AI helpers. It requires both an
        // m_46803_ value below 8 at the player's block and m_45527_ being false there.
        return player.m_9236_().m_46803_(player.m_20183_()) < 8 && !player.m_9236_().m_45527_(player.m_20183_());
    }

    private void updateWallVisibility() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        // Skipped during the vanish cooldown so a vanished entity is not revealed by line of sight
        // before the cooldown ends.
        if (vanishCooldown > 0) return;

        Player player = findTargetPlayer();
        if (player == null) return;
        // Skipped while the player looks at it, so a visible entity stays put long enough for the
        // gaze check in m_8119_ to fire.
        if (isPlayerLookingAt(player, 64.0D)) return;

        // Reveals when m_142582_ reports line of sight while hidden, and hides when that is lost
        // while shown. Example: the player steps around a wall and regains sight, so the next pass
        // reveals it and queues the reveal sound.
        boolean hasLoS = player.m_142582_(this);
        if (hasLoS && isHidden) {
            this.m_6842_(false);
            this.isHidden = false;
            this.justRevealed = true;
        } else if (!hasLoS && !isHidden) {
            this.m_6842_(true);
            this.isHidden = true;
        }
    }

    /**
     * Each roll runs once per AI pass, about every 10 calls. Example on the surface: appearChance
     * 150 gives a 1-in-150 chance per pass, roughly once per 1500 calls while in range. The rolls
     * are independent, so one pass can reveal and then hide again.
     */
    private void updateScareTactics(Player player, double distance, boolean cave) {
        int appearChance = cave ? 80 : 150;
        int disappearChance = cave ? 100 : 200;
        int noiseChance = cave ? 100 : 180;
        int whisperChance = cave ? 60 : 120;

        // The range gate is wider in caves, at 50, than on the surface, at 35, unlike the chance
        // values, which are smaller in caves.
        if (distance > (cave ? 50 : 35)) return;

        // Appearing behind happens only while the player has no line of sight to the entity, 1 to
        // 3 blocks back in caves or 1 to 4 on the surface.
        if (f_19796_.m_188503_(appearChance) == 0 && !player.m_142582_(this)) {
            int behind = 1 + f_19796_.m_188503_(cave ? 3 : 4);
            teleportBehind(player, behind);
            this.m_6842_(false);
            this.isHidden = false;
            this.justRevealed = true;
        }

        if (f_19796_.m_188503_(disappearChance) == 0 && player.m_142582_(this)) {
            this.m_6842_(true);
            this.isHidden = true;
            this.m_5496_(SoundEvents.f_11852_, 0.3F, 1.5F);
        }

        if (f_19796_.m_188503_(noiseChance) == 0) {
            BlockPos playerPos = player.m_20183_();
            List<BlockPos> spawnCandidates = new ArrayList<>();
            // Collects up to 27 cells in a 3x3 column, from the player's feet up to two blocks
            // above, that pass m_60795_, then picks one at random.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 2; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos candidate = playerPos.m_7918_(dx, dy, dz);
                        if (m_9236_().m_8055_(candidate).m_60795_()) {
                            spawnCandidates.add(candidate);
                        }
                    }
                }
            }
            if (!spawnCandidates.isEmpty()) {
                BlockPos spawn = spawnCandidates.get(f_19796_.m_188503_(spawnCandidates.size()));
                this.m_146884_(Vec3.m_82539_(spawn));
                this.m_6842_(false);
                this.isHidden = false;
                this.justRevealed = true;
                this.m_5496_(SoundEvents.f_11852_, 0.2F, 1.2F);
                // Half the time it hides again at once, but justRevealed stays set, so the reveal
                // sound still plays on the next updateSounds.
                if (f_19796_.m_188499_()) {
                    this.m_6842_(true);
                    this.isHidden = true;
                }
            }
        }

        // The whisper uses a random pitch from 0.5 to 1.5.
        if (distance < (cave ? 15 : 10) && f_19796_.m_188503_(whisperChance) == 0) {
            this.m_5496_(SoundEvents.f_11851_, 0.1F, 0.5F + f_19796_.m_188501_());
        }
    }

    /**
     * Runs every call on a server level. If the bed position is missing or no longer holds a
     * BedBlock, bedStalkDone stays false and the attempt repeats next call.
     */
    private void updateBedStalk() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        Player player = findTargetPlayer();
        if (player == null) return;

        boolean sleeping = player.m_5803_();
        if (sleeping && !bedStalkDone && f_19796_.m_188499_()) {
            BlockPos bedPos = player.m_21257_().orElse(null);
            if (bedPos != null) {
                BlockState state = serverLevel.m_8055_(bedPos);
                if (state.m_60734_() instanceof BedBlock) {
                    // Stand two blocks past the bed along its facing direction
                    Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                    Vec3 bedVec = Vec3.m_82539_(bedPos);
                    // Steps along the bed's facing twice from the bed position. Example: a facing
                    // with x step 0 and z step -1 gives an offset of (0, 0, -2), leaving the Y of
                    // the bed block.
                    Vec3 footVec = bedVec.m_82520_(facing.m_122429_(), 0, facing.m_122431_());
                    Vec3 spawnPos = footVec.m_82520_(facing.m_122429_(), 0, facing.m_122431_());
                    this.m_146884_(spawnPos);
                    this.m_21563_().m_148051_(player);
                    this.m_6842_(false);
                    this.isHidden = false;
                    this.justRevealed = true;
                    this.bedStalkDone = true;
                }
            }
        }

        // Detects the waking edge: the player was sleeping on the previous call and is not now. It
        // hides, moves 25 to 55 blocks away at the player's Y, and re-arms for the next sleep.
        if (wasSleeping && !sleeping && bedStalkDone) {
            this.m_6842_(true);
            this.isHidden = true;
            double angle = f_19796_.m_188500_() * 2 * Math.PI;
            double dist = 25 + f_19796_.m_188500_() * 30;
            this.m_6034_(player.m_20185_() + Math.cos(angle) * dist, player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * dist);
            bedStalkDone = false;
        }
        // Updated last so the edge check above always compares against the previous call.
        wasSleeping = sleeping;
    }

    /**
     * Every action is rolled on its own, so several can fire in one pass. Example on the surface:
     * stalkWindow has a 1-in-25 chance per pass, about once per 250 calls.
     */
    private void updateWorldInteractions(Player player, double distance, boolean cave) {
        int maxRange = cave ? 60 : 50;
        if (distance > maxRange) return;

        if (f_19796_.m_188503_(cave ? 60 : 120) == 0) knockAppear(player);
        if (f_19796_.m_188503_(cave ? 15 : 25) == 0) stalkWindow(player);
        if (f_19796_.m_188503_(cave ? 20 : 40) == 0) hideBehindTree(player);
        if (f_19796_.m_188503_(cave ? 20 : 35) == 0) knockWall(player);
        if (f_19796_.m_188503_(cave ? 40 : 80) == 0) convertTorchToSoulTorch(player);
        if (f_19796_.m_188503_(cave ? 60 : 250) == 0) placeCreepySign(player);
    }

    private void knockAppear(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        // A new knock is refused while more than 10 calls of the previous display remain.
        if (knockShowTicks > 10) return;

        BlockPos playerPos = player.m_20183_();
        int radius = 6;
        // Scans a 13x13x5 box, 845 cells, around the player in dx, dz, dy order. The first door or
        // glass found wins, so cells on the low-x side are preferred over nearer ones.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(checkPos);
                    Block block = state.m_60734_();

                    if (block instanceof DoorBlock) {
                        // Reveals at the block's center without setting justRevealed, so a knock
                        // appearance plays only the knock sound.
                        this.m_146884_(Vec3.m_82512_(checkPos));
                        this.m_6842_(false);
                        this.isHidden = false;
                        serverLevel.m_5594_(null, checkPos, ModSounds.DOOR_KNOCK.get(),
                                SoundSource.BLOCKS, 0.5F, 0.8F + f_19796_.m_188501_() * 0.4F);
                        knockShowTicks = 40 + f_19796_.m_188503_(40);
                        return;
                    }
                    if (block instanceof GlassBlock || block instanceof StainedGlassBlock) {
                        this.m_146884_(Vec3.m_82512_(checkPos));
                        this.m_6842_(false);
                        this.isHidden = false;
                        serverLevel.m_5594_(null, checkPos, ModSounds.WINDOW_KNOCK.get(),
                                SoundSource.BLOCKS, 0.5F, 1.0F + f_19796_.m_188501_() * 0.3F);
                        knockShowTicks = 40 + f_19796_.m_188503_(40);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uses the same 845-cell scan as knockAppear and flips the open property of the first door
     * found, with update flag 3. The sound is chosen by the state before the flip.
     */
    private void interactWithDoor(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        int radius = 6;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos doorPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(doorPos);
                    Block block = state.m_60734_();
                    if (block instanceof DoorBlock) {
                        boolean open = state.m_61143_(BlockStateProperties.f_61446_);
                        BlockState newState = state.m_61124_(BlockStateProperties.f_61446_, !open);
                        serverLevel.m_7731_(doorPos, newState, 3);
                        serverLevel.m_5594_(null, doorPos, open ?
                                        SoundEvents.f_12626_ :
                                        SoundEvents.f_12627_,
                                SoundSource.BLOCKS, 0.3F, 0.8F + f_19796_.m_188501_() * 0.4F);
                        return;
                    }
                }
            }
        }
    }

    private void stalkWindow(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        // Scans a 17x17x7 box. It moves to the first glass found and changes no visibility or
        // sound.
        int radius = 8;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(checkPos);
                    Block block = state.m_60734_();
                    if (block instanceof GlassBlock || block instanceof StainedGlassBlock) {
                        Vec3 glassCenter = Vec3.m_82512_(checkPos);
                        Vec3 toPlayer = player.m_20182_().m_82546_(glassCenter).m_82541_();
                        // Places the entity two blocks from the glass center toward the player.
                        // Example: glass center (0.5, 65.5, 0.5) with the player at (5.5, 65.5,
                        // 0.5) gives the unit vector (1, 0, 0) and a position of (2.5, 65.5, 0.5).
                        this.m_146884_(glassCenter.m_82549_(toPlayer.m_82490_(2.0)));
                        this.m_21563_().m_148051_(player);
                        return;
                    }
                }
            }
        }
    }

    private void hideBehindTree(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        // Scans a 21x21x9 box, dy -3 to 5. A pillar block with tag f_13106_ whose spot behind
        // fails m_60795_ does not stop the scan; the search moves on to the next candidate.
        int radius = 10;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(checkPos);
                    Block block = state.m_60734_();
                    if (block instanceof RotatedPillarBlock && state.m_204336_(BlockTags.f_13106_)) {
                        BlockPos behind = getBehindBlock(player, checkPos);
                        if (behind != null && serverLevel.m_8055_(behind).m_60795_()) {
                            this.m_146884_(Vec3.m_82539_(behind));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the horizontal part of the player-to-block direction, scaled by two and rounded per
     * axis. Example: the player at (0.5, 64, 0.5) and the block at (3, 64, 0) give a direction of
     * about (0.99, 0.16, 0), x rounded to 2, so the spot is (5, 64, 0) on the far side. Y is
     * dropped, so the result stays at the block's level.
     */
    private BlockPos getBehindBlock(Player player, BlockPos treePos) {
        Vec3 playerPos = player.m_20182_();
        Vec3 treeCenter = Vec3.m_82512_(treePos);
        Vec3 dir = treeCenter.m_82546_(playerPos).m_82541_();
        return treePos.m_7918_((int) Math.round(dir.f_82479_ * 2), 0, (int) Math.round(dir.f_82481_ * 2));
    }

    private void knockWall(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        List<BlockPos> wallBlocks = new ArrayList<>();
        // Checks the eight horizontal neighbours at the player's foot level, skipping the player's
        // own cell.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos checkPos = playerPos.m_7918_(dx, 0, dz);
                BlockState state = serverLevel.m_8055_(checkPos);
                if (state.m_280296_()) wallBlocks.add(checkPos);
            }
        }
        if (!wallBlocks.isEmpty()) {
            BlockPos target = wallBlocks.get(f_19796_.m_188503_(wallBlocks.size()));
            // Fires level event 2001 with the state id of the chosen block and plays a sound; the
            // block itself is not changed.
            serverLevel.m_5898_(null, 2001, target, Block.m_49956_(serverLevel.m_8055_(target)));
            this.m_5496_(SoundEvents.f_12629_, 0.2F, 0.7F);
        }
    }

    /**
     * Uses the same 845-cell scan as knockAppear. It fires event 2001 and a sound at the first
     * glass block, leaving the block in place.
     */
    private void knockGlass(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        int radius = 6;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(checkPos);
                    if (state.m_60734_() instanceof GlassBlock || state.m_60734_() instanceof StainedGlassBlock) {
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        this.m_5496_(SoundEvents.f_11985_, 0.3F, 1.2F + f_19796_.m_188501_() * 0.5F);
                        return;
                    }
                }
            }
        }
    }

    private void convertTorchToSoulTorch(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (soulTorchCooldown > 0) return;
        // The cooldown is set before scanning, so an area with no convertible block still blocks
        // retries for 200 to 399 calls.
        soulTorchCooldown = 200 + f_19796_.m_188503_(200);

        BlockPos playerPos = player.m_20183_();
        int radius = 6;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    BlockState state = serverLevel.m_8055_(checkPos);

                    // Each torch kind swaps with its soul version, keeping wall facing or lantern
                    // hanging; the old light drops nothing, so flipping it back makes no items.
                    if (state.m_60734_() == Blocks.f_50081_) {
                        // Event 2001 is sent with the old state's id after the block is replaced.
                        serverLevel.m_7731_(checkPos, Blocks.f_50139_.m_49966_(), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                    if (state.m_60734_() == Blocks.f_50082_) {
                        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                        serverLevel.m_7731_(checkPos, Blocks.f_50140_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61374_, facing), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                    if (state.m_60734_() == Blocks.f_50681_) {
                        boolean hanging = state.m_61143_(BlockStateProperties.f_61435_);
                        serverLevel.m_7731_(checkPos, Blocks.f_50682_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61435_, hanging), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    // The reverse swaps sit in the same scan, so whichever convertible block comes
                    // first is flipped. A later pass can undo an earlier one.
                    if (state.m_60734_() == Blocks.f_50139_) {
                        serverLevel.m_7731_(checkPos, Blocks.f_50081_.m_49966_(), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                    if (state.m_60734_() == Blocks.f_50140_) {
                        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                        serverLevel.m_7731_(checkPos, Blocks.f_50082_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61374_, facing), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                    if (state.m_60734_() == Blocks.f_50682_) {
                        boolean hanging = state.m_61143_(BlockStateProperties.f_61435_);
                        serverLevel.m_7731_(checkPos, Blocks.f_50681_.m_49966_()
                                .m_61124_(BlockStateProperties.f_61435_, hanging), 3);
                        serverLevel.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                }
            }
        }
    }

    private void placeCreepySign(Player player) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos playerPos = player.m_20183_();
        String[] messages = {"§0Je te vois", "§0Tu es observé", "§0Il arrive", "§0Derrière toi", "§0Nulle part où fuir", "§0Bientôt...", "§0Tu ne dors pas", "§0Je suis là", "§0Regarde derrière"};
        // The message is chosen before the scan, and each candidate cell uses it.
        String msg = messages[f_19796_.m_188503_(messages.length)];

        int radius = 5;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // groundPos covers an 11x11 area at dy -2 to 3, and the sign goes one block above
                // it.
                for (int dy = -2; dy <= 3; dy++) {
                    BlockPos groundPos = playerPos.m_7918_(dx, dy, dz);
                    BlockPos signPos = groundPos.m_7494_();
                    // Only place the sign at least 5 blocks away from the player
                    if (signPos.m_123331_(playerPos) < 25) continue;
                    if (!serverLevel.m_8055_(groundPos).m_280296_()) continue;
                    if (!serverLevel.m_8055_(signPos).m_60795_()) continue;
                    if (serverLevel.m_7702_(signPos) != null) continue;

                    BlockState signState = Blocks.f_50095_.m_49966_();
                    // The sign gets a random rotation from 0 to 15.
                    signState = signState.m_61124_(BlockStateProperties.f_61390_, f_19796_.m_188503_(16));
                    serverLevel.m_7731_(signPos, signState, 3);

                    if (serverLevel.m_7702_(signPos) instanceof SignBlockEntity sign) {
                        sign.m_277073_(text -> text.m_276913_(0, Component.m_237113_(msg)), true);
                        sign.m_6596_();
                        awardSignAdvancement(player);
                    }
                    // Returns after the first placement even when no SignBlockEntity is found, so
                    // there is at most one sign per call.
                    return;
                }
            }
        }
    }

    /**
     * Grants criterion tamper of advancement solbezo:sign_tampering. Nothing happens if the player
     * is not a ServerPlayer or the advancement is not loaded.
     */
    private void awardSignAdvancement(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            Advancement adv = serverPlayer.m_20194_().m_129889_()
                    .m_136041_(new ResourceLocation("solbezo", "sign_tampering"));
            if (adv != null) {
                serverPlayer.m_8960_().m_135988_(adv, "tamper");
            }
        }
    }

    private void updateSounds(Player player, double distance) {
        // Volume falls linearly from 0.5 at distance 0 to 0.1 at 80 blocks and beyond. Example: at
        // 40 blocks, 0.1 + 0.5 × 0.4 gives 0.3, and the whisper below plays at 0.18.
        float volBase = 0.1F + (float)(Math.max(0, 1.0 - distance / 80.0)) * 0.4F;

        if (justRevealed) {
            playSoundFromPlayer(player, ModSounds.ERROR_AMBIENT.get(), 0.5F);
            justRevealed = false;
        }

        if (distance < 50 && tickCounter % 80 == 0) {
            playSoundFromPlayer(player, ModSounds.WHISPER.get(), volBase * 0.6F);
        }
        // Plays every 120 calls, but only while m_46462_ is true for the level.
        if (m_9236_().m_46462_() && tickCounter % 120 == 0) {
            playSoundFromPlayer(player, ModSounds.ERROR_AMBIENT.get(), volBase);
        }
        if (f_19796_.m_188503_(200) == 0) {
            playSoundFromPlayer(player, ModSounds.GLITCH_STATIC.get(), volBase * 0.3F);
        }
    }

    /**
     * Positions the sound at the player's coordinates, not the entity's, so distance does not
     * reduce it. The pitch is random from 0.7 to 1.3.
     */
    private void playSoundFromPlayer(Player player, SoundEvent sound, float volume) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    sound, this.m_5720_(), volume, 0.7F + f_19796_.m_188501_() * 0.6F);
        }
    }

    /**
     * Counts as shown only when both the isHidden flag and m_20145_ are false.
     */
    private boolean isShownToPlayer() { return !isHidden && !m_20145_(); }

    private boolean isPlayerLookingAt(Player player, double maxDist) {
        // Rejects by entity distance first. The ray then runs from the eyes along the look vector
        // for maxDist, against the entity's box grown by 0.5, with a filter that matches only this
        // entity.
        if (this.m_20270_(player) > maxDist) return false;
        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(maxDist));
        EntityHitResult hitResult = ProjectileUtil.m_37287_(player, eyePos, endPos,
                this.m_20191_().m_82400_(0.5D), e -> e == this, maxDist * maxDist);
        if (hitResult != null) return true;
        // No direct ray hit: fall back to a narrow view-cone check
        Vec3 toEntity = this.m_20191_().m_82399_().m_82546_(eyePos);
        double dist = toEntity.m_82553_();
        // The 0.01 floor avoids normalizing a near-zero vector. A dot product above 0.95 means the
        // box center lies within about 18 degrees of the look direction.
        if (dist > 0.01 && dist <= maxDist) {
            double dot = lookVec.m_82526_(toEntity.m_82541_());
            return dot > 0.95;
        }
        return false;
    }

    private void doVanish(Player player) {
        this.m_6842_(true);
        this.isHidden = true;
        // 2400 calls of cooldown. The entity moves 30 to 70 blocks away at a random angle, at the
        // player's Y.
        vanishCooldown = 2400;
        wasVanished = true;
        double angle = f_19796_.m_188500_() * 2 * Math.PI;
        double dist = 30 + f_19796_.m_188500_() * 40;
        this.m_6034_(player.m_20185_() + Math.cos(angle) * dist, player.m_20186_(),
                player.m_20189_() + Math.sin(angle) * dist);
    }

    private void doScreamer(Player player) {
        // The DISTORTION sound plays at volume 2.0 only on a server level, and the vanish happens
        // on either branch.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.DISTORTION.get(), this.m_5720_(), 2.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
            doVanish(player);
        } else {
            doVanish(player);
        }
    }

    private void teleportAround(Player player, double minDist, double maxDist) {
        double angle = f_19796_.m_188500_() * 2 * Math.PI;
        // The angle is uniform over a full turn, and the distance is linear between minDist and
        // maxDist. Y is copied from the player.
        double dist = minDist + f_19796_.m_188500_() * (maxDist - minDist);
        this.m_6034_(player.m_20185_() + Math.cos(angle) * dist, player.m_20186_(),
                player.m_20189_() + Math.sin(angle) * dist);
    }

    private void teleportBehind(Player player, double dist) {
        Vec3 look = player.m_20154_();
        // Only the x and z of the look vector are used. Example: look (0, 0, 1) with dist 3 puts
        // the entity 3 blocks toward -z. A steep up or down look shrinks the offset.
        this.m_6034_(player.m_20185_() - look.f_82479_ * dist, player.m_20186_(),
                player.m_20189_() - look.f_82481_ * dist);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.FOOTSTEPS.get(), this.m_5720_(), 0.4F, 0.8F + f_19796_.m_188501_() * 0.4F);
        }
    }

    /**
     * m_6469_ always returns false, and the three sound getters below return null.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Override protected SoundEvent m_5592_() { return null; }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // A missing key leaves the target empty, so findTargetPlayer falls back to the
        // nearest-player lookup.
        if (compound.m_128403_("TargetPlayer"))
            setTargetPlayerUUID(compound.m_128342_("TargetPlayer"));
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        UUID uuid = getTargetPlayerUUID();
        // Writes the key only when a target is set, matching the presence check on load.
        if (uuid != null) compound.m_128362_("TargetPlayer", uuid);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22287_, 0.0D);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Builds the spawn packet through Forge's NetworkHooks.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
