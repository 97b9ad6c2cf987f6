/*
 * Checks how the error manager raises a player's level as ticks pass on a test server, with
 * thresholds lowered before each test and restored after it. Each test joins players, runs ticks,
 * and reads level and error time back through the shared manager singleton. Config changes go
 * through set, which stacks an undo step so that restoreConfig can roll them back. The cases cover
 * plain progress, the speed-up factors, clamping, reload from persistent data and a disabled mod.
 */
package com.solbezo.system;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.Deque;

import com.solbezo.TestServer;
import com.solbezo.config.ErrorModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec;

class ErrorProgressionTest {
    private static final ErrorLevelManager M = ErrorLevelManager.getInstance();
    /**
     * Undo steps run newest first, so a value set twice in one test ends at its original value,
     * not the middle one.
     */
    private final Deque<Runnable> undo = new ArrayDeque<>();
    private TestServer t;

    private <T> void set(ForgeConfigSpec.ConfigValue<T> v, T value) {
        T old = v.get();
        undo.push(() -> v.set(old));
        v.set(value);
    }

    @BeforeEach
    void lowThresholds() {
        t = new TestServer();
        // 100/200/300/400 s = 2000/4000/6000/8000 ticks
        set(ErrorModConfig.LEVEL_2_THRESHOLD, 100);
        set(ErrorModConfig.LEVEL_3_THRESHOLD, 200);
        set(ErrorModConfig.LEVEL_4_THRESHOLD, 300);
        set(ErrorModConfig.LEVEL_5_THRESHOLD, 400);
    }

    @AfterEach
    void restoreConfig() {
        while (!undo.isEmpty()) undo.pop().run();
    }

    private static int lvl(ServerPlayer p) {
        return M.getErrorLevel(p);
    }

    private static int time(ServerPlayer p) {
        return M.getPlayerData(p.m_20148_()).errorTime;
    }

    /** Ticks one by one until the player reaches the level; returns the ticks run. */
    private int ticksUntil(ServerPlayer p, int level) {
        int n = 0;
        // The cap of 10000 stops a level that is never reached from hanging the test: the count
        // comes back as 10000 and the equality assert fails.
        while (lvl(p) < level && n < 10000) {
            t.tick(1);
            n++;
        }
        return n;
    }

    @Test
    void levelRisesAtConfiguredThresholdsOutdoorsByDay() {
        ServerPlayer p = t.join(0, 0);
        // By day outdoors the modifier is 1, so level 2 comes at 100 s x 20 = 2000 ticks, and
        // level 3 comes 2000 ticks later, at 4000.
        assertEquals(2000, ticksUntil(p, 2));
        assertEquals(2000, time(p));
        assertEquals(2000, ticksUntil(p, 3));
        assertEquals(3, lvl(p));
    }

    @Test
    void darknessNightAndRoofEachSpeedUpProgress() {
        // Each factor adds multiplier - 1: cave +1, night +2, indoors +4
        set(ErrorModConfig.CAVE_MULTIPLIER, 2.0);
        set(ErrorModConfig.NIGHT_MULTIPLIER, 3.0);
        set(ErrorModConfig.INDOOR_MULTIPLIER, 5.0);
        // This is a second server because day time belongs to a level, and t must stay at day.
        TestServer night = new TestServer();
        night.level.setDayTime(14000);
        ServerPlayer open = t.join(0, 0);
        ServerPlayer roofed = t.join(20, 20);
        ServerPlayer dark = night.join(0, 0);
        ServerPlayer darkRoofed = night.join(20, 20);
        t.set(20, 67, 20, Blocks.STONE);
        night.set(20, 67, 20, Blocks.STONE);

        ServerPlayer[] ps = {dark, roofed, darkRoofed};
        int[] at = new int[3];
        for (int n = 1; n <= 500; n++) {
            t.tick(1);
            night.tick(1);
            for (int i = 0; i < 3; i++) {
                // This records the first tick on which each player reached level 2, with 0 meaning
                // not yet; the roofed player needs 2000 / 6 = 333.3 ticks, so it gets there on
                // tick 334.
                if (at[i] == 0 && lvl(ps[i]) >= 2) at[i] = n;
            }
        }
        // Level 2 needs 2000 effective ticks: x4 at night (dark too),
        // x6 under a roof by day (dark too), x8 under a roof at night
        assertArrayEquals(new int[] {500, 334, 250}, at);
        assertEquals(0, lvl(open));
        assertEquals(500, time(open));
        // Remaining real ticks divide by the same modifier
        assertEquals((4000 - 2000) / 4, M.getTimeUntilNextLevel(dark));
        // The roofed player gained 500 x 6 = 3000, and integer division gives 1000 / 6 = 166 ticks
        // left.
        assertEquals((4000 - 3000) / 6, M.getTimeUntilNextLevel(roofed));
        // 500 x 8 = 4000 meets the level 3 threshold exactly.
        assertEquals(3, lvl(darkRoofed));
        assertEquals((6000 - 4000) / 8, M.getTimeUntilNextLevel(darkRoofed));
    }

    @Test
    void setErrorLevelClampsAndTicksCarryOnFromItsThreshold() {
        ServerPlayer p = t.join(0, 0);
        // Out-of-range levels clamp to 0..5, and the time jumps to that level's threshold: 400 s =
        // 8000 ticks for level 5.
        M.setErrorLevel(p, 9);
        assertEquals(5, lvl(p));
        assertEquals(8000, time(p));
        M.setErrorLevel(p, -2);
        assertEquals(0, lvl(p));
        assertEquals(0, time(p));

        // Level 2 sets the time to 2000, and 10 ticks give 2010, leaving 4000 - 2010 = 1990 to
        // level 3.
        M.setErrorLevel(p, 2);
        t.tick(10);
        assertEquals(2, lvl(p));
        assertEquals(2010, time(p));
        assertEquals(1990, M.getTimeUntilNextLevel(p));
        assertEquals(1990, ticksUntil(p, 3));
    }

    @Test
    void levelAndTimeReloadFromPersistentDataAfterReset() {
        ServerPlayer p = t.join(0, 0);
        M.setErrorLevel(p, 2);
        t.tick(5);
        CompoundTag saved = p.getPersistentData().m_128469_("ErrorData");
        assertEquals(2, saved.m_128451_("ErrorLevel"));
        assertEquals(2005, saved.m_128451_("ErrorTime"));

        // reset drops only the manager's cached entry, so the next tick reloads 2 and 2005 from
        // the saved tag and then adds 1.
        M.reset(p.m_20148_());
        assertEquals(0, lvl(p));
        assertEquals(0, time(p));
        t.tick(1);
        assertEquals(2, lvl(p));
        assertEquals(2006, time(p));
    }

    @Test
    void disabledModNeitherProgressesNorSpawns() {
        set(ErrorModConfig.SPAWN_CHANCE, 0.1);
        set(ErrorModConfig.ENABLE_MOD, false);
        ServerPlayer p3 = t.join(0, 0);
        ServerPlayer p0 = t.join(20, 20);
        M.setErrorLevel(p3, 3);
        // Enabled, p3 would get a Watcher and p0 a sign on the first tick
        t.tick(300);
        // The time stays at 4000, the threshold that setErrorLevel gave, even after 300 ticks.
        assertEquals(4000, time(p3));
        assertEquals(0, time(p0));
        // Only the two players are present, and no sign block entity was placed.
        assertEquals(2, t.level.getEntityList().size());
        assertTrue(t.level.getBlockEntities().isEmpty());
    }
}
