// Stand-in for Minecraft's GameTestHelper (not the real game): what a running game test reports to.
package net.minecraft.gametest.framework;

public class GameTestHelper {
    private boolean succeeded;

    public GameTestHelper() {
    }

    /** The test passed. */
    public void succeed() {
        succeeded = true;
    }

    @Override
    public String toString() {
        return "GameTestHelper[" + (succeeded ? "succeeded" : "running") + "]";
    }
}
