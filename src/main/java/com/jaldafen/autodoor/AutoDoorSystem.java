/*
 * Opens doors automatically as players walk up to them, and closes them again once no player has
 * stayed near for a delay. Each tick for a player entity first runs a close pass over tracked open
 * doors, throttled per world. It then applies the config and per-player filters and a time and
 * movement throttle before scanning a small box of blocks around the player. Doors the scan opens
 * go into one map shared by all worlds, keyed by world and block position. The close pass walks
 * that map to purge, reset or close each entry.
 */
package com.jaldafen.autodoor;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.movement.MovementStatesComponent;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.DoorBlockUtils;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.joml.Vector3d;
import org.joml.Vector3i;

/**
 * System responsible for automatic door actuation based on player proximity.
 * 
 * This system operates in a generic mode across all worlds where it is
 * registered.
 * - Early returns for disabled configurations or invalid state.
 * - Per-player scans run when the player has moved or turned, or after an
 * idle interval.
 * - Autoclose logic scanning is decoupled and rate-limited by SCAN_INTERVAL_MS
 * per world.
 */
public class AutoDoorSystem extends EntityTickingSystem<EntityStore> {

    /** Minimum elapsed time (ms) between two spatial scans for the same player. */
    private static final long SCAN_INTERVAL_MS = 100L;

    /** Force a re-scan when idle (even if the player has not moved). */
    private static final long IDLE_RESCAN_MS = 500L;

    /** Minimum squared movement distance that triggers a re-scan. */
    private static final double MOVE_THRESHOLD_SQ = 0.0225;

    /**
     * Used only to build the query; the tick reads components through transformType and
     * playerRefType.
     */
    private final ComponentType<EntityStore, Player> playerType;
    private final ComponentType<EntityStore, TransformComponent> transformType;
    private final ComponentType<EntityStore, PlayerRef> playerRefType;
    /**
     * Matches only entities that have all three components, so tick only sees players with a
     * position and a PlayerRef.
     */
    private final Query<EntityStore> query;

    /**
     * Equality covers the world name and all three coordinates, so the same position in two worlds
     * gives two entries. Opening the same door again replaces its OpenDoorRecord instead of adding
     * a second one.
     */
    private record DoorKey(String worldName, int x, int y, int z) {
        Vector3i toPos() {
            return new Vector3i(x, y, z);
        }
    }

    /** Internal record of an open door awaiting autoclose evaluation. */
    private static final class OpenDoorRecord {
        /**
         * The open state that was applied; the close pass maps OpenDoorIn to CloseDoorIn and any
         * other value to CloseDoorOut.
         */
        final String openState;
        /**
         * Zero means a player was in close range at the last check, or that no check has run yet.
         * Otherwise it holds the time the door was first seen with nobody near.
         */
        long emptySinceMs;

        OpenDoorRecord(String openState) {
            this.openState = openState;
            this.emptySinceMs = 0L;
        }
    }

    /** Per-player scan state for throttling and deadband. */
    private static final class PlayerScanState {
        /**
         * Starts at 0, so the first tick for a player always passes the interval check and scans.
         */
        long lastScanMs;
        double lastX;
        double lastY;
        double lastZ;
        /**
         * Yaw at the last scan, compared against the current yaw to detect turning in place.
         */
        float lastYaw;
    }

    /** Thread-safe tracking of open doors waiting to autoclose. */
    private final Map<DoorKey, OpenDoorRecord> openedDoors = new ConcurrentHashMap<>();

    /** Per-player scan state (throttling + deadband). */
    private final Map<UUID, PlayerScanState> scanStates = new ConcurrentHashMap<>();

    /** World name to last autoclose world scan timestamp. */
    private final Map<String, Long> lastCloseCheckByWorld = new ConcurrentHashMap<>();

    /**
     * Component types are resolved once here and reused on every tick.
     */
    public AutoDoorSystem() {
        this.playerType = EntityModule.get().getPlayerComponentType();
        this.transformType = TransformComponent.getComponentType();
        this.playerRefType = PlayerRef.getComponentType();
        this.query = Query.and(playerType, transformType, playerRefType);
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return query;
    }

    @Override
    public boolean isParallel(int archetypeChunkSize, int taskCount) {
        // Ticks run one after another, so the per-player scan state and the door transitions are
        // never applied from two entities at the same time.
        return false; // Operating in single-threaded sequential mode.
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {

        // Read on every tick, so whatever config the plugin returns at that moment applies to both
        // the close pass and the scan.
        final AutoDoorConfig config = AutoDoorPlugin.getConfig();

        final World world = store.getExternalData().getWorld();
        if (world == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        // Falls back to a fixed name so the key used for the throttle map and DoorKey is never
        // null.
        final String worldName = world.getName() != null ? world.getName() : "default";

        // World-level autoclose closing check, throttled to once every SCAN_INTERVAL_MS.
        final Long lastCloseCheck = lastCloseCheckByWorld.get(worldName);
        // Example: with three players ticking every 50 ms, the close pass runs at most once per
        // 100 ms for the world, not once per player.
        if (lastCloseCheck == null || (now - lastCloseCheck) >= SCAN_INTERVAL_MS) {
            lastCloseCheckByWorld.put(worldName, now);
            processTrackedDoors(world, worldName, store, config, now);
        }

        // The close pass above runs even when the feature is disabled, so doors that are already
        // tracked are still closed or purged.
        if (!config.isEnabled()) {
            return;
        }

        final PlayerRef playerRef = archetypeChunk.getComponent(index, playerRefType);
        final TransformComponent transform = archetypeChunk.getComponent(index, transformType);
        if (playerRef == null || transform == null) {
            return;
        }

        final UUID uuid = playerRef.getUuid();

        // A per-player opt-out; a player who is filtered out here keeps their old scan state
        // unchanged.
        if (!DoorTrackers.isPlayerEnabled(uuid)) {
            return;
        }
        if (config.isIgnoreWhileSneaking() && isPlayerSneaking(archetypeChunk.getReferenceTo(index), store)) {
            return;
        }
        // Combat is judged by DoorTrackers against the configured cooldown in milliseconds.
        if (config.isDisableInCombat() && DoorTrackers.isInCombat(uuid, config.getCombatCooldownMs())) {
            return;
        }

        final Vector3d pos = transform.getPosition();
        final float yaw = resolvePlayerYaw(archetypeChunk.getReferenceTo(index), store, transform);

        // Scan throttling and deadband.
        // State allocation happens once on first entry.
        final PlayerScanState ps = scanStates.computeIfAbsent(uuid, k -> new PlayerScanState());

        // Example: a tick 60 ms after the last scan returns here, and one 150 ms after it goes on
        // to the movement check.
        final long elapsed = now - ps.lastScanMs;
        if (elapsed < SCAN_INTERVAL_MS) {
            return;
        }

        final double dx = pos.x - ps.lastX;
        final double dy = pos.y - ps.lastY;
        final double dz = pos.z - ps.lastZ;
        // 0.0225 is 0.15 squared, so moving 0.15 units in any direction counts as movement, and so
        // does a yaw change of 0.12 or more.
        final boolean moved = (dx * dx + dy * dy + dz * dz) >= MOVE_THRESHOLD_SQ
                || Math.abs(yaw - ps.lastYaw) >= 0.12F;

        // A player who stands still is rescanned only once 500 ms have passed, so an idle player
        // still opens a door that has closed in front of them.
        if (!moved && elapsed < IDLE_RESCAN_MS) {
            return;
        }

        // The pose is saved only when a scan runs, so movement is measured from the last scanned
        // pose rather than from the last tick.
        ps.lastScanMs = now;
        ps.lastX = pos.x;
        ps.lastY = pos.y;
        ps.lastZ = pos.z;
        ps.lastYaw = yaw;

        scanAndOpenDoors(world, worldName, pos, yaw, config);
    }

    // -------------------------------------------------------------------------
    // Opening scan - box loops
    // -------------------------------------------------------------------------

    /**
     * Scans all blocks within {@code openRange} of the player and opens qualifying
     * door blocks.
     * All predicates (trapdoor, fence gate, locked dungeon door, blocklist,
     * placed-door filter,
     * and directional filter) are evaluated per candidate door block.
     */
    private void scanAndOpenDoors(
            World world,
            String worldName,
            Vector3d playerPos,
            float yaw,
            AutoDoorConfig config) {
        final double openRange = config.getOpenRange();
        final double openRangeSq = openRange * openRange;
        // Example: an openRange of 2.5 gives scanR 3, so the loops cover a 7 by 7 grid of columns,
        // and the distance checks below trim it to a sphere.
        final int scanR = (int) Math.ceil(openRange);

        // Floor rather than a plain cast, so a negative coordinate such as -0.3 maps to block -1
        // and not to 0.
        final int px = (int) Math.floor(playerPos.x);
        final int py = (int) Math.floor(playerPos.y);
        final int pz = (int) Math.floor(playerPos.z);

        final ChunkStore chunkStore = world.getChunkStore();
        final Store<ChunkStore> chunkCompStore = chunkStore.getStore();

        // Parsed once per scan, since getBlockExclusionsList builds a new list on every call.
        final List<String> exclusions = config.getBlockExclusionsList();

        // ox. (Horizontal X)
        for (int ox = -scanR; ox <= scanR; ox++) {
            final int bx = px + ox;
            // oz. (Horizontal Z)
            for (int oz = -scanR; oz <= scanR; oz++) {
                final int bz = pz + oz;

                // Pre-filter with horizontal distance (X/Z only) to minimize expensive block
                // reads.
                final double hdx = (bx + 0.5) - playerPos.x;
                final double hdz = (bz + 0.5) - playerPos.z;
                // Example: a player at x 10.3, z 5.7 with a range of 2.5 gives, for column (12,
                // 5), hdx 2.2 and hdz -0.2, a sum of 4.88, which is within 6.25.
                if (hdx * hdx + hdz * hdz > openRangeSq) {
                    continue;
                }

                // oy from -1 up to 2 for doors at feet or mid levels
                for (int oy = -1; oy <= 2; oy++) {
                    // With oy from -1 to 2, only four layers are read, from one block below the
                    // player's feet to two above.
                    final int by = py + oy;
                    if (by < 0) {
                        continue;
                    }

                    // Finish distance calculation for 3D Euclidean check.
                    final double hdy = (by + 0.5) - playerPos.y;
                    // Continuing the example, a player at y 64.0 and block y 66 gives hdy 2.5, and
                    // 4.88 plus 6.25 exceeds 6.25, so that block is skipped.
                    if (hdx * hdx + hdy * hdy + hdz * hdz > openRangeSq) {
                        continue;
                    }

                    // Safe probe: query section reference. If unloaded or invalid, skip
                    // immediately.
                    final Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(bx, by, bz);
                    // A null or invalid section means the chunk is not available, so the block is
                    // skipped without being loaded.
                    if (sectionRef == null || !sectionRef.isValid()) {
                        continue;
                    }

                    final BlockSection blockSection = chunkCompStore.getComponent(sectionRef,
                            BlockSection.getComponentType());
                    if (blockSection == null) {
                        continue;
                    }

                    // Skip empty blocks.
                    final int blockId = blockSection.get(bx, by, bz);
                    // Block id 0 is treated as empty and skipped before any asset lookup.
                    if (blockId == 0) {
                        continue;
                    }

                    final BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
                    if (blockType == null || !blockType.isDoor()) {
                        continue;
                    }

                    // Skip filler blocks of multi-blocks.
                    if (blockSection.getFiller(bx, by, bz) != 0) {
                        // Multi-block doors have nonzero filler on their extra cells; only the
                        // cell with zero filler is opened, so each door opens once.
                        continue;
                    }

                    final String blockIdStr = blockType.getId();
                    // The door's current state string, which decides below whether it is closed
                    // and, for dungeon doors, whether it is locked.
                    final String currentState = blockType.getStateForBlock(blockType);

                    // 1. Only closed doors are opened; with OnlyCloseAutoOpened off, an open door
                    // the scan meets is tracked for autoclose as well.
                    if (!DoorClassifier.isClosedState(currentState)) {
                        if (!config.isOnlyCloseAutoOpened()) {
                            openedDoors.putIfAbsent(new DoorKey(worldName, bx, by, bz), new OpenDoorRecord(currentState));
                        }
                        continue;
                    }

                    // 2. Aux door type verifications
                    if (config.isIgnoreTrapdoors() && DoorClassifier.isTrapdoor(blockIdStr)) {
                        continue;
                    }
                    if (config.isIgnoreFenceGates() && DoorClassifier.isFenceGate(blockIdStr)) {
                        continue;
                    }
                    if (config.isIgnoreDungeonDoors() && DoorClassifier.isDungeonOrLockedDoor(blockIdStr, currentState)) {
                        continue;
                    }

                    // 3. Exclusion blocklist
                    if (DoorClassifier.isExcluded(blockIdStr, exclusions)) {
                        continue;
                    }

                    // 4. Player-placed filter
                    if (config.isOnlyPlayerPlacedDoors() && !DoorTrackers.isPlayerPlacedDoor(worldName, bx, by, bz)) {
                        continue;
                    }

                    // 5. Look-facing (directional) filter
                    if (config.isRequireFacingDoor() &&
                            !DoorClassifier.isFacingDoor(playerPos.x, playerPos.z, yaw, bx + 0.5, bz + 0.5)) {
                        continue;
                    }

                    // Resolve open state and verify vanilla access permissions
                    final Vector3i doorPos = new Vector3i(bx, by, bz);
                    // The rotation decides which side of the door counts as in front when the open
                    // direction is chosen.
                    final int rotIdx = blockSection.getRotationIndex(bx, by, bz);
                    final RotationTuple rotation = RotationTuple.get(rotIdx);

                    final String openState = computeOpenState(doorPos, rotation, playerPos, config);

                    // Uses the game's own door check for the chosen open state; if it refuses, the
                    // door stays closed and is not tracked.
                    if (!DoorBlockUtils.canOpenDoor(chunkStore, doorPos, openState)) {
                        continue;
                    }

                    // Update interaction state and refresh the block area.
                    transitionDoor(chunkStore, chunkCompStore, sectionRef, blockSection, doorPos, blockType, openState);

                    // Track open door key to support autoclose.
                    openedDoors.put(new DoorKey(worldName, bx, by, bz), new OpenDoorRecord(openState));
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Autoclose evaluation
    // -------------------------------------------------------------------------

    private void processTrackedDoors(
            World world,
            String worldName,
            Store<EntityStore> store,
            AutoDoorConfig config,
            long now) {

        // Cheap exit for the common case where nothing is tracked in any world.
        if (openedDoors.isEmpty()) {
            return;
        }

        final double closeRange = config.getCloseRange();
        final double closeRangeSq = closeRange * closeRange;
        final long closeDelayMs = config.getCloseDelayMs();

        // Fetch players present in the world.
        final Collection<PlayerRef> players = world.getPlayerRefs();

        final ChunkStore chunkStore = world.getChunkStore();
        final Store<ChunkStore> chunkCompStore = chunkStore.getStore();

        // Removing through this iterator is supported by the concurrent map's entry set, so stale
        // entries are dropped during the walk.
        final Iterator<Map.Entry<DoorKey, OpenDoorRecord>> it = openedDoors.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<DoorKey, OpenDoorRecord> entry = it.next();
            final DoorKey key = entry.getKey();

            // The map holds doors from every world, but only doors in the world being ticked can
            // be read through this chunk store.
            if (!worldName.equals(key.worldName())) {
                continue;
            }

            final OpenDoorRecord record = entry.getValue();

            // Purge door if entry unloaded or block removed.
            final Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(key.x(), key.y(), key.z());
            // An entry is dropped without closing anything when its section is missing or the
            // block is no longer a door.
            if (sectionRef == null || !sectionRef.isValid()) {
                it.remove();
                continue;
            }

            final BlockSection blockSection = chunkCompStore.getComponent(sectionRef, BlockSection.getComponentType());
            if (blockSection == null) {
                it.remove();
                continue;
            }

            final int blockId = blockSection.get(key.x(), key.y(), key.z());
            final BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
            if (blockType == null || !blockType.isDoor()) {
                it.remove();
                continue;
            }

            // Door already closed (possibly by physical interaction). Remove from tracker.
            final String currentState = blockType.getStateForBlock(blockType);
            // A door that is already closed, for example one a player shut by hand, stops being
            // tracked and is not touched.
            if (DoorClassifier.isClosedState(currentState)) {
                it.remove();
                continue;
            }

            // Stop tracking if auto-close is disabled.
            if (!config.isAutoClose()) {
                it.remove();
                continue;
            }

            // Block center coordinates.
            final boolean anyPlayerNear = isAnyPlayerWithinRange(
                    players, store, key.x() + 0.5, key.y() + 0.5, key.z() + 0.5, closeRangeSq);

            if (anyPlayerNear) {
                // Reset cooldown timer if player enters range again.
                record.emptySinceMs = 0L;
                continue;
            }

            // Cooldown timer logic
            if (record.emptySinceMs == 0L) {
                record.emptySinceMs = now;
            }

            // Example: with closeDelayMs 3000, a door first seen empty at t = 10000 closes on the
            // first pass at or after t = 13000. A delay of 0 closes it on the same pass that first
            // finds it empty.
            if ((now - record.emptySinceMs) >= closeDelayMs) {
                // Closing toward the side the door opened to keeps the animation direction
                // consistent.
                final String closeState = "OpenDoorIn".equals(record.openState) ? "CloseDoorIn" : "CloseDoorOut";

                transitionDoor(chunkStore, chunkCompStore, sectionRef, blockSection, key.toPos(), blockType,
                        closeState);
                it.remove();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Utilities and updates
    // -------------------------------------------------------------------------

    private static void transitionDoor(
            ChunkStore chunkStore,
            Store<ChunkStore> chunkCompStore,
            Ref<ChunkStore> sectionRef,
            BlockSection blockSection,
            Vector3i pos,
            BlockType blockType,
            String state) {

        // Rotation is read before the state change and used for both area refreshes below.
        final int rotIdx = blockSection.getRotationIndex(pos.x, pos.y, pos.z);

        BlockOperations.setBlockInteractionState(
                chunkStore,
                sectionRef,
                pos.x,
                pos.y,
                pos.z,
                blockType,
                state,
                false);

        // Refresh the block area after the state change.
        final ChunkSection chunkSection = chunkCompStore.getComponent(
                sectionRef,
                ChunkSection.getComponentType());

        // Without a ChunkSection the state is still set, but no area refresh is done.
        if (chunkSection != null) {
            BlockOperations.updateBlockArea(
                    chunkStore,
                    chunkSection,
                    blockSection,
                    blockType,
                    rotIdx,
                    pos.x,
                    pos.y,
                    pos.z);

            // If the state change swapped the block asset, refresh the area for the new asset too.
            final BlockType updated = BlockType.getAssetMap().getAsset(blockSection.get(pos.x, pos.y, pos.z));
            // Changing the interaction state can swap the block's asset; when it does, the area is
            // refreshed again with the new asset.
            if (updated != null && updated != blockType) {
                BlockOperations.updateBlockArea(
                        chunkStore,
                        chunkSection,
                        blockSection,
                        updated,
                        rotIdx,
                        pos.x,
                        pos.y,
                        pos.z);
            }
        }
    }

    /**
     * Returns at the first player whose position is within range. Players with no valid reference
     * or no transform in this store are ignored, so an empty or null collection counts as nobody
     * near.
     */
    private static boolean isAnyPlayerWithinRange(
            Collection<PlayerRef> players,
            Store<EntityStore> store,
            double cx,
            double cy,
            double cz,
            double rangeSq) {

        if (players == null || players.isEmpty()) {
            return false;
        }

        for (PlayerRef pRef : players) {
            if (pRef == null) {
                continue;
            }

            final Ref<EntityStore> ref = pRef.getReference();
            if (ref == null || !ref.isValid()) {
                continue;
            }

            final TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
            if (t == null) {
                continue;
            }

            final Vector3d p = t.getPosition();
            final double dx = p.x - cx;
            final double dy = p.y - cy;
            final double dz = p.z - cz;

            if ((dx * dx + dy * dy + dz * dz) <= rangeSq) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sneaking is taken as the crouching flag; a missing component or missing states count as not
     * sneaking.
     */
    private static boolean isPlayerSneaking(Ref<EntityStore> ref, Store<EntityStore> store) {
        final MovementStatesComponent msc = store.getComponent(ref, MovementStatesComponent.getComponentType());
        if (msc == null) {
            return false;
        }

        final MovementStates ms = msc.getMovementStates();
        return ms != null && ms.crouching;
    }

    /**
     * Prefers the head rotation's y component, then the body transform's, then 0.
     */
    private static float resolvePlayerYaw(
            Ref<EntityStore> ref,
            Store<EntityStore> store,
            TransformComponent transform) {

        final HeadRotation head = store.getComponent(ref, HeadRotation.getComponentType());
        if (head != null && head.getRotation() != null) {
            return head.getRotation().y;
        }

        return transform.getRotation() != null ? transform.getRotation().y : 0.0F;
    }

    /**
     * Chooses between OpenDoorIn and OpenDoorOut from the player's side of the door. With
     * openTowardsPlayer set, a player in front gets OpenDoorIn; otherwise the mapping is reversed,
     * and a player in front gets OpenDoorOut. A missing rotation passes a null yaw to the side
     * test.
     */
    private static String computeOpenState(
            Vector3i pos,
            RotationTuple rotation,
            Vector3d playerPos,
            AutoDoorConfig config) {

        final boolean inFront = DoorBlockUtils.isInFrontOfDoor(
                pos,
                rotation != null ? rotation.yaw() : null,
                playerPos);

        if (config.isOpenTowardsPlayer()) {
            return inFront ? "OpenDoorIn" : "OpenDoorOut";
        }

        return inFront ? "OpenDoorOut" : "OpenDoorIn";
    }
}
