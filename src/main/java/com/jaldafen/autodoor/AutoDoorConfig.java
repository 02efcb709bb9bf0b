/*
 * Holds the plugin's tunable settings. A codec maps each keyed entry onto a field of an instance
 * that starts from the defaults declared below. The codec writes fields directly, so loaded
 * numbers skip the setter checks until validateAndFix clamps ranges, delays and cooldowns
 * afterwards. Block exclusions are stored as one comma-separated string: getBlockExclusionsList
 * parses it on every call, and addExclusion and removeExclusion edit that parsed list and then
 * join it back into the string.
 */
package com.jaldafen.autodoor;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for the AutoDoor plugin.
 * Controls door auto-open/close behavior, ranges, and safety options.
 */
public class AutoDoorConfig
{
	/**
	 * Each append pairs a key with a lambda used when decoding, which assigns the field directly,
	 * and a getter lambda used when encoding. Decoded values therefore get no range or ordering
	 * check (for example CloseRange below OpenRange) until validateAndFix runs.
	 */
	public static final BuilderCodec<AutoDoorConfig> CODEC = BuilderCodec
			.builder(AutoDoorConfig.class, AutoDoorConfig::new)
			.append(new KeyedCodec<>("Enabled", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.enabled = v,
					(c, extraInfo) -> c.enabled)
			.add()
			.append(new KeyedCodec<>("OpenRange", Codec.DOUBLE),
					(c, v, extraInfo) -> c.openRange = v,
					(c, extraInfo) -> c.openRange)
			.add()
			.append(new KeyedCodec<>("CloseRange", Codec.DOUBLE),
					(c, v, extraInfo) -> c.closeRange = v,
					(c, extraInfo) -> c.closeRange)
			.add()
			.append(new KeyedCodec<>("OpenTowardsPlayer", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.openTowardsPlayer = v,
					(c, extraInfo) -> c.openTowardsPlayer)
			.add()
			.append(new KeyedCodec<>("AutoClose", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.autoClose = v,
					(c, extraInfo) -> c.autoClose)
			.add()
			.append(new KeyedCodec<>("CloseDelayMs", Codec.INTEGER),
					(c, v, extraInfo) -> c.closeDelayMs = v,
					(c, extraInfo) -> c.closeDelayMs)
			.add()
			.append(new KeyedCodec<>("OnlyCloseAutoOpened", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.onlyCloseAutoOpened = v,
					(c, extraInfo) -> c.onlyCloseAutoOpened)
			.add()
			.append(new KeyedCodec<>("IgnoreWhileSneaking", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.ignoreWhileSneaking = v,
					(c, extraInfo) -> c.ignoreWhileSneaking)
			.add()
			// Safety: combat
			.append(new KeyedCodec<>("DisableInCombat", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.disableInCombat = v,
					(c, extraInfo) -> c.disableInCombat)
			.add()
			.append(new KeyedCodec<>("CombatCooldownMs", Codec.INTEGER),
					(c, v, extraInfo) -> c.combatCooldownMs = v,
					(c, extraInfo) -> c.combatCooldownMs)
			.add()
			// Dungeon/trapdoor filter
			.append(new KeyedCodec<>("IgnoreDungeonDoors", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.ignoreDungeonDoors = v,
					(c, extraInfo) -> c.ignoreDungeonDoors)
			.add()
			.append(new KeyedCodec<>("IgnoreTrapdoors", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.ignoreTrapdoors = v,
					(c, extraInfo) -> c.ignoreTrapdoors)
			.add()
			// Fence gate filter
			.append(new KeyedCodec<>("IgnoreFenceGates", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.ignoreFenceGates = v,
					(c, extraInfo) -> c.ignoreFenceGates)
			.add()
			// Only open when looking at door
			.append(new KeyedCodec<>("RequireFacingDoor", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.requireFacingDoor = v,
					(c, extraInfo) -> c.requireFacingDoor)
			.add()
			// Restrict to player-placed doors only
			.append(new KeyedCodec<>("OnlyPlayerPlacedDoors", Codec.BOOLEAN),
					(c, v, extraInfo) -> c.onlyPlayerPlacedDoors = v,
					(c, extraInfo) -> c.onlyPlayerPlacedDoors)
			.add()
			// CSV list of tokens to exclude
			.append(new KeyedCodec<>("BlockExclusions", Codec.STRING),
					(c, v, extraInfo) -> c.blockExclusions = v,
					(c, extraInfo) -> c.blockExclusions)
			.add()
			.build();

	// ===== Validation bounds =====
	public static final double MIN_OPEN_RANGE = 0.8;
	/**
	 * Upper bound for openRange: setOpenRange throws outside MIN_OPEN_RANGE..MAX_OPEN_RANGE, while
	 * validateAndFix clamps into it.
	 */
	public static final double MAX_OPEN_RANGE = 8.0;
	/**
	 * Only an upper bound; closeRange's lower limit is the current openRange rather than a
	 * constant.
	 */
	public static final double MAX_CLOSE_RANGE = 12.0;
	/**
	 * Shared by setCloseDelayMs and validateAndFix, which both clamp closeDelayMs into
	 * 0..MAX_CLOSE_DELAY_MS.
	 */
	public static final int MAX_CLOSE_DELAY_MS = 10_000; // 10s
	/**
	 * Lower end of the 1000..60000 range that setCombatCooldownMs and validateAndFix clamp
	 * combatCooldownMs into.
	 */
	public static final int MIN_COMBAT_COOLDOWN_MS = 1_000;
	public static final int MAX_COMBAT_COOLDOWN_MS = 60_000;

	// ===== Internal fields with defaults =====
	private boolean enabled = true;
	/**
	 * Also the fallback validateAndFix uses when a loaded openRange is NaN or infinite.
	 */
	private double openRange = 2.8;
	/**
	 * Also validateAndFix's fallback for a non-finite closeRange; the two defaults keep close
	 * above open by 1.7.
	 */
	private double closeRange = 4.5;
	private boolean openTowardsPlayer = false;
	private boolean autoClose = true;
	/**
	 * Inside 0..MAX_CLOSE_DELAY_MS, so validateAndFix leaves it alone.
	 */
	private int closeDelayMs = 400;
	private boolean onlyCloseAutoOpened = true;
	private boolean ignoreWhileSneaking = true;

	// Safety defaults
	private boolean disableInCombat = true;
	/**
	 * Inside MIN_COMBAT_COOLDOWN_MS..MAX_COMBAT_COOLDOWN_MS.
	 */
	private int combatCooldownMs = 8000;
	private boolean ignoreDungeonDoors = true;
	private boolean ignoreTrapdoors = true;
	private boolean ignoreFenceGates = true;

	// Only open when looking at door
	private boolean requireFacingDoor = true;

	// Placement restriction and exclusions
	private boolean onlyPlayerPlacedDoors = false;
	/**
	 * A single-token CSV, which getBlockExclusionsList returns as a one-element list.
	 */
	private String blockExclusions = "Furniture_Ancient_Trapdoor";

	// ===== Getters/Setters =====
	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public double getOpenRange()
	{
		return this.openRange;
	}

	public double getCloseRange()
	{
		return this.closeRange;
	}
	public boolean isOpenTowardsPlayer()
	{
		return this.openTowardsPlayer;
	}

	public void setOpenTowardsPlayer(boolean openTowardsPlayer)
	{
		this.openTowardsPlayer = openTowardsPlayer;
	}

	public boolean isAutoClose()
	{
		return this.autoClose;
	}

	public void setAutoClose(boolean autoClose)
	{
		this.autoClose = autoClose;
	}

	public int getCloseDelayMs()
	{
		return this.closeDelayMs;
	}

	public void setCloseDelayMs(int closeDelayMs)
	{
		// Clamps instead of throwing, e.g. -50 becomes 0 and 15000 becomes 10000.
		this.closeDelayMs = Math.max(0, Math.min(MAX_CLOSE_DELAY_MS, closeDelayMs));
	}

	public boolean isOnlyCloseAutoOpened()
	{
		return this.onlyCloseAutoOpened;
	}

	public void setOnlyCloseAutoOpened(boolean onlyCloseAutoOpened)
	{
		this.onlyCloseAutoOpened = onlyCloseAutoOpened;
	}

	public boolean isIgnoreWhileSneaking()
	{
		return this.ignoreWhileSneaking;
	}

	public void setIgnoreWhileSneaking(boolean ignoreWhileSneaking)
	{
		this.ignoreWhileSneaking = ignoreWhileSneaking;
	}

	public boolean isDisableInCombat()
	{
		return this.disableInCombat;
	}

	public void setDisableInCombat(boolean disableInCombat)
	{
		this.disableInCombat = disableInCombat;
	}

	public int getCombatCooldownMs()
	{
		return this.combatCooldownMs;
	}

	public void setCombatCooldownMs(int combatCooldownMs)
	{
		// Clamps instead of throwing, e.g. 500 becomes 1000 and 90000 becomes 60000.
		this.combatCooldownMs = Math.max(MIN_COMBAT_COOLDOWN_MS, Math.min(MAX_COMBAT_COOLDOWN_MS, combatCooldownMs));
	}

	public boolean isIgnoreDungeonDoors()
	{
		return this.ignoreDungeonDoors;
	}

	public void setIgnoreDungeonDoors(boolean ignoreDungeonDoors)
	{
		this.ignoreDungeonDoors = ignoreDungeonDoors;
	}

	public boolean isIgnoreTrapdoors()
	{
		return this.ignoreTrapdoors;
	}

	public void setIgnoreTrapdoors(boolean ignoreTrapdoors)
	{
		this.ignoreTrapdoors = ignoreTrapdoors;
	}

	public boolean isIgnoreFenceGates()
	{
		return this.ignoreFenceGates;
	}

	public void setIgnoreFenceGates(boolean ignoreFenceGates)
	{
		this.ignoreFenceGates = ignoreFenceGates;
	}

	public boolean isRequireFacingDoor()
	{
		return this.requireFacingDoor;
	}

	public void setRequireFacingDoor(boolean requireFacingDoor)
	{
		this.requireFacingDoor = requireFacingDoor;
	}

	public boolean isOnlyPlayerPlacedDoors()
	{
		return this.onlyPlayerPlacedDoors;
	}

	public void setOnlyPlayerPlacedDoors(boolean onlyPlayerPlacedDoors)
	{
		this.onlyPlayerPlacedDoors = onlyPlayerPlacedDoors;
	}

	public String getBlockExclusions()
	{
		// Gives callers an empty string when the field is null, so they need not check.
		return this.blockExclusions == null ? "" : this.blockExclusions;
	}

	/**
	 * Splits the CSV on commas, trims each piece, and drops empty pieces and any piece equal to
	 * "example" in any case. For example " A, ,example,B " yields [A, B]. A new mutable list is
	 * built on every call, so callers can edit it without changing the stored string.
	 */
	public List<String> getBlockExclusionsList()
	{
		List<String> out = new ArrayList<>();
		// A null or whitespace-only string yields an empty list rather than a list holding one
		// empty token.
		if (this.blockExclusions == null || this.blockExclusions.isBlank()) return out;
		String[] parts = this.blockExclusions.split(",");
		for (String p : parts) {
			String t = p.trim();
			if (!t.isEmpty()) {
				// Such tokens are never returned. Because addExclusion and removeExclusion rebuild
				// the string from this list, a stored "example" is dropped the next time either of
				// them rewrites the string.
				if ("example".equalsIgnoreCase(t)) continue;
				out.add(t);
			}
		}
		return out;
	}

	/**
	 * Add a single non-empty token to the exclusions list. Returns true if added.
	 */
	public boolean addExclusion(String token)
	{
		if (token == null || token.isBlank()) return false;
		String clean = token.trim();
		// The working copy is parsed from the CSV, so the duplicate check below compares against
		// trimmed tokens, ignoring case, and an existing token keeps its stored casing.
		List<String> current = getBlockExclusionsList();
		// prevent duplicates (case-insensitive)
		for (String existing : current) {
			if (existing.equalsIgnoreCase(clean)) return false;
		}
		// Appended at the end, then the string is rebuilt with bare commas, so spaces around
		// earlier tokens are lost: "A, B" plus "C" becomes "A,B,C". A token that itself contains a
		// comma is later parsed as separate tokens.
		current.add(clean);
		// rebuild CSV
		this.blockExclusions = String.join(",", current);
		return true;
	}

	/**
	 * Remove a token from exclusions list. Returns true if removed.
	 */
	public boolean removeExclusion(String token)
	{
		if (token == null || token.isBlank()) return false;
		String clean = token.trim();
		List<String> current = getBlockExclusionsList();
		// Removes every entry matching case-insensitively, e.g. removing "a" from "A,B" leaves
		// "B".
		boolean removed = current.removeIf(s -> s.equalsIgnoreCase(clean));
		// The string is rewritten only when something was removed; otherwise its original spacing
		// is kept.
		if (removed) {
			this.blockExclusions = String.join(",", current);
		}
		return removed;
	}

	// ===== Validated setters =====
	public void setOpenRange(double openRange)
	{
		// isFinite is needed because comparisons against NaN are always false, so NaN would
		// otherwise pass both bound checks.
		if (!Double.isFinite(openRange) || openRange < MIN_OPEN_RANGE || openRange > MAX_OPEN_RANGE) {
			throw new IllegalArgumentException("OpenRange must be between " + MIN_OPEN_RANGE + " and " + MAX_OPEN_RANGE);
		}
		this.openRange = openRange;
	}

	/**
	 * Checked against the current openRange, so when changing both values the order of the two
	 * setter calls matters. setOpenRange does not look at closeRange, so the ordering can still be
	 * broken that way until validateAndFix runs.
	 */
	public void setCloseRange(double closeRange)
	{
		// ensure ordering: close > open and <= MAX_CLOSE_RANGE
		if (!Double.isFinite(closeRange) || closeRange <= this.openRange || closeRange > MAX_CLOSE_RANGE) {
			throw new IllegalArgumentException("CloseRange must be > OpenRange and <= " + MAX_CLOSE_RANGE);
		}
		this.closeRange = closeRange;
	}

	/**
	 * Validate and fix config at runtime. Returns false if anything was corrected.
	 */
	public boolean validateAndFix()
	{
		// Starts true and is cleared by any correction, so the caller can log and save only when
		// something changed.
		boolean valid = true;

		// Clamp ranges & enforce ordering with a minimum separation
		if (!Double.isFinite(this.openRange) || this.openRange < MIN_OPEN_RANGE || this.openRange > MAX_OPEN_RANGE) {
			// A non-finite value becomes 2.8; anything else is clamped, e.g. 0.5 becomes 0.8 and
			// 10 becomes 8.0.
			this.openRange = Math.max(MIN_OPEN_RANGE, Math.min(MAX_OPEN_RANGE, Double.isFinite(this.openRange) ? this.openRange : 2.8));
			valid = false;
		}
		// The separation is applied only when closeRange is being corrected; a valid pair such as
		// 3.0 and 3.1 is left as it is.
		final double minSeparation = 1.5;
		if (!Double.isFinite(this.closeRange) || this.closeRange <= this.openRange || this.closeRange > MAX_CLOSE_RANGE) {
			// Raises close to at least open + 1.5, then caps it at 12. For example, open 8.0 with
			// close 5 gives max(9.5, 5) = 9.5, and open 2.8 with close NaN gives max(4.3, 4.5) =
			// 4.5.
			this.closeRange = Math.min(MAX_CLOSE_RANGE, Math.max(this.openRange + minSeparation, Double.isFinite(this.closeRange) ? this.closeRange : 4.5));
			// Fallback that restores close > open by moving openRange 1.0 below closeRange, but
			// not below MIN_OPEN_RANGE.
			if (this.closeRange <= this.openRange) {
				this.openRange = Math.max(MIN_OPEN_RANGE, this.closeRange - 1.0);
			}
			valid = false;
		}

		// Delays and cooldowns
		if (this.closeDelayMs < 0 || this.closeDelayMs > MAX_CLOSE_DELAY_MS) {
			// Integer clamp, e.g. -1 becomes 0 and 20000 becomes 10000.
			this.closeDelayMs = Math.max(0, Math.min(MAX_CLOSE_DELAY_MS, this.closeDelayMs));
			valid = false;
		}
		if (this.combatCooldownMs < MIN_COMBAT_COOLDOWN_MS || this.combatCooldownMs > MAX_COMBAT_COOLDOWN_MS) {
			// E.g. 0 becomes 1000 and 120000 becomes 60000.
			this.combatCooldownMs = Math.max(MIN_COMBAT_COOLDOWN_MS, Math.min(MAX_COMBAT_COOLDOWN_MS, this.combatCooldownMs));
			valid = false;
		}

		// True only if no field was changed; the boolean flags and the exclusion string are never
		// checked.
		return valid;
	}
}
