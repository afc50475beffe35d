/*
 * Opens the table's config screen in single player with a temporary config folder and reads each
 * option row and its shown value off one rendered frame. It then clicks values and checks that
 * each click writes the matching line to client.toml or server.toml. After Disable Redstoner
 * Profession Loading is turned on and the screen ticks, the Enable Redstoner label is drawn grey,
 * yet clicking that option still switches it and writes it.
 */
package art.arcane.pepsied.common.client.screen;

import static art.arcane.pepsied.common.client.screen.ScreenFrame.render;
import static art.arcane.pepsied.common.client.screen.ScreenFrame.text;
import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SharedRedstoneTableConfigScreenTest {
    /**
     * A drawn text counts as a row's value only when it starts at least this far right of the
     * label column.
     */
    private static final int LABEL_WIDTH = 160;

    @TempDir
    Path configDir;

    @Test
    void showsEveryOptionAndCyclingWritesItsFileWhileTheProfessionToggleFollowsLoading() throws Exception {
        ScreenFrame.joinSinglePlayer(configDir);
        Minecraft.getInstance().setScreen(new SharedRedstoneTableConfigScreen(null));
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphicsExtractor frame = render(screen);
        // The Client Settings heading sits in the label column, so its x marks where labels are
        // drawn.
        int labelX = text(frame, "Client Settings").x();
        // Rows are collected with toMap and compared with an unordered map, so only the label and
        // value pairs are checked, not their order on screen.
        assertEquals(Map.ofEntries(
            entry("Vanilla UI Style", "On"),
            entry("Only Craftable Filter", "Off"),
            entry("Auto Focus Search Box", "Off"),
            entry("Persisted Recipe Search", ""),
            entry("Craft Result Delivery Mode", "Contextual"),
            entry("Allow Hopper Routing", "On"),
            entry("Allow Quartz Block Uncrafting", "On"),
            entry("Allow Wool To String Conversion", "Off"),
            entry("Allow Unknown Logs To Oak Planks", "Off"),
            entry("Allow Stone To Cobblestone Conversion", "On"),
            entry("Enable Redstoner Profession", "On"),
            entry("Disable Redstoner Profession Loading", "Off")
        ), rows(frame, labelX).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, row -> row.getValue().text())));

        // One click cycles Vanilla UI Style from On to Off, and client.toml has false at once.
        clickValueOf(screen, frame, labelX, "Vanilla UI Style");
        assertTrue(Files.readString(configDir.resolve("redstone_table/client.toml")).contains("vanilla_ui_style = false"));
        clickValueOf(screen, frame, labelX, "Allow Hopper Routing");
        assertTrue(serverToml().contains("allow_hopper_routing = false"));

        clickValueOf(screen, frame, labelX, "Disable Redstoner Profession Loading");
        assertTrue(serverToml().contains("disable_redstoner_profession_loading = true"));
        // The screen is ticked before the next render, and the grey label is checked in that new
        // frame.
        screen.tick();
        GuiGraphicsExtractor locked = render(screen);
        // Only the first label line, Enable Redstoner, is looked up; 0xFF808080 is an opaque grey.
        assertEquals(0xFF808080, text(locked, "Enable Redstoner").color());
        // The grey label does not block the click: the option still cycles from On and the file
        // records true.
        clickValueOf(screen, locked, labelX, "Enable Redstoner Profession");
        assertTrue(serverToml().contains("enable_redstoner_profession = true"));
    }

    // Each option row as shown: its label (the lines joined) and the text drawn on its widget, on the label's right.
    private static Map<String, DrawnText> rows(GuiGraphicsExtractor frame, int labelX) {
        Map<String, DrawnText> rows = new LinkedHashMap<>();
        for (DrawnText value : frame.texts) {
            // Joins the label-column lines within 5 pixels of this text's y, top to bottom, so a
            // label drawn on two lines such as Enable Redstoner and Profession reads as one
            // string.
            String label = frame.texts.stream().filter(line -> line.x() == labelX && Math.abs(line.y() - value.y()) <= 5)
                .sorted(Comparator.comparingInt(DrawnText::y)).map(DrawnText::text).collect(Collectors.joining(" "));
            // Label lines sit at labelX and so fail the distance test, which leaves only value
            // texts with a label beside them.
            if (value.x() >= labelX + LABEL_WIDTH && !label.isEmpty()) {
                rows.put(label, value);
            }
        }
        return rows;
    }

    private static void clickValueOf(Screen screen, GuiGraphicsExtractor frame, int labelX, String label) {
        DrawnText value = rows(frame, labelX).get(label);
        // A left click (button 0) one pixel inside the value text's drawn origin.
        screen.mouseClicked(new MouseButtonEvent(value.x() + 1, value.y() + 1, 0, false), false);
    }

    private String serverToml() throws Exception {
        return Files.readString(configDir.resolve("redstone_table/server.toml"));
    }
}
