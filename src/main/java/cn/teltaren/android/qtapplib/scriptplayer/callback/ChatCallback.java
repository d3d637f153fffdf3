/*
 * Callback2 base typed for chat entries; subclasses implement accept.
 */
package cn.teltaren.android.qtapplib.scriptplayer.callback;

import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;

public abstract class ChatCallback implements Callback2<ChatScriptEntry> {

}
