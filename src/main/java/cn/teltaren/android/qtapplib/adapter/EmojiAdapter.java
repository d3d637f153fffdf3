/*
 * Shows a list of Emojicon items. Each item is bound to an EmojiconTextView, inflated from one
 * item layout and reused through a ViewHolder stored as the view's tag. On phone builds, the icon
 * cell size and glyph size are chosen once, when a row view is inflated, from the screen size and
 * orientation. Recycled views keep the size they were given then.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.widget.Emojicon;
import cn.teltaren.android.qtapplib.widget.EmojiconTextView;

import java.util.List;

public class EmojiAdapter extends ArrayAdapter<Emojicon> {
	private Context mContext ;
	/**
	 * Given to each icon only when its row is inflated; the two constructors without the flag
	 * leave it false.
	 */
	private boolean mUseSystemDefault = false;

	public EmojiAdapter(Context context, List<Emojicon> data) {
		super(context, R.layout.emojicon_item, data);
		this.mContext=context;
		mUseSystemDefault = false;
	}

	public EmojiAdapter(Context context, List<Emojicon> data, boolean useSystemDefault) {
		super(context, R.layout.emojicon_item, data);
		this.mContext=context;
		mUseSystemDefault = useSystemDefault;
	}
	
	public EmojiAdapter(Context context, Emojicon[] data) {
		super(context, R.layout.emojicon_item, data);
		this.mContext=context;
		mUseSystemDefault = false;
	}

	public EmojiAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
		super(context, R.layout.emojicon_item, data);
		this.mContext=context;
		mUseSystemDefault = useSystemDefault;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// The setup below runs only for new views; a recycled view already carries its holder, its
		// sizing and its system-default setting.
		if (v == null) {
			v = View.inflate(getContext(), R.layout.emojicon_item, null);
			holder = new ViewHolder();
				holder.icon = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);
				holder.icon.setUseSystemDefault(mUseSystemDefault);
				// Pad builds keep the size set in the layout resource.
				if(!ProjectConfig.IS_PAD_PROJECT){
					DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
					// The pixel thresholds swap with orientation. Example: a 1080x1920 portrait
					// screen has a width over 720, so it gets a 120x120 cell and emoji size 90. A
					// 1280x720 landscape screen exceeds neither 1280 nor 720, so it gets 80x80 and
					// size 60.
					if(this.mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						if(dm.widthPixels>1280||dm.heightPixels>720){
							ViewGroup.LayoutParams lp=holder.icon.getLayoutParams();
							lp.height=120;
							lp.width=120;
							holder.icon.setLayoutParams(lp);
							holder.icon.setEmojiconSize(90);
						}else{
							ViewGroup.LayoutParams lp=holder.icon.getLayoutParams();
							lp.height=80;
							lp.width=80;
							holder.icon.setLayoutParams(lp);
							holder.icon.setEmojiconSize(60);
						}
					}else{
						if(dm.widthPixels>720||dm.heightPixels>1280){
							ViewGroup.LayoutParams lp=holder.icon.getLayoutParams();
							lp.height=120;
							lp.width=120;
							holder.icon.setLayoutParams(lp);
							holder.icon.setEmojiconSize(90);
						}else{
							ViewGroup.LayoutParams lp=holder.icon.getLayoutParams();
							lp.height=80;
							lp.width=80;
							holder.icon.setLayoutParams(lp);
							holder.icon.setEmojiconSize(60);
						}
					}
				}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Emojicon emoji = getItem(position);
		
		holder.icon.setText(emoji.getEmoji());
		return v;
	}

	static class ViewHolder {
		EmojiconTextView icon;
	}

}
