// Stand-in for Minecraft's NoiseChunk (not the real game): walks the cells of a chunk's noise and gives the block at each position
// (the final density computed exactly at every block, no interpolation between cell corners).
package net.minecraft.world.level.levelgen;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseChunk implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
    private final int cellCountXZ;
    private final int firstNoiseX;
    private final int firstNoiseZ;
    private final NoiseSettings noiseSettings;
    private final DensityFunction finalDensity;
    private final DensityFunctions.BeardifierOrMarker beardifier;
    private final Aquifer.FluidPicker fluidPicker;
    private final Blender blender;
    private int cellX;
    private int cellY;
    private int cellZ;
    private int blockX;
    private int blockY;
    private int blockZ;

    public NoiseChunk(int cellCountXZ, RandomState random, int firstNoiseX, int firstNoiseZ, NoiseSettings noiseSettings,
            DensityFunctions.BeardifierOrMarker beardifier, NoiseGeneratorSettings settings, Aquifer.FluidPicker fluidPicker,
            Blender blender) {
        this.cellCountXZ = cellCountXZ;
        this.firstNoiseX = firstNoiseX;
        this.firstNoiseZ = firstNoiseZ;
        this.noiseSettings = noiseSettings;
        this.finalDensity = random.router().finalDensity();
        this.beardifier = beardifier;
        this.fluidPicker = fluidPicker;
        this.blender = blender;
        this.blockX = firstNoiseX;
        this.blockZ = firstNoiseZ;
        this.blockY = noiseSettings.minY();
    }

    @Override
    public int blockX() {
        return blockX;
    }

    @Override
    public int blockY() {
        return blockY;
    }

    @Override
    public int blockZ() {
        return blockZ;
    }

    @Override
    public Blender getBlender() {
        return blender;
    }

    /** The position of an index in a cell's blocks (y fastest, then x, then z), as the game orders them. */
    @Override
    public DensityFunction.FunctionContext forIndex(int index) {
        int width = noiseSettings.getCellWidth();
        int height = noiseSettings.getCellHeight();
        int y = height - 1 - Math.floorMod(index, height);
        int x = Math.floorMod(index / height, width);
        int z = Math.floorMod(index / (height * width), width);
        return new DensityFunction.SinglePointContext(firstNoiseX + cellX * width + x,
                (Math.floorDiv(noiseSettings.minY(), height) + cellY) * height + y, firstNoiseZ + cellZ * width + z);
    }

    @Override
    public void fillAllDirectly(double[] values, DensityFunction function) {
        for (int i = 0; i < values.length; i++) {
            values[i] = function.compute(forIndex(i));
        }
    }

    public void initializeForFirstCellX() {
        cellX = 0;
    }

    public void advanceCellX(int cellX) {
        this.cellX = Math.min(cellX, cellCountXZ - 1);
    }

    public void selectCellYZ(int cellY, int cellZ) {
        this.cellY = cellY;
        this.cellZ = cellZ;
    }

    public void updateForY(int blockY, double t) {
        this.blockY = blockY;
    }

    public void updateForX(int blockX, double t) {
        this.blockX = blockX;
    }

    public void updateForZ(int blockZ, double t) {
        this.blockZ = blockZ;
    }

    /** Nothing to swap: no corner values are kept. */
    public void swapSlices() {
    }

    public void stopInterpolation() {
    }

    /** The block here: null (the default block, solid) where the density is above 0, else the aquifer's fluid or air. */
    @Nullable
    protected BlockState getInterpolatedState() {
        if (finalDensity.compute(this) + beardifier.compute(this) > 0.0) {
            return null;
        }
        return fluidPicker.computeFluid(blockX, blockY, blockZ).at(blockY);
    }
}
