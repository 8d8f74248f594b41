// Stand-in for NeoForge's @EventBusSubscriber (not the real loader): the host registers the class's static listeners.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The owning mod; empty means the only mod of the class's mod file. */
    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        /** {@code NeoForge.EVENT_BUS}. */
        GAME,
        /** The owning mod's own bus. */
        MOD
    }
}
