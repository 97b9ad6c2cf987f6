/*
 * Drives a hostile mob that stalks one player: each server tick it checks whether that player is
 * looking at it, and if so it screams or just vanishes, then jumps 30 to 60 blocks away. Every 10
 * ticks updateAI finds the target, measures distance and checks whether the player is in a cave,
 * then runs the behaviour branch chosen by the synced ERROR_LEVEL, from 1 to 5. From level 2 it
 * also touches nearby doors, glass, trees, torches and signs. Countdown fields shared by these
 * methods decide when it shows or hides again, and the synced IS_VISIBLE flag is updated with each
 * visibility change.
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

public class TheErrorEntity extends Monster {

    /**
     * Synced level from 1 to 5 that selects the behaviourLevelN branch; it starts at 1 in m_8097_,
     * and setErrorLevel clamps every write through it.
     */
    private static final EntityDataAccessor<Integer> ERROR_LEVEL = SynchedEntityData.m_135353_(TheErrorEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced flag written next to each m_6842_ call, so it follows the hidden state set here;
     * isShownToPlayer reads it before a look can set off a scream or vanish.
     */
    private static final EntityDataAccessor<Boolean> IS_VISIBLE = SynchedEntityData.m_135353_(TheErrorEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Starts empty; while it is empty or points at no loaded player, findTargetPlayer falls back
     * to whichever player the level lookup returns.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(TheErrorEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Counts every tick on both sides; updateAI runs when it is a multiple of 10, so the other
     * modulo checks inside that cycle (20, 60, 100) fire exactly on their multiples.
     */
    private int tickCounter = 0;
    /**
     * Ticks left until the mob is revealed again; 0 means no reveal is pending, and setting it to
     * 0 cancels one.
     */
    private int invisibilityTicks = 0;
    /**
     * Counts down every tick but is only read every 10 ticks in updateAI, so a cooldown of 10
     * blocks just the next AI cycle.
     */
    private int attackCooldown = 0;
    /**
     * While above zero, a look from the target gives a silent vanish instead of a screamer;
     * doVanish sets 2400 and doFadeOut sets 40 to 79.
     */
    private int vanishCooldown = 0;
    private int soundCounter = 0;
    /**
     * Counts updateSounds calls, which happen once per 10-tick AI cycle rather than once per tick.
     */
    private int heartbeatCounter = 0;
    private int wanderCounter = 0;
    /**
     * Ticks left in a knock appearance; when it reaches zero the mob hides unless the target is
     * looking at it.
     */
    private int knockShowTicks = 0;
    /**
     * Counts down every server tick and blocks convertTorchToSoulTorch while above zero.
     */
    private int soulTorchCooldown = 0;
    /**
     * Marks that the running invisibility came from doVanish, so its end plays the ambient sound
     * at the target.
     */
    private boolean wasVanished = false;

    public TheErrorEntity(EntityType<? extends Monster> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.f_21364_ = 0;
        this.m_21530_();
    }

    public void setTargetPlayerUUID(UUID uuid) {
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(uuid));
    }

    public UUID getTargetPlayerUUID() {
        return this.f_19804_.m_135370_(TARGET_UUID).orElse(null);
    }

    /**
     * Returns the player stored by UUID, but only on the server and only when that entity is a
     * Player; in any other case it uses the level lookup with 128.0 around this mob, which may
     * return null.
     */
    private Player findTargetPlayer() {
        UUID uuid = getTargetPlayerUUID();
        if (uuid != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity e = serverLevel.m_8791_(uuid);
            if (e instanceof Player player) return player;
        }
        return this.m_9236_().m_45930_(this, 128.0);
    }

    @Override
    protected void m_8099_() {
        // Priority 1 runs ahead of 2, so looking at a player within 64 blocks wins over random
        // looking around.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 64.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8097_() {
        super.m_8097_();
        // Defaults for a new mob: level 1, shown, and no fixed target.
        this.f_19804_.m_135372_(ERROR_LEVEL, 1);
        this.f_19804_.m_135372_(IS_VISIBLE, true);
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

        // All decisions below run on the server only; the client just counts down the shared
        // timers further down.
        if (!this.m_9236_().f_46443_) {
            Player target = findTargetPlayer();
            // The look test needs the target within 64 blocks and the mob shown. On the first
            // sighting vanishCooldown is 0, so the screamer plays. Both branches go through
            // doVanish, which sets the cooldown to 2400, so the next screamer can come no sooner
            // than 2400 ticks later.
            if (target != null && isPlayerLookingAt(target, 64.0) && this.isShownToPlayer()) {
                if (vanishCooldown <= 0) {
                    this.doScreamer(target);
                } else {
                    this.doVanish(target);
                }
            }

            // updateAI runs on ticks 10, 20, 30 and so on, so every chance written per call there
            // is a chance per 10-tick cycle.
            if (tickCounter % 10 == 0) {
                updateAI();
            }

            // The cooldown is clamped so it stays at 0 instead of going negative.
            vanishCooldown = Math.max(0, vanishCooldown - 1);
            if (soulTorchCooldown > 0) soulTorchCooldown--;

            if (knockShowTicks > 0) {
                knockShowTicks--;
                if (knockShowTicks == 0) {
                    Player t = findTargetPlayer();
                    // Uses a 50-block look range here, not the 64 used for screamers, so a player
                    // between 50 and 64 blocks away does not keep the mob shown.
                    if (t == null || !isPlayerLookingAt(t, 50.0)) {
                        this.m_6842_(true);
                        this.f_19804_.m_135381_(IS_VISIBLE, false);
                    }
                }
            }
        }

        // Runs on both sides; the reveal happens when the countdown goes from 1 to 0, and the
        // sound is played only on the server.
        if (invisibilityTicks > 0) {
            invisibilityTicks--;
            if (invisibilityTicks == 0) {
                this.m_6842_(false);
                this.f_19804_.m_135381_(IS_VISIBLE, true);
                if (wasVanished) {
                    wasVanished = false;
                    if (this.m_9236_() instanceof ServerLevel sl) {
                        Player target = findTargetPlayer();
                        if (target != null) {
                            // The sound is placed at the target's position, not the mob's, so the
                            // player hears it close even though doVanish left the mob 30 to 60
                            // blocks away.
                            sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                ModSounds.ERROR_AMBIENT.get(), this.m_5720_(), 0.8F, 1.0F);
                        }
                    }
                }
            }
        }

        // Counted every tick, so the 10 to 60 tick cooldowns set in the behaviours mean 1 to 6 AI
        // cycles.
        if (attackCooldown > 0) attackCooldown--;
    }

    /**
     * A player counts as in a cave when m_46803_ at their block returns less than 8 and m_45527_
     * there is false; both must hold.
     */
    private boolean isPlayerInCave(Player player) {
        return player.m_9236_().m_46803_(player.m_20183_()) < 8
            && !player.m_9236_().m_45527_(player.m_20183_());
    }

    /**
     * Each cycle fixes one target, one distance and one cave flag, and passes them to every
     * helper, so all helpers in that cycle use the distance taken before any teleport.
     */
    private void updateAI() {
        if (!(this.m_9236_() instanceof ServerLevel)) return;

        Player player = findTargetPlayer();
        if (player == null) return;

        this.m_21563_().m_24960_(player, 30.0F, 30.0F);
        double distance = this.m_20270_(player);
        int level = this.getErrorLevel();
        boolean cave = isPlayerInCave(player);

        // Levels 1 and 2 call m_26573_ on m_21573_() each cycle; only levels 3 to 5 call m_5624_
        // there with the player.
        if (level <= 2) this.m_21573_().m_26573_();

        if (level >= 2) {
            // Called from the 10-tick cycle, so a cave player gets a roll every 20 ticks and a
            // surface player every 60 ticks.
            int interval = cave ? 20 : 60;
            if (tickCounter % interval == 0) updateWorldInteractions(player, distance, cave);
        }

        updateSounds(player, distance, level);

        // There is no default branch; setErrorLevel keeps the level within 1 to 5, so every stored
        // level reaches a case.
        switch (level) {
            case 1 -> behaviorLevel1(player, distance, cave);
            case 2 -> behaviorLevel2(player, distance, cave);
            case 3 -> behaviorLevel3(player, distance, cave);
            case 4 -> behaviorLevel4(player, distance, cave);
            case 5 -> behaviorLevel5(player, distance, cave);
        }
    }

    /**
     * Keeps away: on the surface a player at 25 blocks (under 30) makes it jump to 50 to 70 blocks
     * and fade out; in a cave the limit is 20 and the jump is 35 to 50.
     */
    private void behaviorLevel1(Player player, double distance, boolean cave) {
        // Surface: s'approche rarement
        // Grotte: s'approche de facon notable
        double minDist = cave ? 20.0 : 30.0;
        double farMin = cave ? 35.0 : 50.0, farMax = cave ? 50.0 : 70.0;

        if (distance < minDist) {
            teleportFar(player, farMin, farMax);
            doFadeOut();
        }

        // If the player is more than 80 blocks away, there is a 1 in 100 chance per cycle on the
        // surface (1 in 60 in a cave) that it moves back to 40 to 60 blocks (30 to 45 in a cave).
        if (distance > 80.0 && f_19796_.m_188503_(cave ? 60 : 100) == 0) {
            teleportFar(player, cave ? 30.0 : 40.0, cave ? 45.0 : 60.0);
        }

        // Surface: tres rare. Grotte: rare mais plus probable
        if (f_19796_.m_188503_(cave ? 200 : 500) == 0) {
            // On the surface the 1 in 500 roll per 10-tick cycle averages one rear appearance per
            // 5000 ticks, 20 blocks behind the player's look direction.
            teleportBehind(player, cave ? 10.0 : 20.0);
            doFlashAppear();
        }

        wanderCounter = 0;
    }

    /**
     * A surface player within 20 blocks sends it to 25 to 45 blocks away (keepMin plus 5 up to
     * keepMax) with a fade-out.
     */
    private void behaviorLevel2(Player player, double distance, boolean cave) {
        // Surface: reste a distance, brief, disparait
        // Grotte: s'approche de facon notable
        double keepMin = cave ? 12.0 : 20.0;
        double keepMax = cave ? 25.0 : 45.0;

        if (distance < keepMin) {
            teleportAround(player, keepMin + 5.0, keepMax);
            doFadeOut();
        }

        // Teleportation autour du joueur (disparaitre et reapparaitre a cote)
        // Surface: rare. Grotte: plus frequent
        if (f_19796_.m_188503_(cave ? 30 : 60) == 0) { teleportAround(player, cave ? 10.0 : 20.0, cave ? 25.0 : 40.0); doFlashAppear(); }

        // Son de statique a distance
        if (distance < 50.0 && f_19796_.m_188503_(cave ? 40 : 80) == 0) {
            // The static is played at the player's position, with volume 0.5 in caves and 0.3 on
            // the surface.
            playSoundFromPlayer(player, ModSounds.GLITCH_STATIC.get(), cave ? 0.5F : 0.3F);
        }

        wanderCounter = 0;
    }

    /**
     * Chases only inside a band: on the surface it moves toward the player between 15 and 50
     * blocks. Closer than 8 it jumps back out to 20 to 35.
     */
    private void behaviorLevel3(Player player, double distance, boolean cave) {
        // Surface: reste a distance minimale
        // Grotte: s'approche de facon significative
        if (distance > (cave ? 10 : 15) && distance < (cave ? 35 : 50)) {
            this.m_21573_().m_5624_(player, cave ? 1.0 : 0.8);
        }

        if (distance < (cave ? 5 : 8)) {
            teleportAround(player, cave ? 12.0 : 20.0, cave ? 22.0 : 35.0);
            doFadeOut();
        }

        // Uses the distance from the start of the cycle, so on a cycle where the step above has
        // just moved it away, this check still sees the old distance. A hit deals 1.0 through the
        // player's m_6469_ and then vanishes for 2400 ticks.
        if (distance < 3.0 && attackCooldown <= 0 && f_19796_.m_188503_(cave ? 50 : 100) == 0) {
            player.m_6469_(this.m_269291_().m_269333_(this), 1.0F);
            doVanish(player);
            attackCooldown = cave ? 40 : 60;
        }

        if (f_19796_.m_188503_(cave ? 50 : 100) == 0) { teleportBehind(player, cave ? 3.0 : 5.0); doFlashAppear(); }

        wanderCounter = 0;
    }

    /**
     * Chases at 1.6 (2.0 in a cave) anywhere within 80 blocks (60 in a cave), with no lower bound,
     * unlike level 3.
     */
    private void behaviorLevel4(Player player, double distance, boolean cave) {
        if (distance < (cave ? 60 : 80)) {
            this.m_21573_().m_5624_(player, cave ? 2.0 : 1.6);
        }

        if (distance < 4.0 && attackCooldown <= 0 && f_19796_.m_188503_(cave ? 10 : 20) == 0) {
            player.m_6469_(this.m_269291_().m_269333_(this), 1.0F);
            doVanish(player);
            attackCooldown = cave ? 10 : 15;
            // After a hit, one time in three it moves 2 blocks behind the player right away, which
            // overrides the 30 to 60 block jump doVanish just made.
            if (f_19796_.m_188503_(3) == 0) teleportBehind(player, 2.0);
        }

        // Runs even when an attack happened in this cycle, so a second move behind the player can
        // follow.
        if (distance < (cave ? 10 : 15) && f_19796_.m_188503_(cave ? 20 : 40) == 0) teleportBehind(player, 2.0);

        wanderCounter = 0;
    }

    private void behaviorLevel5(Player player, double distance, boolean cave) {
        // The fastest chase, covering up to 100 blocks on the surface.
        if (distance < (cave ? 80 : 100)) {
            this.m_21573_().m_5624_(player, cave ? 2.8 : 2.3);
        }

        if (distance < (cave ? 15 : 20)) {
            // Within range, each cycle picks one of four actions with equal odds. A hit needs
            // attackCooldown at 0, so case 0 or 1 may do nothing but move.
            switch (f_19796_.m_188503_(4)) {
                case 0 -> {
                    if (attackCooldown <= 0) {
                        player.m_6469_(this.m_269291_().m_269333_(this), 1.0F);
                        doVanish(player);
                        attackCooldown = 10;
                    }
                }
                case 1 -> {
                    teleportBehind(player, 2.0);
                    if (attackCooldown <= 0) {
                        player.m_6469_(this.m_269291_().m_269333_(this), 1.0F);
                        doVanish(player);
                        attackCooldown = 12;
                    }
                }
                case 2 -> teleportAround(player, 3.0, 8.0);
                // Hides for 8 ticks without clearing IS_VISIBLE; when the countdown ends, the tick
                // sets it shown again.
                case 3 -> { this.m_6842_(true); invisibilityTicks = 8; }
            }
        }

        wanderCounter = 0;
    }

    // === TELEPORTATION ===

    private void teleportFar(Player player, double minR, double maxR) {
        // The angle is uniform over a full circle and the radius uniform between minR and maxR;
        // for example 50 to 70 with a roll of 0.25 gives r = 55. Height stays at the player's.
        double angle = f_19796_.m_188500_() * 2.0 * Math.PI;
        double r = minR + f_19796_.m_188500_() * (maxR - minR);
        this.m_6034_(player.m_20185_() + Math.cos(angle) * r,
                   player.m_20186_(),
                   player.m_20189_() + Math.sin(angle) * r);
    }

    private void teleportAround(Player player, double minR, double maxR) {
        double angle = f_19796_.m_188500_() * 2.0 * Math.PI;
        double r = minR + f_19796_.m_188500_() * (maxR - minR);
        // Same ring placement as teleportFar, plus a height offset between -1.5 and +1.5 blocks
        // around the player.
        this.m_6034_(player.m_20185_() + Math.cos(angle) * r,
                   player.m_20186_() + (f_19796_.m_188500_() - 0.5) * 3.0,
                   player.m_20189_() + Math.sin(angle) * r);
    }

    private void teleportBehind(Player player, double dist) {
        Vec3 look = player.m_20154_();
        // Uses only the x and z parts of m_20154_ times dist, without rescaling them, so when
        // those parts are short the mob lands closer than dist. The footsteps play at the player's
        // position with pitch 0.8 to 1.2.
        this.m_6034_(player.m_20185_() - look.f_82479_ * dist, player.m_20186_(), player.m_20189_() - look.f_82481_ * dist);
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.FOOTSTEPS.get(), this.m_5720_(), 0.4F, 0.8F + f_19796_.m_188501_() * 0.4F);
        }
    }

    // === FADE EFFECTS ===

    private void doFadeOut() {
        // Hides for 30 to 79 ticks and sets vanishCooldown to 40 to 79, so a look soon after
        // reappearing gives a quiet vanish rather than a screamer.
        this.m_6842_(true);
        this.f_19804_.m_135381_(IS_VISIBLE, false);
        invisibilityTicks = 30 + f_19796_.m_188503_(50);
        vanishCooldown = 40 + f_19796_.m_188503_(40);
    }

    private void doFlashAppear() {
        this.f_19804_.m_135381_(IS_VISIBLE, true);
        this.m_6842_(false);
        // Clears any pending reveal; wasVanished is left as is, so the ambient sound comes at the
        // end of the next countdown.
        invisibilityTicks = 0;
        this.m_5496_(SoundEvents.f_11852_, 0.2F, 0.8F + f_19796_.m_188501_() * 0.4F);
    }

    // === LEVEL 2+ - MODIFICATIONS VISUELLES ===

    // Interactions avec le monde - chaque seconde en grotte, toutes les 3 sec en surface
    private void updateWorldInteractions(Player player, double distance, boolean cave) {
        // Nothing happens beyond 40 blocks on the surface or 50 in a cave.
        if (distance > (cave ? 50 : 40)) return;

        // Knock: plus probable en grotte
        if (f_19796_.m_188503_(cave ? 60 : 120) == 0) knockAppear(player);

        // Interactions principales: plus probables en grotte
        if (f_19796_.m_188503_(cave ? 20 : 40) == 0) stalkWindow(player);
        if (f_19796_.m_188503_(cave ? 20 : 40) == 0) hideBehindTree(player);
        if (f_19796_.m_188503_(cave ? 40 : 70) == 0) convertTorchToSoulTorch(player);
        if (f_19796_.m_188503_(cave ? 60 : 250) == 0) placeCreepySign(player);
    }

    private void knockAppear(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // A knock appearance with more than 10 ticks left is not restarted; near its end a new one
        // may begin.
        if (knockShowTicks > 10) return;

        BlockPos p = player.m_20183_();

        // Chercher porte ou vitre proche
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = p.m_7918_(dx, dy, dz);
                    BlockState state = sl.m_8055_(checkPos);
                    Block b = state.m_60734_();

                    // Porte: apparition + toc
                    if (b instanceof DoorBlock) {
                        this.m_146884_(Vec3.m_82512_(checkPos));
                        this.m_6842_(false);
                        this.f_19804_.m_135381_(IS_VISIBLE, true);
                        sl.m_5594_(null, checkPos, ModSounds.DOOR_KNOCK.get(), SoundSource.BLOCKS, 0.5F, 0.8F + f_19796_.m_188501_() * 0.4F);
                        // The tick counts this down and hides the mob after 40 to 79 ticks unless
                        // the target is looking at it within 50 blocks.
                        knockShowTicks = 40 + f_19796_.m_188503_(40);
                        return;
                    }

                    // Vitre: apparition + toc
                    if (b instanceof GlassBlock || b instanceof StainedGlassBlock) {
                        this.m_146884_(Vec3.m_82512_(checkPos));
                        this.m_6842_(false);
                        this.f_19804_.m_135381_(IS_VISIBLE, true);
                        sl.m_5594_(null, checkPos, ModSounds.WINDOW_KNOCK.get(), SoundSource.BLOCKS, 0.5F, 1.0F + f_19796_.m_188501_() * 0.3F);
                        knockShowTicks = 40 + f_19796_.m_188503_(40);
                        return;
                    }
                }
            }
        }
    }

    // Ouvre ou ferme la premiere porte trouvee pres du joueur
    private void interactWithDoor(Player player) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            BlockPos p = player.m_20183_();
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        BlockPos doorPos = p.m_7918_(dx, dy, dz);
                        BlockState state = sl.m_8055_(doorPos);
                        if (state.m_60734_() instanceof DoorBlock) {
                            boolean open = state.m_61143_(BlockStateProperties.f_61446_);
                            sl.m_7731_(doorPos, state.m_61124_(BlockStateProperties.f_61446_, !open), 3);
                            sl.m_5594_(null, doorPos, open ? SoundEvents.f_12626_ : SoundEvents.f_12627_, SoundSource.BLOCKS, 0.3F, 0.8F + f_19796_.m_188501_() * 0.4F);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans 17 by 17 by 7 positions and stops at the first glass block it finds. It does not
     * change visibility, so the mob stays shown or hidden as before.
     */
    private void stalkWindow(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        BlockPos p = player.m_20183_();

        // Chercher vitre
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos checkPos = p.m_7918_(dx, dy, dz);
                    BlockState state = sl.m_8055_(checkPos);

                    if (state.m_60734_() instanceof GlassBlock || state.m_60734_() instanceof StainedGlassBlock) {
                        // Se placer 2 blocs devant la vitre, du cote du joueur
                        Vec3 glassCenter = Vec3.m_82512_(checkPos);
                        // The unit vector from the glass centre toward the player, scaled to 2,
                        // places the mob 2 blocks out from the glass on the player's side.
                        Vec3 toPlayer = player.m_20182_().m_82546_(glassCenter).m_82541_();

                        this.m_146884_(glassCenter.m_82549_(toPlayer.m_82490_(2.0)));
                        this.m_21563_().m_148051_(player);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scans up to 21 by 21 by 9 positions. A log whose spot behind it fails the m_60795_ check is
     * passed over, and the scan goes on to the next one.
     */
    private void hideBehindTree(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        BlockPos p = player.m_20183_();

        // Chercher arbre (log)
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    BlockPos checkPos = p.m_7918_(dx, dy, dz);
                    BlockState state = sl.m_8055_(checkPos);

                    if (state.m_60734_() instanceof RotatedPillarBlock && state.m_204336_(BlockTags.f_13106_)) {
                        // Se cacher derriere
                        BlockPos behind = getBehindBlock(player, checkPos);
                        if (behind != null && sl.m_8055_(behind).m_60795_()) {
                            this.m_146884_(Vec3.m_82539_(behind));
                            this.m_6842_(true);
                            // A longer vanish or fade-out already running keeps its time.
                            invisibilityTicks = Math.max(invisibilityTicks, 20 + f_19796_.m_188503_(30));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Offsets the log by the player-to-log unit direction times 2, rounded per axis: a player due
     * west gives +2 in x, and a diagonal direction of 0.707 each way gives 1.414, rounding to +1
     * in x and +1 in z.
     */
    private BlockPos getBehindBlock(Player player, BlockPos blockPos) {
        Vec3 playerPos = player.m_20182_();
        Vec3 blockCenter = Vec3.m_82512_(blockPos);
        Vec3 dir = blockCenter.m_82546_(playerPos).m_82541_();

        return blockPos.m_7918_((int)Math.round(dir.f_82479_ * 2), 0, (int)Math.round(dir.f_82481_ * 2));
    }

    private void knockWall(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        BlockPos p = player.m_20183_();
        List<BlockPos> walls = new ArrayList<>();

        // Chercher murs adjacents
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos checkPos = p.m_7918_(dx, 0, dz);
                if (sl.m_8055_(checkPos).m_280296_()) {
                    walls.add(checkPos);
                }
            }
        }

        if (!walls.isEmpty()) {
            BlockPos knockPos = walls.get(f_19796_.m_188503_(walls.size()));
            sl.m_5898_(null, 2001, knockPos, Block.m_49956_(sl.m_8055_(knockPos)));
            this.m_5496_(SoundEvents.f_12629_, 0.2F, 0.7F);
        }
    }

    private void knockGlass(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        BlockPos p = player.m_20183_();

        // Chercher vitre
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = p.m_7918_(dx, dy, dz);
                    BlockState state = sl.m_8055_(checkPos);

                    if (state.m_60734_() instanceof GlassBlock || state.m_60734_() instanceof StainedGlassBlock) {
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        this.m_5496_(SoundEvents.f_11985_, 0.3F, 1.2F + f_19796_.m_188501_() * 0.5F);
                        return;
                    }
                }
            }
        }
    }

    private void convertTorchToSoulTorch(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // The cooldown is set before the scan, so a scan that finds no light still waits 200 to
        // 399 ticks before the next try.
        if (soulTorchCooldown > 0) return;
        soulTorchCooldown = 200 + f_19796_.m_188503_(200); // 10-20 secondes de cooldown

        BlockPos p = player.m_20183_();
        // Swaps the first torch, wall torch or lantern found, in either direction between normal
        // and soul, copying the facing or hanging property so the block keeps its placement. Only
        // one block changes per call.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos checkPos = p.m_7918_(dx, dy, dz);
                    BlockState state = sl.m_8055_(checkPos);

                    // Torche standard -> Torche d'ame
                    if (state.m_60734_() == Blocks.f_50081_) {
                        sl.m_7731_(checkPos, Blocks.f_50139_.m_49966_(), 3);
                        // Passes the id of the old state taken before the swap.
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    // Torche accrochee au mur -> Torche d'ame accrochee au mur
                    if (state.m_60734_() == Blocks.f_50082_) {
                        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                        sl.m_7731_(checkPos, Blocks.f_50140_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, facing), 3);
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    // Lanterne -> Lanterne d'ame
                    if (state.m_60734_() == Blocks.f_50681_) {
                        boolean hanging = state.m_61143_(BlockStateProperties.f_61435_);
                        sl.m_7731_(checkPos, Blocks.f_50682_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61435_, hanging), 3);
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    // INVERSION: Torche d'ame -> Torche standard
                    if (state.m_60734_() == Blocks.f_50139_) {
                        sl.m_7731_(checkPos, Blocks.f_50081_.m_49966_(), 3);
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    if (state.m_60734_() == Blocks.f_50140_) {
                        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                        sl.m_7731_(checkPos, Blocks.f_50082_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, facing), 3);
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }

                    if (state.m_60734_() == Blocks.f_50682_) {
                        boolean hanging = state.m_61143_(BlockStateProperties.f_61435_);
                        sl.m_7731_(checkPos, Blocks.f_50681_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61435_, hanging), 3);
                        sl.m_5898_(null, 2001, checkPos, Block.m_49956_(state));
                        return;
                    }
                }
            }
        }
    }

    private void placeCreepySign(Player player) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        BlockPos p = player.m_20183_();
        // One message is picked at random before the scan, so it is chosen even when no spot is
        // found.
        String[] messages = {
            "§0Je te vois",
            "§0Tu es observé",
            "§0Il arrive",
            "§0Derrière toi",
            "§0Nulle part où fuir",
            "§0Bientôt...",
            "§0Tu ne dors pas",
            "§0Je suis là",
            "§0Regarde derrière"
        };
        String msg = messages[f_19796_.m_188503_(messages.length)];

        // Placer un panneau pres du joueur
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = -2; dy <= 3; dy++) {
                    BlockPos groundPos = p.m_7918_(dx, dy, dz);
                    BlockPos abovePos = groundPos.m_7494_();

                    // Verifier distance minimale
                    if (abovePos.m_123331_(p) < 25) continue;

                    // Chercher un sol solide avec de l'air au-dessus
                    if (sl.m_8055_(groundPos).m_280296_() && sl.m_8055_(abovePos).m_60795_()) {
                        // Skips a free spot that already has a block entity there.
                        if (sl.m_7702_(abovePos) != null) continue;

                        // The rotation property gets a random value from 0 to 15.
                        sl.m_7731_(abovePos, Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, f_19796_.m_188503_(16)), 3);

                        // The text is written and the advancement granted only if the placed
                        // block's entity is a SignBlockEntity; the method returns after the first
                        // placement either way.
                        if (sl.m_7702_(abovePos) instanceof SignBlockEntity sign) {
                            sign.m_277073_(text -> text.m_276913_(0, Component.m_237113_(msg)), true);
                            sign.m_6596_();

                            // Award advancement
                            awardSignAdvancement(player);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Grants criterion tamper of solbezo:sign_tampering; if the player is not a ServerPlayer or
     * the advancement is not found, nothing happens.
     */
    private void awardSignAdvancement(Player player) {
        if (player instanceof ServerPlayer sp) {
            Advancement adv = sp.m_20194_().m_129889_().m_136041_(new ResourceLocation("solbezo", "sign_tampering"));
            if (adv != null) {
                sp.m_8960_().m_135988_(adv, "tamper");
            }
        }
    }

    // === SYSTEME DE SONS ===

    private void updateSounds(Player player, double distance, int level) {
        // Example: at level 3 and 40 blocks, distFactor = 0.6 and baseVol = 0.17, so vol = min(1,
        // 0.17 + 0.3) = 0.47. Beyond 100 blocks distFactor is 0 and only baseVol remains.
        heartbeatCounter++;
        float distFactor = (float) Math.max(0, 1.0 - distance / 100.0);

        // Sons de base selon niveau
        float baseVol = 0.05F + level * 0.04F;
        float vol = Math.min(1.0F, baseVol + distFactor * 0.5F);

        // Whisper (niveaux 1-2 uniquement)
        if (level <= 2 && tickCounter % 60 == 0) { playSoundFromPlayer(player, ModSounds.WHISPER.get(), vol * 0.5F); }
        // Ambient periodique
        if (this.m_9236_().m_46462_() && tickCounter % 100 == 0) { playSoundFromPlayer(player, ModSounds.ERROR_AMBIENT.get(), vol); }
        // Glitch occasionnel
        if (f_19796_.m_188503_(150) == 0) { playSoundFromPlayer(player, ModSounds.GLITCH_STATIC.get(), vol * 0.3F); }

        // Battements de coeur (UNIQUEMENT level 4-5 proche)
        if (level >= 4 && distance < 30) {
            // Level 4: intervalle de 80, Level 5: 60
            int heartInterval = Math.max(10, 80 - (level - 4) * 20);
            if (heartbeatCounter % heartInterval == 0) { playSoundFromPlayer(player, SoundEvents.f_215762_, vol * 0.7F); }
        }
    }

    private void playSoundFromPlayer(Player player, SoundEvent sound, float volume) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // Placed at the player's coordinates, so loudness does not depend on where the mob is; the
        // pitch is random between 0.7 and 1.3.
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, this.m_5720_(), volume, 0.7F + f_19796_.m_188501_() * 0.6F);
    }

    // === VISIBILITE ET VANISH ===

    private boolean isShownToPlayer() {
        // Needs both the synced flag and a false m_20145_.
        return getIsVisible() && !this.m_20145_();
    }

    /**
     * True if the player's look ray out to range hits the mob's box after m_82400_(0.5), or else
     * if the direction to the box centre passes the 0.95 test against the look vector. Both depend
     * on where the player is facing.
     */
    private boolean isPlayerLookingAt(Player player, double range) {
        if (this.m_20270_(player) > range) return false;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, this.m_20191_().m_82400_(0.5), e -> e == this, range * range);
        if (hit != null) return true;

        Vec3 toEntity = this.m_20191_().m_82399_().m_82546_(eye);
        double dist = toEntity.m_82553_();
        // A centre closer than 0.01 is rejected, so the direction vector is never normalised from
        // almost zero length.
        return dist > 0.01 && dist <= range && look.m_82526_(toEntity.m_82541_()) > 0.95;
    }

    /**
     * Invisibility and vanishCooldown are both set to 2400 ticks, so the mob stays hidden and
     * quiet for that long unless doFlashAppear or knockAppear shows it sooner.
     */
    private void doVanish(Player player) {
        this.m_6842_(true);
        this.f_19804_.m_135381_(IS_VISIBLE, false);
        invisibilityTicks = 2400;
        vanishCooldown = 2400;
        wasVanished = true;

        // Teleport
        double angle = f_19796_.m_188500_() * 2.0 * Math.PI;
        // Lands 30 to 60 blocks from the player in a random direction, at the player's height.
        double r = 30.0 + f_19796_.m_188500_() * 30.0;
        this.m_6034_(player.m_20185_() + Math.cos(angle) * r, player.m_20186_(), player.m_20189_() + Math.sin(angle) * r);
    }

    private void doScreamer(Player player) {
        // On the client it only vanishes, with no sound; the tick calls it only on the server.
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            doVanish(player); return;
        }
        // Played at the player with volume 2.0 and pitch 0.9 to 1.1, before the vanish moves the
        // mob away.
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.DISTORTION.get(), this.m_5720_(), 2.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
        doVanish(player);
    }

    // === ETATS ===

    public void setErrorLevel(int level) { this.f_19804_.m_135381_(ERROR_LEVEL, Math.max(1, Math.min(5, level))); }
    public int getErrorLevel() { return this.f_19804_.m_135370_(ERROR_LEVEL); }
    public boolean getIsVisible() { return this.f_19804_.m_135370_(IS_VISIBLE); }
    public void setIsVisible(boolean visible) { this.f_19804_.m_135381_(IS_VISIBLE, visible); }

    /**
     * Returns false for every source and amount without calling super.
     */
    @Override
    public boolean m_6469_(DamageSource pDamageSource, float pDamageAmount) { return false; }

    @Override
    protected SoundEvent m_7515_() { return null; }

    @Override
    protected SoundEvent m_7975_(DamageSource pDamageSource) { return null; }

    @Override
    protected SoundEvent m_5592_() { return null; }

    @Override
    public void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        // Each key is applied only if present, and ErrorLevel goes through the clamping setter, so
        // an out-of-range saved value still loads as 1 to 5.
        if (pCompound.m_128441_("ErrorLevel")) setErrorLevel(pCompound.m_128451_("ErrorLevel"));
        if (pCompound.m_128403_("TargetPlayer")) setTargetPlayerUUID(pCompound.m_128342_("TargetPlayer"));
    }

    @Override
    public void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        pCompound.m_128405_("ErrorLevel", getErrorLevel());
        UUID uuid = getTargetPlayerUUID();
        // TargetPlayer is left out when unset, so after a reload the target stays empty and the
        // fallback lookup is used.
        if (uuid != null) pCompound.m_128362_("TargetPlayer", uuid);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 128.0)
                .m_22268_(Attributes.f_22287_, 0.0);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks to build the spawn packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
