package com.solbezo.event;

import com.solbezo.config.ErrorModConfig;
import com.solbezo.entity.ModEntities;
import com.solbezo.entity.TheErrorEntity;
import com.solbezo.entity.TheWatcherEntity;
import com.solbezo.network.ErrorPacketHandler;
import com.solbezo.network.SyncErrorLevelPacket;
import com.solbezo.network.SyncPlayerErrorDataPacket;
import com.solbezo.sound.ModSounds;
import com.solbezo.system.ErrorLevelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "solbezo")
public class ErrorEventHandler {
    
    private static final ErrorLevelManager errorLevelManager = ErrorLevelManager.getInstance();
    /**
     * These maps are keyed by player UUID. They are plain HashMaps, so they are read and written
     * only from the server tick and player events.
     */
    private static final Map<UUID, TheWatcherEntity> playerWatchers = new HashMap<>();
    private static final Map<UUID, TheErrorEntity> playerErrors = new HashMap<>();
    private static final Map<UUID, Integer> spawnCooldowns = new HashMap<>();

    // ── Cooldowns de réapparition ────────────────────────────────────────────
    // Empêche l'entité de réapparaître ou de se repositionner immédiatement,
    // par exemple quand le joueur s'en éloigne de plus de 50 blocs.
    private static final Map<UUID, Integer> playerWatcherCDs = new HashMap<>();
    private static final Map<UUID, Integer> playerErrorCDs   = new HashMap<>();

    // Valeurs en ticks (20 tick = 1 seconde)
    private static int getWatcherCd(int level) {
        if (level <= 1) return 400; // 20 s
        if (level == 2) return 200; // 10 s
        if (level == 3) return 120; //  6 s
        if (level == 4) return  80; //  4 s
        return 50;                  //  2,5 s au niveau 5
    }
    private static int getErrorCd(int level) {
        if (level <= 3) return 300; // 15 s
        if (level == 4) return 180; //  9 s
        return 100;                 //  5 s au niveau 5
    }

    /** Décrémente un cooldown et retourne sa valeur AVANT décrémentation. */
    private static int tickCooldown(Map<UUID, Integer> map, UUID key) {
        int v = map.getOrDefault(key, 0);
        if (v > 0) map.put(key, v - 1);
        return v;
    }

    // ── Cameo : entités fugaces qui apparaissent près des signes ─────────────
    // Elles sont supprimées au bout de 100 ticks.
    private static final Map<UUID, List<Entity>> cameoEntities = new HashMap<>();
    // Game time (getGameTime) de spawn de chaque cameo → suppression après 100 ticks
    private static final Map<Entity, Long> cameoSpawnGameTime = new HashMap<>();

    public static Map<UUID, TheErrorEntity> getPlayerErrors() {
        return playerErrors;
    }

    public static Map<UUID, TheWatcherEntity> getPlayerWatchers() {
        return playerWatchers;
    }

    /**
     * This returns whichever player's Error the HashMap yields first. The choice is arbitrary when
     * several players have one, and the result is null when none do.
     */
    public static TheErrorEntity getGlobalError() {
        return playerErrors.values().stream().findFirst().orElse(null);
    }

    /**
     * Retourne une position aléatoire sûre autour du joueur.
     * NE spawn PAS l'entité dans le joueur (minimum 12 blocs de distance).
     */
    private static double[] randomSpawnPos(ServerPlayer player, ServerLevel level) {
        // Tente de trouver une position 12–30 blocs autour du joueur
        // dans laquelle l'entité ne sera pas dans un bloc solide.
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = Math.random() * 2 * Math.PI;
            double r = 12 + Math.random() * 18;          // 12 à 30 blocs
            double x = player.m_20185_() + Math.cos(angle) * r;
            double z = player.m_20189_() + Math.sin(angle) * r;
            // The heightmap is sampled at the truncated (int) x, z while the returned position
            // keeps the fractional values, so the entity may sit up to one block off the sampled
            // column.
            double y = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) x, (int) z);

            BlockPos pos = BlockPos.m_274561_(x, y, z);
            // The sky check is made two blocks above the surface, and both the feet block and the
            // head block must be air, so the 1.8-tall hitbox fits.
            boolean outside = level.m_45527_(pos.m_6630_(2));
            boolean notInside = level.m_8055_(pos).m_60795_()
                             && level.m_8055_(pos.m_7494_()).m_60795_();
            if (outside && notInside) {
                return new double[]{x, y, z};
            }
        }
        // Fallback : 12 à 30 blocs dans une direction aléatoire depuis le joueur, sans vérification
        double angle = Math.random() * 2 * Math.PI;
        double r = 12 + Math.random() * 18;
        double x = player.m_20185_() + Math.cos(angle) * r;
        double z = player.m_20189_() + Math.sin(angle) * r;
        double y = level.m_6924_(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (int) x, (int) z);
        return new double[]{x, y, z};
    }

    /**
     * Vérifie si une entité de ce type est déjà en place pour ce joueur
     * afin d'éviter les doublons.
     */
    private static boolean hasExistingEntity(ServerLevel level, UUID playerUUID,
                                             Class<?> entityClass) {
        // This scans every entity in the level, so its cost grows with the entity count; it runs
        // only when a tracked entity is invalid and its cooldown is ready.
        for (Entity e : level.m_8583_()) {
            if (!entityClass.isInstance(e)) continue;
            if (e instanceof TheWatcherEntity we
                    && playerUUID.equals(we.getTargetPlayerUUID())) return true;
            if (e instanceof TheErrorEntity ee
                    && playerUUID.equals(ee.getTargetPlayerUUID())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick runs once, in the END phase, so the cooldowns drop by exactly 1 per server
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ErrorModConfig.ENABLE_MOD.get()) return;
        
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) continue;
            // Creative and spectator players are skipped entirely, so their cooldowns and cameos
            // freeze until they leave those modes.
            if (player.m_7500_() || player.m_5833_()) continue;

            ResourceKey<Level> dim = serverLevel.m_46472_();
            // Ne pas traiter Nether et End
            if (dim == Level.f_46429_ || dim == Level.f_46430_) continue;

            // The level is updated before it is read, so this tick's spawning uses the current
            // level.
            errorLevelManager.updatePlayer(player, serverLevel);
            int errorLevel = errorLevelManager.getErrorLevel(player);
            UUID puid = player.m_20148_();
            ErrorLevelManager.PlayerErrorData data = errorLevelManager.getPlayerData(puid);
            sendTo(player, new SyncPlayerErrorDataPacket(data.errorLevel, data.errorTime,
                data.isInCave, data.isNight, data.isIndoors));

            // ── Cooldown général (signes creepy) ─────────────────────────────
            int generalCd = tickCooldown(spawnCooldowns, puid);

            // ── Cleanup cameos expirés ───────────────────────────────────────
            // Retire les cameos morts ou supprimés, et supprime ceux trop anciens.
            List<Entity> cameos = cameoEntities.get(puid);
            if (cameos != null) {
                cameos.removeIf(e -> {
                    // Dead or removed cameos are dropped from the list and from cameoSpawnGameTime.
                    if (e == null || !e.m_6084_() || e.m_213877_()) { cameoSpawnGameTime.remove(e); return true; }
                    // Supprime après 100 ticks (5 s)
                    Long spawnTime = cameoSpawnGameTime.get(e);
                    if (spawnTime == null) return true;
                    long mcNow = serverLevel.m_46467_();
                    // Expiry is measured on this player's current level game time, while the
                    // stored time came from the level the cameo spawned in.
                    if (mcNow - spawnTime > 100) {
                        e.m_142687_(Entity.RemovalReason.DISCARDED);
                        cameoSpawnGameTime.remove(e);
                        return true;
                    }
                    return false;
                });
                if (cameos.isEmpty()) cameoEntities.remove(puid);
            }

            TheWatcherEntity watcher = playerWatchers.get(puid);
            TheErrorEntity   error   = playerErrors.get(puid);

            // Vérifie si les entités existantes sont encore dans le monde
            boolean watcherValid = watcher != null && !watcher.m_213877_() && watcher.m_9236_() != null;
            boolean errorValid   = error   != null && !error.m_213877_()   && error.m_9236_()   != null;

            // ── Niveau 0 : nettoyage + signes creepy ─────────────────────────
            if (errorLevel == 0) {
                if (watcherValid) {
                    watcher.m_142687_(Entity.RemovalReason.DISCARDED);
                    playerWatchers.remove(puid);
                }
                if (errorValid) {
                    error.m_142687_(Entity.RemovalReason.DISCARDED);
                    playerErrors.remove(puid);
                }
                // Signes creepy : respect du cooldown général
                if (generalCd <= 0) {
                    placeCreepySign(player, serverLevel, puid, errorLevel);
                    // 18000 ticks is 15 minutes between signs.
                    spawnCooldowns.put(puid, 18000); // Prochain signe dans 15 minutes min
                }
                continue;
            }

            // ── Watcher (niveau 1+) ───────────────────────────────────────────
            int watcherCd = tickCooldown(playerWatcherCDs, puid);
            // The map entry is dropped first, so a stale reference cannot block a respawn.
            // hasExistingEntity still catches a live watcher that this map lost track of.
            if (!watcherValid) {
                if (watcher != null) playerWatchers.remove(puid);
                // Respecte le cooldown — évite la réapparition instantanée
                if (watcherCd <= 0
                        && !hasExistingEntity(serverLevel, puid, TheWatcherEntity.class)) {
                    TheWatcherEntity newWatcher = new TheWatcherEntity(
                        ModEntities.THE_WATCHER.get(), serverLevel);
                    newWatcher.setTargetPlayerUUID(puid);
                    double[] pos = randomSpawnPos(player, serverLevel);
                    newWatcher.m_6034_(pos[0], pos[1], pos[2]);
                    serverLevel.m_7967_(newWatcher);
                    playerWatchers.put(puid, newWatcher);
                    // The cooldown is taken from the current level, so higher levels respawn and
                    // reposition faster.
                    playerWatcherCDs.put(puid, getWatcherCd(errorLevel));
                }
            } else if (watcherCd <= 0 && shouldReposition(watcher, player)) {
                // Réapparaît ailleurs seulement si le cooldown est écoulé
                double[] pos = randomSpawnPos(player, serverLevel);
                watcher.m_6021_(pos[0], pos[1], pos[2]);
                playerWatcherCDs.put(puid, getWatcherCd(errorLevel));
            }
            
            // ── The Error (niveau ≥ 3) ────────────────────────────────────────
            if (errorLevel >= 3) {
                // This cooldown is ticked only at level 3 and above, so it stays frozen while the
                // player is below level 3.
                int errorCd = tickCooldown(playerErrorCDs, puid);
                if (!errorValid) {
                    if (error != null) playerErrors.remove(puid);
                    if (errorCd <= 0
                            && !hasExistingEntity(serverLevel, puid, TheErrorEntity.class)
                            && Math.random() < ErrorModConfig.SPAWN_CHANCE.get()) {
                        TheErrorEntity newError = new TheErrorEntity(
                            ModEntities.THE_ERROR.get(), serverLevel);
                        newError.setTargetPlayerUUID(puid);
                        double[] pos = randomSpawnPos(player, serverLevel);
                        newError.m_6034_(pos[0], pos[1], pos[2]);
                        newError.setErrorLevel(errorLevel);
                        serverLevel.m_7967_(newError);
                        sendTo(player, new SyncErrorLevelPacket(newError.m_19879_(), errorLevel));
                        playerErrors.put(puid, newError);
                        playerErrorCDs.put(puid, getErrorCd(errorLevel));
                        // This runs on every fresh spawn, not only the first one; awarding an
                        // already-earned criterion again is expected to do nothing.
                        awardFirstEncounter(player);
                    }
                } else {
                    // Mise à jour du niveau si changé
                    if (error.getErrorLevel() != errorLevel) {
                        error.setErrorLevel(errorLevel);
                        sendTo(player, new SyncErrorLevelPacket(error.m_19879_(), errorLevel));
                    }
                    // Réapparaît ailleurs si nécessaire ET si le cooldown est écoulé
                    if (errorCd <= 0 && shouldReposition(error, player)) {
                        double[] pos = randomSpawnPos(player, serverLevel);
                        error.m_6021_(pos[0], pos[1], pos[2]);
                        playerErrorCDs.put(puid, getErrorCd(errorLevel));
                    }
                }
            } else if (errorValid) {
                // Descend sous le niveau 3 → supprime The Error
                error.m_142687_(Entity.RemovalReason.DISCARDED);
                playerErrors.remove(puid);
            }
        }
    }

    /**
     * Détermine si l'entité doit se déplacer vers une nouvelle position.
     * Condition : elle est à plus de 50 blocs du joueur,
     * ou (0,5 % de chance par tick) repositionnement aléatoire.
     */
    private static boolean shouldReposition(LivingEntity entity, ServerPlayer player) {
        // The check compares squared distance, so 50 * 50 means 50 blocks. The random term gives
        // each eligible tick a 0.5 % chance, about once every 200 ticks.
        return entity.m_20280_(player) > 50 * 50
            || Math.random() < 0.005;   // repositionnement aléatoire rare
    }
    
    @SubscribeEvent
    public static void onPlayerDeath(PlayerEvent.Clone event) {
        // Clone also fires on returning from the End, so only deaths reset the level and remove
        // the entities.
        if (!event.isWasDeath()) return;
        
        Player originalPlayer = event.getOriginal();
        // The original player's UUID is used because the new clone keeps the same UUID, so the
        // per-player map entries still match.
        errorLevelManager.reset(originalPlayer.m_20148_());
        
        // Remove entities on death
        TheWatcherEntity watcher = playerWatchers.get(originalPlayer.m_20148_());
        if (watcher != null && !watcher.m_213877_()) {
            watcher.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        
        TheErrorEntity error = playerErrors.get(originalPlayer.m_20148_());
        if (error != null && !error.m_213877_()) {
            error.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        
        playerWatchers.remove(originalPlayer.m_20148_());
        playerErrors.remove(originalPlayer.m_20148_());
        playerWatcherCDs.remove(originalPlayer.m_20148_());
        playerErrorCDs.remove(originalPlayer.m_20148_());
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        UUID puid = player.m_20148_();
        
        TheWatcherEntity watcher = playerWatchers.get(puid);
        if (watcher != null) {
            watcher.m_142687_(Entity.RemovalReason.DISCARDED);
            playerWatchers.remove(puid);
        }
        
        TheErrorEntity error = playerErrors.get(puid);
        if (error != null) {
            error.m_142687_(Entity.RemovalReason.DISCARDED);
            playerErrors.remove(puid);
        }
        
        spawnCooldowns.remove(puid);
        playerWatcherCDs.remove(puid);
        playerErrorCDs.remove(puid);
        // lastSignPos is cleared on logout, so the previous sign is never destroyed after the
        // player reconnects.
        lastSignPos.remove(puid);
        // Nettoie les Cameos éventuels restants
        List<Entity> cameos = cameoEntities.remove(puid);
        if (cameos != null) {
            for (Entity e : cameos) {
                if (e != null && e.m_6084_()) e.m_142687_(Entity.RemovalReason.DISCARDED);
                cameoSpawnGameTime.remove(e);
            }
        }
        // Logging out fully resets the error level, the same as dying.
        errorLevelManager.reset(puid);
    }
    
    private static void sendTo(ServerPlayer player, Object packet) {
        ErrorPacketHandler.getInstance().send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    private static void awardFirstEncounter(ServerPlayer player) {
        Advancement adv = player.m_20194_().m_129889_()
            .m_136041_(new ResourceLocation("solbezo", "first_encounter"));
        if (adv != null) {
            player.m_8960_().m_135988_(adv, "encounter");
        }
    }
    
    // On mémorise la dernière position du signe pour la détruire au prochain spawn
    private static final Map<UUID, BlockPos> lastSignPos = new HashMap<>();

    private static void placeCreepySign(ServerPlayer player, ServerLevel level,
                                        UUID puid, int errorLevel) {
        // ── Détruit le signe précédent ────────────────────────────────────────
        BlockPos oldPos = lastSignPos.get(puid);
        if (oldPos != null) {
            // The old block is broken only if it is still that sign block, so a player-replaced
            // block at that spot is left in place.
            if (level.m_8055_(oldPos).m_60734_() == Blocks.f_50095_) {
                level.m_46961_(oldPos, false); // sans drop
            }
        }

        BlockPos p = player.m_20183_();
        
        String[] messages = {
            "§0Je te vois", "§0Tu es observé", "§0Il arrive", "§0Derrière toi",
            "§0Nulle part où fuir", "§0Bientôt...", "§0Tu ne dors pas", "§0Je suis là",
            "§0Regarde derrière"
        };
        
        String msg = messages[(int)(Math.random() * messages.length)];
        
        // Trouve un sol solide près du joueur (dans un rayon de 5 blocs)
        // puis pose le signe au-dessus.
        BlockPos signPos = null;
        outer:
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // The scan order is dx, then dz, then dy, so the first valid spot found is biased
                // toward the -x, -z corner.
                for (int dy = -2; dy <= 3; dy++) {
                    BlockPos groundPos = p.m_7918_(dx, dy, dz);
                    BlockPos abovePos  = groundPos.m_7494_();
                    // Le signe doit être posé sur un bloc solide, dans un emplacement
                    // d'air libre sans block entity, et à au moins 5 blocs du joueur.
                    if (abovePos.m_123331_(p) < 25) continue;
                    if (!level.m_8055_(groundPos).m_280296_()) continue;
                    if (!level.m_8055_(abovePos).m_60795_()) continue;
                    if (level.m_7702_(abovePos) != null) continue;
                    
                    // Pose le panneau au-dessus du sol
                    level.m_7731_(abovePos, Blocks.f_50095_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61390_, (int)(Math.random() * 16)),
                        3);
                    
                    if (level.m_7702_(abovePos) instanceof SignBlockEntity sign) {
                        // Texte écrit sur la face avant du panneau
                        sign.m_277073_(text -> text.m_276913_(0, Component.m_237113_(msg)), true);
                        sign.m_6596_();
                    }
                    signPos = abovePos;
                    lastSignPos.put(puid, abovePos);
                    break outer;
                }
            }
        }

        // ── Cameo (niveau 0–1, ~40 % de chance) ──────────────────────────────
        // Une entité apparaît sur le signe et disparaît après 100 ticks.
        if (signPos != null && errorLevel <= 1 && Math.random() < 0.40) {
            spawnCameoEntity(player, level, puid, signPos, errorLevel);
        }
    }

    /**
     * Spawn une entité "cameo" sur le signe ; elle est supprimée après 100 ticks.
     * En niveau 0, la Watcher apparaît une fois sur deux à la place de The Error.
     * Un son de distorsion est joué au moment du clin d'œil.
     */
    private static void spawnCameoEntity(ServerPlayer player, ServerLevel level,
                                         UUID puid, BlockPos signPos, int errorLevel) {
        Entity cameo;
        if (errorLevel == 0 && Math.random() < 0.5) {
            cameo = new TheWatcherEntity(ModEntities.THE_WATCHER.get(), level);
        } else {
            cameo = new TheErrorEntity(ModEntities.THE_ERROR.get(), level);
        }

        // Centre du bloc du signe
        cameo.m_6034_(signPos.m_123341_() + 0.5, signPos.m_123342_(), signPos.m_123343_() + 0.5);
        // A cameo Error is pinned at level 1 and gets no target player, while a cameo Watcher does
        // get the player as its target.
        if (cameo instanceof TheErrorEntity err)  err.setErrorLevel(1);
        if (cameo instanceof TheWatcherEntity w)  w.setTargetPlayerUUID(puid);

        level.m_7967_(cameo);
        cameoEntities.computeIfAbsent(puid, k -> new ArrayList<>()).add(cameo);
        // Mémorise le game time de spawn pour le cleanup défensif dans onServerTick
        cameoSpawnGameTime.put(cameo, level.m_46467_());

        // Son de distorsion au déclenchement du clin d'œil
        level.m_6263_(null,
            signPos.m_123341_(), signPos.m_123342_(), signPos.m_123343_(),
            ModSounds.DISTORTION.get(),
            SoundSource.HOSTILE, 1.5f, 1.0f);
        // Suppression après 100 ticks (5 s) gérée dans onServerTick
    }
}
