/*
 * Keeps drawing settings as static fields shared across the whole process, plus single-bit tool
 * and color flags; resetDefaults returns the mutable brush state to its starting values.
 */
package cn.teltaren.android.qtapplib.justalk;

public class DoodleConfig {
    private static final int DEFAULT_ZERO = 0;

    public static final int TOOL_SELECT = 1;
    public static final int TOOL_ERASE = TOOL_SELECT * 2;

    public static final int TOOL_SCRAWL = TOOL_ERASE * 2;
    public static final int TOOL_LINE = TOOL_SCRAWL * 2;
    public static final int TOOL_RECTANGLE = TOOL_LINE * 2;
    public static final int TOOL_CIRCLE = TOOL_RECTANGLE * 2;

    /**
     * 32 * 16 gives arrow 512, and the colors come from it: black 64, blue 128, red 256, green
     * 1024, so no tool or color flag shares a bit with another.
     */
    public static final int TOOL_ARROW = TOOL_CIRCLE * 16;
    public static final int COLOR_BLACK = TOOL_ARROW / 8;
    public static final int COLOR_BLUE = TOOL_ARROW / 4;
    public static final int COLOR_RED = TOOL_ARROW / 2;
    public static final int COLOR_GREEN = TOOL_ARROW * 2;

    /**
     * 64 + 0 + 4 = 68 (0x44), and the alt value is 69. localBrushType starts at 68, which is the
     * same value resetDefaults writes back.
     */
    public static int DEFAULT_COLOR = COLOR_BLACK + DEFAULT_ZERO + 4;
    public static int DEFAULT_COLOR_ALT = COLOR_BLACK + DEFAULT_ZERO + 5;
    public static int localBrushType = COLOR_BLACK + DEFAULT_ZERO + 4;

    public static int currentTool = DEFAULT_ZERO;
    public static boolean drawEnabled = true;
    public static boolean fillEnabled = false;
    public static int maxActions = 30;
    public static float WIDTH_SMALL_FLOAT = 0.02f;
    public static float WIDTH_SMALL = 0.001f;
    public static float WIDTH_MID = 0.002f;
    public static float WIDTH_LARGE = 0.004f;
    public static float WIDTH_XLARGE = 0.008f;
    public static float strokeWidth = WIDTH_MID;
    public static float penWidth = WIDTH_MID;
    public static int currentColor = 0xFF000000;
    public static int shapeAlpha = 0x01;
    public static int fillStyle = 0x01;
    public static float scale = 1.0f;

    /**
     * scale, maxActions and the WIDTH_ values are left as they are; only brush and tool state is
     * rewritten.
     */
    public static void resetDefaults() {
        localBrushType = 0x44;
        currentTool = DEFAULT_ZERO;
        drawEnabled = true;
        fillEnabled = false;
        currentColor = 0xFF000000;
        strokeWidth = WIDTH_MID;
        penWidth = WIDTH_MID;
        shapeAlpha = 0x01;
        fillStyle = 0x01;
    }
}
