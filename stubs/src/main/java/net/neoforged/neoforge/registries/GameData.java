// Stand-in for NeoForge's GameData (not the real NeoForge): fires registration on the mod buses.
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModContainer;

public final class GameData {
	private GameData() {
	}

	/** One RegisterEvent per registry (blocks, then items, then the rest), posted on every mod's bus in turn. */
	public static void postRegisterEvents(List<ModContainer> mods) {
		BuiltInRegistries.REGISTRIES.forEach((key, registry) -> mods.forEach(
				mod -> mod.getEventBus().post(new RegisterEvent(key, registry))));
	}
}
