// Stand-in for Minecraft's MapColor (not the real game): a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor GOLD = new MapColor(0xFAEE4D);

	public final int col;

	private MapColor(int col) {
		this.col = col;
	}
}
