/*
 * Registers an operator-only "/storm" command tree and turns each command into a storm created
 * through the weather mod's StormTypes factories. A single event handler builds the tree, and each
 * executor reads its Brigadier arguments and finds the per-dimension WeatherHandlerServer in
 * GameBusEvents.MANAGERS. Each spawn executor creates a Storm at either a given x z or the calling
 * player's position, then overwrites its fields around a call to initFirstTime. It then calls
 * calcRain, adds the storm to the handler and syncs it to clients. Every executor returns 1 on
 * success and -1 after sending a failure message.
 */
package net.melbefen.pmwextra;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandlerServer;
import dev.protomanly.pmweather.weather.WindEngine;
import dev.protomanly.pmweather.weather.storms.StormSpawnProperties;
import dev.protomanly.pmweather.weather.storms.StormTypes;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.Vec2Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "pmwextra")
public class Commands {
    /**
     * Registers the same root literal "storm" six times, once per subcommand branch; Brigadier
     * merges a child with an existing node of the same name, so the "storm" and "spawn" literals
     * end up shared. Every branch applies the same permission-level-2 requirement. Each spawn
     * branch has two executors: after the two integer arguments it spawns at the player, and with
     * the optional "pos" x z argument it spawns at those coordinates. Argument ranges are checked
     * by Brigadier before any executor runs, so the handlers never see values outside them.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All main commands are registered as subcommands of the "storm" command

        // Clear command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("clear")
                                .then(literal("all")
                                        .executes((ctx) -> clearAll(ctx))
                                )
                        )
        );

        // Tornado command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("spawn")
                                .then(literal("tornado")
                                        .then(argument("windspeed", IntegerArgumentType.integer(1, 999999))
                                                .then(argument("width", IntegerArgumentType.integer(1, 9999999))
                                                        .executes((ctx) -> spawnTornadoAtPlayer(ctx))
                                                        .then(argument("pos", Vec2Argument.vec2())
                                                                .executes((ctx) -> spawnTornadoAtCoords(ctx))
                                                        )
                                                )
                                        )
                                )
                        )
        );

        // Cyclone command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("spawn")
                                .then(literal("cyclone")
                                        .then(argument("windspeed", IntegerArgumentType.integer(1, 999999))
                                                .then(argument("width", IntegerArgumentType.integer(1, 999999))
                                                        .executes((ctx) -> spawnCycloneAtPlayer(ctx))
                                                        .then(argument("pos", Vec2Argument.vec2())
                                                                .executes((ctx) -> spawnCycloneAtCoords(ctx))
                                                        )
                                                )
                                        )
                                )
                        )
        );

        // Supercell command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("spawn")
                                .then(literal("supercell")
                                        .then(argument("stage", IntegerArgumentType.integer(0, 2))
                                                .then(argument("energy", IntegerArgumentType.integer(1, 100))
                                                        .executes((ctx) -> spawnSupercellAtPlayer(ctx))
                                                        .then(argument("pos", Vec2Argument.vec2())
                                                                .executes((ctx) -> spawnSupercellAtCoords(ctx))
                                                        )
                                                )
                                        )
                                )
                        )
        );

        // Squall line command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("spawn")
                                .then(literal("squall")
                                        .then(argument("stage", IntegerArgumentType.integer(0, 3))
                                                .then(argument("energy", IntegerArgumentType.integer(1, 100))
                                                        .executes((ctx) -> spawnSquallAtPlayer(ctx))
                                                        .then(argument("pos", Vec2Argument.vec2())
                                                                .executes((ctx) -> spawnSquallAtCoords(ctx))
                                                        )
                                                )
                                        )
                                )
                        )
        );

        // Fire whirl command
        event.getDispatcher().register(
                literal("storm")
                        .requires((source) -> source.hasPermission(2))
                        .then(literal("spawn")
                                .then(literal("firewhirl")
                                        .then(argument("windspeed", IntegerArgumentType.integer(0, 999999))
                                                .then(argument("width", IntegerArgumentType.integer(1, 999999))
                                                        .executes((ctx) -> spawnFireWhirlAtPlayer(ctx))
                                                        .then(argument("pos", Vec2Argument.vec2())
                                                                .executes((ctx) -> spawnFireWhirlAtCoords(ctx))
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Removes every storm the current dimension's weather handler tracks; the dimension comes from
     * the command source's level, so running it in the Nether does not touch Overworld storms.
     */
    private static int clearAll(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();

        // MANAGERS is keyed by dimension key; the cast assumes the stored manager is the
        // server-side handler, which holds on this server-only command path.
        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        // A dimension with no registered manager yields null, and the command reports failure with
        // -1 instead of throwing.
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }
        // The handler does the actual clearing; this method only chooses the dimension and reports
        // the outcome.
        weatherHandler.clearAllStorms();

        // The true flag also sends the feedback to other operators and to the server log, like
        // vanilla admin commands.
        context.getSource().sendSuccess(() -> Component.literal("Successfully cleared all storms"), true);
        return 1;
    }

    /**
     * Spawns a tornado at explicit x z coordinates by building a SUPERCELL storm forced to stage 3
     * with the given width and windspeed. Ground height is looked up so the storm sits on the
     * surface, not at a fixed altitude.
     */
    private static int spawnTornadoAtCoords(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");
        // Vec2Argument puts the typed x in pos2d.x and the typed z in pos2d.y, which is why
        // pos2d.y is used as the z coordinate below.
        Vec2 pos2d = Vec2Argument.getVec2(context, "pos");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        // Everything from the height lookup to the sync runs inside this try, so any exception
        // from the storm code becomes a failure message and -1 instead of a failed command.
        try {
            // Find ground height at the specified coordinates
            double y = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.containing(pos2d.x, 0, pos2d.y)
            ).getY();

            // Create 3D position vector
            Vec3 pos = new Vec3(pos2d.x, y, pos2d.y);

            // Storm y is the heightmap result, which is the first free block above the highest
            // motion-blocking block. The column is the block holding x z, so x = -3.7 samples
            // column -4.
            Storm storm = StormTypes.SUPERCELL.create(
                    new StormSpawnProperties(weatherHandler, level, pos, null));

            // Width, windspeed, stage and a zero velocity are set before initFirstTime, so
            // initialisation starts from a stationary storm of the requested size.
            storm.width = width;
            storm.windspeed = windspeed;
            // Stage 3 with zero energy marks the supercell as already tornadic, so the tornado
            // exists from the moment of spawning.
            storm.stage = 3;
            storm.velocity = Vec3.ZERO;
            storm.energy = 0;

            // Runs the storm's own first-time setup, which may change fields; the max values below
            // are therefore written afterwards.
            storm.initFirstTime();

            // Assigned after initFirstTime, so these caps are the values left on the storm
            // whatever initialisation chose. The caps equal the current values, for example width
            // 200 and windspeed 150 give maxWidth 200 and maxWindspeed 150.
            storm.maxStage = 3;
            storm.maxProgress = 100;
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            // Rain is computed only after all fields are final; addStorm must come before
            // syncStormNew so the server tracks the storm it sends to clients.
            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block wide tornado with %d mph winds at (%.1f, %.1f, %.1f)",
                                    width, windspeed, pos2d.x, y, pos2d.y)),
                    true);

        } catch (Exception e) {
            // Any exception message is shown to the caller; a null message appears as the text
            // "null".
            context.getSource().sendFailure(Component.literal("Failed to spawn tornado: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a CYCLONE storm at explicit x z on the ground, with the same height lookup and field
     * order as the tornado spawner.
     */
    private static int spawnCycloneAtCoords(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");
        Vec2 pos2d = Vec2Argument.getVec2(context, "pos");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Find ground height at the specified coordinates
            double y = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.containing(pos2d.x, 0, pos2d.y)
            ).getY();

            // Create 3D position vector
            Vec3 pos = new Vec3(pos2d.x, y, pos2d.y);

            // StormSpawnProperties receives the handler, level and position; the final argument is
            // passed as null for every storm this class creates.
            Storm storm = StormTypes.CYCLONE.create(
                    new StormSpawnProperties(weatherHandler, level, pos, null));

            storm.width = width;
            storm.windspeed = windspeed;
            // The cyclone gets its windspeed in two fields, windspeed and cycloneWindspeed, both
            // set to the typed value before initialisation.
            storm.cycloneWindspeed = windspeed;
            storm.velocity = Vec3.ZERO;

            // No stage or energy is set for the cyclone before this call, so those come from the
            // factory or from initFirstTime itself.
            storm.initFirstTime();

            // maxStage 3 and maxProgress 100 are forced after initialisation, matching the tornado
            // spawner's caps.
            storm.maxStage = 3;
            storm.maxProgress = 100;
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block wide cyclone with %d mph winds at (%.1f, %.1f, %.1f)",
                                    width, windspeed, pos2d.x, y, pos2d.y)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn cyclone: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a SUPERCELL at explicit x z, placed at the level's maximum build height instead of
     * the ground, with the typed stage (0 to 2) and energy (1 to 100) and zero width and
     * windspeed.
     */
    private static int spawnSupercellAtCoords(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        int stage = IntegerArgumentType.getInteger(context, "stage");
        int energy = IntegerArgumentType.getInteger(context, "energy");
        Vec2 pos2d = Vec2Argument.getVec2(context, "pos");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Spawn at the top of the build height
            double y = level.getMaxBuildHeight();

            // Create 3D position vector
            Vec3 pos = new Vec3(pos2d.x, y, pos2d.y);

            // Unlike the tornado spawner, width and windspeed start at 0 here, so any tornado
            // strength is left for the storm's own logic to develop.
            Storm storm = StormTypes.SUPERCELL.create(
                    new StormSpawnProperties(weatherHandler, level, pos, null));

            // These fields are set before initFirstTime so initialisation sees the requested stage
            // and energy on a stationary storm.
            storm.width = 0;
            storm.windspeed = 0;
            storm.stage = stage;
            storm.velocity = Vec3.ZERO;
            storm.energy = energy;

            storm.initFirstTime();

            // Math.max keeps whatever cap initFirstTime chose but never lets it fall below the
            // requested stage; for example, a cap of 1 from initialisation and stage 2 gives 2.
            storm.maxStage = Math.max(storm.maxStage, stage);
            // The same rule for energy: a cap of 40 from initialisation with energy 75 gives 75,
            // while a cap of 90 stays 90.
            storm.maxProgress = Math.max(storm.maxProgress, energy);

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned stage %d supercell with %d%% energy at (%.1f, %.1f, %.1f)",
                                    stage, energy, pos2d.x, y, pos2d.y)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn supercell: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a SQUALL at explicit x z at maximum build height, starting at stage 0 and zero
     * energy, with the typed stage and energy stored as caps to grow toward; it also drifts with
     * the local wind.
     */
    private static int spawnSquallAtCoords(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        int stage = IntegerArgumentType.getInteger(context, "stage");
        int energy = IntegerArgumentType.getInteger(context, "energy");
        Vec2 pos2d = Vec2Argument.getVec2(context, "pos");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Spawn at the top of the build height
            double y = level.getMaxBuildHeight();

            // Create 3D position vector
            Vec3 pos = new Vec3(pos2d.x, y, pos2d.y);

            // Samples wind one block above the spawn point; the three boolean flags are passed
            // through to WindEngine.getWind as they stand.
            Vec3 wind = WindEngine.getWind(pos.add(0, 1, 0), level, true, true, false);
            // Weak wind is raised to a horizontal vector of length about 10 in the same direction:
            // wind (3, 0, 4) has length 5, normalises to (0.6, 0, 0.8) and scales to (6, 0, 8).
            // Vec3.normalize returns zero for a near-zero vector, so a calm spot leaves the squall
            // stationary.
            if (wind.length() < 10)
                wind = wind.normalize().multiply(10, 0, 10);

            // Velocity is a tenth of the horizontal wind, so (6, 0, 8) becomes (0.6, 0, 0.8), and
            // any vertical wind is dropped.
            Storm storm = StormTypes.SQUALL.create(
                    new StormSpawnProperties(weatherHandler, level, pos, null));

            storm.width = 0;
            storm.windspeed = 0;
            storm.stage = 0;
            storm.velocity = wind.multiply(0.1, 0, 0.1);
            storm.energy = 0;
            // Unlike the supercell spawner, the caps are written before initFirstTime, so
            // initialisation can change them; the current stage and energy stay at 0.
            storm.maxStage = stage;
            storm.maxProgress = energy;

            // The success message below prints pos.x and pos.z, which equal the typed x and z
            // because pos was built from pos2d.
            storm.initFirstTime();

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Successfully spawned squall line at (%.1f, %.1f, %.1f) at stage %d and %d%% energy",
                                    pos.x, y, pos.z, stage, energy)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn squall line: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a FIRE_WHIRL at explicit x z on the ground; its windspeed argument accepts 0, unlike
     * the other windspeed arguments, which start at 1.
     */
    private static int spawnFireWhirlAtCoords(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");
        Vec2 pos2d = Vec2Argument.getVec2(context, "pos");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Find ground height at the specified coordinates
            double y = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.containing(pos2d.x, 0, pos2d.y)
            ).getY();

            // Create 3D position vector
            Vec3 pos = new Vec3(pos2d.x, y, pos2d.y);

            // No stage or stage cap is set for fire whirls, only width, windspeed, zero velocity
            // and zero energy.
            Storm storm = StormTypes.FIRE_WHIRL.create(
                    new StormSpawnProperties(weatherHandler, level, pos, null));

            storm.width = width;
            storm.windspeed = windspeed;
            storm.velocity = Vec3.ZERO;
            storm.energy = 0;

            storm.initFirstTime();

            // Only the windspeed and width caps are forced after initialisation; maxStage and
            // maxProgress keep whatever the factory and initFirstTime produced.
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block fire whirl with %d mph winds at (%.1f, %.1f, %.1f)",
                                    width, windspeed, pos2d.x, y, pos2d.y)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn fire whirl: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    // Player-based spawning commands

    private static int spawnTornadoAtPlayer(CommandContext<CommandSourceStack> context) {
        // Spawns a tornado at the calling player's exact position, including their y, not a ground
        // lookup, and otherwise follows the same field order as the coordinate version.
        ServerLevel level = context.getSource().getLevel();
        // getPlayer returns null when the source is not a player, for example the server console
        // or a command block, which this method rejects.
        ServerPlayer player = context.getSource().getPlayer();

        // The player check runs before arguments are read or the handler is looked up, so a
        // non-player caller gets only this message.
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player"));
            return -1;
        }

        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // player.position() is the player's current feet position, so spawning while flying
            // places the storm in the air at that height.
            Storm storm = StormTypes.SUPERCELL.create(
                    new StormSpawnProperties(weatherHandler, level, player.position(), null));

            storm.width = width;
            storm.windspeed = windspeed;
            storm.stage = 3;
            storm.velocity = Vec3.ZERO;
            storm.energy = 0;

            storm.initFirstTime();

            storm.maxStage = 3;
            storm.maxProgress = 100;
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block wide tornado with %d mph winds",
                                    width, windspeed)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn tornado: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a cyclone at the player's position with the same fields and caps as the coordinate
     * version, and with no height lookup.
     */
    private static int spawnCycloneAtPlayer(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        ServerPlayer player = context.getSource().getPlayer();

        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player"));
            return -1;
        }

        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // The storm takes the dimension of the player's current level through the source, so
            // it joins that dimension's handler.
            Storm storm = StormTypes.CYCLONE.create(
                    new StormSpawnProperties(weatherHandler, level, player.position(), null));

            storm.width = width;
            storm.windspeed = windspeed;
            storm.cycloneWindspeed = windspeed;
            storm.velocity = Vec3.ZERO;

            storm.initFirstTime();

            storm.maxStage = 3;
            storm.maxProgress = 100;
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block wide cyclone with %d mph winds",
                                    width, windspeed)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn cyclone: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a supercell at the player's position, whereas the coordinate version uses maximum
     * build height; the stage and energy handling is the same.
     */
    private static int spawnSupercellAtPlayer(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        ServerPlayer player = context.getSource().getPlayer();

        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player"));
            return -1;
        }

        int stage = IntegerArgumentType.getInteger(context, "stage");
        int energy = IntegerArgumentType.getInteger(context, "energy");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Width and windspeed start at 0 here too, and the requested stage and energy are set
            // before initialisation.
            Storm storm = StormTypes.SUPERCELL.create(
                    new StormSpawnProperties(weatherHandler, level, player.position(), null));

            storm.width = 0;
            storm.windspeed = 0;
            storm.stage = stage;
            storm.velocity = Vec3.ZERO;
            storm.energy = energy;

            storm.initFirstTime();

            // Caps are raised to at least the requested stage and energy after initFirstTime,
            // exactly as in the coordinate version.
            storm.maxStage = Math.max(storm.maxStage, stage);
            storm.maxProgress = Math.max(storm.maxProgress, energy);

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned stage %d supercell with %d%% energy",
                                    stage, energy)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn supercell: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a squall at the player's position that starts at stage 0 with the typed stage and
     * energy as caps, moving with the wind above the player.
     */
    private static int spawnSquallAtPlayer(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        ServerPlayer player = context.getSource().getPlayer();

        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player"));
            return -1;
        }

        int stage = IntegerArgumentType.getInteger(context, "stage");
        int energy = IntegerArgumentType.getInteger(context, "energy");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Wind is sampled one block above maximum build height over the player's x z, the same
            // sampling height as the coordinate version, even though this storm spawns at the
            // player's own y.
            Vec3 wind = WindEngine.getWind(new Vec3(player.getX(), level.getMaxBuildHeight() + 1, player.getZ()), level, true, true, false);
            if (wind.length() < 10)
                wind = wind.normalize().multiply(10, 0, 10);

            // Weak wind has already been raised to horizontal length 10 at this point, and the
            // velocity below keeps a tenth of it.
            Storm storm = StormTypes.SQUALL.create(
                    new StormSpawnProperties(weatherHandler, level, player.position(), null));

            storm.width = 0;
            storm.windspeed = 0;
            storm.stage = 0;
            storm.velocity = wind.multiply(0.1, 0, 0.1);
            storm.energy = 0;

            // The caps are written before initFirstTime, matching the coordinate squall spawner,
            // so initialisation sees them.
            storm.maxStage = stage;
            storm.maxProgress = energy;

            // No rain, handler or sync step runs before this, so the storm is fully initialised
            // before it becomes visible.
            storm.initFirstTime();

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned stage %d squall line with %d%% energy",
                                    stage, energy)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn squall line: " + e.getMessage()));
            return -1;
        }

        return 1;
    }

    /**
     * Spawns a fire whirl at the player's position with the typed width and windspeed; windspeed 0
     * is allowed by the argument range.
     */
    private static int spawnFireWhirlAtPlayer(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        ServerPlayer player = context.getSource().getPlayer();

        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player"));
            return -1;
        }

        int windspeed = IntegerArgumentType.getInteger(context, "windspeed");
        int width = IntegerArgumentType.getInteger(context, "width");

        WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            context.getSource().sendFailure(Component.literal("No weather handler found for this dimension"));
            return -1;
        }

        try {
            // Created at player.position(), so the fire whirl appears where the player stands
            // instead of at a heightmap ground level.
            Storm storm = StormTypes.FIRE_WHIRL.create(
                    new StormSpawnProperties(weatherHandler, level, player.position(), null));

            storm.width = width;
            storm.windspeed = windspeed;
            storm.velocity = Vec3.ZERO;
            storm.energy = 0;

            storm.initFirstTime();

            // Only the windspeed and width caps are overwritten after initialisation, matching the
            // coordinate fire whirl spawner.
            storm.maxWindspeed = windspeed;
            storm.maxWidth = width;

            storm.calcRain();
            weatherHandler.addStorm(storm);
            weatherHandler.syncStormNew(storm);

            context.getSource().sendSuccess(() -> Component.literal(
                            String.format("Spawned %d block wide fire whirl with %d mph winds",
                                    width, windspeed)),
                    true);

        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to spawn fire whirl: " + e.getMessage()));
            return -1;
        }

        return 1;
    }
}
