/*
 * Builds a phone tab strip with one icon button per ToolItem, and manages the side content panels
 * placed beside it in the inflated layout. The constructor inflates the layout into the given
 * parent and creates the icons. Panels are then registered through addContentView and shown or
 * hidden by index. selectedIndex tracks the visible panel, or holds -1 when none is shown.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ScreenUtils;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上课界面 tab view 手机
 */

public class PhoneSideView {
    private List<View> contentViews;
    private List<ToolItem> items;
    private List<ImageView> iconViews;
    private LinearLayout tabLayout;
    private LinearLayout tabParent;
    /**
     * Index of the visible content panel, or -1. showView sets it, and hideView, hideAllViews and
     * hideTabs reset it.
     */
    private int selectedIndex = -1;
    private int screenHeight;
    private int landscapeHeight;

    private Context context;
    private View rootView;


    public PhoneSideView(ViewGroup parent, List<ToolItem> items, int screenHeight, int landscapeHeight){
        context = parent.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_phone_side_view_layout,parent);
        this.items = items;
        contentViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        tabLayout = (LinearLayout) rootView.findViewById(R.id.llPhoneTab);
        tabParent = (LinearLayout) rootView.findViewById(R.id.llPhoneTabParent);
        this.screenHeight = screenHeight;
        this.landscapeHeight = landscapeHeight;
        buildItems();
    }

    private void buildItems() {

        // A null or empty item list leaves the strip without icons, so iconViews stays empty and
        // setItemIcon ignores every index.
        if (items == null || items.size() <= 0) return;
        for (final ToolItem item : items) {
            ImageView icon = new ImageView(context);
            icon.setBackgroundColor(Color.parseColor("#55000000"));
            icon.setLayoutParams(new LinearLayout.LayoutParams(50,50));
            icon.setImageResource(item.iconRes);
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the selection flag kept on the ToolItem itself and swaps in
                    // the matching icon, then passes the click to the item's own listener. This
                    // flag is separate from selectedIndex.
                    if(item.isSelected()){
                        item.setSelected(false);
                        icon.setImageResource(item.iconRes);
                    }else{
                        item.setSelected(true);
                        icon.setImageResource(item.selectedIconRes);
                    }
                    item.listener.onClick(v);
                }
            });
            iconViews.add(icon);
            tabLayout.addView(icon,-1);
            DebugUtils.d("hxd", "buildItemView");
        }
    }

    public void addContentView(int index, View view) {
        if (view != null) {
            DebugUtils.d("hxd", "add view:" + view.toString());
            view.setVisibility(View.GONE);
            // Panels sit one slot after their list index in tabParent, which leaves its first
            // child ahead of them. An index above the current list size makes contentViews.add
            // throw.
            contentViews.add(index, view);
            tabParent.addView(view, index + 1);
            int statusHeight = ScreenUtils.getStatusHeight(context);
            int h = landscapeHeight;
            int h1 = screenHeight - statusHeight;
            // Width is what remains of the landscape height after four thirds of the usable screen
            // height, in integer math with the multiply done first. With landscapeHeight 1080,
            // screenHeight 720 and a status bar of 60, h1 is 660, 660*4/3 is 880 and the width is
            // 200.
            int h2 = h - h1 * 4/3;
            int width = h2;
            // The cast holds because adding the view to the LinearLayout tabParent gave it
            // LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.height = h;
            params.width = width;
            DebugUtils.printLogE("updateCourseAreaLandspace" + " h:" + params.height + " width:" + params.width);
            view.setLayoutParams(params);
        }
    }

    public void showView(int index) {
        if(index > -1 && index < contentViews.size()) {
            for (int i = 0; i < contentViews.size(); i++) {
                if (i == index) {
                    contentViews.get(i).setVisibility(View.VISIBLE);
                    selectedIndex = index;
                    DebugUtils.d("hxd", "show view:" + selectedIndex);
                } else {
                    DebugUtils.d("hxd", "hide view:" + i);
                    contentViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    public void hideAllViews() {
        for (int i = 0; i < contentViews.size(); i++) {
            contentViews.get(i).setVisibility(View.GONE);
        }
        selectedIndex = -1;
    }

    public void hideView(int index) {
        if(index > -1 && index < contentViews.size()) {
            for (int i = 0; i < contentViews.size(); i++) {
                if (i == index) {
                    contentViews.get(i).setVisibility(View.GONE);
                    DebugUtils.d("hxd", "hide view:" + i);
                    // selectedIndex becomes -1 even when the hidden panel was not the selected
                    // one.
                    selectedIndex = -1;
                }
            }
        }
    }

    /**
     * Hiding the tabs also hides every panel and clears selectedIndex, while showTabs restores
     * only the strip and leaves the panels hidden.
     */
    public void hideTabs(){
        tabLayout.setVisibility(View.GONE);
        hideAllViews();
    }

    public void showTabs(){
        tabLayout.setVisibility(View.VISIBLE);
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setItemIcon(int index , int resId){
        if(index > -1 && index < iconViews.size()) {
            iconViews.get(index).setImageResource(resId);
        }
    }
}
