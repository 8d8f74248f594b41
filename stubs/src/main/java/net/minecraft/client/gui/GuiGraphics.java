// Stand-in for Minecraft's GuiGraphics (not the real game): the HUD/screen drawing surface, sized by the window's GUI
// scale; draw calls draw nothing, but each text and blit is kept (drawn()) so the host can print what a frame drew, and
// setColor sets the shader colour as the real one does.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /** One thing drawn: a text (its string) or a blit (the texture id and the shader colour r g b a), at x y w h. */
    public record Drawn(String text, @Nullable ResourceLocation texture, float[] colour, int x, int y, int width, int height) {
    }

    /** What was drawn on this surface, in order (texts and blits; fills are not kept). */
    public List<Drawn> drawn() {
        return drawn;
    }

    private int text(Font font, @Nullable String text, int x, int y) {
        if (text != null) {
            drawn.add(new Drawn(text, null, RenderSystem.getShaderColor().clone(), x, y, font.width(text), font.lineHeight));
        }
        return text == null ? 0 : x + font.width(text);
    }

    private void blitted(ResourceLocation texture, int x, int y, int width, int height) {
        drawn.add(new Drawn(null, texture, RenderSystem.getShaderColor().clone(), x, y, width, height));
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int blitOffset, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blitted(atlasLocation, x, y, uWidth, vHeight);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blitted(atlasLocation, x, y, width, height);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        blitted(atlasLocation, x, y, width, height);
    }

    public PoseStack pose() {
        return pose;
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y);
    }

    /** Returns the x where the text ends, as the real one does. */
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return text(font, text, x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> tooltips, int mouseX, int mouseY) {
        for (int i = 0; i < tooltips.size(); i++) {
            text(font, tooltips.get(i).getString(), mouseX + 12, mouseY - 12 + i * 10);
        }
    }
}
