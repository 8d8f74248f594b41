// Stand-in for Minecraft's Screenshot (not the real game): writes the frame buffer as a PNG under screenshots/; as
// nothing is drawn here, the image is the target's size and blank.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.network.chat.Component;

public class Screenshot {
    private Screenshot() {
    }

    /** Saves to {@code gameDirectory/screenshots/name} (a dated name when null) and reports through {@code messageConsumer}. */
    public static void grab(File gameDirectory, @Nullable String name, RenderTarget buffer, Consumer<Component> messageConsumer) {
        File folder = new File(gameDirectory, "screenshots");
        File file = new File(folder, name != null ? name
                : new java.text.SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new java.util.Date()) + ".png");
        try (NativeImage image = takeScreenshot(buffer)) {
            folder.mkdirs();
            image.writeToFile(file.toPath());
            messageConsumer.accept(Component.translatable("screenshot.success", Component.literal(file.getName())));
        } catch (IOException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }

    public static NativeImage takeScreenshot(RenderTarget framebuffer) {
        return new NativeImage(Math.max(1, framebuffer.width), Math.max(1, framebuffer.height), false);
    }
}
