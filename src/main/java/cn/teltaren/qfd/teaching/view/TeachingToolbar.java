/*
 * Builds the bottom teaching toolbar: it inflates the toolbar layout into the given bottom
 * container and creates three pop-up panels, for pen settings, shapes and image picking, each
 * added to the parent view and hidden at first. Opening a panel also shows the shared mask view,
 * and tapping the mask (id vMatchParent) hides all three panels and the mask again. Tool selection
 * keeps one button in the selected state and remembers the last tool other than the eraser, so a
 * pen selection callback can restore it. Drawing actions go to the DoodleBrushController as
 * scrawl, eraser and clean calls, while page, preview and draft state are set from outside.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.utils.ViewPositioner;

/**
 * 屏幕底部工具条
 */
public class TeachingToolbar implements View.OnClickListener, PenSettingsPanel.OnPenSelectListener, ImagePickerMenu.OnPhotoOptionListener,
        ShapeToolMenu.OnShapeSelectedListener {
    /*包含：画笔 橡皮 清空 草稿 相机 翻页 翻页 预览*/

    private View toolbarView;
    private LinearLayout toolsContainer;
    private FrameLayout drawerButton;
    private FrameLayout eraseButton;
    private FrameLayout clearButton;
    private FrameLayout draftButton;
    private FrameLayout cameraButton;
    private FrameLayout flipLeftButton;
    private FrameLayout flipRightButton;
    private FrameLayout previewButton;

    private FrameLayout colorButton;
    private FrameLayout shapeButton;

    private TextView colorText;
    private TextView shapeText;
    private TextView pageNumText;
    private TextView pageCountText;

    private LinearLayout colorPanelLayout;
    private PenSettingsPanel colorPanel;

    private LinearLayout shapePanelLayout;
    private ShapeToolMenu shapePanel;

    private LinearLayout cameraPanelLayout;
    private ImagePickerMenu cameraPanel;

    /**
     * The mask view shared by all three panels; it is made visible whenever a panel opens.
     */
    private View rootView;
    private ViewGroup container;
    private Context context;

    /**
     * Receives the scrawl, eraser and clean commands and is also handed to the pen and shape
     * panels.
     */
    private DoodleBrushController callback;
    /**
     * selectedView is the button currently marked selected; lastToolView is the most recently
     * selected button other than the eraser.
     */
    private View selectedView;
    private View lastToolView;

    /**
     * Passed to onClean; it stays -1 until setPageMode is called.
     */
    private int pageMode = -1;

    private BaseFragment fragment;


    /**
     * selectView runs before initPanels, while shapePanel is still null, which is why selectView
     * null-checks it; the drawer tool therefore starts out selected.
     */
    public TeachingToolbar(BaseFragment fragment, ViewGroup bottomRootView, ViewGroup rootParentView, View maskView, DoodleBrushController drawLayerView) {
        this.fragment = fragment;
        context = bottomRootView.getContext();
        container = rootParentView;
        rootView = maskView;
        callback = drawLayerView;

        // inflate with a non-null root attaches the layout to bottomRootView and returns
        // bottomRootView itself, so the lookups in bindViews search that whole container.
        toolbarView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_bottom_toolbar_layout, bottomRootView);

        bindViews();
        selectView(drawerButton);
        initPanels(container);
        bindRootClick();
    }

    private void bindViews() {
        toolsContainer = (LinearLayout) toolbarView.findViewById(R.id.llTools);

        //工具栏
        drawerButton = (FrameLayout) toolbarView.findViewById(R.id.flDrawer);
        eraseButton = (FrameLayout) toolbarView.findViewById(R.id.flErase);
        clearButton = (FrameLayout) toolbarView.findViewById(R.id.flClear);
        draftButton = (FrameLayout) toolbarView.findViewById(R.id.flDraft);
        cameraButton = (FrameLayout) toolbarView.findViewById(R.id.flCamera);
        flipLeftButton = (FrameLayout) toolbarView.findViewById(R.id.flFlipLeft);
        flipRightButton = (FrameLayout) toolbarView.findViewById(R.id.flFlipRight);
        previewButton = (FrameLayout) toolbarView.findViewById(R.id.flPreView);

        colorButton = (FrameLayout) toolbarView.findViewById(R.id.flColor);
        shapeButton = (FrameLayout) toolbarView.findViewById(R.id.flShape);

        colorText = (TextView) toolbarView.findViewById(R.id.tvColor);
        shapeText = (TextView) toolbarView.findViewById(R.id.tvShape);

        pageNumText = (TextView) toolbarView.findViewById(R.id.tvPageNum);
        pageCountText = (TextView) toolbarView.findViewById(R.id.tvPageCount);
    }


    /**
     * Each panel gets its own vertical, clickable container added to rootParentView. Because the
     * containers are clickable, taps inside a panel are consumed there, and INVISIBLE keeps each
     * one in the layout but hidden until showPanel.
     */
    private void initPanels(ViewGroup rootParentView) {
        colorPanelLayout = new LinearLayout(context);
        colorPanelLayout.setOrientation(LinearLayout.VERTICAL);
        colorPanelLayout.setClickable(true);
        colorPanelLayout.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        colorPanelLayout.setLayoutParams(lp);
        rootParentView.addView(colorPanelLayout);

        shapePanelLayout = new LinearLayout(context);
        shapePanelLayout.setOrientation(LinearLayout.VERTICAL);
        shapePanelLayout.setClickable(true);
        shapePanelLayout.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        shapePanelLayout.setLayoutParams(lp2);
        rootParentView.addView(shapePanelLayout);


        cameraPanelLayout = new LinearLayout(context);
        cameraPanelLayout.setOrientation(LinearLayout.VERTICAL);
        cameraPanelLayout.setClickable(true);
        cameraPanelLayout.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cameraPanelLayout.setLayoutParams(lp3);
        rootParentView.addView(cameraPanelLayout);

        colorPanel = new PenSettingsPanel(context, colorPanelLayout, colorText, callback, rootView);
        colorPanel.buildLayout();

        shapePanel = new ShapeToolMenu(context, shapePanelLayout, shapeText, callback, rootView);
        shapePanel.buildMenu();

        cameraPanel = new ImagePickerMenu(fragment, cameraPanelLayout, rootView);
        cameraPanel.buildMenu();
    }

    private void bindRootClick() {
        rootView.setOnClickListener(this);
    }

    /**
     * Only the tool buttons get this listener; the mask keeps this object as its listener from
     * bindRootClick.
     */
    public void setClickListener(View.OnClickListener listener) {
        //工具的监听
        drawerButton.setOnClickListener(listener);
        colorButton.setOnClickListener(listener);
        shapeButton.setOnClickListener(listener);
        eraseButton.setOnClickListener(listener);
        clearButton.setOnClickListener(listener);
        draftButton.setOnClickListener(listener);
        cameraButton.setOnClickListener(listener);
        flipLeftButton.setOnClickListener(listener);
        flipRightButton.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);

    }

    /**
     * These replace each panel's listener; this class itself implements all three interfaces.
     */
    public void setPanelListeners(PenSettingsPanel.OnPenSelectListener penListener, ShapeToolMenu.OnShapeSelectedListener shapeListener, ImagePickerMenu.OnPhotoOptionListener photoListener) {
        colorPanel.setSelectionListener(penListener);
        shapePanel.setListener(shapeListener);
        cameraPanel.setListener(photoListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flDrawer) {
            selectView(drawerButton);
            callback.onScrawl();
        } else if (id == R.id.flPreView || id == R.id.flFlipLeft || id == R.id.flFlipRight) {

        } else if (id == R.id.flColor) {
            showPanel(colorPanelLayout);
        } else if (id == R.id.flShape) {
            showPanel(shapePanelLayout);
        } else if (id == R.id.flErase) {
            selectView(eraseButton);
            callback.onEraser();
        } else if (id == R.id.flDraft) {

        } else if (id == R.id.flClear) {
            // Clearing leaves the selected tool unchanged.
            callback.onClean(pageMode);
        } else if (id == R.id.flCamera) {
            showPanel(cameraPanelLayout);
        } else if (id == R.id.vMatchParent) {
            // A mask tap closes whichever panel is open by hiding all three, then hides the mask
            // itself.
            colorPanelLayout.setVisibility(View.GONE);
            shapePanelLayout.setVisibility(View.GONE);
            cameraPanelLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Reselecting the current button does nothing. Example: going from drawer to eraser leaves
     * lastToolView at drawer, so a later onSelected selects drawer again. Selecting any button
     * other than the shape button also clears the shape panel's choice.
     */
    private void selectView(View v) {
        if (selectedView == null || selectedView != v) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            v.setSelected(true);
            if (v != shapeButton && shapePanel != null) {
                shapePanel.clearSelection();
            }
            selectedView = v;
            if (v != eraseButton) {
                lastToolView = v;
            }
        }
    }

    /**
     * Other open panels are not hidden; only a mask tap closes them.
     */
    private void showPanel(View panelView) {
        rootView.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.VISIBLE);
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }


    /**
     * The 300 ms delay is there so the buttons and the tools container have been laid out first;
     * getTop returns 0 before layout, which would pin the container to the top.
     */
    public void animatePanels(final boolean animate) {
        toolbarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPositioner.positionOver(colorPanelLayout, colorButton, animate);
                ViewPositioner.positionOver(shapePanelLayout, shapeButton, animate);
                ViewPositioner.positionOver(cameraPanelLayout, cameraButton, animate);
                // The container's parent must be a RelativeLayout for this cast. Bottom alignment
                // is swapped for top alignment with a margin equal to the current top, so the
                // container keeps the same distance from the parent's top even if the parent's
                // height later changes.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolsContainer.getLayoutParams();
                lp.topMargin = toolsContainer.getTop();
                lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                toolsContainer.setLayoutParams(lp);
            }
        }, 300);
    }

    @Override
    public void onSelected(View v) {
        if (lastToolView != null) {
            selectView(lastToolView);
        }
    }

    @Override
    public void onOptionSelected(int resultCode) {

    }

    @Override
    public void onShapeSelected(View v) {
        selectView(shapeButton);
    }

    public void showToolbar() {
        if (toolsContainer != null) {
            toolsContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbar() {
        if (toolsContainer != null) {
            toolsContainer.setVisibility(View.GONE);
        }
    }

    public void setPreviewSelected(boolean selected) {
        if (previewButton != null) {
            previewButton.setSelected(selected);
        }
    }

    public void setPageNumber(int pageNum, int pageCount) {
        // Example: (3, 10) shows "3" and "/10".
        pageNumText.setText(pageNum + "");
        pageCountText.setText("/" + pageCount);
    }

    public void setDraftMode(int mode) {
        // Mode 1 deselects both buttons, 3 selects draft and 4 selects camera; any other value
        // leaves both buttons as they were.
        if (mode == 1) {
            draftButton.setSelected(false);
            cameraButton.setSelected(false);
        } else if (mode == 3) {
            draftButton.setSelected(true);
            cameraButton.setSelected(false);
        } else if (mode == 4) {
            draftButton.setSelected(false);
            cameraButton.setSelected(true);
        }
    }
}
