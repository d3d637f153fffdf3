/*
 * Shows the statistics of one multiple-choice question in a panel that is inflated once into a
 * container and shared through a lazily created singleton. bindResult is the main entry point: it
 * resets the panel to its empty state and fills in the submission count, correct rate and sorted
 * right answers, plus the own answer time for role 4. It then hands the statistics to the
 * distribution and rank adapters and calls updateLayoutParams. updateLayoutParams picks pad, phone
 * portrait or phone landscape sizing and applies it only when that mode differs from currentMode,
 * which bindResult clears whenever the option count changes. Visibility is switched through
 * mainLayout; list item clicks are passed on to the anchor view, and the close text, for role 4,
 * hides the panel and clicks the student test view's exit button.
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
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.TeachingOTMMultiListAdapter;
import cn.teltaren.qfd.teaching.adapter.TeachingOTMSingleRankListAdapter;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;
import cn.teltaren.qfd.teaching.utils.IntListJoiner;

import java.util.List;

/**
 * 多选-统计结果全局统一管理类
 */
public class TeachingOTMMultiResultView implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Lazily created singleton. Later calls to getInstance ignore their arguments, so the view
	 * stays inflated in the first container until clearInstance drops it.
	 */
	private static volatile TeachingOTMMultiResultView instance = null;

	/**
	 * rootView ends up as the container passed to getInstance. anchorView is used only to forward
	 * list item clicks; the width used for centring in updateLayoutParams comes from its
	 * AnchorView parameter, which can be a different view.
	 */
	private View rootView, anchorView;

	private TextView questionIdText; // 题目编号文本框
	private ListView resultDistributionList; // 答案分布列表
    private LinearLayout resultLeftLayout;// 结果排行左侧布局
	private TextView closeText; // 关闭文本框
    private TextView rightPercText; // 正确率文本框
	private TextView answerCountText; // 提交答案数量文本框
	private TextView rightAnswerText; // 正确答案文本框
    private TextView answerCountLabel; // 提交答案文本标识文本框
    /**
     * Resized only in the phone branches: portrait sets its margin, width and height, while
     * landscape sets just the margin.
     */
    private ImageView signBoardImage;
    private ImageView emptyImage; // 没有学生提交答案图标
    private TextView emptyText;// 没有学生提交答案文本
    private LinearLayout emptyLayout;// 没有学生提交答案布局
    private LinearLayout resultLayout; // 学生正确率展示布局
    private ListView rankList;// 统计结果排行列表
    private LinearLayout myUseTimeLayout; // 学生答题结果耗时布局
    private TextView myUseTimeText; // 学生答题结果耗时
    private TextView myUseTimeLabel; // 学生答题结果耗时标签
    private ImageView myUseTimeImage; // 学生答题结果耗时图标
    /**
     * The view whose visibility showContent and hideContent switch; the container and rootView
     * keep their own visibility.
     */
    private RelativeLayout mainLayout;// 主布局
	/**
	 * Only the pad branch changes this layout's background and margins.
	 */
	private RelativeLayout contentLayout;// 排行内容部分
	private TeachingOTMMultiListAdapter multiAdapter; // 答案分布列表的适配器
	private TeachingOTMSingleRankListAdapter rankAdapter; // 统计结果排行列表的适配器

	/**
	 * Taken from the container and used for every dp conversion and for both adapters.
	 */
	private Context context;

	private int maxCount;

    /**
     * Also multiplies the per-mode row height of the distribution list, so 0 options give the list
     * zero height.
     */
    private int optionCount; // 选项数，比如ABCD共4个选项，这个值就是4

	/**
	 * Double-checked locking. It relies on instance being volatile so another thread never sees a
	 * half-built object.
	 */
	public static TeachingOTMMultiResultView getInstance(ViewGroup container, View anchorView) {
		// The unsynchronized check lets every call after creation return without taking the lock.
		if (instance == null) {
			synchronized (TeachingOTMMultiResultView.class) {
				// Checked again under the lock because two threads can pass the first check
				// together; without it both would construct and inflate the layout twice into the
				// container.
				if (instance == null) {
					instance = new TeachingOTMMultiResultView(container, anchorView);
				}
			}
		}

		// When an instance already exists, the returned panel may live in a container other than
		// the one passed in.
		return instance;
	}

	/**
	 * Inflating with a non-null root attaches the layout to the container, so rootView is the
	 * container itself. The order matters: views are bound first, then the panel starts hidden,
	 * and adapters exist before any bindResult call reaches updateLayoutParams.
	 */
	private TeachingOTMMultiResultView(ViewGroup container, View anchorView) {
		// A null container throws NullPointerException here, before anything is inflated.
		this.context = container.getContext();
		// Since rootView is the container, bindViews searches every child of the container, and
		// findViewById returns the first view carrying each id.
		rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_multi_result_layout, container);
		this.anchorView = anchorView;
		bindViews(rootView);
		// Starting hidden means nothing shows until showContent runs, either directly or through
		// bindResult with autoShow true.
		hideContent();
		bindListeners();

		initAdapters();
	}

	/**
	 * Each cast assumes the view type declared in the layout; a mismatch throws ClassCastException
	 * during construction.
	 */
	private void bindViews(View rootView) {
        answerCountLabel = (TextView) rootView.findViewById(R.id.tvMultiAnswerCountText);
		answerCountText = (TextView) rootView.findViewById(R.id.tvMultiAnswerCount);
		questionIdText = (TextView) rootView.findViewById(R.id.tvMultiQuestionId);
		closeText = (TextView) rootView.findViewById(R.id.tvMultiClose);
		rightAnswerText = (TextView) rootView.findViewById(R.id.tvMultiRightAnswer);
        emptyText = (TextView) rootView.findViewById(R.id.tvMultiEmpty);
        signBoardImage = (ImageView) rootView.findViewById(R.id.ivMultiSignBoard);
        emptyImage = (ImageView) rootView.findViewById(R.id.ivMultiEmpty);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMultiMain);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.rlMulti);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.llMultiResult);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.llMultiEmpty);
        resultLeftLayout = (LinearLayout) rootView.findViewById(R.id.llMultiResultLeft);
        myUseTimeImage = (ImageView) rootView.findViewById(R.id.ivMultiMyUseTime);
        myUseTimeText = (TextView) rootView.findViewById(R.id.tvMultiMyUseTime);
        myUseTimeLabel = (TextView) rootView.findViewById(R.id.tvMultiMyUseTimeText);
        myUseTimeLayout= (LinearLayout) rootView.findViewById(R.id.llMultiMyUseTime);
        rightPercText = (TextView) rootView.findViewById(R.id.tvMultiRightPerc);
		resultDistributionList = (ListView) rootView.findViewById(R.id.lvMultiResultDistribution);
		rankList = (ListView) rootView.findViewById(R.id.lvMultiRank);

		//设置关闭显隐
		if (1 == UserInfoHelper.getUserInfo().getRole()) {
			closeText.setVisibility(View.GONE);
		} else if (4 == UserInfoHelper.getUserInfo().getRole()) {
		}
		
	}

	/**
	 * The same object handles all three listeners, and onItemClick does not tell the two lists
	 * apart.
	 */
	private void bindListeners() {
		closeText.setOnClickListener(this);
		rankList.setOnItemClickListener(this);
        resultDistributionList.setOnItemClickListener(this);
	}

    // 设备行为状态：-1为未设定，0为平板，1为竖屏，2为横屏
    private int currentMode = -1;
    /**
     * The phone fragment's orientationState uses 1 for portrait and 0 for landscape, so
     * updateLayoutParams maps those values to modePortrait and modeLandscape rather than comparing
     * them directly.
     */
    private int modePad = 0;
    private int modePortrait = 1;
    private int modeLandscape = 2;

	/**
	 * Applies size and margin tweaks once per mode. A repeated call in the same mode returns early
	 * and also skips the adapter refresh at the end. A changed optionCount in bindResult resets the
	 * mode so heights derived from it are applied again.
	 */
	public void updateLayoutParams(View AnchorView) {
        // IS_PAD_PROJECT is a project-wide flag, so on a pad the orientation state is not
        // consulted at all.
        if (ProjectConfig.IS_PAD_PROJECT) {
            if (currentMode == modePad) {
                return;
            }

            currentMode = modePad;
            DebugUtils.d("hxd","updateLayoutParams: TeachingOTMSingleResultView : pad:");

            contentLayout.setBackgroundResource(R.drawable.teaching_test_normal_btn);
            RelativeLayout.LayoutParams contentLayoutLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // On a pad the content card gets 24dp side margins and 10dp top and bottom margins.
            contentLayoutLayoutParams.setMargins(
                    DimensionUtil.dip2px(context, 24),
                    DimensionUtil.dip2px(context, 10),
                    DimensionUtil.dip2px(context, 24),
                    DimensionUtil.dip2px(context, 10));
            contentLayout.setLayoutParams(contentLayoutLayoutParams);

            questionIdText.setBackgroundResource(R.drawable.teaching_oval_gray_background);
            // setTextSize with a single argument uses scaled pixels, the same unit the phone
            // branches pass explicitly for other texts.
            questionIdText.setTextSize(16);
            RelativeLayout.LayoutParams questionIdTextLayoutParams = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
            questionIdTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 10), DimensionUtil.dip2px(context, 10), 0);
            questionIdTextLayoutParams.height = DimensionUtil.dip2px(context, 32);
            questionIdTextLayoutParams.width = DimensionUtil.dip2px(context, 32);
            questionIdText.setLayoutParams(questionIdTextLayoutParams);

            // The left margin centres the distribution list within roughly 3/4.855 of the anchor
            // width. Example: anchor 1920 px with 358dp converting to 716 px gives (1920*3/4.855 -
            // 716) = 470, halved to 235. An unmeasured anchor (width 0) or a narrow one gives a
            // negative margin.
            int margin = DimensionUtil.dip2px(context, 40);
            int marginLeft = (int) (AnchorView.getWidth() * 3 / 4.855F - DimensionUtil.dip2px(context, 358));
            // Integer halving truncates toward zero, e.g. 471 becomes 235 and -471 becomes -235.
            marginLeft /= 2;
            DebugUtils.d("hxd", "top:" + margin);
            DebugUtils.d("hxd", "left:" + marginLeft);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultDistributionList.getLayoutParams();
            // One 80dp row per option, e.g. 4 options give 320dp.
            params.height = optionCount * DimensionUtil.dip2px(context, 80);
            // The list sits 40dp from the top and is shifted right by marginLeft.
            params.setMargins(marginLeft, margin, 0, 0);
            resultDistributionList.setLayoutParams(params);

            emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 60), 0, DimensionUtil.dip2px(context, 32));

            LinearLayout.LayoutParams rankListLayoutParams = (LinearLayout.LayoutParams) rankList.getLayoutParams();
            // Fixed height for five rank rows of 62dp each.
            rankListLayoutParams.height = 5 * DimensionUtil.dip2px(context, 62);
            rankList.setLayoutParams(rankListLayoutParams);
            rankList.setPadding(0, DimensionUtil.dip2px(context, 40), 0, 0);

            // resultLayout is pushed 120dp down on a pad; neither phone mode touches its padding.
            resultLayout.setPadding(0, DimensionUtil.dip2px(context, 120), 0, 0);

            LinearLayout.LayoutParams rightAnswerTextLayoutParams = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
            // Reuses marginLeft, the distribution list's left margin, so both views share the same
            // offset.
            rightAnswerTextLayoutParams.setMargins(marginLeft, 0, 0, 0);
            rightAnswerText.setLayoutParams(rightAnswerTextLayoutParams);

            RelativeLayout.LayoutParams answerCountLabelLayoutParams = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
            // The count label gets the same offset and sits 90dp from the top.
            answerCountLabelLayoutParams.setMargins(marginLeft, DimensionUtil.dip2px(context, 90), 0, 0);
            answerCountLabel.setLayoutParams(answerCountLabelLayoutParams);

            RelativeLayout.LayoutParams answerCountTextLayoutParams = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
            answerCountTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 90), 0, 0);
            answerCountText.setLayoutParams(answerCountTextLayoutParams);

            RelativeLayout.LayoutParams rightPercTextLayoutParams = (RelativeLayout.LayoutParams) rightPercText.getLayoutParams();
            // The correct-rate text keeps a fixed 40dp left margin instead of marginLeft, in all
            // three modes.
            rightPercTextLayoutParams.setMargins(DimensionUtil.dip2px(context, 40), DimensionUtil.dip2px(context, 90), 0, 0);
            rightPercText.setLayoutParams(rightPercTextLayoutParams);

            // One value is used for both width and height, giving a 24dp square icon.
            int myUseTimeImageWidth = DimensionUtil.dip2px(context, 24);
            LinearLayout.LayoutParams myUseTimeImageLayoutParams = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
            myUseTimeImageLayoutParams.height = myUseTimeImageWidth;
            myUseTimeImageLayoutParams.width = myUseTimeImageWidth;
            myUseTimeImage.setLayoutParams(myUseTimeImageLayoutParams);

            // The label width is kept at icon size plus 64dp so the time text lines up after it.
            myUseTimeLabel.setWidth(myUseTimeImageWidth + DimensionUtil.dip2px(context, 64));
        } else {
            // 1为竖屏
            if (TeachingOneToManyPhoneFragment.orientationState == 1) {
                if (currentMode == modePortrait) {
                    return;
                }

                // orientationState is a static field read at call time, so the mode here follows
                // whatever the fragment last stored.
                currentMode = modePortrait;
                DebugUtils.d("hxd","updateLayoutParams: TeachingOTMSingleResultView : phone: PORTRAIT");

                // The portrait empty state uses a 70dp square image, a 20dp gap above the text and
                // 10sp text.
                LinearLayout.LayoutParams emptyImageLayoutParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
                emptyImageLayoutParams.height = DimensionUtil.dip2px(context, 70);
                emptyImageLayoutParams.width = DimensionUtil.dip2px(context, 70);
                emptyImage.setLayoutParams(emptyImageLayoutParams);

                LinearLayout.LayoutParams emptyTextLayoutParams = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
                emptyTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                emptyText.setLayoutParams(emptyTextLayoutParams);

                emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 30), 0, DimensionUtil.dip2px(context, 20));

                // Mutated layout params persist across mode switches: landscape sets only this
                // margin, so width and height from an earlier portrait pass stay in effect.
                LinearLayout.LayoutParams signBoardImageLayoutParams = (LinearLayout.LayoutParams) signBoardImage.getLayoutParams();
                signBoardImageLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 60), 0, 0);
                signBoardImageLayoutParams.height = DimensionUtil.dip2px(context, 16);
                signBoardImageLayoutParams.width = DimensionUtil.dip2px(context, 108);
                signBoardImage.setLayoutParams(signBoardImageLayoutParams);

                LinearLayout.LayoutParams resultDistributionListLayoutParams = (LinearLayout.LayoutParams) resultDistributionList.getLayoutParams();
                // One 40dp row per option in portrait, e.g. 4 options give 160dp.
                resultDistributionListLayoutParams.height = optionCount * DimensionUtil.dip2px(context, 40);
                // Portrait uses a fixed 20dp left margin instead of the anchor-based centring, and
                // sits 80dp from the top.
                resultDistributionListLayoutParams.setMargins(DimensionUtil.dip2px(context,20), DimensionUtil.dip2px(context,80), 0, 0);
                resultDistributionList.setLayoutParams(resultDistributionListLayoutParams);

                RelativeLayout.LayoutParams questionIdTextLayoutParams = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
                questionIdTextLayoutParams.height = DimensionUtil.dip2px(context, 30);
                questionIdTextLayoutParams.width = DimensionUtil.dip2px(context, 30);
                questionIdText.setLayoutParams(questionIdTextLayoutParams);
                questionIdText.setTextSize(16);

                LinearLayout.LayoutParams rankListLayoutParams = (LinearLayout.LayoutParams) rankList.getLayoutParams();
                // Five rank rows of 32dp each in portrait.
                rankListLayoutParams.height = 5 * DimensionUtil.dip2px(context, 32);
                rankList.setLayoutParams(rankListLayoutParams);
                // 20dp of padding above the rows, half of the pad value.
                rankList.setPadding(0, DimensionUtil.dip2px(context, 20), 0, 0);

                LinearLayout.LayoutParams rightAnswerTextLayoutParams = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
                // Portrait gives the right-answer text and the count label the same fixed 20dp
                // left offset as the list.
                rightAnswerTextLayoutParams.setMargins(DimensionUtil.dip2px(context, 20), 0, 0, 0);
                rightAnswerText.setLayoutParams(rightAnswerTextLayoutParams);

                RelativeLayout.LayoutParams answerCountLabelLayoutParams = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
                answerCountLabelLayoutParams.setMargins(DimensionUtil.dip2px(context, 20), DimensionUtil.dip2px(context,20), 0, 0);
                answerCountLabel.setLayoutParams(answerCountLabelLayoutParams);

                RelativeLayout.LayoutParams answerCountTextLayoutParams = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
                answerCountTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                answerCountText.setLayoutParams(answerCountTextLayoutParams);

                RelativeLayout.LayoutParams rightPercTextLayoutParams = (RelativeLayout.LayoutParams) rightPercText.getLayoutParams();
                rightPercTextLayoutParams.setMargins(DimensionUtil.dip2px(context, 40), DimensionUtil.dip2px(context, 20), 0, 0);
                rightPercText.setLayoutParams(rightPercTextLayoutParams);

                // A 12dp square icon; the label beside it is 12 + 46 = 58dp wide.
                int myUseTimeImageWidth = DimensionUtil.dip2px(context, 12);
                LinearLayout.LayoutParams myUseTimeImageLayoutParams = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
                myUseTimeImageLayoutParams.height = myUseTimeImageWidth;
                myUseTimeImageLayoutParams.width = myUseTimeImageWidth;
                myUseTimeImage.setLayoutParams(myUseTimeImageLayoutParams);

                myUseTimeLabel.setWidth(myUseTimeImageWidth + DimensionUtil.dip2px(context, 46));

                // Units are given explicitly here, 10sp for both time texts; the other modes leave
                // these sizes as they were.
                myUseTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                myUseTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            } else if (TeachingOneToManyPhoneFragment.orientationState == 0) { // 0为横屏
                // Reached for orientationState 0. Any other value on a phone matches neither
                // branch, so currentMode stays as it was and only the adapter refresh at the end
                // runs.
                if (currentMode == modeLandscape) {
                    return;
                }

                currentMode = modeLandscape;
                DebugUtils.d("hxd","updateLayoutParams: TeachingOTMSingleResultView : phone: LANDSCAPE");

                // The landscape empty state repeats the portrait sizes, so switching between the
                // two leaves these views unchanged.
                LinearLayout.LayoutParams emptyImageLayoutParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
                emptyImageLayoutParams.height = DimensionUtil.dip2px(context, 70);
                emptyImageLayoutParams.width = DimensionUtil.dip2px(context, 70);
                emptyImage.setLayoutParams(emptyImageLayoutParams);

                LinearLayout.LayoutParams emptyTextLayoutParams = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
                emptyTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                emptyText.setLayoutParams(emptyTextLayoutParams);

                emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                emptyLayout.setPadding(0, DimensionUtil.dip2px(context, 30), 0, DimensionUtil.dip2px(context, 20));

                LinearLayout.LayoutParams signBoardImageLayoutParams = (LinearLayout.LayoutParams) signBoardImage.getLayoutParams();
                signBoardImageLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 60), 0, 0);
                signBoardImage.setLayoutParams(signBoardImageLayoutParams);

                RelativeLayout.LayoutParams questionIdTextLayoutParams = (RelativeLayout.LayoutParams) questionIdText.getLayoutParams();
                questionIdTextLayoutParams.height = DimensionUtil.dip2px(context, 30);
                questionIdTextLayoutParams.width = DimensionUtil.dip2px(context, 30);
                questionIdText.setLayoutParams(questionIdTextLayoutParams);
                questionIdText.setTextSize(16);

                LinearLayout.LayoutParams rankListLayoutParams = (LinearLayout.LayoutParams) rankList.getLayoutParams();
                // Five rank rows of 41dp each in phone landscape.
                rankListLayoutParams.height = 5 * DimensionUtil.dip2px(context, 41);
                rankList.setLayoutParams(rankListLayoutParams);
                rankList.setPadding(0, DimensionUtil.dip2px(context, 20), 0, 0);

                // Landscape places the list 80dp from the top, twice the pad value.
                int margin = DimensionUtil.dip2px(context,80);
                // Same centring formula as the pad branch, but with 240dp as the content width.
                int marginLeft = (int) (AnchorView.getWidth() * 3 / 4.855F - DimensionUtil.dip2px(context, 240));
                // Example: anchor width 1280 px with 240dp converting to 480 px gives 1280*3/4.855
                // ≈ 790.9, minus 480 truncates to 310, halved to 155.
                marginLeft /= 2;
                DebugUtils.d("hxd", "top:" + margin);
                DebugUtils.d("hxd", "left:" + marginLeft);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultDistributionList.getLayoutParams();
                // One 48dp row per option in phone landscape.
                params.height = optionCount * DimensionUtil.dip2px(context, 48);
                params.setMargins(marginLeft, margin, 0, 0);
                resultDistributionList.setLayoutParams(params);

                LinearLayout.LayoutParams rightAnswerTextLayoutParams = (LinearLayout.LayoutParams) rightAnswerText.getLayoutParams();
				// Shares marginLeft with the list, as in the pad branch.
				rightAnswerTextLayoutParams.setMargins(marginLeft, 0, 0, 0);
                rightAnswerText.setLayoutParams(rightAnswerTextLayoutParams);

                RelativeLayout.LayoutParams answerCountLabelLayoutParams = (RelativeLayout.LayoutParams) answerCountLabel.getLayoutParams();
				answerCountLabelLayoutParams.setMargins(marginLeft, DimensionUtil.dip2px(context,20), 0, 0);
                answerCountLabel.setLayoutParams(answerCountLabelLayoutParams);

                RelativeLayout.LayoutParams answerCountTextLayoutParams = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
                answerCountTextLayoutParams.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                answerCountText.setLayoutParams(answerCountTextLayoutParams);

                RelativeLayout.LayoutParams rightPercTextLayoutParams = (RelativeLayout.LayoutParams) rightPercText.getLayoutParams();
                rightPercTextLayoutParams.setMargins(DimensionUtil.dip2px(context, 40), DimensionUtil.dip2px(context, 20), 0, 0);
                rightPercText.setLayoutParams(rightPercTextLayoutParams);

                // Landscape keeps the 24dp icon of the pad branch but uses a 24 + 46 = 70dp label.
                int myUseTimeImageWidth = DimensionUtil.dip2px(context, 24);
                LinearLayout.LayoutParams myUseTimeImageLayoutParams = (LinearLayout.LayoutParams) myUseTimeImage.getLayoutParams();
                myUseTimeImageLayoutParams.height = myUseTimeImageWidth;
                myUseTimeImageLayoutParams.width = myUseTimeImageWidth;
                myUseTimeImage.setLayoutParams(myUseTimeImageLayoutParams);

                myUseTimeLabel.setWidth(myUseTimeImageWidth + DimensionUtil.dip2px(context, 46));
            }
        }

        // Rows are re-laid out against the new list sizes.
        multiAdapter.notifyDataSetChanged();
        // The rank list is refreshed even while it is hidden behind the empty state.
        rankAdapter.notifyDataSetChanged();
	}

	/**
	 * When false, bindResult fills data without making the panel visible.
	 */
	private boolean autoShow = true;

	/**
	 * Registered only on the close text, so every click here comes from that view; for roles other
	 * than 4 it has no effect.
	 */
	@Override
	public void onClick(View view) {
		// Only role 4 closes here. The panel is hidden first, then the test view's exit button is
		// clicked so its own exit handling runs.
		if (4 == UserInfoHelper.getUserInfo().getRole()) {
			// 关闭结果并触发答题视图的退出按钮
			hideContent();
			// performClick runs the exit button's listener synchronously, so its handling sees
			// this panel already hidden.
			StudentTestView.getInstance(null, null).exitButton.performClick();
		}
	}
	
	// 列表点击时转发给锚点视图
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// A null anchor makes row clicks do nothing. The row position and id are not used, so
		// every row of either list triggers the same click.
		if (anchorView != null) {
			anchorView.performClick();
		}
	}

	private void initAdapters() {
		// Each adapter is created once per instance and fed through bindResult; clearInstance
		// followed by getInstance builds new ones.
		multiAdapter = new TeachingOTMMultiListAdapter(context);
		resultDistributionList.setAdapter(multiAdapter);

		rankAdapter = new TeachingOTMSingleRankListAdapter(context);
		rankList.setAdapter(rankAdapter);
	}

	// 绑定结果数据
	public void bindResult(StatisticsResultBean statistics, int optionCount, int maxCount, List<Integer> rightAnswerIndex, View AnchorView, int questionId) {
		// Example: going from 4 to 5 options resets the mode, so the pad list height is reapplied
		// as 400dp instead of staying at 320dp.
		if (this.optionCount != optionCount) {
			currentMode = -1;
		}
		this.optionCount = optionCount;

		// When autoShow is false the panel keeps whatever visibility it had, so a hidden panel is
		// filled without appearing.
		if (autoShow) {
			showContent();
		}

		// A questionId of 0 keeps the previous label, and a non-null statistics overwrites it with
		// its quiz id further down.
		if (questionId != 0){
			questionIdText.setText(questionId + "");
		}

		// Starts from the empty state; the rank list is shown again only when the user list is
		// non-empty.
		resetViews();

		if (statistics != null) {
			// A null or empty user list keeps the empty state that resetViews just set.
			if (statistics.getUserList() != null && statistics.getUserList().size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				rankList.setVisibility(View.VISIBLE);
			}

			answerCountText.setText(statistics.getSubmitAnswerCount() + ""); // 提交的答案数量
			// The same submission count is also given to the distribution adapter as its total.
			multiAdapter.setTotal(statistics.getSubmitAnswerCount()); // 提交的答案数量
			questionIdText.setText(statistics.getQuizId() + ""); // 题目编号

			if (4 == UserInfoHelper.getUserInfo().getRole()) {
				// Time is shown only for role 4 with a positive value. For other roles the time
				// layout keeps whatever visibility it had.
				int coustTimeSlef = statistics.getCoustTimeSlef(); // 答题耗时

				// The value is formatted with DateUtil's MM_SS pattern; 0 or a negative value
				// hides the row.
				if (coustTimeSlef > 0) {
					myUseTimeLayout.setVisibility(View.VISIBLE);
					myUseTimeText.setText(DateUtil.convertDate2String(coustTimeSlef,
							DateUtil.MM_SS));
				} else {
					myUseTimeLayout.setVisibility(View.GONE);
				}
			}

			int submitAnswerCount = statistics.getSubmitAnswerCount(); // 本题提交答案数
			// Guards the division. The percentage is truncated, e.g. 2 right of 3 gives 66.66,
			// shown as 66%.
			if (submitAnswerCount > 0){
				int rightCount = statistics.getRightCount();
				float perc = (float) rightCount / submitAnswerCount;
				perc = perc * 100;
				rightPercText.setText("正确率: " + (int)perc + "%"); // 正确率
			} else {
				rightPercText.setText("正确率: 0%"); // 正确率
			}

		} else {
			// A null statistics leaves the question label and the time row as they were, setting
			// only the rate and a count of 0.
			rightPercText.setText("正确率: 0%"); // 正确率
			answerCountText.setText("0");
		}

		// maxCount only grows across calls on this instance; a smaller value never lowers it.
		if (this.maxCount < maxCount) {
			this.maxCount = maxCount;
		}

		// The right-answer indices are sorted before joining, so the label order does not depend
		// on the input order.
		rightAnswerText.setText("正确答案： " + IntListJoiner.join(StringUtils.sortList(rightAnswerIndex), null, 2));
		// The adapter gets the list as passed, together with the option count that also sets the
		// list height.
		multiAdapter.setCorrectIndexes(rightAnswerIndex);
		multiAdapter.setOptionCount(optionCount);

		// Both adapters receive statistics even when null, after the total and correct indexes are
		// set.
		multiAdapter.setStatistics(statistics);
		rankAdapter.updateData(statistics);

		// Runs last so that, when the mode changes, its adapter refresh redraws rows with the data
		// just set; in an unchanged mode it returns before that refresh.
		updateLayoutParams(AnchorView);
	}

	/**
	 * Called after the question label is written, so the label survives; the right-answer text it
	 * clears is written again later in bindResult.
	 */
	private void resetViews() {
		emptyLayout.setVisibility(View.VISIBLE);
		rankList.setVisibility(View.GONE);
		rightAnswerText.setText("");
		answerCountText.setText("0");
	}

	/**
	 * Takes effect on the next bindResult call and does not change the current visibility.
	 */
	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public void showContent() {
		mainLayout.setVisibility(View.VISIBLE);
	}

	public void hideContent() {
		mainLayout.setVisibility(View.GONE);
	}

	/**
	 * 释放单例
	 */
	public static void clearInstance() {
		// Only the reference is dropped: the inflated views stay attached to their container, so a
		// later getInstance inflates another copy into whatever container it receives.
		instance = null;
	}

}
