/*
 * Callback2 base typed for doodle entries; subclasses implement accept.
 */
package cn.teltaren.android.qtapplib.scriptplayer.callback;

import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;

public abstract class DoodleCallback implements Callback2<DoodleScriptEntry> {

}
