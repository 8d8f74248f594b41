/*
 * Defines a core block whose size and color are fixed per block instance and serialized through
 * CODEC. It draws no static model, since its block entity renders it, and uses a cross-shaped
 * outline and collision shape. A use without an item by a server-side player hands off to
 * CoreActivation.onUse with this block. On the client, animateTick shows idle motes and a hum
 * whose density, range and motion depend on size. The static randomDirection helper is also used
 * by the activation effects.
 */
package fun.zalvelio.cores.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.activation.CoreActivation;
import fun.zalvelio.cores.particle.EnergyParticleOptions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The core block. Using it as a server player starts the activation; on the client it emits small
 * particles and a faint ambient hum.
 */
public class CoreBlock extends BaseEntityBlock {

    /**
     * The size and color fields must match the constructor's argument order, because apply passes
     * the decoded values to CoreBlock::new; propertiesCodec supplies the block properties as the
     * third argument.
     */
    public static final MapCodec<CoreBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            CoreSize.CODEC.fieldOf("size").forGetter(CoreBlock::size),
            CoreColor.CODEC.fieldOf("color").forGetter(CoreBlock::color),
            propertiesCodec())
            .apply(instance, CoreBlock::new));

    /** Cross-shaped footprint made of three boxes, not a full cube. */
    private static final VoxelShape SHAPE = Shapes.or(
            box(2, 2, 0, 14, 14, 16),
            box(2, 0, 2, 14, 16, 14),
            box(0, 2, 2, 16, 14, 14));

    /**
     * Size and color are final per block instance and not block state properties, so each size and
     * color pair needs its own block; CoreBlockEntity reads them back through its block state.
     */
    private final CoreSize size;
    private final CoreColor color;

    public CoreBlock(CoreSize size, CoreColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.size = size;
        this.color = color;
    }

    public CoreSize size() {
        return size;
    }

    public CoreColor color() {
        return color;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /** The model is drawn by the block entity renderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same cross shape as the outline, so the cube's edges are not solid.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoreBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only a server player starts the activation; both sides return a result chosen by
        // isClientSide.
        if (player instanceof ServerPlayer serverPlayer) {
            CoreActivation.onUse(serverPlayer, pos, this);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // --- Idle client visuals: a few bright motes and a faint hum ---

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Vec3 c = Vec3.atCenterOf(pos);

        // Small cores return early after at most one mote, so the inward-drifting shell below runs
        // only for the other sizes.
        if (size == CoreSize.SMALL) {
            if (random.nextInt(3) == 0) {
                Vec3 dir = randomDirection(random);
                // Motes appear 0.9 to 1.5 blocks from the center and drift slowly outward at 0.01
                // per tick, with an extra 0.01 upward.
                double r = 0.9 + random.nextDouble() * 0.6;
                level.addParticle(
                        new EnergyParticleOptions(color.light, 1.0f, 30 + random.nextInt(20), 0.96f),
                        c.x + dir.x * r, c.y + dir.y * r, c.z + dir.z * r,
                        dir.x * 0.01, 0.01 + dir.y * 0.01, dir.z * 0.01);
            }
            // About one call in 30 plays the hum, quieter and higher-pitched than for larger
            // cores.
            if (random.nextInt(30) == 0) {
                level.playLocalSound(c.x, c.y, c.z, CoreRegistry.SOUND_HUM.get(),
                        SoundSource.BLOCKS, 0.5f, 1.3f, false);
            }
            return;
        }

        // Larger cores: sparks spawn on a shell around the core and drift inward to its center.
        for (int i = 0; i < 2; i++) {
            Vec3 dir = randomDirection(random);
            // The spawn radius is 2.2 to 3.4 blocks; speed = r / life points the velocity at the
            // center with a magnitude that covers r in life ticks, e.g. r = 3.0 and life = 50
            // gives 0.06 per tick.
            double r = 2.2 + random.nextDouble() * 1.2;
            int life = 40 + random.nextInt(20);
            double speed = r / life;
            // One spark in four uses the white tone instead of the light one.
            level.addParticle(
                    new EnergyParticleOptions(random.nextInt(4) == 0 ? color.white : color.light, 1.4f, life, 1.0f),
                    c.x + dir.x * r, c.y + dir.y * r, c.z + dir.z * r,
                    -dir.x * speed, -dir.y * speed, -dir.z * speed);
        }
        // One call in 12 plays the hum at volume 0.8 and normal pitch.
        if (random.nextInt(12) == 0) {
            level.playLocalSound(c.x, c.y, c.z, CoreRegistry.SOUND_HUM.get(),
                    SoundSource.BLOCKS, 0.8f, 1.0f, false);
        }
    }

    /** Uniform random direction on the unit sphere. */
    public static Vec3 randomDirection(RandomSource random) {
        // Picking y uniformly in [-1, 1) and the angle uniformly spreads points evenly over the
        // sphere; r = sqrt(1 - y²) keeps the vector at unit length, e.g. y = 0.6 gives r = 0.8.
        double y = random.nextDouble() * 2.0 - 1.0;
        double a = random.nextDouble() * Mth.TWO_PI;
        double r = Math.sqrt(1.0 - y * y);
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }
}
