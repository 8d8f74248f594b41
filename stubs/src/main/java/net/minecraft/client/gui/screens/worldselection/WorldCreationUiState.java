// Stand-in for Minecraft's WorldCreationUiState (not the real game): what the world creation screen has been given
// (name, seed, game mode, commands).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class WorldCreationUiState {
    private String name = "New World";
    private String seed = "";
    private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;
    private boolean allowCommands;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The seed as typed (empty: a random one). */
    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public SelectedGameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(SelectedGameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isHardcore() {
        return gameMode == SelectedGameMode.HARDCORE;
    }

    public boolean isDebug() {
        return gameMode == SelectedGameMode.DEBUG;
    }

    /** Always in debug mode, never in hardcore, else as set. */
    public boolean isAllowCommands() {
        return isDebug() || !isHardcore() && allowCommands;
    }

    public void setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    public enum SelectedGameMode {
        SURVIVAL("survival", GameType.SURVIVAL),
        HARDCORE("hardcore", GameType.SURVIVAL),
        CREATIVE("creative", GameType.CREATIVE),
        DEBUG("spectator", GameType.SPECTATOR);

        public final GameType gameType;
        public final Component displayName;

        SelectedGameMode(String name, GameType gameType) {
            this.gameType = gameType;
            this.displayName = Component.translatable("selectWorld.gameMode." + name);
        }
    }
}
