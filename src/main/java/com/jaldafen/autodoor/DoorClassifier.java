/*
 * Static string tests that AutoDoorSystem uses to filter door candidates and read their states.
 * Every id test first goes through normalizeId, so case, leading asterisks and state suffixes do
 * not affect matching. All matching is by substring, so one pattern covers every variant whose id
 * contains it. isFacingDoor is the only geometric test: it compares the horizontal direction to
 * the door with the look direction derived from yaw.
 */
package com.jaldafen.autodoor;

import java.util.List;
import java.util.Locale;

/**
 * Door classification engine for AutoDoor.
 *
 * Evaluates block configuration metadata to decide if a door should be
 * automatically opened or closed based on player proximity constraints.
 */
public final class DoorClassifier {
    private DoorClassifier() {
    }

    // -------------------------------------------------------------------------
    // ID Normalization
    // -------------------------------------------------------------------------

    /**
     * Normalizes block asset identifiers.
     * - Removes leading asterisk (*) filler characters.
     * - Converts to lowercase.
     * - Strips state suffixes starting at "_block_state_" or "_state_" to allow
     * prefix-level features/filters to process parent keys without
     * double-entering.
     *
     * @param rawId Raw block asset identifier or configuration key string.
     * @return Normalized lowercase block identifier.
     */
    public static String normalizeId(String rawId) {
        // Null becomes an empty string, and callers treat an empty result as matching nothing.
        if (rawId == null) {
            return "";
        }
        String s = rawId.trim();
        while (s.startsWith("*")) {
            s = s.substring(1);
        }
        s = s.toLowerCase(Locale.ROOT);

        // Strip state suffixes to support parent key coverage.
        int stateIdx = s.indexOf("_block_state_");
        // Example: "**Wood_Door_Block_State_Open" becomes "wood_door_block_state_open", and the
        // cut at index 9 leaves "wood_door". The index must be above 0, so an id that begins with
        // the suffix is kept whole.
        if (stateIdx > 0) {
            s = s.substring(0, stateIdx);
        }
        int stateDefIdx = s.indexOf("_state_");
        // Runs after the first cut, so an id with only the shorter "_state_" marker is also
        // trimmed to its parent.
        if (stateDefIdx > 0) {
            s = s.substring(0, stateDefIdx);
        }

        return s;
    }

    // -------------------------------------------------------------------------
    // Predicate Classifiers (substring checks on normalized identifiers)
    // -------------------------------------------------------------------------

    /**
     * Evaluates if an identifier represents a Trapdoor or Hatch asset.
     *
     * @param blockId Raw or normalized block identifier.
     * @return True if trapdoor, false otherwise.
     */
    public static boolean isTrapdoor(String blockId) {
        String id = normalizeId(blockId);
        // Any id that contains "hatch" anywhere counts as a trapdoor, not only ids that end with
        // it.
        return id.contains("trapdoor") || id.contains("hatch");
    }

    /**
     * Evaluates if an identifier represents a Fence Gate asset.
     *
     * @param blockId Raw or normalized block identifier.
     * @return True if fence gate, false otherwise.
     */
    public static boolean isFenceGate(String blockId) {
        String id = normalizeId(blockId);
        // The separate fence-and-gate test matches the two words in either order and far apart,
        // e.g. "gate_fence_post".
        return id.contains("fence_gate")
                || id.contains("fencegate")
                || (id.contains("fence") && id.contains("gate"))
                || id.contains("pen_gate")
                || id.contains("animal_gate");
    }

    /**
     * Evaluates if an identifier represents a Dungeon/Locked/Sealed Door.
     * Checks identifier names against patterns and verifies if the current block
     * state indicates a lock.
     *
     * @param blockId Raw or normalized block identifier.
     * @param state   Current state identifier string.
     * @return True if locked/dungeon door, false otherwise.
     */
    public static boolean isDungeonOrLockedDoor(String blockId, String state) {
        String id = normalizeId(blockId);
        // The id patterns are checked first, so a matching id returns true whatever the state.
        if (id.contains("locked")
                || id.contains("dungeon")
                || id.contains("boss")
                || id.contains("temple")
                || id.contains("vault")
                || id.contains("puzzle")
                || id.contains("key_")
                || id.contains("_key")
                || id.contains("crypt")
                || id.contains("portal")
                || id.contains("secret")
                || id.contains("barricade")
                || id.contains("sealed")) {
            return true;
        }

        // Secondary condition: verify if block active state indicates locking
        if (state != null) {
            // The state is only lowercased, not normalized, so a state such as "Locked" or
            // "Sealed_A" returns true here.
            String lowerState = state.toLowerCase(Locale.ROOT);
            if (lowerState.contains("lock") || lowerState.contains("seal") || lowerState.contains("blocked")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Verifies if the block matches the exclusion list.
     * Uses substring matching on normalized identifiers to allow blocking parent
     * blocks across all variants.
     *
     * @param blockId    Raw block identifier.
     * @param exclusions List of excluded block prefixes/keys.
     * @return True if the block is excluded, false otherwise.
     */
    public static boolean isExcluded(String blockId, List<String> exclusions) {
        if (exclusions == null || exclusions.isEmpty()) {
            return false;
        }

        String normBlock = normalizeId(blockId);
        if (normBlock.isEmpty()) {
            return false;
        }

        for (String raw : exclusions) {
            String normEx = normalizeId(raw);
            // Blank entries are skipped because an empty pattern would be contained in every id
            // and exclude every door.
            if (normEx.isEmpty()) {
                continue;
            }

            // Covers exact matches and descriptive block variants
            if (normBlock.equals(normEx) || normBlock.contains(normEx)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Evaluates if the current visual door state indicates it is closed.
     * Qualifies doors with no state (default closed) or states tagged not-open.
     *
     * @param currentState The active state string from block configuration.
     * @return True if the door is closed.
     */
    public static boolean isClosedState(String currentState) {
        // A door with no state counts as closed, so it is a candidate for opening.
        if (currentState == null || currentState.isEmpty()) {
            return true;
        }
        String lower = currentState.toLowerCase(Locale.ROOT);
        // Example: "CloseDoorIn" counts as closed and "OpenDoorOut" counts as open; any state
        // without "open" in it counts as closed.
        return !lower.contains("open");
    }

    // -------------------------------------------------------------------------
    // Directional (Facing) Filter
    // -------------------------------------------------------------------------

    /**
     * Evaluates if the player is looking towards the door block.
     * Calculates the vector direction of the player's look and compares it to the
     * direction vector between the player's coords and the door coords.
     *
     * @param playerX      Player X coord.
     * @param playerZ      Player Z coord.
     * @param yawRad       Player yaw pivot orientation in radians.
     * @param doorCenterX  Door block center X coord.
     * @param doorCenterZ  Door block center Z coord.
     * @return True if the player is facing the door.
     */
    public static boolean isFacingDoor(
            double playerX,
            double playerZ,
            float yawRad,
            double doorCenterX,
            double doorCenterZ) {

        final double dx = doorCenterX - playerX;
        final double dz = doorCenterZ - playerZ;
        final double distSq = dx * dx + dz * dz;

        // Skip checks if player is extremely close to the door center (e.g. standing in
        // doorframe).
        if (distSq < 0.5625) { // 0.75^2
            // Within 0.75 units of the center the direction is unreliable, so the door counts as
            // faced.
            return true;
        }

        final double invDist = 1.0 / Math.sqrt(distSq);
        final double dirX = dx * invDist;
        final double dirZ = dz * invDist;

        // Yaw vector mapping:
        // North (yaw = 0) points towards -Z.
        // East (yaw = -PI / 2) points towards +X.
        // Sine and Cosine trigonometry maps orientation components as follows:
        // lookX = -sin(yaw)
        // lookZ = -cos(yaw)
        final double lookX = -Math.sin(yawRad);
        final double lookZ = -Math.cos(yawRad);

        // Dot product of direction between door and player, compared with look vector.
        // A threshold of 0.15 accepts doors up to ~81 degrees off the look direction.
        final double dot = dirX * lookX + dirZ * lookZ;
        return dot >= 0.15;
    }
}
