package cn.teltaren.android.qtapplib.justalk.doodle.controller;

import android.graphics.Path;

import cn.teltaren.android.qtapplib.justalk.doodle.shape.BaseShape;

/**
 * The tool side of a doodle board: shape choice, colour, the tool/colour bit mask in DoodleConfig,
 * and moving the shape layer onto the cache layer.
 */
public interface ToolApi {
    void setEraseTool();

    void setScrawlTool();

    void setLineTool();

    void setRectTool();

    void setCircleTool();

    void setArrowTool();

    void setDrawTool(boolean isFloat);

    void setColor(int color);

    void flushGraphToTeacher();

    Path getPath();

    BaseShape getPathBS();

    void setEraseMode(boolean eraseOn, boolean isFloat);

    void setShapeMode(int mode, boolean isFloat);

    void setExclusiveMode(int mode, boolean isFloat);

    void clearPaths();

    /**
     * Only the view moves its frame; the other implementations keep this empty body.
     */
    default void scrollDoodleTo(int x, int y) {
    }

    default void setBackground_placeholder() {
    }
}
