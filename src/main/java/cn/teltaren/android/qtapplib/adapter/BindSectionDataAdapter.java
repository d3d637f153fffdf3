/*
 * Binds a list of GradeBean items to rows that show each item's name. A row's text view is marked
 * selected when the bean's flag is set, so its background selector can change its look. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, picks the pad or phone row
 * layout from ProjectConfig, and sets a background by position. The adapter keeps the caller's
 * list, so selection flags live in the beans and cleanSelect resets them in place.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.List;

public class BindSectionDataAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the caller rather than copied; getCount treats a null list as empty.
     */
    List<GradeBean> mData;

    public BindSectionDataAdapter(Context context, List<GradeBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public GradeBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout is chosen only when a row is first inflated, so a recycled row keeps the
            // layout it was built with.
            if(ProjectConfig.IS_PAD_PROJECT){
                convertView = View.inflate(mContext, R.layout.login_bind_section_data_item, null);
            }else{
                convertView = View.inflate(mContext, R.layout.app_login_bind_section_data_item, null);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Selection is set in both branches so a recycled row never keeps the state of the item it
        // showed before.
        viewHolder.setDesc(mData.get(position).getName());
        if(mData.get(position).isSelected()){
        	viewHolder.itemDesc.setSelected(true);
        }else{
        	viewHolder.itemDesc.setSelected(false);
        }
        
        // Only positions 0 to 5 get a selector background here; a row at position 6 or later gets
        // its layout's background back.
        if (position == 0) {
        	viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector0);
		}else if (1 == position) {
			viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector1);
		}else if (2 == position){
			viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector2);
		}else if (3 == position) {
			viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector3);
		}else if(4 == position){
			viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector4);
		}else if(5 == position){
			viewHolder.itemDesc.setBackgroundResource(R.drawable.public_bind_btn_item_selector5);
		}else{
			viewHolder.itemDesc.setBackgroundDrawable(viewHolder.defaultBackground);
		}
        return convertView;
    }
    
    class  ViewHolder{
        private TextView itemDesc;
        private Drawable defaultBackground;

        public ViewHolder(View root){
            itemDesc = (TextView) root.findViewById(R.id.itemDesc);
            // Read right after inflation, before any selector is applied, so it holds the layout's
            // own background that rows past the selector range fall back to.
            defaultBackground = itemDesc.getBackground();
        }

        public void setDesc(String desc){
            itemDesc.setText(desc);
        }

    }

    /**
     * Clears the selection flag of every bean, walking from the end of the list. It does not call
     * notifyDataSetChanged, so visible rows change only after the caller refreshes the list.
     */
    public void cleanSelect() {
    	int len = mData.size();
    	
    	for(int i = len - 1; i >= 0; --i){
    		mData.get(i).setIsSelected(false);
    	}
    	return;
    }
}
