// Part of the game-server stand-in (stubs/): not the real server. It loads the plugin named by
// manifest.json, ticks one world 20 times a second and runs console lines between two ticks.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.movement.MovementStatesComponent;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joml.Vector3i;

public class HytaleServer {
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public UUID getUuid() {
            return new UUID(0L, 0L);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public void sendMessage(Message message) {
            System.out.println(message.getText());
        }
    };

    private final CommandRegistry commands = new CommandRegistry();
    private final EntityStoreRegistry systems = new EntityStoreRegistry();
    private final World world = new World("default", systems.getSystems());
    private final Map<String, Ref<EntityStore>> entities = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        new HytaleServer().run(args.length > 0 ? Path.of(args[0]) : Path.of(""));
        System.exit(0);
    }

    private void run(Path root) throws Exception {
        JsonObject manifest;
        try (var in = HytaleServer.class.getResourceAsStream("/manifest.json")) {
            manifest = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Path dataDirectory = root.resolve("mods").resolve(
                manifest.get("Group").getAsString() + "_" + manifest.get("Name").getAsString());
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString())
                .getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(dataDirectory, commands, systems));
        plugin.setup();

        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> guard("tick", () -> world.tick(0.05f)), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            String consoleLine = line.trim();
            if (words[0].equals("wait")) {
                guard(consoleLine, () -> Thread.sleep(Long.parseLong(words[1])));
            } else {
                ticker.submit(() -> guard(consoleLine, () -> runLine(consoleLine, words))).get();
            }
        }
        ticker.shutdown();
        ticker.awaitTermination(5, TimeUnit.SECONDS);
        plugin.shutdown();
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs one console line or tick; a failure prints one error line and the server goes on. */
    private static void guard(String what, Action action) {
        try {
            action.run();
        } catch (Exception e) {
            System.out.println("error: " + what + ": " + e);
        }
    }

    private void runLine(String line, String[] w) {
        ChunkStore chunks = world.getChunkStore();
        switch (w[0]) {
            case "as" -> command(player(w[1]), line.substring(line.indexOf('/') + 1));
            case "perm" -> player(w[1]).grantPermission(w[2]);
            case "join" -> join(w[1], w);
            case "move" -> move(entity(w[1]), w);
            case "sneak" -> component(w[1], MovementStatesComponent.getComponentType()).getMovementStates()
                    .crouching = w[2].equals("on");
            case "spawn" -> {
                Ref<EntityStore> mob = new Ref<EntityStore>()
                        .add(TransformComponent.getComponentType(), new TransformComponent());
                move(mob, w);
                entities.put(w[1], world.getEntityStore().addEntity(mob));
            }
            case "setblock" -> chunks.setBlock(i(w[1]), i(w[2]), i(w[3]), blockType(w[4]),
                    w.length > 5 ? i(w[5]) : 0);
            case "state" -> BlockOperations.setBlockInteractionState(chunks,
                    chunks.getChunkSectionReferenceAtBlock(i(w[1]), i(w[2]), i(w[3])),
                    i(w[1]), i(w[2]), i(w[3]), existing(w), w[4], true);
            case "place" -> {
                BlockType type = blockType(w[5]);
                PlaceBlockEvent event = new PlaceBlockEvent(new ItemStack(type.getId()), position(w));
                world.fire(playerEntity(w[1]), event);
                if (!event.isCancelled()) {
                    chunks.setBlock(i(w[2]), i(w[3]), i(w[4]), type, 0);
                }
            }
            case "break" -> {
                BreakBlockEvent event = new BreakBlockEvent(chunks.getBlockType(i(w[2]), i(w[3]), i(w[4])), position(w));
                world.fire(playerEntity(w[1]), event);
                if (!event.isCancelled()) {
                    chunks.setBlock(i(w[2]), i(w[3]), i(w[4]), null, 0);
                }
            }
            case "damage" -> world.fire(entity(w[1]), new Damage(
                    w.length > 4 ? new Damage.EntitySource(entity(w[4])) : new Damage.Source(),
                    DamageCause.of(w[3]), Float.parseFloat(w[2])));
            case "block" -> {
                BlockType type = existing(w);
                String state = type.getStateForBlock(type);
                System.out.println(w[1] + "," + w[2] + "," + w[3] + " " + type.getId() + " state="
                        + (state == null ? "default" : state));
            }
            default -> {
                if (!w[0].startsWith("/")) {
                    throw new IllegalArgumentException("unknown verb " + w[0]);
                }
                command(CONSOLE, line.substring(1));
            }
        }
    }

    private void command(CommandSender sender, String input) {
        CommandBase command = commands.get(input.trim().split("\\s+")[0]);
        if (command == null) {
            throw new IllegalArgumentException("unknown command /" + input);
        }
        command.dispatch(sender, input);
    }

    private void join(String name, String[] w) {
        Ref<EntityStore> ref = new Ref<>();
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        ref.add(EntityModule.get().getPlayerComponentType(), new Player(name, uuid))
                .add(PlayerRef.getComponentType(), new PlayerRef(uuid, ref))
                .add(TransformComponent.getComponentType(), new TransformComponent())
                .add(HeadRotation.getComponentType(), new HeadRotation())
                .add(MovementStatesComponent.getComponentType(), new MovementStatesComponent());
        move(ref, w);
        entities.put(name, world.getEntityStore().addEntity(ref));
    }

    /** Sets position from words 2..4 and, when word 5 is given, the body and head yaw in degrees. */
    private void move(Ref<EntityStore> ref, String[] w) {
        TransformComponent transform = world.getEntityStore().getComponent(ref, TransformComponent.getComponentType());
        transform.getPosition().set(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        if (w.length > 5) {
            float yaw = (float) Math.toRadians(Double.parseDouble(w[5]));
            transform.getRotation().y = yaw;
            HeadRotation head = world.getEntityStore().getComponent(ref, HeadRotation.getComponentType());
            if (head != null) {
                head.getRotation().y = yaw;
            }
        }
    }

    private Ref<EntityStore> entity(String name) {
        Ref<EntityStore> ref = entities.get(name);
        if (ref == null) {
            throw new IllegalArgumentException("unknown entity " + name);
        }
        return ref;
    }

    private Ref<EntityStore> playerEntity(String name) {
        player(name);
        return entity(name);
    }

    private Player player(String name) {
        return component(name, EntityModule.get().getPlayerComponentType());
    }

    private <T> T component(String name, ComponentType<EntityStore, T> type) {
        T component = world.getEntityStore().getComponent(entity(name), type);
        if (component == null) {
            throw new IllegalArgumentException(name + " is not a player");
        }
        return component;
    }

    private static BlockType blockType(String id) {
        BlockType type = BlockType.getAssetMap().getAsset(id);
        if (type == null) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return type;
    }

    /** The block at words 1..3, which must not be empty. */
    private BlockType existing(String[] w) {
        BlockType type = world.getChunkStore().getBlockType(i(w[1]), i(w[2]), i(w[3]));
        if (type == null) {
            throw new IllegalArgumentException("no block at " + w[1] + "," + w[2] + "," + w[3]);
        }
        return type;
    }

    private static Vector3i position(String[] w) {
        return new Vector3i(i(w[2]), i(w[3]), i(w[4]));
    }

    private static int i(String word) {
        return Integer.parseInt(word);
    }
}
