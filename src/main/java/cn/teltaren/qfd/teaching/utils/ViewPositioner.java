/*
 * Places one view relative to another using screen coordinates. It centers the child horizontally
 * on the parent and, when asked, moves it up so it sits above the parent.
 */
package cn.teltaren.qfd.teaching.utils;

import android.view.View;

public class ViewPositioner {
    /**
     * 调整子view的位置，让其水平居中于父view，并可位于父view的正上方
     *
     * @param child      子view
     * @param parent     父view
     * @param bottomOver 是否将子view移到父view上方
     */
    public static void positionOver(View child, View parent, boolean bottomOver) {
        //获取parent位置
        int[] obtainedLocationParent = new int[2];
        parent.getLocationOnScreen(obtainedLocationParent);
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int parentX = obtainedLocationParent[0];
        int parentY = obtainedLocationParent[1];

        //获取child位置
        int[] obtainedLocationChild = new int[2];
        child.getLocationOnScreen(obtainedLocationChild);
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        int childX = obtainedLocationChild[0];
        int childY = obtainedLocationChild[1];

        if (bottomOver) {
            child.setY(parentY - childHeight - childY);
        }
        // For a parent at x 100 that is 400 wide and a child 80 wide, x becomes 100 + 200 - 40 =
        // 260; integer division drops odd halves.
        child.setX(parentX + parentWidth / 2 - childWidth / 2);
    }

}
