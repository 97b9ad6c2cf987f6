// Stand-in for the dedicated server's main: loads the mod, builds a small overworld, logs one survival player in,
// runs server ticks and reports what the mod did. It is the example of this project, not a game.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.solbezo.entity.TheErrorEntity;
import com.solbezo.system.ErrorLevelManager;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public class Main {
    /**
     * Unlike the real server main, this takes only these four options and throws on any other.
     */
    public static void main(String[] args) {
        int ticks = 1200, level = -1;
        long time = 1000;
        boolean inside = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                case "--level" -> level = Integer.parseInt(args[++i]);
                case "--time" -> time = Long.parseLong(args[++i]);
                case "--inside" -> inside = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                    + " (options: --ticks N, --level L, --time T, --inside)");
            }
        }

        ModLoader.load();
        MinecraftServer server = new MinecraftServer();
        ServerLevel world = server.overworld();
        world.setDayTime(time);
        List<BlockPos> lights = buildWorld(world);

        UUID uuid = UUID.randomUUID();
        ServerPlayer player = server.m_6846_().login(world, uuid, inside ? 7.5 : 0.5, 64, 0.5);
        if (level >= 0) ErrorLevelManager.getInstance().setErrorLevel(player, level);

        // Ticks run back to back with no wall-clock pacing, unlike the real server loop at 20
        // ticks per second.
        for (int i = 0; i < ticks; i++) server.tickServer();
        report(server, world, uuid, ticks, lights);
    }

    /** Grass at y=63, a closed plank hut with a door, a glass pane, a torch, a lantern and a bed; a log column outside. */
    private static List<BlockPos> buildWorld(ServerLevel w) {
        for (int x = -40; x <= 40; x++) for (int z = -40; z <= 40; z++) set(w, x, 63, z, Blocks.GRASS_BLOCK);
        for (int x = 4; x <= 10; x++) {
            for (int z = -3; z <= 3; z++) {
                set(w, x, 67, z, Blocks.OAK_PLANKS);
                if (x == 4 || x == 10 || z == -3 || z == 3) {
                    for (int y = 64; y <= 66; y++) set(w, x, y, z, Blocks.OAK_PLANKS);
                }
            }
        }
        for (int y = 64; y <= 65; y++) {
            w.m_7731_(new BlockPos(4, y, 0), Blocks.OAK_DOOR.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST), 3);
        }
        set(w, 7, 65, -3, Blocks.GLASS);
        w.m_7731_(new BlockPos(8, 64, 2), Blocks.RED_BED.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
        for (int y = 64; y <= 68; y++) set(w, -6, y, 3, Blocks.OAK_LOG);
        set(w, 9, 64, -2, Blocks.f_50081_);
        set(w, 5, 66, -2, Blocks.f_50681_);
        return List.of(new BlockPos(9, 64, -2), new BlockPos(5, 66, -2));
    }

    private static void set(ServerLevel w, int x, int y, int z, Block block) {
        w.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    private static void report(MinecraftServer server, ServerLevel world, UUID uuid, int ticks, List<BlockPos> lights) {
        ServerPlayer player = (ServerPlayer) world.m_8791_(uuid);
        ErrorLevelManager.PlayerErrorData data = ErrorLevelManager.getInstance().getPlayerData(uuid);
        System.out.printf("After %d ticks (day time %d):%n", ticks, world.m_46468_());
        System.out.printf("player: error level %d, error time %d, health %.1f, at %s%n",
            data.errorLevel, data.errorTime, player.getHealth(), player.m_20182_());

        List<String> lines = new ArrayList<>();
        for (Entity e : world.getEntityList()) {
            if (e instanceof Player) continue;
            String line = String.format("  %s at %s, %.1f blocks from the player, %s",
                ForgeRegistries.ENTITY_TYPES.getKey(e.getType()), e.m_20182_(), e.m_20270_(player),
                e.m_20145_() ? "invisible" : "visible");
            if (e instanceof TheErrorEntity error) line += ", error level " + error.getErrorLevel();
            lines.add(line);
        }
        print("entities", lines);

        lines = new ArrayList<>();
        for (var be : world.getBlockEntities().values()) {
            if (!(be instanceof SignBlockEntity sign)) continue;
            lines.add("  sign at " + sign.getBlockPos() + ": front \"" + text(sign.getFrontText())
                + "\", back \"" + text(sign.getBackText()) + "\"");
        }
        print("signs", lines);

        lines = new ArrayList<>();
        for (BlockPos pos : lights) {
            long changes = world.levelEvents.stream().filter(e -> e.type() == 2001 && e.pos().equals(pos)).count();
            if (changes > 0) lines.add("  " + pos + " changed " + changes + " time(s), now " + world.m_8055_(pos).m_60734_());
        }
        print("torches and lanterns turned", lines);

        Map<String, Integer> sounds = new TreeMap<>();
        for (Level.PlayedSound s : world.playedSounds) sounds.merge(s.sound().toString(), 1, Integer::sum);
        List<String> played = new ArrayList<>();
        sounds.forEach((id, n) -> played.add("  " + id + " x" + n));
        print("sounds played", played);

        List<String> awarded = new ArrayList<>();
        for (var e : player.m_8960_().getProgress().entrySet()) {
            AdvancementProgress p = e.getValue();
            if (p.isDone()) awarded.add("  " + e.getKey().getId());
        }
        print("advancements", awarded);
    }

    private static String text(SignText t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = t.getMessage(i, false).getString();
            if (!line.isEmpty()) sb.append(sb.length() > 0 ? " / " : "").append(line);
        }
        return sb.toString();
    }

    private static void print(String title, List<String> lines) {
        System.out.println(title + ": " + (lines.isEmpty() ? "none" : ""));
        lines.forEach(System.out::println);
    }
}
