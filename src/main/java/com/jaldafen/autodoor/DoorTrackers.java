/*
 * Tracks which players have opted out of automatic door opening, when each player last took part
 * in combat, and which door positions were placed by players, and answers static queries over that
 * state. init loads the opt-out and placed-door sets from text files in the given directory, and
 * every later change to either set rewrites that set's whole file, one entry per line. Three ECS
 * systems feed the state: the damage system stamps combat times for attackers and for non-fall
 * victims, and the place and break systems add and remove door keys. Until init sets the
 * directory, or once it fails, loads and saves do nothing, so state lives only in memory.
 */
package com.jaldafen.autodoor;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;

/**
 * Central runtime state plus event listeners for the door-auto-open behavior:
 * per-player toggles, combat-cooldown timers, and the set of player-placed doors.
 *
 * Player toggles and the player-placed-door set are persisted as plain text files
 * in the plugin data directory; combat timers are in-memory only.
 */
public final class DoorTrackers {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Presence means opted out and absence means enabled, so a player never seen before counts as
     * enabled.
     */
    private static final Set<UUID> DISABLED_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Wall-clock milliseconds of each player's latest combat event; entries are overwritten but
     * never removed.
     */
    private static final Map<UUID, Long> LAST_COMBAT_MS = new ConcurrentHashMap<>();
    /** "world:x,y,z" keys of doors placed by a player. */
    private static final Set<String> PLAYER_PLACED_DOORS = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so the directory set by init is visible to threads that later save; while it is
     * null every load and save returns at once.
     */
    private static volatile Path dataDir;

    private DoorTrackers() {
    }

    /**
     * dataDir is assigned before the try so the loads can read it, and cleared again if directory
     * creation or a load throws, so saves then leave the files as they were; a failure stops the
     * remaining loads.
     */
    public static void init(Path pluginDataDirectory) {
        dataDir = pluginDataDirectory;
        try {
            Files.createDirectories(pluginDataDirectory);
            loadDisabledPlayers();
            loadPlacedDoors();
        } catch (IOException e) {
            dataDir = null;
            LOGGER.at(Level.WARNING).log("[AutoDoor] Could not load the opt-outs and placed doors; changes to them will not be saved: %s", e);
        }
    }

    /**
     * A null id counts as enabled, which matches what togglePlayer returns for null.
     */
    public static boolean isPlayerEnabled(@Nullable UUID playerId) {
        return playerId == null || !DISABLED_PLAYERS.contains(playerId);
    }

    /**
     * Returns the new state: a disabled player becomes enabled and gets true, otherwise the player
     * is disabled and gets false; null returns true without changing or saving anything.
     */
    public static boolean togglePlayer(@Nullable UUID playerId) {
        if (playerId == null) {
            return true;
        }

        final boolean nowEnabled;
        if (DISABLED_PLAYERS.contains(playerId)) {
            DISABLED_PLAYERS.remove(playerId);
            nowEnabled = true;
        } else {
            DISABLED_PLAYERS.add(playerId);
            nowEnabled = false;
        }
        // Persists after every flip, rewriting the full file.
        saveDisabledPlayers();
        return nowEnabled;
    }

    /**
     * Each mark replaces the previous timestamp, so the cooldown always counts from the most
     * recent hit.
     */
    public static void markCombat(@Nullable UUID playerId) {
        if (playerId != null) {
            LAST_COMBAT_MS.put(playerId, System.currentTimeMillis());
        }
    }

    /**
     * Example: marked at 10000 with cooldown 5000, this is true at 14999 (gap 4999) and false from
     * 15000 on; a non-positive cooldown or a never-marked player always gives false.
     */
    public static boolean isInCombat(@Nullable UUID playerId, long cooldownMs) {
        if (playerId == null || cooldownMs <= 0L) {
            return false;
        }
        final Long last = LAST_COMBAT_MS.get(playerId);
        return last != null && (System.currentTimeMillis() - last) < cooldownMs;
    }

    /**
     * Builds the key used both in memory and in the file, e.g. world "w" at (3,-2,7) gives
     * "w:3,-2,7"; a null world name becomes "default".
     */
    public static String doorKey(@Nullable String worldName, int x, int y, int z) {
        return (worldName != null ? worldName : "default") + ":" + x + "," + y + "," + z;
    }

    public static boolean isPlayerPlacedDoor(@Nullable String worldName, int x, int y, int z) {
        return PLAYER_PLACED_DOORS.contains(doorKey(worldName, x, y, z));
    }

    /**
     * Set.add returns false for a key already present, so placing again at a recorded position
     * does not rewrite the file.
     */
    public static void recordPlacedDoor(@Nullable String worldName, int x, int y, int z) {
        if (PLAYER_PLACED_DOORS.add(doorKey(worldName, x, y, z))) {
            savePlacedDoors();
        }
    }

    /**
     * Only a key that was actually present triggers a save.
     */
    public static void removePlacedDoor(@Nullable String worldName, int x, int y, int z) {
        if (PLAYER_PLACED_DOORS.remove(doorKey(worldName, x, y, z))) {
            savePlacedDoors();
        }
    }

    /**
     * Adds to the current set rather than replacing it; blank lines are skipped and the file is
     * optional.
     */
    private static void loadDisabledPlayers() throws IOException {
        if (dataDir == null) {
            return;
        }
        final Path file = dataDir.resolve("disabled_players.txt");
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            final String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                DISABLED_PLAYERS.add(UUID.fromString(trimmed));
            } catch (IllegalArgumentException e) {
                // Malformed lines are skipped.
            }
        }
    }

    /**
     * Synchronized so two saves cannot write the file at the same time; iteration over the
     * concurrent set takes whatever entries exist while it runs.
     */
    private static synchronized void saveDisabledPlayers() {
        if (dataDir == null) {
            return;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            for (UUID id : DISABLED_PLAYERS) {
                sb.append(id).append('\n');
            }
            // writeString with default options creates or truncates the file, so the file always
            // holds the whole set rather than appended changes.
            Files.writeString(dataDir.resolve("disabled_players.txt"), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.at(Level.WARNING).log("[AutoDoor] Could not save disabled players: %s", e);
        }
    }

    /**
     * Keys are stored verbatim after trimming, with no parsing, so a line is only matched if it
     * equals a doorKey result exactly.
     */
    private static void loadPlacedDoors() throws IOException {
        if (dataDir == null) {
            return;
        }
        final Path file = dataDir.resolve("placed_doors.txt");
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            final String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                PLAYER_PLACED_DOORS.add(trimmed);
            }
        }
    }

    /**
     * Same full-rewrite scheme as saveDisabledPlayers, guarded by the same class lock.
     */
    private static synchronized void savePlacedDoors() {
        if (dataDir == null) {
            return;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            for (String key : PLAYER_PLACED_DOORS) {
                sb.append(key).append('\n');
            }
            Files.writeString(dataDir.resolve("placed_doors.txt"), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.at(Level.WARNING).log("[AutoDoor] Could not save placed doors: %s", e);
        }
    }

    /** Observes any damage to a player and any damage dealt by a player. Fall
     *  damage to a player is deliberately ignored. */
    @SuppressWarnings("removal")
    public static final class CombatTrackerSystem extends DamageEventSystem {

        /**
         * Used only to tell whether the damaged entity is a player.
         */
        private final ComponentType<EntityStore, Player> playerType =
                EntityModule.get().getPlayerComponentType();
        /**
         * Matches every entity, because the attacker branch must run even when the victim is a
         * mob.
         */
        private final Query<EntityStore> query = Query.any();

        @Nullable
        @Override
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getFilterDamageGroup();
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return query;
        }

        @Override
        public void handle(int index,
                           @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> commandBuffer,
                           @Nonnull Damage damage) {
            // Cancelled or non-positive damage marks nobody, attacker or victim.
            if (damage.isCancelled() || damage.getAmount() <= 0.0f) {
                return;
            }

            // Any entity damage coming from a player marks that player
            // as in-combat (for whatever they hit, player or mob).
            if (damage.getSource() instanceof Damage.EntitySource entitySource) {
                // The source ref may point at a removed entity, so validity is checked before the
                // component lookup; only a source that has a PlayerRef is marked.
                final Ref<EntityStore> attackerRef = entitySource.getRef();
                if (attackerRef != null && attackerRef.isValid()) {
                    final PlayerRef attacker = store.getComponent(attackerRef, PlayerRef.getComponentType());
                    if (attacker != null) {
                        markCombat(attacker.getUuid());
                    }
                }
            }

            // Non-fall damage to any player marks them as in-combat.
            final Player victim = chunk.getComponent(index, this.playerType);
            // Non-player victims end here, after the attacker has already been marked.
            if (victim == null) {
                return;
            }
            final DamageCause cause = damage.getCause();
            // Fall damage is recognised either by the FALL constant or by any cause id containing
            // "fall" in any case, e.g. an id "FALL_DAMAGE" lowercases to "fall_damage" and is
            // skipped.
            if (cause == DamageCause.FALL
                    || (cause != null && cause.getId() != null
                            && cause.getId().toLowerCase(Locale.ROOT).contains("fall"))) {
                return;
            }
            final Ref<EntityStore> victimRef = chunk.getReferenceTo(index);
            // The UUID comes from the PlayerRef component; the Player component above only serves
            // as the player check.
            final PlayerRef victimPlayer = store.getComponent(victimRef, PlayerRef.getComponentType());
            if (victimPlayer != null) {
                markCombat(victimPlayer.getUuid());
            }
        }
    }

    /** Marks doors when a player places them. */
    @SuppressWarnings("removal")
    public static final class DoorPlaceSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

        public DoorPlaceSystem() {
            // Binds this system to block placement events.
            super(PlaceBlockEvent.class);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() {
            // Requires no components on the placing entity; whether a door was placed is decided
            // only from the event's item.
            return Archetype.empty();
        }

        @Override
        public void handle(int index,
                           @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> commandBuffer,
                           @Nonnull PlaceBlockEvent event) {
            if (event.isCancelled()) {
                return;
            }
            final ItemStack item = event.getItemInHand();
            // Nothing to record without a held item, since the block type is resolved from it.
            if (item == null || item.isEmpty()) {
                return;
            }
            final String blockKey = item.getBlockKey();
            if (blockKey == null || blockKey.isEmpty()) {
                return;
            }
            // An unknown block key yields null from the asset map and is ignored, as is any
            // non-door block.
            final BlockType bt = BlockType.getAssetMap().getAsset(blockKey);
            if (bt == null || !bt.isDoor()) {
                return;
            }

            final Vector3i pos = event.getTargetBlock();
            // The world comes from the store the event fires in, so the key uses that world's
            // name.
            final World world = store.getExternalData().getWorld();
            if (pos != null && world != null) {
                recordPlacedDoor(world.getName(), pos.x, pos.y, pos.z);
            }
        }
    }

    /** Removes doors from the player-placed tracking set when they're broken. */
    @SuppressWarnings("removal")
    public static final class DoorBreakSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {

        public DoorBreakSystem() {
            // Binds this system to block break events.
            super(BreakBlockEvent.class);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() {
            return Archetype.empty();
        }

        @Override
        public void handle(int index,
                           @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> commandBuffer,
                           @Nonnull BreakBlockEvent event) {
            if (event.isCancelled()) {
                return;
            }
            // Unlike placement, the broken block's type comes straight from the event.
            final BlockType bt = event.getBlockType();
            if (bt == null || !bt.isDoor()) {
                return;
            }

            final Vector3i pos = event.getTargetBlock();
            final World world = store.getExternalData().getWorld();
            if (pos != null && world != null) {
                // Breaking a door that was never recorded, such as a world-generated one, changes
                // nothing and writes no file.
                removePlacedDoor(world.getName(), pos.x, pos.y, pos.z);
            }
        }
    }
}
