// Stand-in for Minecraft's CriterionProgress (not the real game): whether, and when, one criterion was obtained.
package net.minecraft.advancements;

import java.time.Instant;

import javax.annotation.Nullable;

public class CriterionProgress {
    @Nullable
    private Instant obtained;

    public boolean isDone() {
        return obtained != null;
    }

    public void grant() {
        obtained = Instant.now();
    }

    public void revoke() {
        obtained = null;
    }
}
