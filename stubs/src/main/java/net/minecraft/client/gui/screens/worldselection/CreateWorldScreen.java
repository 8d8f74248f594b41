// Stand-in for Minecraft's CreateWorldScreen (not the real game): the new-world form, its settings kept in a
// WorldCreationUiState, with a Create and a Cancel button. The host's world already runs, so Create closes the form
// into it.
package net.minecraft.client.gui.screens.worldselection;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private static final Component TITLE = Component.translatable("selectWorld.create");

    @Nullable
    private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    private CreateWorldScreen(@Nullable Screen lastScreen) {
        super(TITLE);
        this.lastScreen = lastScreen;
    }

    /** Opens the form with fresh settings; Cancel goes back to {@code lastScreen}. */
    public static void openFresh(Minecraft minecraft, @Nullable Screen lastScreen) {
        minecraft.setScreen(new CreateWorldScreen(lastScreen));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> onCreate())
                .bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> popScreen())
                .bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    /** Create: the world of the host is the one played, so the form closes into it. */
    private void onCreate() {
        minecraft.setScreen(null);
    }

    public void popScreen() {
        minecraft.setScreen(lastScreen);
    }

    @Override
    public void onClose() {
        popScreen();
    }
}
