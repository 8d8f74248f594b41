package fun.zalvelio.cores.client;

import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.ZalveLioCores;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client registrations on the mod bus: the shared {@link CoreRenderer} for the core block entity and the
 * {@link EnergyParticle.Provider} for the energy particle.
 */
@EventBusSubscriber(modid = ZalveLioCores.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRegistration {

    /**
     * The class only holds static event handlers.
     */
    private ClientRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer is registered against the block entity type; CoreRenderer::new builds it
        // from the context the event supplies.
        event.registerBlockEntityRenderer(CoreRegistry.CORE_BLOCK_ENTITY.get(), CoreRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands Provider the sprites listed in the particle's json description,
        // so that file must exist for this type.
        event.registerSpriteSet(CoreRegistry.ENERGY_PARTICLE.get(), EnergyParticle.Provider::new);
    }
}
