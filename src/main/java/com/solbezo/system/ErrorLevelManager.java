package com.solbezo.system;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.solbezo.config.ErrorModConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-side singleton holding per-player error progress in memory and mirroring level and time
 * into the player's persistent data.
 */
public class ErrorLevelManager {
    private static final ErrorLevelManager INSTANCE = new ErrorLevelManager();
    private static final String ERROR_LEVEL_TAG = "ErrorLevel";
    private static final String ERROR_TIME_TAG = "ErrorTime";
    
    // Tiempos hasta que The Error aparece (en ticks, 20 ticks = 1 segundo)
    private static final int LEVEL_1_THRESHOLD = 6000;   // 5 minutos
    // Levels 2 to 5 come from ErrorModConfig, which counts seconds.
    private static int ticks(ForgeConfigSpec.IntValue seconds) {
        return seconds.get() * 20;
    }

    private Map<UUID, PlayerErrorData> playerData = new HashMap<>();

    private ErrorLevelManager() {}

    public static ErrorLevelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only errorLevel and errorTime survive through NBT; the environment flags, lastSpawnTime and
     * hasSeenError exist only in memory and reset on restart.
     */
    public static class PlayerErrorData {
        public int errorLevel = 0;
        public int errorTime = 0;
        public boolean isInCave = false;
        public boolean isNight = false;
        public boolean isIndoors = false;
        public long lastSpawnTime = 0;
        public boolean hasSeenError = false;

        public void readNBT(CompoundTag tag) {
            if (tag.m_128441_(ERROR_LEVEL_TAG)) {
                this.errorLevel = tag.m_128451_(ERROR_LEVEL_TAG);
            }
            if (tag.m_128441_(ERROR_TIME_TAG)) {
                this.errorTime = tag.m_128451_(ERROR_TIME_TAG);
            }
        }

        public void writeNBT(CompoundTag tag) {
            tag.m_128405_(ERROR_LEVEL_TAG, this.errorLevel);
            tag.m_128405_(ERROR_TIME_TAG, this.errorTime);
        }
    }

    /**
     * Level is clamped to 0..5, e.g. 9 becomes 5 and -2 becomes 0, and the time is set to that
     * level's threshold so progress continues from it.
     */
    public void setErrorLevel(ServerPlayer player, int level) {
        UUID playerUUID = player.m_20148_();
        PlayerErrorData data = playerData.computeIfAbsent(playerUUID, k -> new PlayerErrorData());
        data.errorLevel = Math.max(0, Math.min(5, level));
        
        // Usa el tiempo designado para este nivel
        int thresholdTime = 0;
        switch(data.errorLevel) {
            // Level 1 starts from zero time rather than LEVEL_1_THRESHOLD.
            case 0, 1: thresholdTime = 0; break;
            case 2: thresholdTime = ticks(ErrorModConfig.LEVEL_2_THRESHOLD); break;
            case 3: thresholdTime = ticks(ErrorModConfig.LEVEL_3_THRESHOLD); break;
            case 4: thresholdTime = ticks(ErrorModConfig.LEVEL_4_THRESHOLD); break;
            default: thresholdTime = ticks(ErrorModConfig.LEVEL_5_THRESHOLD); break;
        }
        data.errorTime = thresholdTime;

        // Guardar en NBT
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag errorData = new CompoundTag();
        data.writeNBT(errorData);
        persistentData.m_128365_("ErrorData", errorData);
    }

    /**
     * Called per update; each call adds one to the raw time, then re-evaluates the level.
     */
    public void updatePlayer(ServerPlayer player, Level level) {
        UUID playerUUID = player.m_20148_();
        PlayerErrorData data = playerData.computeIfAbsent(playerUUID, k -> new PlayerErrorData());

        // Lectura desde NBT
        CompoundTag persistentData = player.getPersistentData();
        // Stored values overwrite the in-memory ones on every call, so the NBT copy is the one
        // that counts.
        if (persistentData.m_128441_("ErrorData")) {
            data.readNBT(persistentData.m_128469_("ErrorData"));
        }

        // Incrementar tiempo
        data.errorTime++;

        // Detectar ambiente
        detectEnvironment(player, level, data);

        // Modificar el tiempo efectivo según el ambiente
        float timeModifier = 1.0f;
        if (data.isInCave) {
            timeModifier += ErrorModConfig.CAVE_MULTIPLIER.get() - 1;  // 50% más rápido bajo tierra
        }
        if (data.isNight) {
            timeModifier += ErrorModConfig.NIGHT_MULTIPLIER.get() - 1;  // 30% más rápido de noche
        }
        if (data.isIndoors) {
            timeModifier += ErrorModConfig.INDOOR_MULTIPLIER.get() - 1;  // 20% más rápido bajo techo
        }

        // Each configured multiplier adds its excess over 1.0; with the defaults, 30000 raw ticks at
        // night in a cave give 30000 * 1.8 = 54000 effective.
        int effectiveTime = (int)(data.errorTime * timeModifier);

        // Verificar si sube de nivel
        if (effectiveTime >= ticks(ErrorModConfig.LEVEL_5_THRESHOLD) && data.errorLevel < 5) {
            // Once the last threshold is reached, level 5 is granted at random, about 2% per call,
            // so the wait varies.
            if (Math.random() > 0.98) { // 2% de chance por actualización en nivel máximo
                data.errorLevel = 5;
            }
        } else if (effectiveTime >= ticks(ErrorModConfig.LEVEL_4_THRESHOLD) && data.errorLevel < 4) {
            data.errorLevel = 4;
        } else if (effectiveTime >= ticks(ErrorModConfig.LEVEL_3_THRESHOLD) && data.errorLevel < 3) {
            data.errorLevel = 3;
        } else if (effectiveTime >= ticks(ErrorModConfig.LEVEL_2_THRESHOLD) && data.errorLevel < 2) {
            data.errorLevel = 2;
        } else if (effectiveTime >= LEVEL_1_THRESHOLD && data.errorLevel < 1) {
            data.errorLevel = 1;
        }

        // Guardar cambios
        CompoundTag errorData = new CompoundTag();
        data.writeNBT(errorData);
        persistentData.m_128365_("ErrorData", errorData);

        // Actualizar en memoria
        playerData.put(playerUUID, data);
    }

    /**
     * Light below 8 counts as a cave, so any dark spot qualifies, not only underground.
     */
    private void detectEnvironment(ServerPlayer player, Level level, PlayerErrorData data) {
        // Detectar si está bajo tierra (luz muy baja)
        int lightLevel = level.m_46803_(player.m_20183_());
        data.isInCave = lightLevel < 8;

        // Detectar si es de noche según el tiempo del juego
        long dayTime = level.m_46468_() % 24000L;
        // Night is day-time ticks 13001 through 22999 of each 24000-tick day.
        data.isNight = dayTime > 13000 && dayTime < 23000;

        // Detectar si está bajo techo (no ve el cielo)
        data.isIndoors = !level.m_45527_(player.m_20183_().m_7494_());
    }

    /**
     * Unknown players get a fresh default object that is stored, so changes to it are kept.
     */
    public PlayerErrorData getPlayerData(UUID playerUUID) {
        return playerData.computeIfAbsent(playerUUID, k -> new PlayerErrorData());
    }

    public int getErrorLevel(ServerPlayer player) {
        return getPlayerData(player.m_20148_()).errorLevel;
    }

    /**
     * Returns remaining real ticks: effective remaining time divided by the current multiplier.
     * Level 5 or higher returns 0.
     */
    public int getTimeUntilNextLevel(ServerPlayer player) {
        PlayerErrorData data = getPlayerData(player.m_20148_());
        
        // Calcular modificador de ambiente
        float timeModifier = 1.0f;
        if (data.isInCave) timeModifier += ErrorModConfig.CAVE_MULTIPLIER.get() - 1;
        if (data.isNight) timeModifier += ErrorModConfig.NIGHT_MULTIPLIER.get() - 1;
        if (data.isIndoors) timeModifier += ErrorModConfig.INDOOR_MULTIPLIER.get() - 1;

        int effectiveTime = (int)(data.errorTime * timeModifier);
        int nextThreshold = 0;

        switch(data.errorLevel) {
            case 0: nextThreshold = LEVEL_1_THRESHOLD; break;
            case 1: nextThreshold = ticks(ErrorModConfig.LEVEL_2_THRESHOLD); break;
            case 2: nextThreshold = ticks(ErrorModConfig.LEVEL_3_THRESHOLD); break;
            case 3: nextThreshold = ticks(ErrorModConfig.LEVEL_4_THRESHOLD); break;
            case 4: nextThreshold = ticks(ErrorModConfig.LEVEL_5_THRESHOLD); break;
            default: nextThreshold = -1; break;
        }

        // A non-positive threshold marks the maximum level.
        if (nextThreshold <= 0) return 0;
        int effectiveRemaining = Math.max(0, nextThreshold - effectiveTime);
        return (int)(effectiveRemaining / timeModifier);
    }

    /**
     * Clears only the memory copy; the next update reloads from persistent data.
     */
    public void reset(UUID playerUUID) {
        playerData.remove(playerUUID);
    }
}
