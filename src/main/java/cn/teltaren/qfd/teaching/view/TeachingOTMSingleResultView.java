/*
 * Shows the result of one quiz question in a single shared panel: the answer count, the correct
 * answers, an option distribution list and a rank list. showResult first resets the panel to its
 * empty state and then fills it from a StatisticsResultBean. It passes the same data to the two
 * list adapters and finally calls updateLayoutParams, which sizes the views for pad, phone
 * portrait or phone landscape. The two methods share layoutMode and itemCount: a changed item
 * count clears layoutMode so the list heights are worked out again. Row clicks in either list are
 * forwarded to clickTarget, and the close button acts only for role 4.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.TeachingOTMSingleListAdapter;
import cn.teltaren.qfd.teaching.adapter.TeachingOTMSingleRankListAdapter;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;
import cn.teltaren.qfd.teaching.utils.IntListJoiner;

import java.util.List;

/**
 * Built once through getInstance and kept in a static field until resetInstance clears it, so
 * every caller shares the same inflated views.
 */
public class TeachingOTMSingleResultView implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built panel
	 * to another thread.
	 */
	private static volatile TeachingOTMSingleResultView instance = null;

	private View rootView;
	private Context context;
	private View clickTarget;
	private int maxCount;
	private int optionCountHint;
	/**
	 * padMode, portraitMode and landscapeMode are the values layoutMode can take; layoutMode -1
	 * means no sizing has been applied yet, so the next updateLayoutParams call runs whichever
	 * branch fits.
	 */
	private int padMode = 0;
	private int portraitMode = 1;
	private int landscapeMode = 2;
	private int layoutMode = -1;
	/**
	 * When false, showResult fills the views without making mainLayout visible.
	 */
	private boolean showOnUpdate = true;
	/**
	 * Number of option rows; each branch of updateLayoutParams multiplies it by a row height to
	 * size distributionList.
	 */
	private int itemCount;
	
	private LinearLayout emptyLayout;
	private TextView questionIdText;
	private TextView closeButton;
	private TextView rightAnswerText;
	private TextView answerCountText;
	private TextView answerCountLabel;
	private LinearLayout resultLayout;
	private ImageView myUseTimeImage;
	private TextView myUseTimeText;
	private TextView myUseTimeLabel;
	private ImageView signBoardImage;
	private ImageView emptyImage;
	private TextView emptyText;
	private RelativeLayout mainLayout;
	private ListView rankList;
	private LinearLayout myUseTimeLayout;
	private LinearLayout leftLayout;
	private ListView distributionList;
	private RelativeLayout singleLayout;
	private TeachingOTMSingleListAdapter distributionAdapter;
	private TeachingOTMSingleRankListAdapter rankAdapter;

	/**
	 * inflate with a non-null parent attaches the layout to that parent and returns the parent, so
	 * rootView is the ViewGroup passed in. bindViews must run first, because hide, bindListeners
	 * and setupAdapters all use the fields it fills; the field mainLayout used by hide is the
	 * bound RelativeLayout, not this parameter.
	 */
	private TeachingOTMSingleResultView(ViewGroup mainLayout, View clickTarget) {
		context = mainLayout.getContext();
		rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_single_result_layout, mainLayout);
		this.clickTarget = clickTarget;
		bindViews(rootView);
		hide();
		bindListeners();
		setupAdapters();
	}
	
	/**
	 * The arguments are used only when no instance exists; later calls ignore them and return the
	 * first panel until resetInstance is called.
	 */
	public static TeachingOTMSingleResultView getInstance(ViewGroup mainLayout, View clickTarget){
		if (instance == null) {
			synchronized (TeachingOTMSingleResultView.class) {
				if (instance == null) {
					instance = new TeachingOTMSingleResultView(mainLayout, clickTarget);
				}
			}
		}
		return instance;
	}

	private void bindViews(View view){
		answerCountLabel = (TextView) view.findViewById(R.id.tvSingleAnswerCountText);
		answerCountText = (TextView) view.findViewById(R.id.tvSingleAnswerCount);
		questionIdText = (TextView) view.findViewById(R.id.tvSingleQuestionId);
		closeButton = (TextView) view.findViewById(R.id.tvSingleClose);
		rightAnswerText = (TextView) view.findViewById(R.id.tvSingleRightAnswer);
		emptyText = (TextView) view.findViewById(R.id.tvEmpty);
		signBoardImage = (ImageView) view.findViewById(R.id.ivSignBoard);
		emptyImage = (ImageView) view.findViewById(R.id.ivSingleEmpty);
		mainLayout = (RelativeLayout) view.findViewById(R.id.rlSingleMain);
		singleLayout = (RelativeLayout) view.findViewById(R.id.rlSingle);
		resultLayout = (LinearLayout) view.findViewById(R.id.llResult);
		emptyLayout = (LinearLayout) view.findViewById(R.id.llEmpty);
		leftLayout = (LinearLayout) view.findViewById(R.id.llSingleResultLeft);
		distributionList = (ListView) view.findViewById(R.id.lvResultDistribution);
		rankList = (ListView) view.findViewById(R.id.lvRank);
		myUseTimeImage = (ImageView) view.findViewById(R.id.ivSingleMyUseTime);
		myUseTimeText = (TextView) view.findViewById(R.id.tvSingleMyUseTime);
		myUseTimeLabel = (TextView) view.findViewById(R.id.tvSingleMyUseTimeText);
		myUseTimeLayout = (LinearLayout) view.findViewById(R.id.llSingleMyUseTime);
		// For role 1 the close button is removed from layout, so onClick is never reached through
		// it.
		if(1 == UserInfoHelper.getUserInfo().getRole()){
			closeButton.setVisibility(View.GONE);
		}else if(4 == UserInfoHelper.getUserInfo().getRole()){
		}
	}
	/**
	 * Both lists share this object's onItemClick, so a row click behaves the same in either list.
	 */
	private void bindListeners(){
		closeButton.setOnClickListener(this);
		rankList.setOnItemClickListener(this);
		distributionList.setOnItemClickListener(this);
	}

	


	/**
	 * Applies sizes for the current device and orientation only when that mode differs from the
	 * last one applied. A repeat call in the same mode returns early and also skips the adapter
	 * refresh at the end. A changed itemCount in showResult resets the mode so heights derived
	 * from it are applied again.
	 */
	public void updateLayoutParams(View view) {

		// On a pad build orientationState is not consulted; only one pad layout exists.
		if (ProjectConfig.IS_PAD_PROJECT) {
			if (layoutMode == padMode) {
				return;
			}
			layoutMode = padMode;
			DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleResultView : pad:");
			singleLayout.setBackgroundResource(R.drawable.teaching_test_normal_btn);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singleLayout.getLayoutParams();
			params.setMargins(DimensionUtil.dip2px(context, 24), DimensionUtil.dip2px(context, 10),
					DimensionUtil.dip2px(context, 24), DimensionUtil.dip2px(context, 10));
			singleLayout.setLayoutParams(params);
			questionIdText.setBackgroundResource(R.drawable.teaching_oval_gray_background);
			questionIdText.setTextSize(16);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
			params2.setMargins(0, DimensionUtil.dip2px(context, 10), DimensionUtil.dip2px(context, 10), 0);
			params2.height = DimensionUtil.dip2px(context, 32);
			params2.width = DimensionUtil.dip2px(context, 32);
			questionIdText.setLayoutParams(params2);

			// 选项列表居中对齐
			int top = DimensionUtil.dip2px(context, 40);
			// The int product width*3 is divided as a float, and left casts before halving. For
			// example, a width of 2000 px gives total 6000/4.855 ≈ 1235.8; if dip2px(358) returns
			// 537, then (int)698.8 = 698 and left = 349.
			float total = view.getWidth() * 3 / 4.855F;
			int offset = DimensionUtil.dip2px(context, 358);
			int left = (int) (total - offset) / 2;
			DebugUtils.d("hxd", "top:" + top);
			DebugUtils.d("hxd", "left:" + left);
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) distributionList.getLayoutParams();
			// The height fits every option row at 80dp so the list never scrolls; an itemCount of
			// 0 gives a height of 0.
			params4.height = itemCount * DimensionUtil.dip2px(context, 80);
			params4.setMargins(left, top, 0, 0);
			distributionList.setLayoutParams(params4);

			emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 60), 0, DimensionUtil.dip2px(context, 32));
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rankList.getLayoutParams();
			// The rank list is sized for exactly five rows.
			params3.height = DimensionUtil.dip2px(context, 62) * 5;
			rankList.setLayoutParams(params3);
			rankList.setPadding(0, DimensionUtil.dip2px(context, 40), 0, 0);
			resultLayout.setPadding(0, DimensionUtil.dip2px(context, 120), 0, 0);
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
			// rightAnswerText and answerCountLabel reuse the list's left margin, so their text
			// lines up with the option rows.
			params5.setMargins(left, 0, 0, 0);
			rightAnswerText.setLayoutParams(params5);
			RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
			params6.setMargins(left, DimensionUtil.dip2px(context, 90), 0, 0);
			answerCountLabel.setLayoutParams(params6);
			RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
			params7.setMargins(0, DimensionUtil.dip2px(context, 90), 0, 0);
			answerCountText.setLayoutParams(params7);

			int iconSize = DimensionUtil.dip2px(context, 24);
			LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
			params8.height = iconSize;
			params8.width = iconSize;
			myUseTimeImage.setLayoutParams(params8);
			// The label's width is the icon size plus 64dp, which leaves room for the icon next to
			// it.
			myUseTimeLabel.setWidth(iconSize + DimensionUtil.dip2px(context, 8 * 8));

		} else {
			// orientationState is a static field of the phone fragment: 1 takes this branch and 0
			// takes the landscape one. Any other value applies nothing and leaves layoutMode
			// unchanged, but the adapters are still notified at the end.
			if (TeachingOneToManyPhoneFragment.orientationState == 1) {
				if (layoutMode == portraitMode) {
					return;
				}
				layoutMode = portraitMode;
				DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleResultView : phone: PORTRAIT");
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
				params1.height = DimensionUtil.dip2px(context, 70);
				params1.width = DimensionUtil.dip2px(context, 70);
				emptyImage.setLayoutParams(params1);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
				params2.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
				emptyText.setLayoutParams(params2);
				emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

				emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 30), 0, DimensionUtil.dip2px(context, 20));

				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) signBoardImage.getLayoutParams();
				params3.setMargins(0, DimensionUtil.dip2px(context, 60), 0, 0);
				params3.height = DimensionUtil.dip2px(context, 16);
				params3.width = DimensionUtil.dip2px(context, 108);
				signBoardImage.setLayoutParams(params3);

				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) distributionList.getLayoutParams();
				// In portrait the rows are 40dp and the list sits at a fixed 20dp margin instead
				// of being centred.
				params4.height = itemCount * DimensionUtil.dip2px(context, 40);
				params4.setMargins(DimensionUtil.dip2px(context, 20), DimensionUtil.dip2px(context, 80), 0, 0);
				distributionList.setLayoutParams(params4);

				RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
				params6.height = DimensionUtil.dip2px(context, 30);
				params6.width = DimensionUtil.dip2px(context, 30);
				questionIdText.setLayoutParams(params6);
				questionIdText.setTextSize(16);

				LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) rankList.getLayoutParams();
				params7.height = DimensionUtil.dip2px(context, 32) * 5;
				rankList.setLayoutParams(params7);
				rankList.setPadding(0, DimensionUtil.dip2px(context, 20), 0, 0);

				LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
				params8.setMargins(DimensionUtil.dip2px(context, 20), 0, 0, 0);
				rightAnswerText.setLayoutParams(params8);

				RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
				params9.setMargins(DimensionUtil.dip2px(context, 20), DimensionUtil.dip2px(context, 20), 0, 0);
				answerCountLabel.setLayoutParams(params9);
				RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
				params10.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
				answerCountText.setLayoutParams(params10);
				int iconSize = DimensionUtil.dip2px(context, 12);
				LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
				params11.height = iconSize;
				params11.width = iconSize;
				myUseTimeImage.setLayoutParams(params11);
				myUseTimeLabel.setWidth(iconSize + DimensionUtil.dip2px(context, 46));
				myUseTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				myUseTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else {
				if (TeachingOneToManyPhoneFragment.orientationState == 0) {
					if (layoutMode == landscapeMode) {
						return;
					}
					layoutMode = landscapeMode;
					DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleResultView : phone: LANDSCAPE");
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
					params1.height = DimensionUtil.dip2px(context, 70);
					params1.width = DimensionUtil.dip2px(context, 70);
					emptyImage.setLayoutParams(params1);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
					params2.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
					emptyText.setLayoutParams(params2);
					emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

					emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 30), 0, DimensionUtil.dip2px(context, 20));

					LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) signBoardImage.getLayoutParams();
					params3.setMargins(0, DimensionUtil.dip2px(context, 60), 0, 0);
					signBoardImage.setLayoutParams(params3);

					RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
					params6.height = DimensionUtil.dip2px(context, 30);
					params6.width = DimensionUtil.dip2px(context, 30);
					questionIdText.setLayoutParams(params6);
					questionIdText.setTextSize(16);

					LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) rankList.getLayoutParams();
					// Five rank rows of 41dp each.
					params7.height = DimensionUtil.dip2px(context, 41) * 5;
					rankList.setLayoutParams(params7);
					rankList.setPadding(0, DimensionUtil.dip2px(context, 20), 0, 0);

					int top = DimensionUtil.dip2px(context, 80);
					float total = view.getWidth() * 3 / 4.855F;
					// offset is the width of five 48dp columns. For example, with width 1920 px
					// and dip2px(240) = 480, total ≈ 1186.4, (int)706.4 = 706 and left = 353.
					int offset = DimensionUtil.dip2px(context, 48 * 5);
					int left = (int) (total - offset) / 2;
					DebugUtils.d("hxd", "top:" + top);
					DebugUtils.d("hxd", "left:" + left);
					LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) distributionList.getLayoutParams();
					// Each row is 48dp, matching the column width used in offset.
					params4.height = itemCount * DimensionUtil.dip2px(context, 48);
					params4.setMargins(left, top, 0, 0);
					distributionList.setLayoutParams(params4);

					LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
					params8.setMargins(left, 0, 0, 0);
					rightAnswerText.setLayoutParams(params8);

					RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
					params9.setMargins(left, DimensionUtil.dip2px(context, 20), 0, 0);
					answerCountLabel.setLayoutParams(params9);
					RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
					params10.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
					answerCountText.setLayoutParams(params10);
					int iconSize = DimensionUtil.dip2px(context, 24);
					LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
					params11.height = iconSize;
					params11.width = iconSize;
					myUseTimeImage.setLayoutParams(params11);
					myUseTimeLabel.setWidth(iconSize + DimensionUtil.dip2px(context, 46));
				}
			}

		}
		// Rebinds rows after the sizes change. This is reached only when a mode was newly applied
		// or orientationState matched neither phone branch, because the other paths return early.
		distributionAdapter.notifyDataSetChanged();
		rankAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only closeButton is registered here. For role 4 the panel hides and the exit button of
		// the shared StudentTestView is clicked; for every other role nothing happens.
		if(4 == UserInfoHelper.getUserInfo().getRole()){
			hide();
			// getInstance ignores its arguments once an instance exists, so the nulls only matter
			// if no StudentTestView has been created yet.
			StudentTestView.getInstance(null,null).exitButton.performClick();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position and id are ignored: any row in either list triggers the same click on
		// clickTarget, and nothing happens when clickTarget is null.
		if(clickTarget != null){
			clickTarget.performClick();
		}
	}
	/**
	 * Each adapter is created once here, and showResult only pushes new data into them.
	 */
	private void setupAdapters(){
		
		distributionAdapter = new TeachingOTMSingleListAdapter(context);
		distributionList.setAdapter(distributionAdapter);
		rankAdapter = new TeachingOTMSingleRankListAdapter(context);
		rankList.setAdapter(rankAdapter);
	}
	/**
	 * 分析统计结果
	 */
	public void showResult(StatisticsResultBean resultBean,int itemCount,int maxOptionCount,List<Integer> correctIndexes,View view,int quizId){
		// Clearing layoutMode makes updateLayoutParams run its branch again at the end of this
		// call, so the list height follows the new itemCount. For example, going from 4 to 5
		// options on a phone in portrait gives 5 * 40dp.
		if (this.itemCount != itemCount) {
			layoutMode = -1;
		}
		this.itemCount = itemCount;
		if(showOnUpdate){
			show();
		}
		// A quizId of 0 keeps the previous text; with a non-null resultBean the text is
		// overwritten anyway by resultBean.getQuizId() below.
		if(quizId != 0){
			questionIdText.setText("" + quizId);
		}
		// Resetting before filling means that with a null bean, or one with an empty user list,
		// the empty layout stays visible and the rank list stays hidden.
		resetResultView();
		if(resultBean != null){
			// The rank list replaces the empty layout only when at least one user is listed.
			if(resultBean.getUserList() != null && resultBean.getUserList().size() > 0){
				emptyLayout.setVisibility(View.GONE);
				rankList.setVisibility(View.VISIBLE);
			}
			answerCountText.setText(resultBean.getSubmitAnswerCount() + "");
			// The adapter receives the submit count as its total, the same number shown in
			// answerCountText.
			distributionAdapter.setTotal(resultBean.getSubmitAnswerCount());
			questionIdText.setText(resultBean.getQuizId() + "");
			if(4 == UserInfoHelper.getUserInfo().getRole()){
				// The time is formatted with DateUtil's MM_SS pattern when positive. For roles
				// other than 4, myUseTimeLayout keeps whatever visibility it had before.
				int timeSeconds = resultBean.getCoustTimeSlef();
				if(timeSeconds > 0){
					myUseTimeLayout.setVisibility(View.VISIBLE);
					myUseTimeText.setText(DateUtil.convertDate2String(timeSeconds, DateUtil.MM_SS));
				}else{
					myUseTimeLayout.setVisibility(View.GONE);
				}
			}
		}else{
			answerCountText.setText("0");
		}
		// maxCount only grows: it keeps the largest maxOptionCount passed in across calls.
		if(maxCount < maxOptionCount){
			this.maxCount = maxOptionCount;
		}
		// Built by IntListJoiner from correctIndexes; the same list goes to the adapter on the
		// next line.
		rightAnswerText.setText("正确答案： " + IntListJoiner.join(correctIndexes, null,1));
		distributionAdapter.setCorrectIndexes(correctIndexes);
		distributionAdapter.setOptionCount(itemCount);
		// The bean goes to both adapters even when it is null, so they can clear their rows.
		distributionAdapter.setStatistics(resultBean);
		rankAdapter.updateData(resultBean);
		// This runs last so the sizing sees the new itemCount and the notify calls inside it
		// refresh the adapters that were just updated.
		updateLayoutParams(view);
		
	}
	/**
	 * Puts the panel back into its no-answers state before every fill.
	 */
	private void resetResultView(){
		emptyLayout.setVisibility(View.VISIBLE);
		rankList.setVisibility(View.GONE);
		rightAnswerText.setText("");
		answerCountText.setText("0");
	}
	/**
	 * With false, a caller fills the panel through showResult and shows it later with show().
	 */
	public void setShowOnUpdate(boolean showOnUpdate) {
		this.showOnUpdate = showOnUpdate;
	}
	public void show(){
		mainLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * GONE removes the panel from layout, not only from view.
	 */
	public void hide(){
		mainLayout.setVisibility(View.GONE);
	}
	/**
	 * Only clears the field. The next getInstance builds a new panel and inflates the layout again
	 * into the parent it is given.
	 */
	public static void resetInstance(){
		instance = null;
	}
}
