package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fun.zalvelio.continents.mc.ModRegistries;
import fun.zalvelio.continents.mc.StormState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Draws storm weather around the camera, vanilla-style: one quad per nearby column, its texture
 * scrolled along the wind.
 *
 *  - Falling snow and rain reuse vanilla's own textures.
 *  - Blowing sand is a tile of streaks whose strength follows {@link StormState#clientSand}, plus
 *    drifting dust puffs that rise off the ground and are carried by the wind.
 *
 * Client-only; reads the wind and intensities from {@link StormState}.
 */
final class WeatherRenderer {

    private static final ResourceLocation SNOW =
        ResourceLocation.withDefaultNamespace("textures/environment/snow.png");
    private static final ResourceLocation RAIN =
        ResourceLocation.withDefaultNamespace("textures/environment/rain.png");

    // One tile of blowing-sand streaks, repeated around the player, and a soft dust puff for the
    // cloud body. Textures are generated on the fly - nothing to ship in the jar.
    private static final ResourceLocation SAND = ModRegistries.id("sand_streaks");
    private static final ResourceLocation DUST = ModRegistries.id("dust_cloud");

    private static final int SNOW_RADIUS = 12; // blocks around the player
    private static final int RAIN_RADIUS = 10;
    private static final int SAND_RADIUS = 12;
    private static final int SAND_SIZE = 256;
    private static final int DUST_SIZE = 64;

    /** At most this many dust puffs exist (at full sand strength). */
    private static final int MAX_CLOUDS = 90;
    private static final double CLOUD_RADIUS = 30.0;

    /** A single dust puff. */
    private static final class Cloud {
        double x, y, z;           // world position
        double px, py, pz;        // position during the previous tick (for smooth interpolation)
        float size;               // half-size of the quad in blocks
        float speed;              // blocks a second with the wind
        float rise;               // vertical drift, blocks a second
        int age, life;            // ticks; the puff is removed once age passes life
        float shade;
    }

    private static final List<Cloud> CLOUDS = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static boolean texturesReady;

    private WeatherRenderer() {}

    /** Drops all puffs. */
    static void clear() {
        CLOUDS.clear();
    }

    // --- Cloud body: dust puffs over the dunes ---

    /** The wind vector (x, z) for the given speed, scaled up by the current gust. */
    private static double[] wind(double speed) {
        // Gust 0 leaves the speed unchanged, and gust 1 gives 2.5 × speed.
        double s = speed * (1.0 + 1.5 * StormState.gust);
        return new double[] {Math.cos(StormState.windAngle) * s, Math.sin(StormState.windAngle) * s};
    }

    /** Per client tick: moves, ages and spawns the dust puffs. */
    static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // No sand of ours while particle rain is in use; remaining puffs still move and fade out.
        float sand = StormState.particleRain ? 0f : StormState.clientSand;
        // Puffs keep ticking after the sand stops, so they can age out. Only with no sand and no
        // puffs is there nothing to do.
        if (level == null || (sand <= 0.02f && CLOUDS.isEmpty())) {
            return;
        }

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        double[] w = wind(1.0);

        // Transit of the puffs: wind + their own updraft. If one has blown out of range or
        // lived its life, it goes away.
        for (int i = CLOUDS.size() - 1; i >= 0; i--) {
            Cloud c = CLOUDS.get(i);
            // The previous position must be saved before moving, since drawClouds lerps from
            // px/py/pz to x/y/z with the partial tick.
            c.px = c.x;
            c.py = c.y;
            c.pz = c.z;
            // speed is in blocks a second and a tick is 1/20 s. wind(1.0) only supplies direction
            // and the gust factor.
            c.x += w[0] * c.speed / 20.0;
            c.z += w[1] * c.speed / 20.0;
            c.y += c.rise / 20f;
            c.age++;
            // Puffs are dropped at 1.2 × CLOUD_RADIUS (36 blocks). Spawns near the 30-block rim
            // are not removed on their first tick.
            if (c.age > c.life || Math.hypot(c.x - cam.x, c.z - cam.z) > CLOUD_RADIUS * 1.2) {
                CLOUDS.remove(i);
            }
        }

        // Spawn a few puffs per tick near the ground around the camera, shifted upwind, up to a
        // count that follows the sand strength.
        int want = (int) (MAX_CLOUDS * smoothstep(0.2f, 0.8f, sand));
        // At most 6 attempts a tick. A skipped spot still uses up one attempt.
        for (int n = 0; n < 6 && CLOUDS.size() < want; n++) {
            double a = RANDOM.nextDouble() * Mth.TWO_PI;
            // sqrt spreads the spawns evenly over the disc's area rather than bunching them at the
            // centre.
            double r = CLOUD_RADIUS * Math.sqrt(RANDOM.nextDouble());
            double x = cam.x + r * Math.cos(a) - w[0] * 0.8;
            double z = cam.z + r * Math.sin(a) - w[1] * 0.8;
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
            if (ground > cam.y + 12) {
                continue; // the ground there is far above the camera
            }
            Cloud c = new Cloud();
            c.x = c.px = x;
            c.z = c.pz = z;
            // Just above the ground, most of them low.
            c.y = c.py = ground + RANDOM.nextDouble() * RANDOM.nextDouble() * 7.0;
            c.size = 1.5f + RANDOM.nextFloat() * 3.5f;
            c.speed = 9f + RANDOM.nextFloat() * 8f;      // 9-17 blocks a second
            // Gives -0.28 to +0.52 blocks a second.
            c.rise = (RANDOM.nextFloat() - 0.35f) * 0.8f; // mostly rising, some sinking
            // 40 to 99 ticks.
            c.life = 40 + RANDOM.nextInt(60);             // 2-5 seconds
            c.shade = 0.85f + RANDOM.nextFloat() * 0.15f;
            CLOUDS.add(c);
        }
    }

    static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Camera camera = event.getCamera();
        if (level == null || camera.getFluidInCamera() != FogType.NONE) {
            return; // nothing drawn underwater, or inside a block
        }
        // While particle rain is in use only the puffs still fading out are drawn.
        boolean ours = !StormState.particleRain;
        float snow = ours ? StormState.clientSnow : 0f;
        float sand = ours ? StormState.clientSand : 0f;
        // When vanilla has drawn its weather, ours keeps silent about the rain.
        boolean rain = ours && StormState.clientRain > 0.01f && !StormState.vanillaWeatherDrawn;
        // Nothing to draw.
        if (snow <= 0.01f && sand <= 0.01f && CLOUDS.isEmpty() && !rain) {
            return;
        }

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = ((double) event.getRenderTick() + partial) / 20.0;
        Vec3 cam = camera.getPosition();

        LightTexture light = mc.gameRenderer.lightTexture();
        light.turnOnLightLayer();

        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Depth is written only when shader transparency is on. drawClouds restores this same
        // value afterwards.
        RenderSystem.depthMask(Minecraft.useShaderTransparency());
        RenderSystem.setShader(GameRenderer::getParticleShader);

        // Snow: scrolled by the wind, which grows with the snow and the client wind and swells
        // slowly over time.
        if (snow > 0.01f) {
            // The product of the two sines stays in [-1, 1], so gusting ranges over 0.75 to 1.25.
            double gusting = 1.0 + 0.25 * Math.sin(time * 0.61) * Math.sin(time * 0.23 + 1.0);
            // Example: snow 1 with no client wind gives a base of 4.5 blocks a second before
            // gusting and gust.
            double[] w = wind((1.5 + 3.0f * snow + 6.0f * StormState.clientWind) * gusting);
            // Each layer uses its own salt (0 to 4), so overlapping layers get different column
            // jitter.
            draw(level, cam, SNOW, SNOW_RADIUS, time, w[0], w[1], 2.4, 1.0, 0.25,
                Math.min(1f, 0.35f + 0.75f * snow), 0);
            if (snow > 0.4f) {
                // Heavy snow: a second, faster and denser layer.
                draw(level, cam, SNOW, SNOW_RADIUS, time, w[0] * 1.3, w[1] * 1.3, 3.8, 1.6, 0.4,
                    (snow - 0.4f) / 0.6f * 0.85f, 1);
            }
        }

        // Sand: streaks whose wind and opacity follow the sand strength.
        if (sand > 0.01f) {
            ensureTextures();
            double[] w = wind(8f + 14f * sand);
            draw(level, cam, SAND, SAND_RADIUS, time, w[0], w[1], 0.5, 0.3, 0.3,
                0.85f * smoothstep(0.2f, 0.7f, sand), 3);
            // A second, closer layer drifting upwards.
            draw(level, cam, SAND, 8, time, w[0] * 1.4, w[1] * 1.4, -0.3, 0.55, 0.5,
                0.5f * smoothstep(0.35f, 0.9f, sand), 4);
        }

        // The dust puffs are drawn while any remain, including fading out after the storm.
        if (!CLOUDS.isEmpty()) {
            ensureTextures();
            drawClouds(level, camera, partial, sand);
        }

        if (rain) {
            // Rain falls straight down, without wind.
            draw(level, cam, RAIN, RAIN_RADIUS, time, 0.0, 0.0, 11.0, 1.0, 0.25, StormState.clientRain * 0.9f, 2);
        }

        // Puts back the render state changed above, for whatever draws next.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        light.turnOffLightLayer();
    }

    /**
     * Draws one quad per nearby column, vanilla-style: each quad faces the camera and spans from
     * the ground (or below the camera) to above the camera, filled with the tiled texture. The
     * horizontal scroll comes from the wind projected onto each quad's sideways axis.
     *
     * @param uScale horizontal repetitions of the texture across a quad
     * @param vScale vertical repetitions per block; the vertical scroll uses the same scale
     * @param salt   offsets the jitter of two overlapping layers
     */
    private static void draw(ClientLevel level, Vec3 cam, ResourceLocation texture, int radius,
                             double time, double windX, double windZ, double fall, double uScale, double vScale,
                             float alpha, int salt) {
        RenderSystem.setShaderTexture(0, texture);
        // Each draw builds and uploads its own mesh with the texture set just above.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

        int cx = Mth.floor(cam.x);
        int cy = Mth.floor(cam.y);
        int cz = Mth.floor(cam.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int z = cz - radius; z <= cz + radius; z++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                double dx = x + 0.5 - cam.x;
                double dz = z + 0.5 - cam.z;
                double dist2 = dx * dx + dz * dz;
                if (dist2 > radius * radius) {
                    continue;
                }
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // The column spans radius blocks below and above the camera, clipped at the ground.
                int y0 = Math.max(ground, cy - radius);
                int y1 = Math.max(ground, cy + radius);
                if (y0 >= y1) {
                    continue; // the column lies entirely below the ground
                }
                double dist = Math.sqrt(dist2);
                // Within 0.05 of the column centre the direction is undefined, so a fixed x axis
                // is used instead of dividing by a near-zero distance.
                double sx = dist < 0.05 ? 1.0 : -dz / dist; // perpendicular to the direction from the camera
                double sz = dist < 0.05 ? 0.0 : dx / dist;
                int h = hash(x, z, salt);
                // The low and high 16 bits of the hash give two independent jitters.
                double r1 = (h & 0xFFFF) / 65536.0;          // per-column jitter in [0,1)
                double r2 = ((h >>> 16) & 0xFFFF) / 65536.0;
                double speed = 0.8 + r2 * 0.4; // 0.8..1.2 speed factor per column

                double side = windX * sx + windZ * sz;
                // frac() before the float cast keeps u small while time keeps growing; casting the
                // raw product would lose precision after a long session. u stays in (r1 - 1, r1].
                float u = (float) (r1 - frac(side * speed * time * uScale));
                // Vertical scroll, phased per column.
                float v = (float) (r2 - frac(fall * speed * time * vScale));
                float u0 = u - (float) (0.5 * uScale);
                float u1 = u + (float) (0.5 * uScale);
                // v is offset by the column's top height.
                float vTop = v - (float) frac(y1 * vScale);
                float vBot = vTop + (float) ((y1 - y0) * vScale);

                // Alpha goes from full at the centre to half at the rim.
                float a = alpha * (float) (0.5 + 0.5 * (1.0 - dist2 / (radius * radius))); // fades towards the edge
                // Light is sampled at the ground or at camera height, whichever is higher.
                pos.set(x, Math.max(ground, cy), z);
                // Column light, lifted a quarter of the way towards full brightness.
                int packed = LevelRenderer.getLightColor(level, pos);
                // The packed value holds block light in the low 16 bits and sky light in the high
                // 16 bits.
                int blockLight = packed & 0xFFFF;
                int skyLight = (packed >> 16) & 0xFFFF;
                // Example: 0 becomes 60 and 240 stays 240.
                int block = (blockLight * 3 + 240) / 4;
                int sky = (skyLight * 3 + 240) / 4;

                // The quad is one block wide, centred on the column, and placed relative to the
                // camera.
                float fx0 = (float) (dx - 0.5 * sx);
                float fz0 = (float) (dz - 0.5 * sz);
                float fx1 = (float) (dx + 0.5 * sx);
                float fz1 = (float) (dz + 0.5 * sz);
                float top = (float) (y1 - cam.y);
                float bot = (float) (y0 - cam.y);
                buffer.addVertex(fx0, top, fz0).setUv(u0, vTop).setColor(1f, 1f, 1f, a).setUv2(block, sky);
                buffer.addVertex(fx1, top, fz1).setUv(u1, vTop).setColor(1f, 1f, 1f, a).setUv2(block, sky);
                buffer.addVertex(fx1, bot, fz1).setUv(u1, vBot).setColor(1f, 1f, 1f, a).setUv2(block, sky);
                buffer.addVertex(fx0, bot, fz0).setUv(u0, vBot).setColor(1f, 1f, 1f, a).setUv2(block, sky);
            }
        }

        MeshData mesh = buffer.build();
        // build() returns null when no vertex was added, for example when every column was
        // skipped.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Draws each dust puff as a camera-facing quad, fading in at birth and out at the end of its
     * life. Depth-tested, but without writing depth.
     */
    private static void drawClouds(ClientLevel level, Camera camera, float partial, float sand) {
        RenderSystem.setShaderTexture(0, DUST);
        // Without depth writes, overlapping translucent puffs do not cut holes in one another.
        RenderSystem.depthMask(false);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        Vec3 cam = camera.getPosition();
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector(); // every quad faces the camera, like a particle
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Global opacity: follows the sand's intensity, but never drops below a minimum.
        float strength = Math.max(sand, 0.15f);

        for (Cloud c : CLOUDS) {
            double x = Mth.lerp(partial, c.px, c.x) - cam.x;
            double y = Mth.lerp(partial, c.py, c.y) - cam.y;
            double z = Mth.lerp(partial, c.pz, c.z) - cam.z;
            // A quick fade-in at birth and a slower fade-out at the end of life.
            float t = (c.age + partial) / c.life;
            // The fade ramps in over the first 20% of life and out over the last third. Example: t
            // = 0.1 gives 0.5.
            float fade = Math.min(1f, Math.min(t * 5f, (1f - t) * 3f));
            // t can slightly exceed 1 within the last tick, which makes fade negative, so it is
            // clamped to 0.
            float a = 0.42f * strength * Math.max(0f, fade);
            if (a <= 0.003f) {
                continue;
            }

            // Light is taken at the current tick position, not the interpolated one.
            pos.set(Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z));
            int packed = LevelRenderer.getLightColor(level, pos);
            int block = packed & 0xFFFF;
            int sky = (packed >> 16) & 0xFFFF;

            float s = c.size;
            // left and up are scaled by the half-size, so the quad is 2 × size wide.
            float lx = left.x() * s, ly = left.y() * s, lz = left.z() * s;
            float ux = up.x() * s, uy = up.y() * s, uz = up.z() * s;
            // Warm sand tone: the texture provides the shape, not the colour.
            float r = 0.93f * c.shade, g = 0.80f * c.shade, b = 0.60f * c.shade;
            buffer.addVertex((float) x + lx + ux, (float) y + ly + uy, (float) z + lz + uz)
                .setUv(0f, 0f).setColor(r, g, b, a).setUv2(block, sky);
            buffer.addVertex((float) x - lx + ux, (float) y - ly + uy, (float) z - lz + uz)
                .setUv(1f, 0f).setColor(r, g, b, a).setUv2(block, sky);
            buffer.addVertex((float) x - lx - ux, (float) y - ly - uy, (float) z - lz - uz)
                .setUv(1f, 1f).setColor(r, g, b, a).setUv2(block, sky);
            buffer.addVertex((float) x + lx - ux, (float) y + ly - uy, (float) z + lz - uz)
                .setUv(0f, 1f).setColor(r, g, b, a).setUv2(block, sky);
        }

        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        RenderSystem.depthMask(Minecraft.useShaderTransparency());
    }

    // --- Textures, generated in code ---

    private static void ensureTextures() {
        if (texturesReady) {
            return;
        }
        // Set before generating, so the textures are built at most once. clear() does not reset
        // it.
        texturesReady = true;

        // Streak tile: a faint noise veil with thin horizontal streaks in sandy shades laid over it.
        Random random = new Random(23117L);
        float[] alpha = new float[SAND_SIZE * SAND_SIZE];
        int[] colour = new int[SAND_SIZE * SAND_SIZE]; // packed RGB
        double[] veil = tileNoise(random, SAND_SIZE, 8);
        for (int i = 0; i < alpha.length; i++) {
            alpha[i] = (float) (0.05 + 0.12 * veil[i]);
            colour[i] = 0xC8A56E;
        }
        int[] shades = {
            0xE9D3A2, 0xDCC08A, 0xC9A36A, 0xB78C55, 0xF2E2BC
        };
        for (int k = 0; k < 420; k++) {
            int y0 = random.nextInt(SAND_SIZE);
            int x0 = random.nextInt(SAND_SIZE);
            int length = 10 + random.nextInt(90);
            float peak = 0.25f + random.nextFloat() * 0.6f;
            int shade = shades[random.nextInt(shades.length)];
            // A slight slope along the streak.
            double drift = (random.nextDouble() - 0.5) * 0.08;
            boolean thick = random.nextInt(4) == 0;
            for (int i = 0; i < length; i++) {
                double t = (i + 0.5) / length;
                float a = (float) (peak * Math.sin(Math.PI * t)); // tapered at both ends
                // floorMod wraps the streaks around the edges so the tile repeats without seams.
                int x = Math.floorMod(x0 + i, SAND_SIZE);
                int y = Math.floorMod(y0 + (int) Math.round(drift * i), SAND_SIZE);
                blend(alpha, colour, x + y * SAND_SIZE, a, shade);
                if (thick) {
                    // Thick streaks add the row below at 60% opacity.
                    blend(alpha, colour, x + Math.floorMod(y + 1, SAND_SIZE) * SAND_SIZE, a * 0.6f, shade);
                }
            }
        }
        NativeImage tile = new NativeImage(SAND_SIZE, SAND_SIZE, false);
        for (int y = 0; y < SAND_SIZE; y++) {
            for (int x = 0; x < SAND_SIZE; x++) {
                int i = x + y * SAND_SIZE;
                tile.setPixelRGBA(x, y, abgr(colour[i], alpha[i]));
            }
        }
        register(SAND, tile);

        // The dust puff: a soft disc with its edge warped by noise, so the puffs look lumpy.
        double[] base = tileNoise(random, DUST_SIZE, 4);
        NativeImage puff = new NativeImage(DUST_SIZE, DUST_SIZE, false);
        for (int y = 0; y < DUST_SIZE; y++) {
            for (int x = 0; x < DUST_SIZE; x++) {
                double dx = (x + 0.5) / DUST_SIZE * 2 - 1; // coordinates in [-1,1] on the quad
                double dy = (y + 0.5) / DUST_SIZE * 2 - 1;
                // Noise shifts the radius by up to ±0.175, warping the disc's edge.
                double r = Math.sqrt(dx * dx + dy * dy) + 0.35 * (base[x + y * DUST_SIZE] - 0.5);
                double a = Mth.clamp(1.0 - r, 0.0, 1.0);
                a = a * a * (3 - 2 * a); // smooth fall-off towards the edges
                puff.setPixelRGBA(x, y, abgr(0xFFFFFF, (float) a));
            }
        }
        register(DUST, puff);
    }

    /** Composites a stroke of the given shade and opacity over the pixel at index i. */
    private static void blend(float[] alpha, int[] colour, int i, float a, int shade) {
        // Standard "over" compositing. out is 0 only if both alphas are 0.
        float out = a + alpha[i] * (1 - a);
        if (out <= 0) {
            return;
        }
        int c = colour[i];
        int r = Math.round(((shade >> 16 & 0xFF) * a + (c >> 16 & 0xFF) * alpha[i] * (1 - a)) / out);
        int g = Math.round(((shade >> 8 & 0xFF) * a + (c >> 8 & 0xFF) * alpha[i] * (1 - a)) / out);
        int b = Math.round(((shade & 0xFF) * a + (c & 0xFF) * alpha[i] * (1 - a)) / out);
        // colour is kept un-premultiplied. alpha is stored separately.
        colour[i] = r << 16 | g << 8 | b;
        alpha[i] = out;
    }

    /** Tiling value noise in [0,1]: a coarse grid of random values, smooth interpolation between cells. */
    private static double[] tileNoise(Random random, int size, int cells) {
        double[] grid = new double[cells * cells];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = random.nextDouble();
        }
        double[] out = new double[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double fx = x / (double) size * cells;
                double fy = y / (double) size * cells;
                int ix = (int) fx;
                int iy = (int) fy;
                double tx = fx - ix;
                double ty = fy - iy;
                tx = tx * tx * (3 - 2 * tx);
                ty = ty * ty * (3 - 2 * ty);
                // % cells wraps the last cell onto the first, so the noise tiles.
                double a = grid[ix % cells + (iy % cells) * cells];
                double b = grid[(ix + 1) % cells + (iy % cells) * cells];
                double c = grid[ix % cells + ((iy + 1) % cells) * cells];
                double d = grid[(ix + 1) % cells + ((iy + 1) % cells) * cells];
                out[x + y * size] = Mth.lerp(ty, Mth.lerp(tx, a, b), Mth.lerp(tx, c, d));
            }
        }
        return out;
    }

    /** RGB + alpha [0,1] -> the ABGR int of a NativeImage. */
    private static int abgr(int rgb, float alpha) {
        int a = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        // NativeImage stores ABGR, so red and blue swap places.
        return a << 24 | (rgb & 0xFF) << 16 | (rgb >> 8 & 0xFF) << 8 | rgb >> 16 & 0xFF;
    }

    private static void register(ResourceLocation id, NativeImage image) {
        DynamicTexture texture = new DynamicTexture(image);
        // setFilter(true, false) enables linear filtering and disables mipmaps.
        texture.setFilter(true, false); // linear filtering, no mipmaps
        Minecraft.getInstance().getTextureManager().register(id, texture);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // edge0 and edge1 must differ, or the division gives NaN or infinity.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static double frac(double v) {
        // The result is in [0, 1), including for negatives: -0.25 gives 0.75.
        return v - Math.floor(v);
    }

    /** Cheap integer hash: a stable value per map column, used as a static jitter. */
    private static int hash(int x, int z, int salt) {
        // Integer overflow wraps, which is part of the mixing. The same (x, z, salt) always gives
        // the same value.
        int h = x * 0x27D4EB2D ^ z * 0x165667B1 ^ salt * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return h;
    }
}
