/*
 * Face picker adapter built on KJAdapter with the chat_item_face layout; its convert hands each
 * Faceicon's path to ImageLoaderTools, which displays that image in the row's itemImage view.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.bean.Faceicon;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import java.util.Collection;

public class FaceAdapter extends KJAdapter<Faceicon> {

	public FaceAdapter(AbsListView mAbsLv, Collection<Faceicon> mDatas) {
		super(mAbsLv, mDatas, R.layout.chat_item_face);
	}

	@Override
	public void convert(AdapterHolder holder, Faceicon f, boolean isScrolling) {
		
		
		ImageView tv = (ImageView) holder.getView(R.id.itemImage);
		ImageLoaderTools.displayImage(f.getPath(), tv);
		
	}

}
