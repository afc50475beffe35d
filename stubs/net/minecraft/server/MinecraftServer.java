// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): not the real class, only what this mod calls.
// The integrated server of a game directory: its recipes (RecipeManager loads the data packs) and one level.
// Start it after the mods have registered, then put players in its level (ServerLevel.addNewPlayer).
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager;
    private final ServerLevel overworld;

    public MinecraftServer(Path gameDirectory) {
        this.recipeManager = new RecipeManager(gameDirectory);
        this.overworld = new ServerLevel(this);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
