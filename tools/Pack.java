import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Makes the game's resources from the readable sources in src/main/res (run by the Maven build):
 * /seq.bin (seq.txt), /cp.bin (copter.txt), /sb.bin (boards.txt), the string tables (strings/*.txt),
 * the fonts /test.font and /time.font with their images drawn from an installed font, the placeholder
 * images (images.txt) and the sounds (empty MIDI files).
 * Usage: java tools/Pack.java SOURCE_DIR OUTPUT_DIR
 */
public class Pack {
    static final String[] LANGUAGES = {"en", "fr", "it", "de", "es"};
    static final String[] SOUNDS = {"animation", "theme", "boopbeep", "decoyExplode", "guardAlert"};
    static final int FONT_CHARSET = 259;
    static final int TIME_CHARSET = 260;
    static final String TIME_CHARS = "0123456789:";
    static final String GAME_CHARS = "0123456789:.-_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            + "\u00c0\u00c1\u00c2\u00c4\u00c7\u00e0\u00e1\u00e2\u00e4\u00e7\u00c8\u00c9\u00ca\u00cb\u00e8\u00e9\u00ea\u00eb"
            + "\u00cc\u00cd\u00ce\u00cf\u00ec\u00ed\u00ee\u00ef\u00d1\u00d2\u00d3\u00d4\u00d6\u00f1\u00f2\u00f3\u00f4\u00f6"
            + "\u00df\u00d9\u00da\u00db\u00dc\u00f9\u00fa\u00fb\u00fc";

    public static void main(String[] args) throws IOException {
        File src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        Files.write(new File(out, "seq.bin").toPath(), pack(readEntries(new File(src, "seq.txt"))));
        Files.write(new File(out, "cp.bin").toPath(), pack(readMaps(new File(src, "copter.txt"), ".#WG23456789", new int[] {0, 1, 14, 15, 2, 3, 4, 5, 6, 7, 8, 9})));
        Files.write(new File(out, "sb.bin").toPath(), pack(readMaps(new File(src, "boards.txt"), "#.o$*@+~", new int[] {0, 2, 1, 10, 9, 18, 17, 34})));
        List<String[]> tables = new ArrayList<>();
        TreeSet<Character> used = new TreeSet<>();
        for (String language : LANGUAGES) {
            String[] table = readStrings(new File(src, "strings/" + language + ".txt"));
            for (String s : table) {
                for (char c : s.toCharArray()) {
                    if (c > ' ' && c != '\u00a0' && c != '\u00ad') {
                        used.add(c);
                    }
                }
            }
            tables.add(table);
        }
        // and what the game writes itself: numbers, clocks, "..." and the letters of the name entry
        for (char c : GAME_CHARS.toCharArray()) {
            used.add(c);
        }
        StringBuilder charset = new StringBuilder();
        for (char c : used) {
            charset.append(c);
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            String[] table = tables.get(i);
            table[FONT_CHARSET] = charset.toString();
            table[TIME_CHARSET] = TIME_CHARS;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeShort(table.length);
            for (String s : table) {
                data.writeUTF(s);
            }
            Files.write(new File(out, LANGUAGES[i] + ".dat").toPath(), bytes.toByteArray());
        }
        makeFont(out, "test.png", "test.font", charset.toString(), new Font("SansSerif", Font.PLAIN, 11), Color.WHITE);
        makeFont(out, "numbers.png", "time.font", TIME_CHARS, new Font("SansSerif", Font.BOLD, 12), new Color(0xFFD040));
        makeImages(new File(src, "images.txt"), out);
        for (String sound : SOUNDS) {
            // a MIDI file of format 0 with one empty track
            Files.write(new File(out, sound + ".mid").toPath(), new byte[] {
                'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        }
    }

    // lines without '#': "@N short" or "@N int" opens entry N, numbers follow
    static List<byte[]> readEntries(File file) throws IOException {
        List<byte[]> entries = new ArrayList<>();
        ByteArrayOutputStream entry = null;
        int width = 2;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("@")) {
                String[] head = line.substring(1).split("\\s+");
                int index = Integer.parseInt(head[0]);
                if (index != entries.size()) {
                    throw new IOException(file + ": entry " + index + " out of order");
                }
                width = head[1].equals("int") ? 4 : 2;
                entry = new ByteArrayOutputStream();
                entries.add(null);
                continue;
            }
            for (String number : line.split("\\s+")) {
                int value = Integer.decode(number);
                for (int b = 0; b < width; b++) {
                    entry.write(value >> (8 * b)); // little-endian
                }
            }
            entries.set(entries.size() - 1, entry.toByteArray());
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) == null) {
                entries.set(i, new byte[0]);
            }
        }
        return entries;
    }

    /*
     * Maps drawn in characters (legend[i] stands for cells[i]), a line starting with '@' before each.
     * Copter: '#' wall (1), 'W' wall obstacle (14), 'G' goal (15), '2'..'9' scenery tiles, '.' empty. Sokoban: '#' wall (0), '.' floor (2), 'o' goal (1),
     * '$' block, '*' block on a goal, '@' player, '+' player on a goal, '~' blinking floor.
     */
    static List<byte[]> readMaps(File file, String legend, int[] cells) throws IOException {
        List<byte[]> maps = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        lines.add("@end");
        for (String line : lines) {
            if (line.startsWith("%")) {
                continue;
            }
            if (line.startsWith("@")) {
                if (!rows.isEmpty()) {
                    int columns = rows.get(0).length();
                    byte[] map = new byte[2 + columns * rows.size()];
                    map[0] = (byte) columns;
                    map[1] = (byte) rows.size();
                    int p = 2;
                    for (String row : rows) {
                        if (row.length() != columns) {
                            throw new IOException(file + ": map " + maps.size() + " is not square");
                        }
                        for (char c : row.toCharArray()) {
                            map[p++] = (byte) cells[legend.indexOf(c)];
                        }
                    }
                    maps.add(map);
                    rows.clear();
                }
                continue;
            }
            if (!line.trim().isEmpty()) {
                rows.add(line.trim());
            }
        }
        return maps;
    }

    // entry i: at 4 + 4 * i a big-endian offset from the end of that int to the entry's length, then its bytes
    static byte[] pack(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(entries.size());
        int position = 4 + 4 * entries.size();
        for (int i = 0; i < entries.size(); i++) {
            int start = position;
            for (int j = 0; j < i; j++) {
                start += 4 + entries.get(j).length;
            }
            data.writeInt(start - (8 + 4 * i));
        }
        for (byte[] entry : entries) {
            data.writeInt(entry.length);
            data.write(entry);
        }
        return bytes.toByteArray();
    }

    // lines "ID text": \n a line break, {N} token N
    static String[] readStrings(File file) throws IOException {
        String[] table = new String[267];
        java.util.Arrays.fill(table, "");
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String text = line.substring(space + 1).replace("\\n", "\n");
            for (int token = 0; token < 10; token++) {
                text = text.replace("{" + token + "}", "\u0001" + (char) token);
            }
            table[Integer.parseInt(line.substring(0, space))] = text;
        }
        return table;
    }

    // byte (unused), byte glyph count, byte line height, byte space width, byte letter spacing, then width and x per glyph
    static void makeFont(File out, String imageName, String fontName, String charset, Font font, Color colour) throws IOException {
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = probe.getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        int[] widths = new int[charset.length()];
        int total = 0;
        for (int i = 0; i < widths.length; i++) {
            widths[i] = metrics.charWidth(charset.charAt(i)) + 2;
            total += widths[i];
        }
        BufferedImage image = new BufferedImage(total, height + 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(font);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(0);
        data.writeByte(charset.length());
        data.writeByte(height + 2);
        data.writeByte(metrics.charWidth(' '));
        data.writeByte(0);
        int x = 0;
        for (int i = 0; i < widths.length; i++) {
            String glyph = charset.substring(i, i + 1);
            // a dark outline keeps the text readable on light and dark screens
            g.setColor(Color.BLACK);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    g.drawString(glyph, x + 1 + dx, 1 + metrics.getAscent() + dy);
                }
            }
            g.setColor(colour);
            g.drawString(glyph, x + 1, 1 + metrics.getAscent());
            data.writeByte(widths[i]);
            data.writeShort(x);
            x += widths[i];
        }
        ImageIO.write(image, "png", new File(out, imageName));
        Files.write(new File(out, fontName).toPath(), bytes.toByteArray());
    }

    // lines "NAME WIDTH HEIGHT RRGGBB...": a plain image of one colour, or of one colour a frame
    static void makeImages(File list, File out) throws IOException {
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split("\\s+");
            BufferedImage image = new BufferedImage(Integer.parseInt(f[1]), Integer.parseInt(f[2]), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // more colours: frames of one colour each, side by side along the longer side
            int frames = f.length - 3;
            boolean across = image.getWidth() >= image.getHeight();
            int step = (across ? image.getWidth() : image.getHeight()) / frames;
            for (int i = 0; i < frames; i++) {
                g.setColor(new Color(Integer.parseInt(f[3 + i], 16)));
                if (across) {
                    g.fillRect(i * step, 0, step, image.getHeight());
                } else {
                    g.fillRect(0, i * step, image.getWidth(), step);
                }
            }
            ImageIO.write(image, "png", new File(out, f[0]));
        }
    }
}
