/*
 * Drives the teacher's quiz bar: one shared instance builds answer options for a single-choice,
 * multi-choice or true/false question, lets the teacher mark the answer, and walks the bar through
 * release, timing, result viewing and finish. setupTest must run before any click, because it sets
 * testType, clears the selection and rebuilds the options. onClick routes button clicks to the
 * QuizController and option clicks to selectSingleOption or toggleMultiOption, which share
 * selectedIndexes, checkedCount and the release button's enabled state. Each controller call that
 * returns 1 advances the visible buttons, and any other result leaves them as they are. startTest
 * and showStatistics put the bar straight into the timing or results state from outside.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class TeachingTestView implements View.OnClickListener {

	/**
	 * volatile together with the double check in getInstance means a thread that reads a non-null
	 * instance sees it fully constructed.
	 */
	private static volatile TeachingTestView instance = null;
	
	private View rootView;
	
    private RelativeLayout bottomBar;
	
	private LinearLayout optionContainer;
	
	private Button cancelButton;
	
	private Button releaseButton;
	
	private Button checkQuestionButton;
	
	private Button checkStatisticsButton;
	
	private Button releaseResultButton;
	
	private Button finishButton;
	
	private TextView testTimeText;
	
	private TextView dotView;
	
	private TextView finishHintView;
	
	private Chronometer timer;
	
	private Context context;
	
	/**
	 * 测试容器
	 */
	private View container;
	
	private QuizController callback;
	
	/**
	 * Number of boxes checked in multi-choice mode; it is bounded by maxChoiceCount and zeroed by
	 * setupTest.
	 */
	private int checkedCount;
	
	/**
	 * 1: 单选题, 2: 多选题, 4: 判断题
	 */
	private int testType;

	private int testId;

	private String testCode;

	/**
	 * Number of option boxes built; it is forced to 2 for true/false questions.
	 */
	private int maxChoiceCount;
	
	/**
	 * Indexes of the checked options, sent sorted on release; cleared by setupTest and, for
	 * single-choice and true/false, on every option click.
	 */
	private List<Integer> selectedIndexes;
	
	/**
	 * Returns the shared instance, inflating the test layout into holderView on first use.
	 */
	public static TeachingTestView getInstance(ViewGroup holderView, ViewGroup container, QuizController callback) {
		// The arguments are used only on the first call after creation or after releaseInstance;
		// later calls return the existing instance and ignore them.
		if (instance == null) {
			synchronized (TeachingTestView.class) {
				if (instance == null) {
					instance = new TeachingTestView(holderView, container, callback);

				}
			}
		}
		return instance;
	}

	private TeachingTestView(ViewGroup holderView, ViewGroup container, QuizController callback) {
		context = holderView.getContext();
		// The layout is attached to holderView; the bind steps that follow look up views in it, so
		// they must run after this inflation.
		rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_tea_test_layout, holderView);
		this.container = container;
		this.callback = callback;
		bindViews(rootView);
		bindBottomBar();
		bindClickListeners();
		initSelectedList();
	}
	
	private void bindViews(View holderView) {
		optionContainer = (LinearLayout) holderView.
				findViewById(R.id.llOptionTea);
		
		bottomBar = (RelativeLayout) holderView.
				findViewById(R.id.rlTeaTest);
		
		cancelButton = (Button) holderView.
				findViewById(R.id.btnCancel);
		
		releaseButton = (Button) holderView.
				findViewById(R.id.btnReleaseTest);
		
		checkQuestionButton = (Button) holderView.
				findViewById(R.id.btnCheckQuestion);
		
		checkStatisticsButton = (Button) holderView.
				findViewById(R.id.btnCheckStatistics);
		
		releaseResultButton = (Button) holderView.
				findViewById(R.id.btnReleaseResult);
		
		finishButton = (Button) holderView.
				findViewById(R.id.btnFinishTest);
		
		timer = (Chronometer) holderView.
				findViewById(R.id.chronometer);
		
		testTimeText = (TextView) holderView.
				findViewById(R.id.tvTestText);
		
		dotView = (TextView) holderView.
				findViewById(R.id.tvDot);
		
		finishHintView = (TextView) holderView.
		        findViewById(R.id.tvFinishHint);
	}
	
	private void bindBottomBar() {
	    // The cast requires the bar to sit in a RelativeLayout; the bar is pinned to the bottom
	    // and made 80dp high.
	    RelativeLayout.LayoutParams params = 
	    		(RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = DimensionUtil.dip2px(context, 80);
        bottomBar.setLayoutParams(params);
	}
	
	private void bindClickListeners() {
		cancelButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		checkQuestionButton.setOnClickListener(this);
		checkStatisticsButton.setOnClickListener(this);
		releaseResultButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}
	
	private void initSelectedList() {
		selectedIndexes = new ArrayList<Integer>();
	}
	
	/**
	 * Returns the bar to its pre-release state. It branches on testType, so the caller must set
	 * testType first.
	 */
	private void resetViews() {
		optionContainer.removeAllViews();
		optionContainer.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		releaseButton.setVisibility(View.VISIBLE);
		checkQuestionButton.setVisibility(View.GONE);
		checkStatisticsButton.setVisibility(View.GONE);
		releaseResultButton.setVisibility(View.GONE);
		
		// Result release stays disabled until enableReleaseResult is called from outside.
		releaseResultButton.setEnabled(false);
		releaseResultButton.setTextColor(Color.WHITE);
		
		finishButton.setVisibility(View.GONE);
		testTimeText.setVisibility(View.VISIBLE);
		timer.setVisibility(View.VISIBLE);
		timer.stop();
		timer.setText("00:00");
		
		dotView.setVisibility(View.GONE);
		finishHintView.setVisibility(View.GONE);
		
		// A true/false question may be released with nothing selected, so its release button
		// starts enabled, while single- and multi-choice questions wait for a selection. Any other
		// type leaves the label and button as they were.
		if (testType == 1) {
			releaseButton.setEnabled(false);
			testTimeText.setText("(单选题)  测验时间 | ");
		} else if (testType == 4) {
			releaseButton.setEnabled(true);
			testTimeText.setText("测验时间 | ");
		} else if(testType == 2) {
			releaseButton.setEnabled(false);
			testTimeText.setText("(多选题)  测验时间 | ");
		}
	}
	
	public void setupTest(int position,int testType,int maxChoiceCount,int testId,String testCode){
		this.testType = testType;
		this.checkedCount = 0;
		this.selectedIndexes.clear();
		// Must come after testType is assigned and the selection cleared, because resetViews reads
		// testType.
		resetViews();
		this.maxChoiceCount = maxChoiceCount;
		
		if (testType == 4) {
			this.maxChoiceCount = 2;
		}
		
		this.testId = testId;
		this.testCode = testCode;
		
		CheckBox radioButton = null;
		int leftMargin = DimensionUtil.dip2px(context, 20);

		// Types other than 1, 2 and 4 build no options.
		switch (testType) {
		case 1:
		case 2:
			int buttonSize = DimensionUtil.dip2px(context, 40);
			LinearLayout.LayoutParams buttonLp = 
					new LinearLayout.LayoutParams(buttonSize, buttonSize);
			buttonLp.setMargins(leftMargin, 0, 0, 0);
			// One checkbox is built per allowed choice and tagged with its index. maxChoiceCount
			// must not exceed the length of QuizController.OPTION_LABELS, or the label lookup
			// throws.
			for (int i = 0;i < this.maxChoiceCount;i++) {
				radioButton = (CheckBox) LayoutInflater.from(context).inflate(
						R.layout.teaching_checkbox_layout, null);
				radioButton.setTag(i);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setText(QuizController.OPTION_LABELS[i]);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				radioButton.setLayoutParams(buttonLp);
				radioButton.setOnClickListener(this);
				optionContainer.addView(radioButton);
			}
			break;
			
		case 4:
			int buttonHeight = DimensionUtil.dip2px(context, 40);
			int buttonWidth = DimensionUtil.dip2px(context, 60);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			lp.setMargins(leftMargin, 0, 0, 0);
			
			for (int i = 0;i < 2;i++) {
				radioButton = (CheckBox) LayoutInflater.from(context).inflate(
						R.layout.teaching_checkbox_layout, null);
				radioButton.setTag(i);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setText(QuizController.YES_NO_LABELS[i]);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				radioButton.setLayoutParams(lp);
				radioButton.setOnClickListener(this);
				optionContainer.addView(radioButton);
			}
			break;
		}
		showTest();
	}
	
	@Override
	public void onClick(View v) {
		int id =v.getId();
		if (id == R.id.btnCancel) {
			callback.cancelQuiz(testType);
			hideTest();
		} else if (id == R.id.btnReleaseTest) {
			// With nothing checked on a single-choice question, the toast shows and nothing is
			// sent; a true/false question is sent even with an empty selection.
			if (selectedIndexes.size() == 0
					&& testType != 4) {
				Toast.makeText(context, "请选择答案再发布", Toast.LENGTH_LONG)
						.show();
			} else {
				// Indexes are sorted before sending, so picking C and then A sends [0, 2]. A
				// result of 1 counts as sent and moves the bar to the timing state, the same steps
				// startTest performs.
				if (callback.sendQuestion(context, testId, testType,
						maxChoiceCount, StringUtils.listToArray(StringUtils
								.sortList(selectedIndexes)), testCode) == 1) {
					disableOptionClicks();
					// 开始计算考试时间
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();

					cancelButton.setVisibility(View.GONE);
					releaseButton.setVisibility(View.GONE);
					checkQuestionButton.setVisibility(View.VISIBLE);
					releaseResultButton.setVisibility(View.VISIBLE);
					finishButton.setVisibility(View.VISIBLE);
				}
			}
			
		} else if (id == R.id.btnCheckQuestion) {
			// Hides the result view for the current type and stops it from showing on update.
			// btnCheckStatistics undoes this, so the two buttons alternate.
			checkQuestionButton.setVisibility(View.GONE);
			releaseResultButton.setVisibility(View.GONE);
			checkStatisticsButton.setVisibility(View.VISIBLE);
			if (testType == 1) {
				TeachingOTMSingleResultView.getInstance(null, null).setShowOnUpdate(false);
				TeachingOTMSingleResultView.getInstance(null, null).hide();
			} else if (testType == 4) {
				TeachingOTMJudgeResultView.getInstance(null, null).setAutoShow(false);
				TeachingOTMJudgeResultView.getInstance(null, null).hide();
			} else if (testType == 2) {
				TeachingOTMMultiResultView.getInstance(null, null).setAutoShow(false);
				TeachingOTMMultiResultView.getInstance(null, null).hideContent();
			}
			
		} else if (id == R.id.btnCheckStatistics) {
			checkStatisticsButton.setVisibility(View.GONE);
			releaseResultButton.setVisibility(View.VISIBLE);
			checkQuestionButton.setVisibility(View.VISIBLE);
			
			// 显示结果页面内容
			if (testType == 1) {
				TeachingOTMSingleResultView.getInstance(null, null).show();
			} else if (testType == 4) {
				TeachingOTMJudgeResultView.getInstance(null, null).show();
			} else if(testType == 2) {
				TeachingOTMMultiResultView.getInstance(null, null).showContent();
			}
			
		} else if (id == R.id.btnReleaseResult) {
			// On 1 the bar switches to the finished look; any other result leaves the buttons
			// unchanged.
			if (callback.sendStatistics() == 1) {
				checkQuestionButton.setVisibility(View.GONE);
				releaseResultButton.setVisibility(View.GONE);
				optionContainer.setVisibility(View.GONE);
				timer.setVisibility(View.GONE);
				testTimeText.setVisibility(View.GONE);
				dotView.setVisibility(View.VISIBLE);
				finishHintView.setVisibility(View.VISIBLE);
			}
			
		} else if (id == R.id.btnFinishTest) {
			// The quiz is finished only after the user confirms, and the bar hides only when
			// finishQuiz returns 1.
			AlertDialogUtil.showAlertDialog(context,
					0,
					R.string.exit_quiz_hint,
					R.string.cancle,
					R.string.sure,
					null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (callback.finishQuiz(context,testId) == 1) {
								hideTest();
							}
						}

					});
		}
		// 选项点击
		else {
			// Any other clicked view is taken to be an option checkbox whose tag holds the Integer
			// index set in setupTest. True/false options use the single-choice path.
			int position = (Integer) v.getTag();
			CheckBox checkBox = (CheckBox) v;
			switch (testType) {
			case 1:
				selectSingleOption(position, checkBox.isChecked());
				break;
			case 2:
				toggleMultiOption(position, checkBox.isChecked());
				break;
			case 4:
				selectSingleOption(position, checkBox.isChecked());
				break;
			}
		}
	}
	
	/**
	 * Keeps at most one box checked: the clicked box takes isChecked, every other box is cleared,
	 * and the selection is rebuilt from scratch. Unchecking disables release only for
	 * single-choice, since a true/false question may be released empty. selectAnswers also calls
	 * this with isChecked true, which checks the box from code.
	 */
	private void selectSingleOption(int checkedPosition, boolean isChecked) {
		selectedIndexes.clear();
		int count = optionContainer.getChildCount();
		// Integer i is unboxed for the comparisons; a position with no matching child leaves every
		// box unchecked.
		for (Integer i = 0;i < count;i++) {
			CheckBox checkBox = (CheckBox) optionContainer.getChildAt(i);
			if (checkedPosition == i) {
				checkBox.setChecked(isChecked);
				
				if (isChecked) {
					checkBox.setTextColor(Color.WHITE);
					releaseButton.setEnabled(true);
					//将标记为true的放入
					selectedIndexes.add(i);
				} else {
					checkBox.setTextColor(Color.BLACK);
					if (testType == 1) {
						releaseButton.setEnabled(false);
					}
				}
			} else {
				checkBox.setChecked(false);
				checkBox.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * Adds or removes one box from the selection, and a check beyond maxChoiceCount is undone.
	 * Release is enabled only while at least two boxes are checked: checking A gives a count of 1
	 * with release off, then checking B gives 2 with release on.
	 */
	private void toggleMultiOption(int checkedPosition, boolean isChecked) {
		int count = optionContainer.getChildCount();
		for (Integer i = 0;i < count;i++) {
			CheckBox checkBox = (CheckBox) optionContainer.getChildAt(i);
			
			if (checkedPosition == i) {
				checkBox.setChecked(isChecked);
				
				if (isChecked) {
					if (maxChoiceCount > checkedCount) {
						checkedCount++;
						checkBox.setTextColor(Color.WHITE);							
						if (!selectedIndexes.contains(i)) {
							selectedIndexes.add(i);
						}
					} else {
						checkBox.setChecked(false);
						checkBox.setTextColor(Color.BLACK);						
					}
				} else {
					checkedCount--;					
					checkBox.setTextColor(Color.BLACK);
					if (selectedIndexes.contains(i)) {
						// Because i is an Integer, remove(Object) is chosen, so the value i is
						// removed rather than the element at position i.
						selectedIndexes.remove(i);
					}
				}
				
				if (checkedCount >= 2) {
					releaseButton.setEnabled(true);
				} else {
					releaseButton.setEnabled(false);
				}
				Log.d("TeachingTest", "multiChoice:" + checkedCount);
			}
		}
	}
	
	/**
	 * Applies given answer indexes as if clicked. A single answer on a single-select or judge
	 * question takes the single-select path, otherwise answers go through the toggle. Null or
	 * empty input changes nothing.
	 */
	public void selectAnswers(int[] answers) {
		if(answers != null && answers.length > 0){
			if (answers.length == 1 && testType != 2) {
				selectSingleOption(answers[0], true);
			} else {
				for (int i=0;i<answers.length;i++) {
					// Each answer is applied as a check, so checkedCount and the release button
					// respond as they do for clicks; an index with no matching option changes
					// nothing.
					toggleMultiOption(answers[i], true);
				}
			} 
		}
	}
	
	public void disableOptionClicks() {
		// Called once the question is out, so the marked answer can no longer change; the boxes
		// that the next setupTest builds get click listeners and are clickable again.
		int count = optionContainer.getChildCount();
		for (int i = 0;i < count;i++) {
			optionContainer.getChildAt(i).setClickable(false);
		}
	}
	
	public void showTest() {
		bottomBar.setVisibility(View.VISIBLE);
	}
	
	public void hideTest() {
		bottomBar.setVisibility(View.GONE);
	}
	
	public void enableReleaseResult(){
		// Re-enables the button that resetViews disabled and replaces its fixed white text with
		// the color state list resource.
		releaseResultButton.setEnabled(true);
		releaseResultButton.setTextColor(context.getResources().getColorStateList(
				R.color.teaching_test_text_color));
	}
	
	public static void releaseInstance(){
		// Clears only the static reference; this method does not remove the inflated views from
		// their holder.
		instance = null;
	}
	
	/**
	 * 开始测验
	 */
	public void startTest() {
		DebugUtils.d("TeachingTest", "onTest");
		// Repeats the steps of a successful release in onClick, for a quiz already under way, so
		// the two must be kept in step.
		disableOptionClicks();
		// 开始计算考试时间
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();

		cancelButton.setVisibility(View.GONE);
		releaseButton.setVisibility(View.GONE);
		checkQuestionButton.setVisibility(View.VISIBLE);
		releaseResultButton.setVisibility(View.VISIBLE);
		finishButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 正在展示结果页面
	 */
	public void showStatistics() {
		//结果展示页面view出现
		
		DebugUtils.d("TeachingTest", "onStatistics");
		// Gives the same finished look as a successful result release. It also hides cancel and
		// release and shows finish, so it can be entered straight from the setup state.
		optionContainer.setVisibility(View.GONE);
		timer.setVisibility(View.GONE);
		testTimeText.setVisibility(View.GONE);

		cancelButton.setVisibility(View.GONE);
		releaseButton.setVisibility(View.GONE);
		dotView.setVisibility(View.VISIBLE);
		finishHintView.setVisibility(View.VISIBLE);
		finishButton.setVisibility(View.VISIBLE);
	}
	
}
