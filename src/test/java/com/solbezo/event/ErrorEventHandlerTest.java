/*
 * Drives the event handler through whole server ticks on a fresh TestServer for each test. It
 * checks signs, sign cameos, the Watcher and the Error against each player's error level, and
 * checks removal on death and logout. The level manager singleton and the handler's static maps
 * outlive each test, so tests clear or work around leftovers. SPAWN_CHANCE is raised to 0.1 before
 * every test and restored after. Random outcomes are made near certain through many ticks or many
 * players, with the odds stated where they are used.
 */
package com.solbezo.event;

import static com.solbezo.event.ErrorEventHandler.*;
import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.entity.Entity.RemovalReason.DISCARDED;

import java.util.*;

import com.solbezo.TestServer;
import com.solbezo.config.ErrorModConfig;
import com.solbezo.entity.*;
import com.solbezo.system.ErrorLevelManager;

import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

class ErrorEventHandlerTest {
    /**
     * This singleton is shared by all tests, so a level set here stays until it is overwritten or
     * reset by death or logout.
     */
    static final ErrorLevelManager M = ErrorLevelManager.getInstance();
    /**
     * These are the texts a level-0 sign may show; a placed sign's first line must match one of
     * them.
     */
    static final List<String> MSGS = List.of("§0Je te vois", "§0Tu es observé", "§0Il arrive", "§0Derrière toi",
        "§0Nulle part où fuir", "§0Bientôt...", "§0Tu ne dors pas", "§0Je suis là", "§0Regarde derrière");
    TestServer t;
    PlayerList pl;
    double chance;

    @BeforeEach void start() {
        t = new TestServer();
        pl = t.server.m_6846_();
        // The setting is global, so it is saved here for restore and does not leak into later
        // tests.
        chance = ErrorModConfig.SPAWN_CHANCE.get();
        ErrorModConfig.SPAWN_CHANCE.set(0.1); // The Error comes within a few ticks at level 3+
    }
    @AfterEach void restore() { ErrorModConfig.SPAWN_CHANCE.set(chance); }

    ServerPlayer join(double x, double z, int level) {
        var p = t.join(x, z);
        // Only the starting level is set here; ticks may change it later, which is why one test
        // sets it again every tick.
        M.setErrorLevel(p, level);
        return p;
    }

    static List<Entity> mobs(ServerLevel l) {
        // Any Watcher or Error in the level counts, cameos included, whatever the handler's maps
        // hold.
        return l.getEntityList().stream().filter(e -> e instanceof TheWatcherEntity || e instanceof TheErrorEntity).toList();
    }

    // 250 ticks at 10 %: no Error only with chance 0.9^250 < 1e-11
    TheErrorEntity awaitError(ServerPlayer p) {
        // The loop stops once the handler's map has an Error for this player; it returns null if
        // none came within 250 ticks.
        for (int i = 0; i < 250 && !getPlayerErrors().containsKey(p.m_20148_()); i++) t.tick(1);
        return getPlayerErrors().get(p.m_20148_());
    }

    // 49 level-0 players, 12 blocks apart on the floor
    List<ServerPlayer> grid() {
        List<ServerPlayer> ps = new ArrayList<>();
        // For example, i=0 gives (−35,−35) and i=48 gives (37,37), so every player stays on the
        // −40..40 floor.
        for (int i = 0; i < 49; i++) ps.add(join(-35 + 12 * (i % 7), -35 + 12 * (i / 7), 0));
        return ps;
    }

    static void assertNear(Entity e, ServerPlayer p) {
        // This measures horizontal distance only; height is ignored.
        double d = Math.hypot(e.m_20185_() - p.m_20185_(), e.m_20189_() - p.m_20189_());
        // 12 to 30 blocks is the ring checked for where the Watcher is placed.
        assertTrue(d >= 12 && d <= 30, "" + d);
    }

    SignBlockEntity onlySign() {
        // Requiring exactly one block entity makes a second sign, or any leftover block entity,
        // fail here.
        assertEquals(1, t.level.getBlockEntities().size());
        return (SignBlockEntity) t.level.getBlockEntities().values().iterator().next();
    }

    @Test
    void level0PlacesSignOnSolidGroundInFreeAirAtLeast5Away() {
        // Floor corner: near spots lack ground or are too close; glass takes one
        var p = join(-38, -38, 0);
        // The glass takes one candidate spot; the assertions below show the sign went elsewhere
        // and the glass was not replaced.
        t.set(-40, 64, -33, Blocks.GLASS);
        // A single server tick is enough for the first level-0 sign.
        t.tick(1);
        var sign = onlySign();
        var pos = sign.getBlockPos();
        assertSame(Blocks.f_50095_, t.level.m_8055_(pos).m_60734_());
        // This is a squared distance: 25 or more means at least 5 blocks from the player's block.
        assertTrue(pos.m_123331_(p.m_20183_()) >= 25);
        // The block under the sign must pass the ground check, so a sign never sits over air.
        assertTrue(t.level.m_8055_(pos.m_7918_(0, -1, 0)).m_280296_());
        assertSame(Blocks.GLASS, t.level.m_8055_(new BlockPos(-40, 64, -33)).m_60734_());
        assertTrue(MSGS.contains(sign.getFrontText().getMessage(0, false).getString()));
    }

    @Test
    void nextSignComesAfter18000TicksAndBreaksThePreviousOne() {
        var p = join(0, 0, 0);
        t.tick(1);
        var first = onlySign().getBlockPos();
        mobs(t.level).forEach(e -> e.m_142687_(DISCARDED)); // no cameo placing signs
        p.m_6034_(12, 64, 0);
        for (int i = 0; i < 18001; i++) {
            // At i=18000, exactly 18000 ticks have passed since the first sign and it is still the
            // only one; the next tick must break it and place another.
            if (i == 18000) assertEquals(Set.of(first), t.level.getBlockEntities().keySet());
            M.setErrorLevel(p, 0); // stay at level 0
            t.tick(1);
        }
        // The first sign's spot is left as air, not as some other block.
        assertTrue(t.level.m_8055_(first).m_60795_());
        assertNotEquals(first, onlySign().getBlockPos());
    }

    @Test
    void cameoStandsOnSignWithDistortionAndGoesAfter100Ticks() {
        grid();
        t.tick(1);
        // 49 signs: no cameo at all only with chance 0.6^49 < 1e-10
        List<Entity> cameos = mobs(t.level);
        assertFalse(cameos.isEmpty());
        // Each cameo stands in a sign block, and a distortion sound was played at that block's
        // integer corner coordinates, not its centre.
        for (Entity c : cameos) {
            var b = c.m_20183_();
            assertSame(Blocks.f_50095_, t.level.m_8055_(b).m_60734_());
            assertTrue(t.level.playedSounds.stream().anyMatch(s -> s.sound().getLocation().equals(new ResourceLocation("solbezo", "distortion"))
                && s.x() == b.m_123341_() && s.y() == b.m_123342_() && s.z() == b.m_123343_()));
        }
        // Cameos are still present 100 ticks after appearing and are gone on the 101st tick.
        t.tick(100);
        cameos.forEach(c -> assertFalse(c.m_213877_()));
        t.tick(1);
        cameos.forEach(c -> assertTrue(c.m_213877_()));
    }

    @Test
    void watcherAppearsComesBackAfterCooldownAndFollowsBeyond50() {
        var p = join(0, 0, 1);
        t.tick(1);
        // One tick is enough to spawn a Watcher for a level-1 player.
        var w = (TheWatcherEntity) mobs(t.level).get(0);
        assertEquals(p.m_20148_(), w.getTargetPlayerUUID());
        assertNear(w, p);
        // Removing the Watcher by hand starts the level-1 cooldown.
        w.m_142687_(DISCARDED);
        // No Watcher may come back during these 400 ticks; the very next tick brings it back.
        t.tick(400); // level 1 cooldown
        assertTrue(mobs(t.level).isEmpty());
        t.tick(1);
        var back = (TheWatcherEntity) mobs(t.level).get(0);
        assertEquals(p.m_20148_(), back.getTargetPlayerUUID());
        t.tick(400);
        // Moving it 55 blocks away, beyond 50, means the next tick must bring it back into the
        // 12..30 ring.
        back.m_6034_(55, 64, 0);
        t.tick(1);
        assertNear(back, p);
    }

    @Test
    void errorAppearsAtLevel3FollowsLevelAndGoesBelow3() {
        var p = join(0, 0, 3);
        var e = awaitError(p);
        assertTrue(t.level.getEntityList().contains(e));
        assertEquals(p.m_20148_(), e.getTargetPlayerUUID());
        assertEquals(3, e.getErrorLevel());
        // Meeting the Error completes the first_encounter advancement for that player.
        assertTrue(p.m_8960_().getOrStartProgress(t.server.m_129889_().m_136041_(
            new ResourceLocation("solbezo", "first_encounter"))).isDone());
        M.setErrorLevel(p, 4);
        t.tick(1);
        // The Error picks up the player's new level within one tick.
        assertEquals(4, e.getErrorLevel());
        M.setErrorLevel(p, 2);
        t.tick(1);
        // Lowering the level below 3 removes the Error on the next tick.
        assertTrue(e.m_213877_());
    }

    @Test
    void creativeSpectatorNetherAndEndPlayersAreLeftAlone() {
        // These are the Overworld, Nether and End levels; the last two get a stone block as sign
        // ground, so only their dimension can be what stops a sign.
        List<ServerLevel> levels = List.of(t.level, t.server.getLevel(Level.f_46429_), t.server.getLevel(Level.f_46430_));
        // Levels 0 and 1 would otherwise bring a sign or a Watcher within a tick.
        for (int lv = 0; lv <= 1; lv++) {
            join(20 * lv, -20, lv).setGameMode(GameType.CREATIVE);
            join(20 * lv, 20, lv).setGameMode(GameType.SPECTATOR);
            for (ServerLevel l : levels.subList(1, 3)) {
                l.m_7731_(new BlockPos(-5, 63, -5), Blocks.STONE.m_49966_(), 3); // ground for a sign
                M.setErrorLevel(pl.login(l, UUID.randomUUID(), 0, 64, 0), lv);
            }
        }
        // After five ticks, none of the three levels may hold a block entity or a mob.
        t.tick(5);
        for (ServerLevel l : levels) {
            assertTrue(l.getBlockEntities().isEmpty());
            assertTrue(mobs(l).isEmpty());
        }
    }

    @Test
    void deathResetsLevelAndRemovesWatcherAndError() {
        var p = join(0, 0, 3);
        var id = p.m_20148_();
        var e = awaitError(p);
        var w = getPlayerWatchers().get(id);
        // respawn returns a new player object; the old Watcher and Error go at once, while the
        // level reset shows after one tick.
        var q = pl.respawn(p, false);
        assertTrue(e.m_213877_() && w.m_213877_());
        t.tick(1);
        assertEquals(0, M.getErrorLevel(q));
        // Both maps have lost the player's entry, so lookups give null.
        assertFalse(getPlayerWatchers().containsKey(id) || getPlayerErrors().containsKey(id));
    }

    @Test
    void logoutRemovesEntitiesCameosCooldownsAndLevel() {
        var a = join(0, 0, 3);
        var id = a.m_20148_();
        var e = awaitError(a);
        var w = getPlayerWatchers().get(id);
        // The level-0 grid supplies cameos, which must also go when the grid players log out.
        List<ServerPlayer> grid = grid();
        t.tick(1);
        List<Entity> cameos = new ArrayList<>(mobs(t.level));
        cameos.removeAll(List.of(e, w));
        assertFalse(cameos.isEmpty());
        // Logging out the owner removes its mobs and resets its level; logging out the grid
        // removes their cameos.
        pl.remove(a);
        grid.forEach(pl::remove);
        assertTrue(e.m_213877_() && w.m_213877_());
        cameos.forEach(c -> assertTrue(c.m_213877_()));
        // Data is still looked up by id after logout and shows level 0.
        assertEquals(0, M.getPlayerData(id).errorLevel);
        // Back again: no cooldown is left, so a sign and an Error come at once
        Set<Object> old = new HashSet<>(t.level.getBlockEntities().values());
        // The grid's last player logs back in at its old spot at level 0, so a new sign shows no
        // sign cooldown was kept.
        M.setErrorLevel(pl.login(t.level, grid.get(48).m_20148_(), 37, 64, 37), 0);
        // The player logs in again with the same id it had before logging out.
        var a2 = pl.login(t.level, id, 0, 64, 0);
        M.setErrorLevel(a2, 3);
        t.tick(1);
        assertTrue(t.level.getBlockEntities().values().stream().anyMatch(b -> !old.contains(b)));
        assertNotNull(awaitError(a2)); // an Error cooldown left over would hold it 299 ticks
    }

    @Test
    void gettersAnswerWhatIsInTheWorld() {
        // Errors left by other tests go, through their owners' logout
        for (UUID u : new ArrayList<>(getPlayerErrors().keySet()))
            pl.remove(pl.login(t.level, u, 0, 64, 0));
        var p = join(0, 0, 3);
        var id = p.m_20148_();
        // One tick spawns the Watcher at level 3 as well.
        t.tick(1);
        var w = getPlayerWatchers().get(id);
        assertTrue(t.level.getEntityList().contains(w));
        w.m_142687_(DISCARDED);
        t.tick(1);
        // A hand-discarded Watcher is noticed on the next tick, and its map entry goes.
        assertFalse(getPlayerWatchers().containsKey(id));
        var e = awaitError(p);
        assertTrue(t.level.getEntityList().contains(e));
        // getGlobalError returns this Error because the cleanup above left it as the only one.
        assertSame(e, getGlobalError());
        e.m_142687_(DISCARDED);
        t.tick(1);
        assertFalse(getPlayerErrors().containsKey(id));
        // With its only Error discarded, the global getter returns null.
        assertNull(getGlobalError());
    }

    @Test
    void errorWithoutTargetDoesNotStopTheTickAndOwnErrorAppears() {
        // This Error has no target player set and is added straight to the level.
        var stray = new TheErrorEntity(ModEntities.THE_ERROR.get(), t.level);
        t.level.m_7967_(stray);
        var p = join(0, 0, 3);
        // The tick has to pass over the targetless Error and still spawn this player's own.
        var e = assertDoesNotThrow(() -> awaitError(p));
        assertNotSame(stray, e);
        assertEquals(p.m_20148_(), e.getTargetPlayerUUID());
    }
}
