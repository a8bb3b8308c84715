package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    public static String[] strings = null;

    public String charset;
    public int maxWidth = GameCanvas.screenWidth;
    public int pageScale = 1;
    public int letterSpacing = 0;
    public boolean centered = false;
    public StringBuffer scratchBuffer = new StringBuffer(0);
    public volatile boolean lastPage = false;
    public static StringBuffer sharedBuffer = new StringBuffer();
    public int pageOffset = 0;

    public Image fontImage;
    public byte spaceWidth;
    public short[] glyphX;
    public short[] glyphY;
    public byte[] glyphWidth;
    public StringBuffer[] tokenBuffers;
    public int lineHeight;

    public TextRenderer(final int imageId, String fontPath) {
        this.tokenBuffers = new StringBuffer[10];
        for (int i = 0; i < 10; ++i) {
            this.tokenBuffers[i] = new StringBuffer();
        }
        DataInputStream in = null;
        try {

            this.fontImage = GameCanvas.createImage(imageId);
            final int imageWidth = this.fontImage.getWidth();

            in = new DataInputStream(this.getClass().getResourceAsStream(fontPath));
            in.readByte();

            final int glyphCount = in.readByte() & 0xFF;
            this.lineHeight = (in.readByte() & 0xFF);
            this.spaceWidth = in.readByte();
            this.letterSpacing = in.readByte();
            this.glyphX = new short[glyphCount + 1];
            this.glyphY = new short[glyphCount + 1];
            this.glyphWidth = new byte[glyphCount + 1];

            for (int j = 0; j < glyphCount; ++j) {
                this.glyphWidth[j] = in.readByte();
                this.glyphX[j] = in.readShort();

                // offsets past the image width wrap onto the next row of glyphs
                while (this.glyphX[j] >= imageWidth) {
                    this.glyphX[j] -= imageWidth;
                    this.glyphY[j] += this.lineHeight;
                }
            }

            this.glyphX[glyphCount] = (this.glyphY[glyphCount] = 0);
            this.glyphWidth[glyphCount] = this.spaceWidth;
        }
        catch (IOException ex) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                    System.gc();
                }
            }
            catch (IOException ex2) {

            }
        }
    }

    private void loadStringTable(final String path, final int charsetIndex) {
        DataInputStream dis = null;
        TextRenderer.strings = null;
        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream(path));
            final int count = dis.readShort();
            TextRenderer.strings = new String[count];
            for (int i = 0; i < count; ++i) {
                TextRenderer.strings[i] = dis.readUTF();
            }


            this.charset = TextRenderer.strings[charsetIndex];
        }
        catch (IOException ex) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    System.gc();
                }
            }
            catch (IOException ex2) {
            }
        }

    }

    public final void loadStrings(final String path) {
        this.loadStringTable(path, 259);
    }

    public static String getString(final int index) {
        return TextRenderer.strings[index];
    }


    public final int layoutString(final int x, final int y, final int stringId, final int page) {
        TextRenderer.sharedBuffer.setLength(0);
        TextRenderer.sharedBuffer.append(getString(stringId));
        return this.layoutText(x, y, TextRenderer.sharedBuffer, page);
    }

    private int layoutText(final int x, final int y, final StringBuffer sb, final int page) {
        final int end = this.renderLines(null, x, y, sb, 0, page);
        if (this.lastPage) {
            return this.pageOffset;
        }
        final int length = sb.length();
        int i;
        // only spaces and line breaks left after the page count as the end of the text
        for (i = end; i < length; ++i) {
            final char ch;
            if ((ch = sb.charAt(i)) != '\n') {
                if (ch != ' ') {
                    break;
                }
            }
        }
        this.lastPage = (i >= length);
        return this.pageOffset;
    }

    public final void drawString(final Graphics graphics, final int x, final int y, final int stringId) {
        this.drawText(graphics, x, y, TextRenderer.strings[stringId], 0);
    }

    public final void drawWrapped(final Graphics graphics, final int x, final int y, final int stringId, final int start) {
        this.drawText(graphics, x, y, TextRenderer.strings[stringId], start);
    }

    private void drawText(final Graphics graphics, final int x, final int y, final String s, final int start) {
        this.scratchBuffer.setLength(0);
        this.scratchBuffer.append(s);
        this.drawClipped(graphics, x, y, this.scratchBuffer, start);
    }

    public final void drawBuffer(final Graphics graphics, final int x, final int y, final StringBuffer sb) {
        this.drawClipped(graphics, x, y, sb, 0);
    }

    private void drawClipped(final Graphics graphics, final int x, final int y, final StringBuffer sb, final int start) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        this.renderLines(graphics, x, y, sb, start, this.pageScale);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int getStringWidth(final int stringId) {
        return this.measureText(TextRenderer.strings[stringId]);
    }

    private int measureText(final String s) {
        this.scratchBuffer.setLength(0);
        this.scratchBuffer.append(s);
        return this.measureWidth(this.scratchBuffer);
    }

    public final int measureWidth(final StringBuffer sb) {
        int width = 0;
        int i = 0;
        for (int length = sb.length(); i < length; ++i) {
            final char c;
            if ((c = sb.charAt(i)) == '\u0001') {
                final char tokenId = sb.charAt(i + 1);
                for (int j = 0; j < this.tokenBuffers[tokenId].length(); ++j) {
                    final int glyph;
                    if ((glyph = glyphIndex(this.tokenBuffers[tokenId].charAt(j))) >= 0) {
                        width += this.glyphWidth[glyph] + this.letterSpacing;
                    }
                }
                ++i;
            }
            else if (c == '\u00a0') {
                width += this.spaceWidth;
            }
            else {
                if (c == '\u001f' || c == '\n') {
                    break;
                }
                final int glyph;
                if ((glyph = glyphIndex(c)) >= 0) {
                    width += this.glyphWidth[glyph] + this.letterSpacing;
                }
            }
        }
        return width;
    }

    public static void appendClock(final int minutes, final int seconds, final StringBuffer sb) {
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);
        sb.append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
    }

    public final void appendFullClock(final int hours, final int minutes, final int seconds, final StringBuffer sb) {
        if (hours < 10) {
            sb.append('0');
        }
        sb.append(hours);
        sb.append(':');
        appendClock(minutes, seconds, sb);
    }

    private int renderLines(final Graphics graphics, final int x, final int y, final StringBuffer sb, final int start, final int maxLines) {
        int firstLine = 0;
        int lineLimit = maxLines;
        int lineY = y;
        int hyphenIndex;
        int hyphenWidth;
        if ((hyphenIndex = this.glyphIndex(45)) == -1) {
            hyphenWidth = 0;
        }
        else {
            hyphenWidth = this.glyphWidth[hyphenIndex] + this.letterSpacing;
        }
        final int length;
        // without graphics only the page is measured: lines before it are skipped, its start is remembered
        if (graphics == null) {
            firstLine = maxLines * this.pageScale;
            lineLimit = (maxLines + 1) * this.pageScale;
            this.pageOffset = -1;
        }
        int i = start;
        length = sb.length();
        if (graphics == null && firstLine == 0) {
            this.pageOffset = i;
        }
        int lines = 0;
        while (i < length && lines < lineLimit) {
            int scan = i;
            int lineWidth = 0;
            int breakAt = -1;
            boolean hyphenated = false;
            boolean pendingHyphen = false;
            while (x + lineWidth < this.maxWidth && scan < length) {
                final char ch = sb.charAt(scan);
                if (pendingHyphen) {
                    lineWidth -= hyphenWidth;
                    hyphenated = true;
                    pendingHyphen = false;
                    breakAt = scan;
                }
                if (ch == ' ') {
                    breakAt = scan + 1;
                    hyphenated = false;
                }
                if (ch != '\u001f' && ch != '\n') {
                    if (ch == '\u00ad') {
                        lineWidth += hyphenWidth;
                        pendingHyphen = true;
                    }
                    if (ch == '\u0001') {
                        final StringBuffer token = this.tokenBuffers[sb.charAt(scan + 1)];
                        for (int tokenLength = token.length(), j = 0; x + lineWidth < this.maxWidth && j < tokenLength; ++j) {
                            final int glyph;
                            if ((glyph = this.glyphIndex(token.charAt(j))) >= 0) {
                                lineWidth += this.glyphWidth[glyph] + this.letterSpacing;
                            }
                        }

                        if (x + lineWidth >= this.maxWidth) {
                            if (breakAt == -1) {
                                int tokenBreak;
                                if (scan == i) {
                                    ++scan;
                                    tokenBreak = scan + 1;
                                }
                                else {
                                    tokenBreak = scan;
                                }
                                breakAt = tokenBreak;
                                hyphenated = false;
                            }
                        }
                        else {
                            breakAt = scan + 1 + 1;
                            hyphenated = false;
                            ++scan;
                        }
                    }
                    else if (ch == '\u00a0') {
                        lineWidth += this.spaceWidth;
                    }
                    else {
                        final int glyph;
                        if ((glyph = this.glyphIndex(ch)) >= 0) {
                            lineWidth += this.glyphWidth[glyph] + this.letterSpacing;
                        }
                    }
                    ++scan;
                }
                else {
                    lineWidth = this.maxWidth;
                    breakAt = scan + 1;
                    hyphenated = false;
                    ++scan;
                }
            }
            if (breakAt == -1) {
                breakAt = scan - 1;
            }
            if (breakAt >= length || scan >= length) {
                breakAt = length;
            }
            int drawX = x;
            if (this.centered) {
                drawX -= lineWidth >> 1;
            }
            for (int k = i; k < breakAt; ++k) {
                final char ch;
                if ((ch = sb.charAt(k)) == '\n') {
                    break;
                }
                if (ch == '\u0001') {
                    ++k;
                    final StringBuffer token = this.tokenBuffers[sb.charAt(k)];
                    for (int l = 0; l < token.length(); ++l) {
                        final char tokenChar = token.charAt(l);
                        final int glyph;
                        if ((glyph = this.glyphIndex(tokenChar)) >= 0) {
                            if (tokenChar != ' ' && graphics != null) {
                                GameCanvas.drawClippedImage(graphics, this.fontImage, drawX, lineY, this.glyphWidth[glyph], this.lineHeight, this.glyphX[glyph], this.glyphY[glyph]);
                            }
                            drawX += this.glyphWidth[glyph] + this.letterSpacing;
                        }
                    }
                }
                else {
                    if (ch == '\u00a0') {
                        drawX += this.spaceWidth;
                    }
                    else if (ch != ' ') {
                        char c = ch;
                        // a soft hyphen at the end of a broken line is drawn as '-'
                        if (ch == '\u00ad' && hyphenated && k == breakAt - 1) {
                            c = '-';
                        }
                        final int glyph;
                        if ((glyph = this.glyphIndex(c)) < 0) {
                            continue;
                        }
                        if (graphics != null) {
                            GameCanvas.drawClippedImage(graphics, this.fontImage, drawX, lineY, this.glyphWidth[glyph], this.lineHeight, this.glyphX[glyph], this.glyphY[glyph]);
                        }
                        drawX += this.glyphWidth[glyph] + this.letterSpacing;
                    }
                    else {
                        drawX += this.glyphWidth[this.glyphIndex(ch)];
                    }
                }
            }
            i = breakAt;
            lineY += this.lineHeight;
            ++lines;
            if (graphics == null && lines == firstLine) {
                this.pageOffset = i;
            }
        }
        if (graphics == null) {
            this.lastPage = (lines < lineLimit);
        }
        return i;
    }

    private int glyphIndex(int index) {
        if (index <= 10 || index == 173) {
            return -1;
        }
        if (index == 8217) {
            index = 39;
        }
        else if (index == 8221) {
            index = 34;
        }
        if (index == 32 || index == 160) {
            index = this.glyphWidth.length - 1;
        } else {
            index = this.charset.indexOf(index);
        }
        return index;
    }
}
