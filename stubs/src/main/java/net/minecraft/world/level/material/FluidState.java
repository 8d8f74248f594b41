// Stand-in for Minecraft's FluidState (not the real game): the fluid in a block (none for most blocks).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid owner;

    FluidState(Fluid owner) {
        this.owner = owner;
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isEmpty() {
        return owner == Fluids.EMPTY;
    }
}
