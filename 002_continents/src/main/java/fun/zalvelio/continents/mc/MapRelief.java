/*
 * Builds a relief byte for each land cell of the map grid by sampling the noise router's depth
 * function at y 0; water cells stay 0.
 */
package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.map.MapGrid;

import java.util.stream.IntStream;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.RandomState;

final class MapRelief {
    private MapRelief() {
    }

    static byte[] build(RandomState rs, MapGrid.Geometry geo, byte[] zones) {
        int n = geo.cells();
        DensityFunction depth = rs.router().depth();
        byte[] out = new byte[n * n];
        // Rows run in parallel; each task writes only its own row of out, so no two tasks touch
        // the same index.
        IntStream.range(0, n).parallel().forEach(j -> {
            // sample at the centre of each 16-block cell
            int z = geo.minZ() + j * MapGrid.CELL + 8;
            for (int i = 0; i < n; i++) {
                int k = j * n + i;
                // The low zone bits index the Zone enum; cells that are not land are skipped.
                if (!ContinentGenerator.Zone.values()[zones[k] & MapGrid.ZONE_MASK].isLand()) {
                    continue;
                }
                int x = geo.minX() + i * MapGrid.CELL + 8;
                out[k] = MapGrid.relief(128.0D * depth.compute(new DensityFunction.SinglePointContext(x, 0, z)));
            }
        });
        return out;
    }
}
