package com.solbezo.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.solbezo.TestServer;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Both stalkers on a stand-in level; only the level ticks, so ErrorEventHandler stays out. */
class StalkerEntitiesTest {
    @Test
    void lookedAtWhileShownBothScreamAndVanishAndTheErrorComesBack2400TicksLater() {
        // Pass 0 tests a level 1 Error, pass 1 the Watcher, each on a fresh server.
        for (int i = 0; i < 2; i++) {
            TestServer t = new TestServer();
            ServerPlayer p = t.join(0.5, 0.5);
            p.setYRot(180); // looking away
            // Yaw 180 faces north, so an entity 5 blocks south is behind the player.
            Monster e = i == 0 ? error(t, p, 1, 0.5, 5.5) : watcher(t, p, 0.5, 64, 5.5);
            run(t, 5); // the Watcher shows itself: the player can see it
            assertFalse(e.m_20145_());
            // Yaw 0 faces south, straight at the entity.
            p.setYRot(0);
            t.level.tick();
            assertEquals(1, heard(t, 0, "distortion", p.m_20182_()));
            double d = e.m_20270_(p);
            // The vanish sends it 30 to 60 blocks away for the Error, 30 to 70 for the Watcher.
            assertTrue(e.m_20145_() && d >= 30 && d <= (i == 0 ? 60 : 70), "" + d);
            if (i == 1) continue;
            t.level.getEntityList().remove(p); // the player leaves: no AI roll (a flash) ends the wait early
            // One tick short of the return, so it must still be hidden just below.
            run(t, 2398);
            assertTrue(e.m_20145_());
            // The player is added back so the return sound can be checked at his position.
            t.level.m_7967_(p);
            t.level.tick(); // 2400 ticks after the vanish
            assertTrue(!e.m_20145_() && ((TheErrorEntity) e).getIsVisible());
            assertEquals(1, heard(t, 0, "error_ambient", p.m_20182_()));
        }
    }

    @Test
    void errorAtLevel1FadesOutFromAPlayerTooCloseAndALookDuringThatCooldownVanishesSilently() {
        int silent = 0; // the cooldown outlasts the fade in about 6 trials of 10
        // Twenty trials at about 6 in 10 each make an all-loud run very unlikely.
        for (int i = 0; i < 20; i++) {
            TestServer t = new TestServer();
            ServerPlayer p = t.join(0.5, 0.5);
            p.setYRot(180);
            t.set(0, 66, 0, Blocks.STONE); // a roof: in the dark only 20 blocks is too close
            TheErrorEntity e = error(t, p, 1, 0.5, 25.5);
            run(t, 10);
            assertFalse(e.m_20145_());
            // With the roof gone, 25 blocks counts as too close, so the Error fades from here.
            t.set(0, 66, 0, Blocks.AIR);
            for (int k = 0; k < 50 && !e.m_20145_(); k++) t.level.tick(); // a rare flash may come first
            double d = e.m_20270_(p);
            // The fade clears the visible flag and moves it 50 to 70 blocks off.
            assertTrue(!e.getIsVisible() && d >= 50 && d <= 70, "" + d);
            // the player walks 20 blocks toward it and turns his back until it is there again
            Vec3 v = p.m_20182_();
            // Moves the player 20 blocks along the unit vector toward the entity, e.g. from 60
            // blocks away to 40.
            p.m_146884_(v.m_82549_(e.m_20182_().m_82546_(v).m_82541_().m_82490_(20)));
            face(p, e);
            p.setYRot(p.getYRot() + 180);
            // Waits up to 200 ticks for it to show again.
            for (int k = 0; k < 200 && e.m_20145_(); k++) t.level.tick();
            if ((t.level.m_46467_() + 1) % 10 == 0) t.level.tick(); // look off an AI tick: no flash after
            // Sounds before this index are ignored, so only the look's own distortion is counted.
            int n = t.level.playedSounds.size();
            face(p, e);
            t.level.tick();
            assertTrue(e.m_20145_());
            if (heard(t, n, "distortion", p.m_20182_()) == 0) silent++;
        }
        // At least one look must have vanished it without a sound.
        assertTrue(silent > 0);
    }

    @Test
    void errorFromLevel3WalksToThePlayerAndHitsFasterAndMoreOftenAtHigherLevels() {
        // Six slots so levels 3 to 5 index directly.
        int[] hits = new int[6];
        for (int lvl = 3; lvl <= 5; lvl++) {
            TestServer t = new TestServer();
            ServerPlayer p = t.join(0.5, 0.5);
            p.setYRot(180);
            TheErrorEntity e = error(t, p, lvl, 0.5, 20.5);
            run(t, 12);
            float d = e.m_20270_(p);
            t.level.tick(); // one step of its navigation toward the player
            // One navigation step closes 0.28, 0.56 or 0.805 blocks at levels 3, 4 and 5.
            assertEquals(new double[] {0.28, 0.56, 0.805}[lvl - 3], d - e.m_20270_(p), 1e-4);
            run(t, 6);
            for (int i = 0; i < 2000; i++) { // hits counted over 2000 AI passes
                // One block east at its own height keeps the player in reach on every pass.
                p.m_6034_(e.m_20185_() + 1, e.m_20186_(), e.m_20189_()); // the player steps next to it
                t.level.tick(); // an AI tick
                // The player starts at 20 health, so any drop means a hit, and a hit must cost
                // exactly 1.
                if (p.getHealth() < 20) {
                    // it vanishes (at level 3 a rare flash may show it again at once)
                    assertTrue(p.getHealth() == 19 && (e.m_20145_() || lvl == 3));
                    hits[lvl]++;
                    // Restored so the next hit shows as a drop again.
                    p.setHealth(20);
                }
                // These 9 ticks plus the one above make one 10-tick AI pass.
                run(t, 9);
            }
        }
        // Level 3 must hit at least once, and counts must rise strictly with level.
        assertTrue(0 < hits[3] && hits[3] < hits[4] && hits[4] < hits[5], Arrays.toString(hits));
    }

    @Test
    void bothKnockStandAtAWindowHideBehindALogFlipALightAndPlaceASignNearThePlayer() {
        // Pass 0 tests a level 2 Error, pass 1 the Watcher.
        for (int i = 0; i < 2; i++) {
            boolean w = i == 1;
            TestServer t = new TestServer();
            ServerPlayer p = t.join(0.5, 0.5);
            if (w) p.setYRot(180); else p.setXRot(90); // the Error's player looks down, never at it
            t.set(0, 66, 0, Blocks.STONE); // a roof: in the dark they act more often
            // Only the Watcher is expected to break this block, see the "wall" entry below.
            t.set(1, 64, 0, Blocks.STONE); // a wall beside the player
            if (w) t.set(-1, 64, 0, Blocks.OAK_DOOR); // found before the window
            // The window is four blocks north at eye height.
            t.set(0, 65, -4, Blocks.GLASS);
            t.set(0, 65, -1, Blocks.STONE); // out of sight: the Watcher then appears behind him more often
            // A two-high log six blocks south; the hiding spot checked below is two blocks past
            // it.
            t.set(0, 64, 6, Blocks.OAK_LOG);
            t.set(0, 65, 6, Blocks.OAK_LOG);
            BlockPos lp = new BlockPos(2, 64, 2);
            // The state placed at lp; soul is the flipped state it must be switched to, and "back"
            // needs light again afterwards.
            BlockState light = w ? Blocks.f_50681_.m_49966_().m_61124_(BlockStateProperties.f_61435_, true)
                : Blocks.f_50082_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST);
            BlockState soul = w ? Blocks.f_50682_.m_49966_().m_61124_(BlockStateProperties.f_61435_, true)
                : Blocks.f_50140_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST);
            t.level.m_7731_(lp, light, 3);
            Monster e = w ? watcher(t, p, 0.5, 64, 20.5) : error(t, p, 2, 0.5, 20.5);
            Vec3 pos = p.m_20182_(), eye = p.m_146892_(), glass = new Vec3(0.5, 65.5, -3.5);
            // The Watcher knocks at the door spot beside the player, the Error at the window.
            Vec3 knock = w ? new Vec3(-0.5, 64.5, 0.5) : glass;
            Set<String> seen = new TreeSet<>();
            // 40000 ticks give every rare act a chance to happen at least once.
            for (int k = 0; k < 40000; k++) {
                // The size before the tick lets heard count only this tick's sounds.
                int n = t.level.playedSounds.size();
                t.level.tick();
                Vec3 at = e.m_20182_();
                BlockState ls = t.level.m_8055_(lp);
                if (ls.equals(soul)) seen.add("soul");
                // "back" counts only after "soul": the light was flipped and then restored.
                if (ls.equals(light) && seen.contains("soul")) seen.add("back");
                boolean shown = !e.m_20145_();
                // A knock needs the entity shown, standing exactly on the knock point, with the
                // sound played there.
                if (shown && at.distanceToSqr(knock) == 0 && heard(t, n, w ? "door_knock" : "window_knock", knock) > 0) seen.add("knock");
                // two blocks off the window toward the player, facing him
                if (Math.abs(dist(at, glass) - 2) < 1e-6 && Math.abs(dist(at, pos) + 2 - dist(glass, pos)) < 1e-6
                    && e.m_20154_().m_82526_(eye.m_82546_(e.m_146892_()).m_82541_()) > 0.9999) seen.add("window");
                // behind the log; the Error hidden there, not faded (that clears its visible flag)
                if (at.distanceToSqr(new Vec3(0.5, 64, 8.5)) == 0 && (w || !shown && ((TheErrorEntity) e).getIsVisible())) seen.add("log");
                double b = at.f_82481_ - 0.5; // the player looks north: behind is south
                // Behind means shown, footsteps heard at the player, lined up on x, on the floor,
                // and a whole 1 to 3 blocks south.
                if (shown && heard(t, n, "footsteps", pos) > 0 && Math.abs(at.f_82479_ - 0.5) < 1e-9 && at.f_82480_ == 64
                    && b >= 1 && b <= 3 && Math.abs(b - Math.rint(b)) < 1e-9) seen.add("behind");
            }
            // Counts only this exact event at the wall block with stone's state id.
            if (t.level.levelEvents.contains(new Level.LevelEvent(2001, new BlockPos(1, 64, 0), Block.m_49956_(Blocks.STONE.m_49966_())))) seen.add("wall");
            if (t.level.getBlockEntities().values().stream().anyMatch(s -> s instanceof SignBlockEntity sign
                && sign.getFrontText().getMessage(0, false).getString().startsWith("\u00a70"))) seen.add("sign");
            // Placing the sign must also grant the sign_tampering advancement.
            if (p.m_8960_().getOrStartProgress(t.server.m_129889_().m_136041_(new ResourceLocation("solbezo", "sign_tampering"))).isDone()) seen.add("award");
            // Both must do all of these; only the Watcher also walks behind and breaks the wall.
            Set<String> all = new TreeSet<>(List.of("award", "back", "knock", "log", "sign", "soul", "window"));
            if (w) all.addAll(List.of("behind", "wall"));
            assertEquals(all, seen);
            assertEquals(List.of(), t.level.droppedResources); // flipping the light makes no items
        }
    }

    @Test
    void watcherStartsHiddenAndShowsItselfOnlyWhileThePlayerCanSeeIt() {
        TestServer t = new TestServer();
        ServerPlayer p = t.join(0.5, 0.5);
        p.setYRot(180); // looking away
        TheWatcherEntity w = watcher(t, p, 0.5, 64, 40.5); // beyond its scare range: nothing random moves it
        assertTrue(w.m_20145_());
        // Five ticks cover one line-of-sight check.
        run(t, 5);
        assertFalse(w.m_20145_());
        t.set(0, 65, 20, Blocks.STONE); // a wall between their eyes
        run(t, 5);
        assertTrue(w.m_20145_());
        t.set(0, 65, 20, Blocks.AIR);
        run(t, 5);
        assertFalse(w.m_20145_());
    }

    @Test
    void watcherAppearsPastTheBedWhileThePlayerSleepsAndLeavesWhenHeWakes() {
        TestServer t = new TestServer();
        ServerPlayer p = t.join(0.5, 0.5);
        p.m_6034_(0.5, 65, 0.5); // on the bed, under the sky
        p.setYRot(180);
        BlockPos bed = new BlockPos(0, 64, 0);
        // Bed at the origin facing south; the expected spot is two blocks south of it.
        t.level.m_7731_(bed, Blocks.RED_BED.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
        TheWatcherEntity w = watcher(t, p, 0.5, 20, 0.5); // under the floor, out of sight and scare range
        Vec3 spot = new Vec3(0.5, 64, 2.5);
        // Twenty nights: appearing and leaving must repeat each time.
        for (int night = 0; night < 20; night++) {
            p.startSleeping(bed);
            // Up to 40 ticks for it to reach the spot.
            for (int i = 0; i < 40 && w.m_20182_().distanceToSqr(spot) > 0; i++) t.level.tick();
            assertFalse(w.m_20145_());
            assertEquals(0, w.m_20182_().distanceToSqr(spot));
            if ((t.level.m_46467_() + 1) % 5 == 0) t.level.tick(); // wake off a line-of-sight check
            p.stopSleeping();
            t.level.tick();
            double d = w.m_20270_(p);
            // On waking it hides and moves 25 to 55 blocks away.
            assertTrue(w.m_20145_() && d >= 25 && d <= 55, "" + d);
        }
    }

    @Test
    void bothTakeNoDamageAndKeepLevelAndTargetThroughNbt() {
        TestServer t = new TestServer();
        ServerPlayer p = t.join(0.5, 0.5);
        TheErrorEntity e = error(t, p, 4, 0.5, 5.5);
        TheWatcherEntity w = watcher(t, p, 0.5, 64, 5.5);
        for (Monster m : List.of(e, w)) {
            // Damage is refused and health stays at 1.
            assertFalse(m.m_6469_(m.m_269291_().m_269333_(p), 5));
            assertEquals(1, m.getHealth());
        }
        TheErrorEntity e2 = new TheErrorEntity(ModEntities.THE_ERROR.get(), t.level);
        // A save and load into a fresh entity must keep the error level and the target.
        e2.load(e.saveWithoutId(new CompoundTag()));
        assertEquals(4, e2.getErrorLevel());
        assertEquals(p.m_20148_(), e2.getTargetPlayerUUID());
        TheWatcherEntity w2 = new TheWatcherEntity(ModEntities.THE_WATCHER.get(), t.level);
        w2.load(w.saveWithoutId(new CompoundTag()));
        assertEquals(p.m_20148_(), w2.getTargetPlayerUUID());
    }

    private static TheErrorEntity error(TestServer t, ServerPlayer p, int level, double x, double z) {
        TheErrorEntity e = new TheErrorEntity(ModEntities.THE_ERROR.get(), t.level);
        e.setTargetPlayerUUID(p.m_20148_());
        e.setErrorLevel(level);
        // Target and level are set before the entity joins the level; y is always the floor top,
        // 64.
        e.m_6034_(x, 64, z);
        t.level.m_7967_(e);
        return e;
    }

    private static TheWatcherEntity watcher(TestServer t, ServerPlayer p, double x, double y, double z) {
        TheWatcherEntity w = new TheWatcherEntity(ModEntities.THE_WATCHER.get(), t.level);
        w.setTargetPlayerUUID(p.m_20148_());
        w.m_6034_(x, y, z);
        t.level.m_7967_(w);
        return w;
    }

    private static void run(TestServer t, int ticks) {
        for (int i = 0; i < ticks; i++) t.level.tick();
    }

    /** Turns the player to look straight at the entity. */
    private static void face(ServerPlayer p, Monster e) {
        // Yaw 0 faces +z and -90 faces +x, hence atan2(-dx, dz); an entity due south gives 0.
        p.setYRot((float) Math.toDegrees(Math.atan2(p.m_20185_() - e.m_20185_(), e.m_20189_() - p.m_20189_())));
    }

    private static double dist(Vec3 a, Vec3 b) {
        return Math.sqrt(a.distanceToSqr(b));
    }

    /** Sounds solbezo:path played at the spot since index from. */
    private static long heard(TestServer t, int from, String path, Vec3 at) {
        List<Level.PlayedSound> s = t.level.playedSounds;
        // Position must match to within 1e-9 squared, so only sounds played at that exact spot
        // count.
        return s.subList(from, s.size()).stream().filter(x -> x.sound().getLocation().getPath().equals(path)
            && new Vec3(x.x(), x.y(), x.z()).distanceToSqr(at) < 1e-9).count();
    }
}
