// Stand-in for Minecraft's Options (net.minecraft.client.Options): not the real class, only what this mod calls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyChat = new KeyMapping(84);
}
