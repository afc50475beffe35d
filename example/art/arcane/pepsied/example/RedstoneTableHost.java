// The host example: plays the game's part for the Redstone Table mod on the stand-ins in stubs/, on Fabric or on
// Forge, since neither game nor loader can be had here. Not part of the mod.
// Usage: RedstoneTableHost <fabric|forge> <game directory>, then the player's actions as lines on standard input.
package art.arcane.pepsied.example;

import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import mezz.jei.api.runtime.JeiRuntime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.fml.ModLoader;

/**
 * Drives one in-process game session from text. main reads lines and run sends each one to a
 * helper; every helper acts on the same server, player and table spot. The constructor must finish
 * the loader start, world setup and command registration before any line is read. mouseX and
 * mouseY carry the last click position on to later scroll and show lines.
 */
public final class RedstoneTableHost {
    /**
     * Printed at startup and for any word that no branch knows.
     */
    private static final String USAGE = "Usage: /<command> | give <item> [count] [name] | op <0-4> | remote | disconnect | use | hopper"
            + " | break | reload | click <x> <y> [shift] | type <text> | key <code> | scroll <amount> | tick [n] | close"
            + " | config | show | jei | villager";
    /**
     * One identifier serves three registries: the item placed by use, the block entity type
     * rebuilt by reload, and the block whose states villager checks.
     */
    private static final Identifier TABLE = Identifier.fromNamespaceAndPath("redstone_table", "redstone_table");
    /**
     * Names both the villager profession and its workstation point-of-interest type, and keys the
     * Forge trades event.
     */
    private static final Identifier REDSTONER = Identifier.fromNamespaceAndPath("redstone_table", "redstoner");
    /**
     * Every action works on this one spot. The block below it gets stone from use or a hopper from
     * hopper, so each replaces the other.
     */
    private static final BlockPos TABLE_POS = new BlockPos(0, 64, 2);

    private final boolean forge;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    /**
     * Forge client commands run on CommandSourceStack and Fabric ones on
     * FabricClientCommandSource, so each needs its own dispatcher. Only the dispatcher for the
     * chosen loader is filled.
     */
    private final CommandDispatcher<CommandSourceStack> forgeClientCommands = new CommandDispatcher<>();
    private final CommandDispatcher<FabricClientCommandSource> fabricClientCommands = new CommandDispatcher<>();
    /**
     * Both start at 0,0 until the first click. After that, scroll and show use the last clicked
     * point as the pointer.
     */
    private int mouseX;
    private int mouseY;

    private RedstoneTableHost(boolean forge, Path gameDir) throws Exception {
        this.forge = forge;
        // The loader starts first so the mod's initialisers have registered their content before
        // the server and world are built.
        if (forge) {
            ModLoader.loadMods(gameDir, Dist.CLIENT);
        } else {
            FabricLoader.launch(gameDir, true);
        }
        server = new MinecraftServer(gameDir);
        player = new ServerPlayer(server, server.overworld());
        server.overworld().addNewPlayer(player);
        // Each loader's own registration event is posted into the empty dispatchers, which is how
        // the mod's commands reach command().
        if (forge) {
            RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(serverCommands));
            RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(forgeClientCommands));
        } else {
            // Registers as for an integrated single-player server; the build context is an empty
            // anonymous implementation.
            CommandRegistrationCallback.EVENT.invoker().register(serverCommands, new CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
            ClientCommandRegistrationCallback.EVENT.invoker().register(fabricClientCommands, new CommandBuildContext() {});
        }
        // The true flag means single player: remote passes false to play as a remote-server
        // client, and disconnect passes true to come back.
        minecraft().joinServer(server, player, true);
    }

    public static void main(String[] args) throws Exception {
        // Needs exactly two arguments, the first being fabric or forge. Anything else prints usage
        // and exits without starting.
        if (args.length != 2 || !List.of("fabric", "forge").contains(args[0])) {
            System.out.println("Usage: RedstoneTableHost <fabric|forge> <game directory>");
            return;
        }
        RedstoneTableHost host = new RedstoneTableHost(args[0].equals("forge"), Path.of(args[1]));
        System.out.println("Started the mod on " + args[0] + "; playing single player. " + USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Reads until the end of input. Blank lines are skipped; other lines are echoed with "> "
        // and run trimmed.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                try {
                    host.run(line.trim());
                } catch (RuntimeException exception) {
                    System.out.println("error: " + exception);
                }
            }
        }
    }

    private void run(String line) throws Exception {
        // Splits on single spaces, so two spaces in a row give an empty word that later code sees
        // as an argument.
        String[] words = line.split(" ");
        // Read before the action runs: config uses it as the parent of the new screen, and the
        // default branch uses it to decide whether screen input is possible.
        Screen screen = minecraft().screen;
        switch (words[0]) {
            case "give" -> give(words, line);
            case "op" -> {
                // The level is parsed but not range-checked here; a non-number throws
                // NumberFormatException, which main reports.
                player.setPermissions(new PermissionSet(Integer.parseInt(words[1])));
                System.out.println("Permission level " + words[1]);
            }
            case "remote" -> {
                minecraft().joinServer(server, player, false);
                System.out.println("Playing as a client of a remote server");
            }
            case "disconnect" -> disconnect();
            case "use" -> use();
            case "hopper" -> {
                level().setBlock(TABLE_POS.below(), Blocks.HOPPER.defaultBlockState(), 3);
                System.out.println("Placed a hopper below the table");
            }
            case "break" -> {
                // destroyBlock returns whether a block was broken. The drops are then found as
                // item entities whose block position is the table's.
                System.out.println(player.gameMode.destroyBlock(TABLE_POS) ? "Broke the table" : "There is no table");
                for (Entity entity : level().getAllEntities()) {
                    if (entity instanceof ItemEntity item && entity.blockPosition().equals(TABLE_POS)) {
                        System.out.println("Dropped " + describe(item.getItem()));
                    }
                }
            }
            case "reload" -> reload();
            case "config" -> {
                // Both branches pass the current screen as the parent, so closing returns to it.
                // Fabric takes the first modmenu entrypoint; with none, get(0) throws and main
                // reports it.
                minecraft().setScreen(forge
                        ? MinecraftForge.getConfigScreen("redstone_table").apply(screen)
                        : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(screen));
                System.out.println("Opened " + minecraft().screen.getTitle().getString());
            }
            case "show" -> show(screen);
            case "jei" -> jei();
            case "villager" -> villager();
            default -> {
                // A slash line like "/give ..." has words[0] "/give", so it misses the give case
                // and arrives here, and the slash is stripped before dispatch.
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else if (screen == null) {
                    // Screen-only verbs get their own message when nothing is open; any other word
                    // gets the usage text.
                    System.out.println(List.of("click", "type", "key", "scroll", "tick", "close").contains(words[0]) ? "No screen is open" : USAGE);
                } else {
                    onScreen(screen, words, line);
                }
            }
        }
    }

    /**
     * Reached only when run found a screen open; each verb becomes the matching input event on it.
     */
    private void onScreen(Screen screen, String[] words, String line) {
        switch (words[0]) {
            case "click" -> {
                // Stored before the event is sent so that later scroll and show lines point where
                // this click was.
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                // Uses button 0, with the shift flag taken from an optional fourth word. Press and
                // release are sent back to back as one click.
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, 0, words.length > 3 && words[3].equals("shift"));
                screen.mouseClicked(event, false);
                screen.mouseReleased(event);
            }
            // Drops the leading "type " and sends each code point as its own character event, so
            // "type a b" types a, space, b. A bare "type" throws StringIndexOutOfBoundsException,
            // which main reports.
            case "type" -> line.substring(5).codePoints().forEach(character -> screen.charTyped(new CharacterEvent(character)));
            case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(words[1])));
            // Scrolls vertically at the last clicked point.
            case "scroll" -> screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[1]));
            case "tick" -> {
                // Defaults to one tick; a count of zero or below runs none.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    screen.tick();
                }
            }
            case "close" -> screen.onClose();
            default -> System.out.println(USAGE);
        }
    }

    /**
     * Tries the client commands first. It falls back to the server commands only when the client
     * dispatcher found no top-level match, whose message starts with "Unknown command". If a
     * client command matched its first word but failed later, that failure is printed and the
     * server never sees the line.
     */
    private void command(String command) {
        try {
            try {
                if (forge) {
                    forgeClientCommands.execute(command, new CommandSourceStack(player, player.permissions()));
                } else {
                    // Feedback and errors are printed with success: and failure: prefixes, the
                    // same form the dispatcher's own failures take below.
                    fabricClientCommands.execute(command, new FabricClientCommandSource() {
                        public void sendFeedback(Component message) {
                            System.out.println("success: " + message.getString());
                        }

                        public void sendError(Component message) {
                            System.out.println("failure: " + message.getString());
                        }

                        public Minecraft getClient() {
                            return minecraft();
                        }
                    });
                }
            } catch (CommandSyntaxException notClientCommand) {
                if (!notClientCommand.getMessage().startsWith("Unknown command")) {
                    throw notClientCommand;
                }
                // The source is the player with their current permissions, so an earlier op line
                // changes what succeeds here.
                serverCommands.execute(command, new CommandSourceStack(player, player.permissions()));
            }
        } catch (CommandSyntaxException exception) {
            System.out.println("failure: " + exception.getMessage());
        }
    }

    // The rest of the line after the count names the stack, as an anvil would.
    private void give(String[] words, String line) {
        // A missing word, an id that cannot be parsed and an id absent from the item registry all
        // end with the same message.
        Identifier id = words.length > 1 ? Identifier.tryParse(words[1]) : null;
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            System.out.println("Unknown item: " + (words.length > 1 ? words[1] : "(none)"));
            return;
        }
        // The count defaults to 1. A non-numeric count throws before anything is given.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), words.length > 2 ? Integer.parseInt(words[2]) : 1);
        if (words.length > 3) {
            // Splitting into at most four parts keeps the spaces in the name: "give
            // minecraft:stone 2 My Stone" names the stack "My Stone".
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(line.split(" ", 4)[3]));
        }
        // The stack is described before add, because adding to the inventory can shrink the stack
        // it is handed.
        String given = describe(stack);
        player.getInventory().add(stack);
        if (player.containerMenu != null) {
            // Pushes the new inventory contents to an open menu so its slots show the given items.
            player.containerMenu.broadcastChanges();
        }
        System.out.println("Gave " + given);
    }

    private void disconnect() {
        // Posts the loader's disconnect event so the mod's logout listeners run. The Fabric call
        // passes no handler, only the client.
        if (forge) {
            ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        } else {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft());
        }
        // Rejoins the same server and player in single-player mode, which undoes an earlier
        // remote.
        minecraft().joinServer(server, player, true);
        System.out.println("Left the server; back in single player");
    }

    // Places the player's table item when there is one in the inventory, else a new unnamed one, then opens the table.
    private void use() {
        // table() is null when no block entity stands at TABLE_POS, and that is taken to mean
        // there is no table.
        if (table() == null) {
            // The stone gives the table something to be placed on; a hopper placed there earlier
            // is replaced.
            level().setBlock(TABLE_POS.below(), Blocks.STONE.defaultBlockState(), 3);
            // The first table in the main inventory keeps any name it was given, so a named give
            // shows up on the placed block. Without one, a fresh stack is used.
            ItemStack tableItem = player.getInventory().getNonEquipmentItems().stream()
                    .filter(stack -> stack.getItem() == BuiltInRegistries.ITEM.getValue(TABLE))
                    .findFirst()
                    .orElseGet(() -> new ItemStack(BuiltInRegistries.ITEM.getValue(TABLE)));
            // Using the item on the top face of the stone places the table one block up, at
            // TABLE_POS.
            use(tableItem, TABLE_POS.below());
        }
        // An empty-hand use on the table reaches the block's useWithoutItem, which is what opens
        // its screen.
        use(ItemStack.EMPTY, TABLE_POS);
        Screen screen = minecraft().screen;
        System.out.println(screen == null ? "Nothing opened" : "Opened " + screen.getTitle().getString());
    }

    private void use(ItemStack stack, BlockPos pos) {
        // Aims at the block's centre on its top face, so a block item lands on pos.above(); the
        // main hand is used.
        player.gameMode.useItemOn(player, level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    // As a world reload: the table's block entity is saved, and a new one is loaded from what was saved.
    private void reload() {
        BlockEntity saved = table();
        if (saved == null) {
            System.out.println("There is no table");
            return;
        }
        // A fresh entity of the table's registered type, at the same position and state, receives
        // the old entity's saved data and then replaces it in the level. Nothing touches disk.
        BlockEntity loaded = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(TABLE).create(TABLE_POS, saved.getBlockState());
        loaded.loadWithComponents(saved.saveWithoutMetadata());
        level().setBlockEntity(loaded);
        System.out.println("Reloaded the table");
    }

    private void show(Screen screen) {
        if (screen != null) {
            // Collects what the screen would draw with the pointer at the last clicked point and
            // partial tick 0. It then prints each text with its position, followed by any tooltip
            // lines.
            GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
            screen.extractRenderState(frame, mouseX, mouseY, 0.0f);
            System.out.println("Screen " + screen.getTitle().getString() + ":");
            for (GuiGraphicsExtractor.DrawnText text : frame.texts) {
                System.out.printf("  %d,%d %s%n", text.x(), text.y(), text.text());
            }
            frame.tooltip.forEach(line -> System.out.println("  tooltip: " + line.getString()));
        }
        // The table and hopper lines appear only when a container block entity stands at those
        // spots.
        if (table() instanceof Container storage) {
            System.out.println("Table storage: " + contents(storage));
        }
        if (level().getBlockEntity(TABLE_POS.below()) instanceof Container hopper) {
            System.out.println("Hopper below: " + contents(hopper));
        }
        System.out.println("Inventory: " + contents(player.getInventory()));
        // The carried stack comes from the client player's open menu: the item held on the cursor.
        if (minecraft().player.containerMenu != null) {
            System.out.println("Carried: " + describe(minecraft().player.containerMenu.getCarried()));
        }
    }

    private void jei() {
        // Only Forge is handled; Fabric prints a note and stops.
        if (!forge) {
            System.out.println("JEI runs on Forge");
            return;
        }
        JeiRuntime jei = JeiRuntime.start();
        jei.categories.forEach((type, category) -> {
            // Each category lists its catalysts and then its recipes by id, with each recipe cast
            // to RedstoneTableRecipe.
            System.out.println("Category " + category.getTitle().getString() + ", catalysts " + jei.catalysts.get(type).stream().map(RedstoneTableHost::describe).toList());
            jei.recipes.get(type).forEach(recipe -> System.out.println("  " + ((RedstoneTableRecipe) recipe).id()));
        });
        // The ranges are inclusive: a start of 36 with a count of 9 prints 36-44.
        jei.transferHandlers.forEach(handler -> System.out.printf("Transfer handler: recipe slots %d-%d, inventory slots %d-%d%n",
                handler.recipeSlotStart(), handler.recipeSlotStart() + handler.recipeSlotCount() - 1,
                handler.inventorySlotStart(), handler.inventorySlotStart() + handler.inventorySlotCount() - 1));
        jei.clickAreas.forEach(area -> System.out.printf("Click area: %d,%d %dx%d%n", area.x(), area.y(), area.width(), area.height()));
    }

    private void villager() {
        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.getValue(REDSTONER);
        PoiType workstation = BuiltInRegistries.POINT_OF_INTEREST_TYPE.getValue(REDSTONER);
        // If either registry lacks the id, the profession did not load.
        if (profession == null || workstation == null) {
            System.out.println("The Redstoner profession is not loaded");
            return;
        }
        // True when the workstation's matching states include every state of the table block, so a
        // table in any facing or open state counts as the workstation.
        boolean everyTableState = workstation.matchingStates().containsAll(
                BuiltInRegistries.BLOCK.getValue(TABLE).getStateDefinition().getPossibleStates());
        System.out.println("Profession " + profession.name().getString() + ", workstation: " + workstation.matchingStates().size()
                + " block states" + (everyTableState ? ", every state of the Redstone Table" : ""));
        if (forge) {
            // Each of levels 1 to 5 starts with an empty list, and posting the event lets
            // listeners add trades. Each listing is then asked for an offer, which is printed.
            Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                trades.put(level, new ArrayList<>());
            }
            VillagerTradesEvent.BUS.post(new VillagerTradesEvent(trades, ResourceKey.create(Registries.VILLAGER_PROFESSION, REDSTONER)));
            for (int level = 1; level <= 5; level++) {
                for (VillagerTrades.ItemListing listing : trades.get(level)) {
                    MerchantOffer offer = listing.getOffer();
                    System.out.printf("  level %d: %s for %s, max uses %d, xp %d%n", level, describe(offer.costA()), describe(offer.result()), offer.maxUses(), offer.xp());
                }
            }
        } else {
            // Each level maps to a trade set key, and only the presence of the matching JSON
            // resource is checked: key ns:p looks for data/ns/trade_set/p.json on the classpath.
            profession.tradeSetsByLevel().forEach((level, key) -> {
                Identifier id = key.identifier();
                boolean present = RedstoneTableHost.class.getClassLoader().getResource("data/" + id.getNamespace() + "/trade_set/" + id.getPath() + ".json") != null;
                System.out.println("  level " + level + ": " + id + (present ? " (in the mod's data)" : " (missing)"));
            });
        }
    }

    /**
     * Lists the non-empty slots by index, such as "0: 3 Stone, 5: 1 Hopper", or "empty" when every
     * slot is empty.
     */
    private static String contents(Container container) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!container.getItem(slot).isEmpty()) {
                stacks.add(slot + ": " + describe(container.getItem(slot)));
            }
        }
        return stacks.isEmpty() ? "empty" : String.join(", ", stacks);
    }

    private static String describe(ItemStack stack) {
        // Gives the count, then the display name, so a renamed stack shows its custom name.
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + stack.getHoverName().getString();
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    private ServerLevel level() {
        return server.overworld();
    }

    /**
     * Returns whatever block entity is at TABLE_POS, or null; callers treat a non-null result as a
     * table being present.
     */
    private BlockEntity table() {
        return level().getBlockEntity(TABLE_POS);
    }
}
