/*
 * Grid for picking local images, with an add tile after the pictures until maxCount is reached. A
 * long press on a picture reveals its delete mark. A tap opens ImageBrowserActivity on the whole
 * list at that picture. The delete mark removes the entry from the caller's list, swaps the grid
 * and the empty view when the list becomes empty, and rebinds all cells. The list is held by
 * reference and changed in place, so the caller sees every removal.
 */
package cn.teltaren.qfd.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.SelectImageView;
import cn.teltaren.qfd.setting.R;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter
{
    private List<ImageBean> images = null;
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    private TextView emptyView;
    private Point thumbSize = new Point(70, 70);
    /**
     * Number of pictures at which the add tile disappears. The constructor always replaces the
     * default of 4.
     */
    private int maxCount = 4;

    public ImageGridAdapter(Context context, List<ImageBean> list, GridView grid, TextView emptyView, int maxCount)
    {
        this.context = context;
        this.images = list;
        this.inflater = LayoutInflater.from(this.context);
        this.gridView = grid;
        this.emptyView = emptyView;
        this.maxCount = maxCount;
    }

    /**
     * With maxCount 4: 2 images give 3 cells, the last one being the add tile, and 4 images give 4
     * cells. A null list gives 1.
     */
    @Override
    public int getCount()
    {
        //列表为空时只显示一个添加项;未达到最大数量时在末尾多显示一个添加项
        return images != null
                ? images.size() == maxCount ?
                images.size() : images.size() + 1 : 1;
    }

    /**
     * Returns the position itself and not the ImageBean, and getItemId does the same.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // The holder is cached in the inflated view's tag, so recycled cells skip findViewById.
        GridItemHolder viewHolder = null;
        if (convertView == null)
        {
            //加载内容的布局,通过adapter的上下文加载
            convertView = inflater.inflate(R.layout.select_image_pad_adapter, null);
            viewHolder = new GridItemHolder();
            viewHolder.imageView = (SelectImageView) convertView.findViewById(R.id.select_image);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (GridItemHolder) convertView.getTag();
        }
        // Selects the add-tile slot. That is every position while the list is empty, otherwise
        // only the position just past the last image.
        if(images.size() == 0 || (position == images.size())){
        	// The add tile turns off the image view's click and long-click handling. It clears the
        	// background and bitmap first, because a recycled cell may still show a picture.
        	if(images.size() == 0 || images.size() < maxCount){
        		//显示添加按钮
       			viewHolder.deleteView.setVisibility(View.GONE);
         		viewHolder.imageView.setLongClickable(false);
         		viewHolder.imageView.setClickable(false);
         		viewHolder.deleteView.setEnabled(false);
         		viewHolder.imageView.setBackgroundDrawable(null);
         		viewHolder.imageView.setImageBitmap(null);
         		
         		// The empty grid and a grid that already has pictures use different add icons.
         		if(images.size() == 0){
         			// A drawable resource id is wrapped in ImageLoader's drawable scheme, so the
         			// loader reads it from the app's resources instead of a file.
         			ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.add_no_pic_icon), viewHolder.imageView);	 
         		}else{
         			ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.add_yes_pic_icon), viewHolder.imageView);	 
         		} 
        	}else{
        		viewHolder.imageView.setLongClickable(true);
        		viewHolder.imageView.setClickable(true);
        		viewHolder.deleteView.setEnabled(true); 
        		viewHolder.imageView.setBackgroundDrawable(null);
        		viewHolder.imageView.setImageBitmap(null);

        		final String path = images.get(position).getLocalPath();
        		// The image view is tagged with its file path.
        		viewHolder.imageView.setTag(path);
        		
        		ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(path), viewHolder.imageView);
        		 
        		final ImageView deleteView = viewHolder.deleteView;
        		viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener()
	            {
	
	                @Override
	                public boolean onLongClick(View v)
	                {
	                	// Shows the mark for this cell only. Returning true consumes the long
	                	// press, so the click listener does not also fire.
	                	deleteView.setVisibility(View.VISIBLE);
	                	return true; 
	                }
	            });
        		viewHolder.imageView.setOnClickListener(new View.OnClickListener()
	            {
	
	                @Override
	                public void onClick(View v)
	                { 
	                	int index = 0;
	                	// Builds file URLs for all images in list order. Passing the tapped
	                	// position lets the browser open at that picture; tapping the third cell
	                	// starts it at index 2.
	                	String[] urls = new String[images.size()];
	                	ArrayList<String> data = new ArrayList<String>(); 
	                	for(ImageBean item : images){
	                		urls[index] = item.getLocalPath(); 
	                    	data.add(ImageDownloader.Scheme.FILE.wrap(urls[index++]));
	                	}
	                	Bundle bundle = new Bundle();
	                	bundle.putInt("position", position);
	                	bundle.putStringArrayList("imageUrls", data);
	                	bundle.putString("titleName", "图片预览");
	                	Intent intent = new Intent(context, ImageBrowserActivity.class);
	                	intent.putExtras(bundle);
	                	context.startActivity(intent); 
	                }
	            }); 
	            
	            //设置删除按钮的点击事件
	            viewHolder.deleteView.setTag("" + position);  
	            viewHolder.deleteView.setOnClickListener(new View.OnClickListener()
	            { 
	                @Override
	                public void onClick(View v)
	                {
	                	// Removes by the position captured at bind time. notifyDataSetChanged
	                	// rebinds every cell, so later cells get listeners with their shifted
	                	// positions.
	                	images.remove(position);
	                	if(images.size() > 0){
	                		emptyView.setVisibility(View.GONE);
	                		gridView.setVisibility(View.VISIBLE);
	                	}else{
	                		emptyView.setVisibility(View.VISIBLE);
	                		gridView.setVisibility(View.GONE);
	                	}
	                	ImageGridAdapter.this.notifyDataSetChanged();  
	                } 
	            });
        		// The delete mark is hidden on every bind, so a mark opened by a long press lasts
        		// only until the next rebind.
        		viewHolder.deleteView.setVisibility(View.GONE);
        	}
        }else{
        	// Ordinary picture cell at a position below the list size, with the same click,
        	// long-press and delete handling as above.
        	viewHolder.deleteView.setVisibility(View.GONE);
    		viewHolder.imageView.setLongClickable(true);
    		viewHolder.imageView.setClickable(true);
    		viewHolder.deleteView.setEnabled(true); 
    		viewHolder.imageView.setBackgroundDrawable(null);
    		viewHolder.imageView.setImageBitmap(null);

    		final String path = images.get(position).getLocalPath();
    		viewHolder.imageView.setTag(path);
    		
    		ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(path), viewHolder.imageView);
    		 
    		final ImageView deleteView = viewHolder.deleteView;
    		viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                	deleteView.setVisibility(View.VISIBLE);
                	return true; 
                }
            });
    		viewHolder.imageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                { 
                	int index = 0;
                	String[] urls = new String[images.size()];
                	ArrayList<String> data = new ArrayList<String>(); 
                	for(ImageBean item : images){
                		urls[index] = item.getLocalPath(); 
                    	data.add(ImageDownloader.Scheme.FILE.wrap(urls[index++]));
                	}
                	Bundle bundle = new Bundle();
                	bundle.putInt("position", position);
                	bundle.putStringArrayList("imageUrls", data);
                	bundle.putString("titleName", "图片预览");
                	Intent intent = new Intent(context, ImageBrowserActivity.class);
                	intent.putExtras(bundle);
                	context.startActivity(intent); 
                }
            });
            //设置删除按钮的点击事件
            viewHolder.deleteView.setTag("" + position); //设置每一项的删除标志
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener()
            { 
                @Override
                public void onClick(View v)
                {
                	images.remove(position);
                	if(images.size() > 0){
                		emptyView.setVisibility(View.GONE);
                		gridView.setVisibility(View.VISIBLE);
                	}else{
                		emptyView.setVisibility(View.VISIBLE);
                		gridView.setVisibility(View.GONE);
                	}
                	ImageGridAdapter.this.notifyDataSetChanged(); 
                } 
            });
        }
        
        return convertView;
    }

    /**
     * Views of one grid cell, stored in the cell's tag.
     */
    static class GridItemHolder
    {
        SelectImageView imageView;
        TextView labelView;
        ImageView deleteView;
    }

}
