// Stand-in for Forge SPI's IModFileInfo (net.minecraftforge.forgespi.language.IModFileInfo): not the real interface.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
