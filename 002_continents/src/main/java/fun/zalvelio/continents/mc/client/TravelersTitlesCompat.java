package fun.zalvelio.continents.mc.client;

import com.yungnickyoung.minecraft.travelerstitles.TravelersTitlesCommon;
import com.yungnickyoung.minecraft.travelerstitles.render.TitleRenderManager;
import com.yungnickyoung.minecraft.travelerstitles.render.TitleRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.Biome;

/**
 * Shows titles through Traveler's Titles' biome title renderer, so they use TT's native display,
 * fade and colour.
 *
 * <p>It also works with TT's cooldown: when one of our titles fires, TT's cooldown is pushed past it
 * so TT's own biome titles don't overwrite it, and the player's current biome is marked as recently
 * shown so TT doesn't repeat it.
 */
final class TravelersTitlesCompat {

    /** Hold TT's titles clear for a touch after our title disappears, so it doesn't snap straight in. */
    private static final int EXTRA_COOLDOWN = 60;

    private TravelersTitlesCompat() {
    }

    /**
     * Keeps TT's biome-title cooldown running for at least a few more ticks, so TT's own biome title
     * is held back for now.
     */
    static void holdBiomeTitles() {
        // Either field may still be null before TT has set up its title manager.
        if (TravelersTitlesCommon.titleManager != null
                && TravelersTitlesCommon.titleManager.biomeTitleRenderer != null) {
            // Only a short hold, so TT's own titles still flow in between our events.
            TravelersTitlesCommon.titleManager.biomeTitleRenderer.cooldownTimer =
                    Math.max(TravelersTitlesCommon.titleManager.biomeTitleRenderer.cooldownTimer, 5);
        }
    }

    /**
     * Renders a title via TT. Returns {@code true} if it was handled (TT's biome renderer present and
     * enabled). On success it also syncs TT's cooldown and records the player's current biome in TT's
     * recent-biome list.
     */
    static boolean show(Component title, Component subtitle) {
        // Returning false lets the caller show the title some other way.
        if (TravelersTitlesCommon.titleManager == null
                || TravelersTitlesCommon.titleManager.biomeTitleRenderer == null
                || !TravelersTitlesCommon.titleManager.biomeTitleRenderer.enabled) {
            return false;
        }
        TitleRenderer<Biome> renderer = TravelersTitlesCommon.titleManager.biomeTitleRenderer;
        // Resets to TT's default title colour before each of our titles.
        renderer.setColor(renderer.titleDefaultTextColor);
        renderer.displayTitle(title, subtitle); // queue it through TT's own display pipeline
        // Hold TT's cooldown until our title has faded out, plus a little extra.
        int shown = renderer.titleFadeInTicks + renderer.titleDisplayTime + renderer.titleFadeOutTicks;
        renderer.cooldownTimer = Math.max(renderer.cooldownTimer, shown + EXTRA_COOLDOWN);
        // Mark the player's current biome as recently shown, so TT doesn't title it again right after ours.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) {
            // Records the biome at the player's block position in TT's recent-biome list.
            renderer.addRecentEntry(mc.level.getBiome(mc.player.blockPosition()).value());
        }
        return true;
    }
}
