/*
 * Shows the results panel for a true/false question. A lazily created singleton inflates its
 * layout into the first parent passed to getInstance, binds the views, starts hidden and feeds a
 * list adapter. showResult is the main entry point: it may show the panel, resets and fills the
 * question number, answer count and correct answer, passes the statistics to the adapter, then
 * positions the views through updateLayoutParams. Positions depend on whether the build is a pad
 * project and, on phones, on the orientation held in a static field of
 * TeachingOneToManyPhoneFragment. currentMode remembers the last layout applied, so repeated calls
 * skip the work.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.TeachingOTMJudgeListAdapter;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

import java.util.List;

/**
 * 描述：
 * 1、学生端测试界面的判断题窗口
 * 2、教师端发起的一对多测试的判断题结果界面
 */
public class TeachingOTMJudgeResultView implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static TeachingOTMJudgeResultView instance = null;
    private Context context;
    private View rootView;
    private RelativeLayout mainLayout;
    private TextView questionIdText;
    private RelativeLayout judgeLayout;
    private TextView answerCountText;
    private TextView answerCount;
    private TextView rightAnswerText;
    private TextView closeButton;
    private ListView resultList;

    private TeachingOTMJudgeListAdapter adapter;
    private View clickTarget;
    /**
     * These values label the three layouts updateLayoutParams can apply. currentMode starts at -1,
     * which matches none of them, so the first call always lays out.
     */
    private int padMode = 0;
    private int portraitMode = 1;
    private int landscapeMode = 2;
    private int currentMode = -1;

    /**
     * 是否自动显示结果窗口
     */
    private boolean autoShow = true;

    /**
     * 最大答题数
     */
    private int maxAnswerCount;


    /**
     * The panel is hidden before listeners and the adapter are attached, so nothing shows until
     * show() or an auto-showing showResult.
     */
    private TeachingOTMJudgeResultView(ViewGroup parent, View clickTarget) {
        context = parent.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_judge_result_layout, parent);
        this.clickTarget = clickTarget;
        bindViews(rootView);
        hide();
        bindListeners();
        setupAdapter();
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * parent and clickTarget until resetInstance.
     */
    public static TeachingOTMJudgeResultView getInstance(ViewGroup parent, View clickTarget) {
        if (instance == null) {
            synchronized (TeachingOTMJudgeResultView.class) {
                if (instance == null) {
                    instance = new TeachingOTMJudgeResultView(parent, clickTarget);
                }
            }
        }
        return instance;
    }

    private void bindViews(View rootView) {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlJudgeMain);
        judgeLayout = (RelativeLayout) rootView.findViewById(R.id.rlJudge);
        answerCountText = (TextView) rootView.findViewById(R.id.tvJudgeAnswerCountText);
        answerCount = (TextView) rootView.findViewById(R.id.tvJudgeAnswerCount);
        questionIdText = (TextView) rootView.findViewById(R.id.tvJudgeQuestionId);
        rightAnswerText = (TextView) rootView.findViewById(R.id.tvJudgeRightAnswer);
        closeButton = (TextView) rootView.findViewById(R.id.tvJudgeClose);
        resultList = (ListView) rootView.findViewById(R.id.lv);
        // Teachers get no close button, and onClick does nothing for them anyway.
        if (1 == UserInfoHelper.getUserInfo().getRole()) {//老师
            closeButton.setVisibility(View.GONE);
        } else if (4 == UserInfoHelper.getUserInfo().getRole()) {//学生

        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
    }

    /**
     * 设置布局属性
     */
    public void updateLayoutParams(View rootView) {
        // Positions come from rootView's size at the moment a mode is first applied. A size change
        // within the same mode is not recomputed, because of the early return.
        if (ProjectConfig.IS_PAD_PROJECT) {
            //pad
            if (currentMode == padMode) {
                return;
            }
            currentMode = padMode;
            DebugUtils.d("judge", "updateLayoutParams: TeachingOTMJudgeResultView : pad:");
            judgeLayout.setBackgroundResource(R.drawable.teaching_test_normal_btn);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) judgeLayout.getLayoutParams();
            params.setMargins(DimensionUtil.dip2px(context, 24), DimensionUtil.dip2px
                    (context, 10), DimensionUtil.dip2px(context, 24), DimensionUtil.dip2px(context, 10));
            judgeLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams questionIdTextViewParams = (RelativeLayout.LayoutParams) questionIdText
                    .getLayoutParams();
            questionIdTextViewParams.setMargins(0, DimensionUtil.dip2px(context, 10), DimensionUtil.dip2px
                    (context, 10), 0);
            questionIdTextViewParams.height = DimensionUtil.dip2px(context, 32);
            questionIdTextViewParams.width = DimensionUtil.dip2px(context, 32);
            questionIdText.setLayoutParams(questionIdTextViewParams);
            questionIdText.setBackgroundResource(R.drawable.teaching_oval_gray_background);
            questionIdText.setTextSize(16);
            // This centres a block 90 dp tall. For example, with rootView 600 px high and 90 dp
            // converting to 180 px, top is (600 - 180) / 2 = 210.
            int top = (rootView.getHeight() - DimensionUtil.dip2px(context, (80 + 5 +
                    5))) / 2;
            // This centres a board 358 dp wide. For example, with a width of 1200 px and 358 dp
            // converting to 716 px, left is (1200 - 716) / 2 = 242.
            int left = (rootView.getWidth() - DimensionUtil.dip2px(context, 358)) / 2;
            RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) resultList.getLayoutParams();
            paramsL.setMargins(left, top, 0, 0);
            // The list gets room for two rows of 80 dp each.
            paramsL.height = DimensionUtil.dip2px(context, (70 + 5 + 5)) * 2;
            resultList.setLayoutParams(paramsL);
            RelativeLayout.LayoutParams paramsA = (RelativeLayout.LayoutParams) rightAnswerText.getLayoutParams();
            paramsA.setMargins(DimensionUtil.dip2px(context, 100), DimensionUtil.dip2px(context, 100), 0, 0);
            rightAnswerText.setLayoutParams(paramsA);
            RelativeLayout.LayoutParams paramsAT = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
            paramsAT.setMargins(DimensionUtil.dip2px(context, 100), DimensionUtil.dip2px(context, 90), 0, 0);
            answerCountText.setLayoutParams(paramsAT);
            RelativeLayout.LayoutParams paramsATV = (RelativeLayout.LayoutParams) answerCount.getLayoutParams();
            paramsATV.setMargins(0, DimensionUtil.dip2px(context, 90), 0, 0);
            answerCount.setLayoutParams(paramsATV);
        } else {//手机
            // The phone layout follows the orientation stored statically on the fragment, not this
            // view's own configuration. A value matching neither branch leaves the layout and
            // currentMode untouched.
            if (TeachingOneToManyPhoneFragment.orientationState == Configuration.ORIENTATION_PORTRAIT) {
                //竖直
                if (currentMode == portraitMode) {
                    return;
                }
                currentMode = portraitMode;
                DebugUtils.d("judge", "updateLayoutParams: TeachingOTMJudgeResultView : phone: PORTRAIT");
                RelativeLayout.LayoutParams questionIdTextViewParams = (RelativeLayout.LayoutParams) questionIdText
                        .getLayoutParams();
                questionIdTextViewParams.height = DimensionUtil.dip2px(context, 30);
                questionIdTextViewParams.width = DimensionUtil.dip2px(context, 30);
                questionIdText.setLayoutParams(questionIdTextViewParams);
                questionIdText.setTextSize(16);
                // Portrait centres a block 80 dp tall vertically and a board 260 dp wide
                // horizontally, the same way as the pad layout.
                int top = (rootView.getHeight() - DimensionUtil.dip2px(context, (50 + 15 +
                        15))) / 2;
                int boardWidth = 260;
                int left = (rootView.getWidth() - DimensionUtil.dip2px(context,
                        boardWidth)) / 2;
                DebugUtils.d("judge", "top:" + top);
                DebugUtils.d("judge", "left:" + left);
                RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) resultList.getLayoutParams();
                paramsL.height = DimensionUtil.dip2px(context, 40) * 2;
                paramsL.setMargins(left, top, 0, 0);
                resultList.setLayoutParams(paramsL);
                RelativeLayout.LayoutParams paramsA = (RelativeLayout.LayoutParams) rightAnswerText.getLayoutParams();
                paramsA.setMargins(DimensionUtil.dip2px(context, 26), DimensionUtil.dip2px
                        (context, 50), 0, 0);
                rightAnswerText.setLayoutParams(paramsA);
                RelativeLayout.LayoutParams paramsAT = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
                paramsAT.setMargins(DimensionUtil.dip2px(context, 26), DimensionUtil.dip2px(context,
                        20), 0, 0);
                answerCountText.setLayoutParams(paramsAT);
                RelativeLayout.LayoutParams paramsATV = (RelativeLayout.LayoutParams) answerCount.getLayoutParams();
                paramsATV.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                answerCount.setLayoutParams(paramsATV);
            } else if (TeachingOneToManyPhoneFragment.orientationState == 0) {
                //水平
                if (currentMode == landscapeMode) {
                    return;
                }
                currentMode = landscapeMode;
                DebugUtils.d("judge", "updateLayoutParams: TeachingOTMJudgeResultView : phone: LANDSCAPE");
                RelativeLayout.LayoutParams questionIdTextViewParams = (RelativeLayout.LayoutParams) questionIdText
                        .getLayoutParams();
                questionIdTextViewParams.height = DimensionUtil.dip2px(context, 30);
                questionIdTextViewParams.width = DimensionUtil.dip2px(context, 30);
                questionIdText.setLayoutParams(questionIdTextViewParams);
                questionIdText.setTextSize(16);
                // Landscape uses a fixed 120 dp top instead of centring vertically; only the left
                // margin is centred, on a 300 dp board.
                int top = DimensionUtil.dip2px(context, 120);
                int boardWidth = 300;
                int left = (rootView.getWidth() - DimensionUtil.dip2px(context,
                        boardWidth)) / 2;
                DebugUtils.d("judge", "top:" + top);
                DebugUtils.d("judge", "left:" + left);
                RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) resultList.getLayoutParams();
                paramsL.setMargins(left, top, 0, 0);
                paramsL.height = DimensionUtil.dip2px(context, 48) * 2;
                resultList.setLayoutParams(paramsL);
                RelativeLayout.LayoutParams paramsA = (RelativeLayout.LayoutParams) rightAnswerText.getLayoutParams();
                paramsA.setMargins(DimensionUtil.dip2px(context, 26), DimensionUtil.dip2px
                        (context, 60), 0, 0);
                rightAnswerText.setLayoutParams(paramsA);
                RelativeLayout.LayoutParams paramsAT = (RelativeLayout.LayoutParams) answerCountText.getLayoutParams();
                paramsAT.setMargins(DimensionUtil.dip2px(context, 26), DimensionUtil.dip2px(context,
                        20), 0, 0);
                answerCountText.setLayoutParams(paramsAT);
                RelativeLayout.LayoutParams paramsATV = (RelativeLayout.LayoutParams) answerCount.getLayoutParams();
                paramsATV.setMargins(0, DimensionUtil.dip2px(context, 20), 0, 0);
                answerCount.setLayoutParams(paramsATV);
            }
        }
        // Reached only when no early return happened, so rows are redrawn after the layout
        // parameters change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only role 4 reacts: the panel hides and the click is passed on to StudentTestView's exit
        // button. Other roles get no effect.
        if (4 == UserInfoHelper.getUserInfo().getRole()) {//学生
            hide();
            StudentTestView.getInstance(null, null).exitButton.performClick();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row tap is forwarded as a click on clickTarget; the row position is not passed on.
        if (clickTarget != null) {
            clickTarget.performClick();
        }
    }

    private void setupAdapter() {
        adapter = new TeachingOTMJudgeListAdapter(context);
        resultList.setAdapter(adapter);
    }

    /**
     * The questionId argument is shown only when non-zero, and a non-null result overwrites it
     * with the result's quiz id. maxAnswerCount only ever grows, and because the instance is
     * shared, it persists across questions.
     */
    public void showResult(StatisticsResultBean result, int maxAnswerCount, List<Integer> rightAnswerIndexes, View
            rootView, int questionId) {
        //显示
        if (autoShow) {
            show();
        }
        // Clearing first keeps the previous question's answer and count from showing when the
        // result is null or no correct answer is given.
        resetResultViews();

        if (questionId != 0) {
            questionIdText.setText(questionId + "");
        }
        if (result != null) {
            answerCount.setText(result.getSubmitAnswerCount() + "");
            // The adapter total is updated only for a non-null result, so a null result keeps the
            // previous total.
            adapter.setTotal(result.getSubmitAnswerCount());
            questionIdText.setText(result.getQuizId() + "");
        } else {
            answerCount.setText("0");
        }

        if (this.maxAnswerCount < maxAnswerCount) {
            this.maxAnswerCount = maxAnswerCount;
        }
        if (rightAnswerIndexes != null && rightAnswerIndexes.size() > 0) {
            // Only the first correct index is shown, and it is used directly as an index into
            // QuizController.YES_NO_LABELS.
            rightAnswerText.setText("正确答案： " + QuizController.YES_NO_LABELS[rightAnswerIndexes.get(0)]);
        }
        adapter.setStatistics(result);
        updateLayoutParams(rootView);
    }

    private void resetResultViews() {
        rightAnswerText.setText("");
        answerCount.setText("0");
    }

    /**
     * With autoShow false, showResult still fills the panel but leaves it hidden until show() is
     * called.
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void show() {
        mainLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * After this, the next getInstance call inflates a new panel into the parent it is given.
     */
    public static void resetInstance() {
        instance = null;
    }
}
