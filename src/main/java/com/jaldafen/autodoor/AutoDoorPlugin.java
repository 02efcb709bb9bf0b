/*
 * Plugin entry point that binds AutoDoorConfig to a config named "AutoDoor" through its codec.
 * During setup it validates and saves that config, initialises DoorTrackers with the data
 * directory, then registers the command and the combat, placement, break and auto-door systems.
 * Static fields give other classes access to the plugin and the live config. configRef is set only
 * in setup, so config calls made before setup fall back to defaults or do nothing.
 */
package com.jaldafen.autodoor;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.util.Config;

import java.util.logging.Level;

import javax.annotation.Nonnull;

/**
 * AutoDoor Plugin - Automatically opens and closes doors when players approach.
 */
public class AutoDoorPlugin extends JavaPlugin
{
	private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
	/**
	 * Assigned in the constructor, so getInstance returns null until the plugin has been
	 * constructed.
	 */
	private static AutoDoorPlugin instance;
	private static Config<AutoDoorConfig> configRef;
	/**
	 * Initialised during construction, but exposed through configRef only once setup runs.
	 */
	private final Config<AutoDoorConfig> config = this.withConfig("AutoDoor", AutoDoorConfig.CODEC);

	public AutoDoorPlugin(@Nonnull JavaPluginInit init)
	{
		super(init);
		instance = this;
	}

	public static AutoDoorPlugin getInstance()
	{
		return instance;
	}

	public static AutoDoorConfig getConfig()
	{
		// Before setup this returns a fresh default object on every call, so changes made to it
		// are neither kept nor saved.
		return configRef != null ? configRef.get() : new AutoDoorConfig();
	}

	@Override
	protected void setup()
	{
		configRef = this.config;
		AutoDoorConfig cfg = this.config.get();
		// Validate and fix any out-of-range values loaded from disk
		boolean valid = cfg.validateAndFix();
		if (!valid)
		{
			LOGGER.at(Level.WARNING).log("[AutoDoor] Configuration had out-of-range values and was auto-fixed.");
		}
		// Saved unconditionally, so any values validateAndFix corrected are written back to disk.
		this.config.save();

		// Initialize trackers (combat + doors)
		DoorTrackers.init(this.getDataDirectory());

		// Register commands and systems
		this.getCommandRegistry().registerCommand(new AutoDoorCommand());
		// Combat tracker system
		this.getEntityStoreRegistry().registerSystem(new DoorTrackers.CombatTrackerSystem());

		// Track placed and broken doors
		this.getEntityStoreRegistry().registerSystem(new DoorTrackers.DoorPlaceSystem());
		this.getEntityStoreRegistry().registerSystem(new DoorTrackers.DoorBreakSystem());

		// Register the auto-door ECS system
		this.getEntityStoreRegistry().registerSystem(new AutoDoorSystem());

		// Logged after validation, so these are the corrected values the systems will read.
		LOGGER.at(Level.INFO).log("[AutoDoor] Ready! Open=%.1f, Close=%.1f, SneakBlock=%s, CombatBlock=%s, DungeonFilter=%s",
			cfg.getOpenRange(), cfg.getCloseRange(), cfg.isIgnoreWhileSneaking(),
			cfg.isDisableInCombat(), cfg.isIgnoreDungeonDoors());
	}

	public void saveConfig()
	{
		// A no-op before setup has assigned configRef.
		if (configRef != null)
		{
			configRef.save();
		}
	}

	/**
	 * Reloads configuration from disk and applies validation/fixes if necessary.
	 */
	public void reloadConfig()
	{
		if (configRef != null)
		{
			// Reload from disk and wait for completion
			configRef.load().join();
			// Perform any fixes defensively
			AutoDoorConfig cfg = configRef.get();
			// load().join() above blocks until the read finishes, so this validates the newly
			// loaded values. The file is rewritten only when a correction was made.
			if (!cfg.validateAndFix())
			{
				LOGGER.at(Level.WARNING).log("[AutoDoor] Reloaded config had invalid values and was auto-fixed.");
				configRef.save();
			}
			LOGGER.at(Level.INFO).log("[AutoDoor] Configuration reloaded from disk.");
		}
	}

	@Override
	protected void shutdown()
	{
		LOGGER.at(Level.INFO).log("[AutoDoor] Plugin disabled.");
	}
}
