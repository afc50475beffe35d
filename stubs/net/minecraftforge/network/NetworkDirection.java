// Stand-in for Forge's NetworkDirection (net.minecraftforge.network.NetworkDirection): not the real enum.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
