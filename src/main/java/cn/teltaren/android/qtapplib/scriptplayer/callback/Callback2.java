/*
 * One-method consumer; ReaderThread.deliver passes each entry to accept.
 */
package cn.teltaren.android.qtapplib.scriptplayer.callback;

public interface Callback2<T> {
    public void accept(T t);
}
