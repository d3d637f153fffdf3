/*
 * Declares an empty class with no fields or methods.
 */
package cn.teltaren.android.qtapplib.placeholder;

public class EmptyPlaceholder {
}
