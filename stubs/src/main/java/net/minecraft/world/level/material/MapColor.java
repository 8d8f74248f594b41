// Stand-in for Minecraft's MapColor (not the real game): a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor NONE = new MapColor(0);
	public static final MapColor SAND = new MapColor(0xF7E9A3);
	public static final MapColor STONE = new MapColor(0x707070);
	public static final MapColor GOLD = new MapColor(0xFAEE4D);

	public final int col;

	private MapColor(int col) {
		this.col = col;
	}
}
