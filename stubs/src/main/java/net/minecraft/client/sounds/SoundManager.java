// Stand-in for Minecraft's SoundManager (not the real game): keeps the sounds playing; each sound started prints as
// "[sound] id" (with "at x y z" when it has a place in the world); ticked sounds are ticked until they stop, other
// sounds end after one tick unless they loop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import standin.host.Host;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (playing.contains(sound)) {
            return;
        }
        playing.add(sound);
        String where = sound.isRelative() ? ""
                : String.format(Locale.ROOT, " at %.1f %.1f %.1f", sound.getX(), sound.getY(), sound.getZ());
        Host.current().print("[sound] " + sound.getLocation() + where);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: ticks the tickable sounds, then drops those that stopped or do not loop. */
    public void tick(boolean isGamePaused) {
        if (isGamePaused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) {
                tickable.tick();
            }
            boolean stopped = sound instanceof TickableSoundInstance tickable && tickable.isStopped();
            if (stopped || !sound.isLooping() && !(sound instanceof TickableSoundInstance)) {
                playing.remove(sound);
            }
        }
    }

    /** The sounds playing now. */
    public List<SoundInstance> playing() {
        return Collections.unmodifiableList(playing);
    }
}
