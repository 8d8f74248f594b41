// Stand-in for Traveler's Titles' TitleRenderer (not the real mod): the title it is given (kept, with its colour and
// timer), the cooldown before it shows another, and the entries it titled recently. Rendering draws the title and
// subtitle while the timer runs; a title given is printed once, when it is first rendered, as
// "[NAME] travelers titles: title / subtitle (colour rrggbb, fade in + display + fade out ticks)".
package com.yungnickyoung.minecraft.travelerstitles.render;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import standin.host.Host;

public class TitleRenderer<T> {
    public final Deque<T> recentEntries = new ArrayDeque<>();
    public int recentListSize;
    public boolean enabled;
    public int titleDisplayTime;
    public int titleFadeInTicks;
    public int titleFadeOutTicks;
    public String titleDefaultTextColor;
    public int titleTextColor;
    public int titleTimer;
    public int cooldownTimer;
    @Nullable
    public Component displayedTitle;
    @Nullable
    public Component displayedSubtitle;
    /** The title given has not been rendered yet. */
    private boolean fresh;

    public TitleRenderer(int recentListSize, boolean enabled, int titleDisplayTime, int titleFadeInTicks,
            int titleFadeOutTicks, String titleDefaultTextColor) {
        this.recentListSize = recentListSize;
        this.enabled = enabled;
        this.titleDisplayTime = titleDisplayTime;
        this.titleFadeInTicks = titleFadeInTicks;
        this.titleFadeOutTicks = titleFadeOutTicks;
        this.titleDefaultTextColor = titleDefaultTextColor;
        setColor(titleDefaultTextColor);
    }

    /** A hex colour such as "ffffff"; an unreadable one falls back to white. */
    public void setColor(String color) {
        try {
            titleTextColor = (int) Long.parseLong(color.replace("#", "").replace("0x", ""), 16);
        } catch (NumberFormatException e) {
            titleTextColor = 0xFFFFFF;
        }
    }

    public void displayTitle(Component title, @Nullable Component subtitle) {
        displayedTitle = title;
        displayedSubtitle = subtitle;
        titleTimer = titleFadeInTicks + titleDisplayTime + titleFadeOutTicks;
        fresh = true;
    }

    /** Draws the title and subtitle (centred, in the upper third) while the timer runs, fading in and out. */
    public void renderText(float partialTicks, GuiGraphics g) {
        if (titleTimer <= 0 || displayedTitle == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        String subtitle = displayedSubtitle == null ? "" : displayedSubtitle.getString();
        if (fresh) {
            fresh = false;
            String name = mc.player != null ? mc.player.getGameProfile().getName() : "client";
            Host.current().print(String.format("[%s] travelers titles: %s / %s (colour %06x, %d+%d+%d ticks)", name,
                    Host.legacy(displayedTitle), subtitle, titleTextColor & 0xFFFFFF, titleFadeInTicks, titleDisplayTime,
                    titleFadeOutTicks));
        }
        int total = titleFadeInTicks + titleDisplayTime + titleFadeOutTicks;
        int shown = total - titleTimer;
        float alpha = Math.min(1, Math.min(titleFadeInTicks > 0 ? (float) shown / titleFadeInTicks : 1,
                titleFadeOutTicks > 0 ? (float) titleTimer / titleFadeOutTicks : 1));
        int colour = (Math.max(4, (int) (alpha * 255)) << 24) | (titleTextColor & 0xFFFFFF);
        int x = g.guiWidth() / 2;
        int y = g.guiHeight() / 3;
        g.drawCenteredString(mc.font, displayedTitle.getString(), x, y, colour);
        if (!subtitle.isEmpty()) {
            g.drawCenteredString(mc.font, subtitle, x, y + 14, colour);
        }
    }

    public void addRecentEntry(T entry) {
        recentEntries.remove(entry);
        recentEntries.addFirst(entry);
        while (recentEntries.size() > recentListSize) {
            recentEntries.removeLast();
        }
    }

    /** One client tick: the shown title's timer and the cooldown run down. */
    public void tick() {
        if (titleTimer > 0) {
            titleTimer--;
        }
        if (cooldownTimer > 0) {
            cooldownTimer--;
        }
    }
}
