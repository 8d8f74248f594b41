// Stand-in for Minecraft's Gui (not the real game): the HUD's title and subtitle with their fade times. A title shown
// goes to the console as "[NAME] title: text" (then "[NAME] subtitle: text"), like the lines the server sends.
package net.minecraft.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import standin.host.Host;

public class Gui {
    private final Minecraft minecraft;
    @Nullable
    private Component title;
    @Nullable
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setTimes(int titleFadeInTime, int titleStayTime, int titleFadeOutTime) {
        if (titleFadeInTime >= 0) {
            this.titleFadeInTime = titleFadeInTime;
        }
        if (titleStayTime >= 0) {
            this.titleStayTime = titleStayTime;
        }
        if (titleFadeOutTime >= 0) {
            this.titleFadeOutTime = titleFadeOutTime;
        }
        if (titleTime > 0) {
            titleTime = this.titleFadeInTime + this.titleStayTime + this.titleFadeOutTime;
        }
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(Component title) {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
        String name = minecraft.player != null ? minecraft.player.getGameProfile().getName() : "client";
        Host.current().print("[" + name + "] title: " + Host.legacy(title));
        if (subtitle != null && !subtitle.getString().isEmpty()) {
            Host.current().print("[" + name + "] subtitle: " + Host.legacy(subtitle));
        }
    }

    /** One client tick: the title's time runs out. */
    public void tick() {
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }
}
