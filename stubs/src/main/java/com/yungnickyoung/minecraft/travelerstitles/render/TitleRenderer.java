// Stand-in for Traveler's Titles' TitleRenderer (not the real mod): the title it is given (kept, with its colour and
// timer), the cooldown before it shows another, and the entries it titled recently.
package com.yungnickyoung.minecraft.travelerstitles.render;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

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
