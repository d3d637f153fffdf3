/*
 * Shows a one-time, step-by-step guide overlay on the teaching screen, but only while the account
 * preference says it has not yet been shown. showGuide inflates the overlay, lines up its buttons
 * and hints with views found in the parent layout, and adds the overlay to that layout. The shared
 * click listener then steps from class to draft to preview. On skip, or after the preview step, it
 * removes the overlay and stores the flag, so later calls do nothing.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.qfd.teaching.R;

public class TeachingGuideView {

	private Context context;
	private View guideView;
	private ImageView draftButton;
	private ImageView previewButton;
	private ImageView skipButton;
	private ImageView classButton;
	private ImageView classHint;
	private ImageView draftHint;
	private ImageView previewHint;
	
	private RelativeLayout parentLayout;
	/**
	 * The parent layout is both where the target views are looked up and the container the overlay
	 * is added to and removed from.
	 */
	public TeachingGuideView(Context context, RelativeLayout parentLayout) {
		this.context = context;
		this.parentLayout = parentLayout;
	}
	
	public void showGuide() {
		// The flag is set true only when the overlay is dismissed, so until then every call builds
		// and adds a new overlay.
		if (!AccountPreferences.getInstance().getTeachingGuideShow()) {
			View sendLessonview = parentLayout.findViewById(R.id.ivTeaLessonStateIcon);
			View flipView = parentLayout.findViewById(R.id.flFlipLeft);
			View draftView = parentLayout.findViewById(R.id.flDraft);
			View previewView = parentLayout.findViewById(R.id.flPreView);
			// Inflated with no parent, so the overlay is attached only by the addView at the end,
			// after its children have been positioned.
			guideView = LayoutInflater.from(context).inflate(R.layout.teaching_oline_fragment_guide_layout, null);
			
			skipButton = (ImageView) guideView.findViewById(R.id.guide_skip_bt);
			classButton = (ImageView) guideView.findViewById(R.id.guide_class_bt);
			draftButton = (ImageView) guideView.findViewById(R.id.guide_draft_bt);
			previewButton = (ImageView) guideView.findViewById(R.id.guide_preview_bt);
			classHint = (ImageView) guideView.findViewById(R.id.guide_class_hint);
			draftHint = (ImageView) guideView.findViewById(R.id.guide_draft_hint);
			previewHint = (ImageView) guideView.findViewById(R.id.guide_preview_hint);
			
			//bind the listener to every guide view
			skipButton.setOnClickListener(guideClickListener);
			classButton.setOnClickListener(guideClickListener);
			classHint.setOnClickListener(guideClickListener);
			draftButton.setOnClickListener(guideClickListener);
			draftHint.setOnClickListener(guideClickListener);
			previewButton.setOnClickListener(guideClickListener);
			previewHint.setOnClickListener(guideClickListener);
			guideView.setOnClickListener(guideClickListener);
			
			// The class button takes the lesson-state icon's Y within that icon's own parent, and
			// its hint sits 25dp higher.
			classButton.setY(sendLessonview.getY());
			classHint.setY(sendLessonview.getY() - DimensionUtil.dip2px(context, 25));
			
			int[] location = new int[2];
			
			flipView.getLocationInWindow(location);
			draftView.getLocationInWindow(location);
			
			// location[0] holds the draft view's X in window coordinates from the call just above;
			// the draft hint is shifted 190dp left of that point.
			draftButton.setX(location[0]);
			draftHint.setX(location[0] - DimensionUtil.dip2px(context, 190));
			
			// The same array is reused for the preview view, and the preview hint is shifted 300dp
			// left of the preview button.
			previewView.getLocationInWindow(location);
			previewButton.setX(location[0]);
			previewHint.setX(location[0] - DimensionUtil.dip2px(context, 300));
			
			parentLayout.addView(guideView);
		}
	}
	
	/**
	 * One listener serves every guide view; a click on the overlay background matches no branch
	 * and changes nothing.
	 */
	private View.OnClickListener guideClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Skip ends the guide from any step and records it as shown, so showGuide will not add
			// it again.
			if (id == R.id.guide_skip_bt) {
				parentLayout.removeView(guideView);
				AccountPreferences.getInstance().setTeachingGuideShow(true);
			} else if (id == R.id.guide_class_bt
					|| id == R.id.guide_class_hint) {
				// Leaving the class step hides its button and hint and reveals the draft pair, so
				// one step pair is advanced per click.
				classButton.setVisibility(View.GONE);
				classHint.setVisibility(View.GONE);
				
				draftButton.setVisibility(View.VISIBLE);
				draftHint.setVisibility(View.VISIBLE);
				
			} else if (id == R.id.guide_draft_bt
					|| id == R.id.guide_draft_hint) {
				draftButton.setVisibility(View.GONE);
				draftHint.setVisibility(View.GONE);
				
				previewButton.setVisibility(View.VISIBLE);
				previewHint.setVisibility(View.VISIBLE);
			} else if (id == R.id.guide_preview_bt
					|| id == R.id.guide_preview_hint) {
				previewButton.setVisibility(View.GONE);
				previewHint.setVisibility(View.GONE);
				
				// The last step ends the guide the same way skip does: the overlay is removed and
				// the flag saved.
				parentLayout.removeView(guideView);
				AccountPreferences.getInstance().setTeachingGuideShow(true);
			}
		}
		
	};
}
