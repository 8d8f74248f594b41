package fun.zalvelio.cores.activation;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Множество ядер, активированных игроком. Attachment на игроке: сохраняется
 * на диске и переживает смерть.
 */
public final class ActivatedCores {
    /**
     * The set is stored as a plain list. Decoding rebuilds a HashSet, so duplicates collapse and
     * order is not kept.
     */
    public static final Codec<ActivatedCores> CODEC = GlobalPos.CODEC.listOf()
            .xmap(positions -> new ActivatedCores(new HashSet<>(positions)),
                    cores -> new ArrayList<>(cores.positions));

    private final Set<GlobalPos> positions;

    public ActivatedCores() {
        this(new HashSet<>());
    }

    private ActivatedCores(Set<GlobalPos> positions) {
        this.positions = positions;
    }

    /** @return true, если ядро до этого ещё не было активировано (т.е. только что активировано). */
    public boolean add(GlobalPos pos) {
        return this.positions.add(pos);
    }

    public boolean remove(GlobalPos pos) {
        return this.positions.remove(pos);
    }

    /**
     * Returns how many positions were dropped, so callers can total them.
     */
    public int clear() {
        int n = this.positions.size();
        this.positions.clear();
        return n;
    }

    /**
     * Example: with 5 positions, 3 of them in this dimension, 2 remain and the method returns 3.
     */
    public int removeDimension(ResourceKey<Level> dimension) {
        int before = this.positions.size();
        this.positions.removeIf(p -> p.dimension().equals(dimension));
        return before - this.positions.size();
    }
}
