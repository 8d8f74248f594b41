/*
 * Serves as the mod entry point that NeoForge builds with the mod event bus. On that bus it queues
 * all registry entries and the network payload registration. Command registration and the logout
 * cleanup of the activation cooldown go on the game event bus.
 */
package fun.zalvelio.cores;

import com.mojang.logging.LogUtils;

import fun.zalvelio.cores.activation.CoreActivation;
import fun.zalvelio.cores.activation.CoreCommands;
import fun.zalvelio.cores.network.ActivationPayload;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ZalveLioCores.MOD_ID)
public final class ZalveLioCores {
    public static final String MOD_ID = "trcores";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ZalveLioCores(IEventBus modBus) {
        CoreRegistry.register(modBus);
        modBus.addListener(ActivationPayload::register);

        NeoForge.EVENT_BUS.addListener(CoreCommands::register);
        NeoForge.EVENT_BUS.addListener(CoreActivation::onLogout);
    }

    /**
     * Builds ids in the trcores namespace, so id("core.hum") gives trcores:core.hum.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
