/*
 * Emoji picker adapter built on KJAdapter with the chat_item_emoji layout; its convert writes each
 * Emojicon's emoji string into the itemEmoji text view.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.widget.Emojicon;

import java.util.Collection;

public class EmojiAdapter2 extends KJAdapter<Emojicon> {

	public EmojiAdapter2(AbsListView mAbsLv, Collection<Emojicon> mDatas) {
		super(mAbsLv, mDatas, R.layout.chat_item_emoji);
	}

	@Override
	public void convert(AdapterHolder holder, Emojicon f, boolean isScrolling) {
		
		
		TextView tv = (TextView) holder.getView(R.id.itemEmoji);
		tv.setText(f.getEmoji());
		
	}

}
