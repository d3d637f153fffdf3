/*
 * Shows a bottom quiz bar where a student picks answers to one question and submits them through a
 * QuizController. A single shared instance is built once by getInstance. Building it inflates the
 * layout into the given container, binds its views, sizes them for pad or phone and creates the
 * answer lists; reset drops it so the next getInstance builds a new one. startTest must run before
 * any option or submit click: it records the question data, rebuilds the option checkboxes and
 * shows the bar. Option clicks update selectedAnswers and selectedCount through selectSingle or
 * selectMulti, and submit sends the sorted selection, then swaps the options for a result view
 * compared against correctAnswers.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.content.res.ColorStateList;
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
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.utils.IntListJoiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks from submit, exit and every option checkbox it creates, telling them apart by
 * view id in onClick.
 */
public class StudentTestView implements View.OnClickListener{

    private Context context;
    private LinearLayout optionLayout;
    private RelativeLayout testLayout;
    private Button submitButton;
    public Button exitButton;
    private QuizController callback;
    private View rootView;
    /**
     * Number of option boxes built for types 1 and 2, taken from startTest's optionNum.
     */
    private int optionCount;
    private Chronometer timer;
    private TextView dotText, correctTitle, correctAnswerText,
   myAnswerTitle, myAnswerText, singleAnswerText,hintText;
    private long startTime,submitTime;
    private int questionType;
    /**
     * Indices of ticked options, kept in tap order; they are sorted only when sent or shown.
     */
    private List<Integer> selectedAnswers;
    /**
     * Indices counted as right; after startTest this is the caller's list itself, since it is
     * assigned rather than copied.
     */
    private List<Integer> correctAnswers;

    /**
     * Running number of ticked boxes for multiple choice; selectMulti raises and lowers it and
     * compares it with the limit it is given.
     */
    private int selectedCount = 0;
    private int maxChoices;

    private ColorStateList optionTextColors;
    private int testId;
    private String testNo;
    /**
     * When true, submit first asks the controller to start the answer test, and shows the result
     * even if sendAnswer returns -1.
     */
    private boolean reviewMode = false;

    private StudentTestView(ViewGroup container, QuizController callback){
        this.context = container.getContext();
        // Passing the container as root attaches the inflated layout to it, so rootView is the
        // container itself, not the layout's top view.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_stu_test_layout,container);
        this.callback = callback;
        bindViews(rootView);
        applyLayoutParams();
        setListeners();
        initData();
    }

    private void bindViews(View root){
        this.optionLayout = (LinearLayout) root.findViewById(R.id.llOptionStu);
        this.testLayout = (RelativeLayout)root.findViewById(R.id.rlStuTest);
        this.submitButton = (Button)root.findViewById(R.id.btnSubmit);
        this.exitButton = (Button)root.findViewById(R.id.btnExit);
        this.timer = (Chronometer)root.findViewById(R.id.chronometer);
        this.dotText = (TextView)root.findViewById(R.id.tvDot);
        this.correctTitle = (TextView)root.findViewById(R.id.tvRAT);
        this.correctAnswerText = (TextView)root.findViewById(R.id.tvRA);
        this.myAnswerTitle = (TextView)root.findViewById(R.id.tvYAT);
        this.myAnswerText = (TextView)root.findViewById(R.id.tvFA);
        this.singleAnswerText = (TextView)root.findViewById(R.id.tvA);
        this.hintText = (TextView)root.findViewById(R.id.tvTestText);
    }

    private void applyLayoutParams(){
        // The bar is pinned to the bottom of its RelativeLayout parent; the params object is
        // changed in place and set back at the end so the new height takes effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)testLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pad builds get a taller bar, bigger buttons, a rounded background and side margins;
        // phone builds shrink the hint and timer text instead.
        if (ProjectConfig.IS_PAD_PROJECT){
            params.height = DimensionUtil.dip2px(context,80f);
            submitButton.getLayoutParams().height = DimensionUtil.dip2px(context,40f);
            submitButton.getLayoutParams().width = DimensionUtil.dip2px(context,90f);
            exitButton.getLayoutParams().height = DimensionUtil.dip2px(context,40f);
            exitButton.getLayoutParams().width = DimensionUtil.dip2px(context,90f);
            testLayout.setBackgroundResource(R.drawable.teaching_top_round_black_background);
            ((RelativeLayout.LayoutParams)testLayout.getLayoutParams()).setMargins(DimensionUtil.dip2px(context, 70f), 0,
                    DimensionUtil.dip2px(context, 70f), 0);
        }else{
            params.height = DimensionUtil.dip2px(context,50f);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            submitButton.getLayoutParams().height = DimensionUtil.dip2px(context,32f);
            submitButton.getLayoutParams().width = DimensionUtil.dip2px(context,64f);
            exitButton.getLayoutParams().height = DimensionUtil.dip2px(context,32f);
            exitButton.getLayoutParams().width = DimensionUtil.dip2px(context,64f);
        }
        testLayout.setLayoutParams(params);
    }
    private void setListeners(){
        submitButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }
    private void initData(){
        this.selectedAnswers = new ArrayList<>();
        this.correctAnswers = new ArrayList<>();
        // Default option text colour, restored whenever a box is unticked.
        optionTextColors = context.getResources().getColorStateList(R.color.teaching_test_text_color);
    }

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built object.
     */
    private static volatile StudentTestView instance = null;

    /**
     * Only the first call uses container and callback; later calls return the same instance until
     * reset, even if given another container.
     */
    public static StudentTestView getInstance(ViewGroup container, QuizController callback){
        if (instance == null){
            synchronized (StudentTestView.class){
                if (instance == null){
                    instance = new StudentTestView(container,callback);
                }
            }
        }
        return instance;
    }

    /**
     * Resets the bar to answering state: options and hint shown, submit shown but disabled until a
     * choice is made, exit and every result view hidden. The chronometer restarts from now while
     * kept hidden.
     */
    private void prepareTest(){
        optionLayout.removeAllViews();
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
        exitButton.setVisibility(View.GONE);
        optionLayout.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        timer.setVisibility(View.GONE);
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        dotText.setVisibility(View.GONE);
        correctTitle.setVisibility(View.GONE);
        correctAnswerText.setVisibility(View.GONE);
        myAnswerTitle.setVisibility(View.GONE);
        myAnswerText.setVisibility(View.GONE);
        singleAnswerText.setVisibility(View.GONE);
        // question types: 1 single choice, 2 multiple choice, 4 true/false
        if (questionType == 1){
            hintText.setText("(单选题)");
        } else if (questionType == 4){
            hintText.setText("");
        }else if (questionType == 2){
            hintText.setText("(多选题)");
        }
    }

    /**
     * Empties both answer lists and the counter; it clears whatever list correctAnswers points to
     * at that moment, because it runs before the new list is assigned.
     */
    private void clearSelection(){
        selectedAnswers.clear();
        correctAnswers.clear();
        selectedCount = 0;
    }

    /**
     * Called for each new question: prepareTest and clearSelection run first so no state from the
     * last question survives, then the option boxes are rebuilt for the type and the bar is shown.
     */
    public void startTest(int pageIndex, int type, int optionNum, List<Integer> correctAns, int id, String _testNo){
        this.questionType = type;
        prepareTest();
        clearSelection();
        int with = 0;
        int height = 0;
        int margin = 0;
        int width = 0;

         if (questionType==4)
         {
             optionCount=2;
             maxChoices =1;
         }else
         if (questionType==1)
         {
             maxChoices =1;
         }
         else if (questionType==2)
         {
             maxChoices=4;
         }

        // These assignments are what the clicks use: optionCount comes from optionNum for every
        // type, and maxChoices is 4 whatever the branches above chose.
        optionCount = optionNum;
        correctAnswers = correctAns;
        testId = id;
        testNo = _testNo;
        maxChoices = 4;
        // Start of this question in wall-clock milliseconds; submitTime is taken the same way on
        // submit.
        startTime = System.currentTimeMillis();
        if (ProjectConfig.IS_PAD_PROJECT){
            margin = DimensionUtil.dip2px(context,20f);
        } else{
            margin = DimensionUtil.dip2px(context,10f);
        }
        // Types 1 and 2 get optionCount square boxes labelled from OPTION_LABELS, so optionNum
        // must not exceed that array's length. Type 4 always gets two wider boxes labelled from
        // YES_NO_LABELS. Any other type gets no boxes, but the bar is still shown.
        switch (type){
            case 1:
            case 2:
                if (ProjectConfig.IS_PAD_PROJECT){
                    with = DimensionUtil.dip2px(context, 40f);
                    height = with;
                } else{
                    with = DimensionUtil.dip2px(context, 28f);
                    height = with;
                }

                // One params object is shared by all boxes, each sitting margin pixels right of
                // the previous one.
                LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(with,height);
                optionParams.setMargins(margin,0,0,0);
                for (int i=0;i<optionCount; i++){
                    CheckBox checkBox = (CheckBox)LayoutInflater.from(context).inflate(R.layout.teaching_checkbox_layout,null);
                    // The tag holds the option index, which onClick reads back and which becomes
                    // the answer value.
                    checkBox.setTag(i);
                    checkBox.setGravity(Gravity.CENTER);
                    checkBox.setText(QuizController.OPTION_LABELS[i]);
                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    checkBox.setLayoutParams(optionParams);
                    checkBox.setOnClickListener(this);
                    optionLayout.addView(checkBox);
                }
                break;
            case 4:
                if (ProjectConfig.IS_PAD_PROJECT){
                    width = DimensionUtil.dip2px(context, 60f);
                    height = DimensionUtil.dip2px(context, 40f);

                } else{
                    width = DimensionUtil.dip2px(context, 48f);
                    height = DimensionUtil.dip2px(context, 28f);
                }

                LinearLayout.LayoutParams optionParams2 = new LinearLayout.LayoutParams(width,height);
                optionParams2.setMargins(margin,0,0,0);
                for (int i=0;i<2; i++){
                    CheckBox checkBox = (CheckBox)LayoutInflater.from(context).inflate(R.layout.teaching_checkbox_layout,null);
                    checkBox.setTag(i);
                    checkBox.setGravity(Gravity.CENTER);
                    checkBox.setText(QuizController.YES_NO_LABELS[i]);
                    if (ProjectConfig.IS_PAD_PROJECT){
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    }else{
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    }
                    checkBox.setLayoutParams(optionParams2);
                    checkBox.setOnClickListener(this);
                    optionLayout.addView(checkBox);
                }
                break;
        }
         showView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit){
            // Submit is normally disabled until a choice exists, but this check still guards it
            // and shows a prompt on an empty selection.
            if (selectedAnswers.size()>0){
                submitTime = System.currentTimeMillis();
                if (reviewMode) {
                    callback.startAnswerTest(testId, questionType, testNo);
                }
                // Answers go out sorted, so the order in which the student tapped does not matter.
                int res = callback.sendAnswer(testId,questionType,
                        StringUtils.listToArray(StringUtils.sortList(selectedAnswers)),testNo);

                // A result of -1 outside review mode leaves the bar unchanged, so the student can
                // submit again.
                if (res!=-1 || reviewMode) {
                    submitButton.setVisibility(View.GONE);
                    exitButton.setVisibility(View.VISIBLE);
                    optionLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    timer.setVisibility(View.GONE);
                    dotText.setVisibility(View.VISIBLE);

                    // With no correct answers for a true/false question, any selection counts as
                    // correct, so the student's own choice is shown instead of an empty correct
                    // line.
                    if (isAllCorrect()){
                        if (questionType==4 && correctAnswers.size()==0) {
                            myAnswerTitle.setVisibility(View.VISIBLE);
                            singleAnswerText.setVisibility(View.VISIBLE);
                            singleAnswerText.setText(IntListJoiner.join(StringUtils.sortList(selectedAnswers), null,questionType));
                        } else {
                            correctTitle.setVisibility(View.VISIBLE);
                            correctAnswerText.setVisibility(View.VISIBLE);
                            correctAnswerText.setText(IntListJoiner.join(StringUtils.sortList(correctAnswers), null,questionType));
                        }
                    } else{
                        // A wrong answer shows both the correct answer and the student's, each
                        // sorted and formatted by IntListJoiner for the question type.
                        correctTitle.setVisibility(View.VISIBLE);
                        correctAnswerText.setVisibility(View.VISIBLE);
                        myAnswerTitle.setVisibility(View.VISIBLE);
                        myAnswerText.setVisibility(View.VISIBLE);
                        correctAnswerText.setText(IntListJoiner.join(StringUtils.sortList(correctAnswers),null,questionType));
                        myAnswerText.setText(IntListJoiner.join(StringUtils.sortList(selectedAnswers), null,questionType));
                    }
                }
            }else{
                Toast.makeText(context, "请选择答案", Toast.LENGTH_LONG).show();
            }
        }else if (id == R.id.btnExit){
            // Exit hands the test id to the controller to end the quiz; the bar is not hidden
            // here.
            callback.finishQuiz(context,testId);
        }else{
            // Any other click comes from an option box, whose tag carries its index.
            int index = (Integer)v.getTag();
            CheckBox box = (CheckBox)v;
            switch (questionType) {
                case 1:
                    selectSingle(index,box.isChecked());
                    break;
                case 2:
                    selectMulti(index,maxChoices,box.isChecked());
                    break;
                // True/false uses the single-choice path, so only one of its two boxes can be
                // ticked.
                case 4:
                    selectSingle(index,box.isChecked());
                    break;
            }
        }
    }

    /**
     * 单项选择题
     */
    public void selectSingle(int index, boolean isChecked){
        // The list is rebuilt on each tap: it ends with just the tapped index if that box is
        // ticked, or empty if it was unticked. Example: tapping option 2 gives [2] and unticks
        // every other box.
        selectedAnswers.clear();
        int childCount = optionLayout.getChildCount();
        for (Integer i = 0; i< childCount; i++){
            CheckBox checkbox = (CheckBox)optionLayout.getChildAt(i);
            if (index == i){
                checkbox.setChecked(isChecked);
                if (isChecked){
                    checkbox.setTextColor(Color.WHITE);
                    submitButton.setEnabled(true);
                    selectedAnswers.add(i);
                } else{
                    checkbox.setTextColor(optionTextColors);
                    // Unticking the only choice leaves nothing selected, so submit is disabled
                    // again.
                    submitButton.setEnabled(false);
                }

            }else{
                checkbox.setChecked(false);
                checkbox.setTextColor(optionTextColors);
            }
        }
    }


    /**
     * 多项选择题
     */
    public void selectMulti(int index, int max,boolean isChecked){
        int childCount = optionLayout.getChildCount();
        for (Integer i = 0; i< childCount; i++) {
            CheckBox checkbox = (CheckBox) optionLayout.getChildAt(i);
            if (index == i){
                if (isChecked){
                    // Limit check: with max 4 and four boxes already ticked, a fifth tick is
                    // undone and the counter stays at 4.
                    if (max > selectedCount){
                        selectedCount++;
                        checkbox.setTextColor(Color.WHITE);
                        if (!selectedAnswers.contains(i)){
                            selectedAnswers.add(i);
                        }
                    }else{
                        checkbox.setChecked(false);
                        checkbox.setTextColor(optionTextColors);
                    }
                }else{
                    selectedCount--;
                    checkbox.setTextColor(optionTextColors);
                    if (selectedAnswers.contains(i)){
                        // i is an Integer, so remove takes the value, not the position: unticking
                        // option 1 removes the entry 1 wherever it sits in the list.
                        selectedAnswers.remove(i);
                    }
                }
                Log.d("dev","multiChoice:"+selectedCount);

            }
            // Submit follows the counter and is enabled once at least one box is ticked.
            if (selectedCount>=1){
                submitButton.setEnabled(true);
            }else{
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * Blocks further taps on the current option boxes; startTest replaces them with new clickable
     * ones.
     */
    public void disableOptions(){
        int childCount = optionLayout.getChildCount();
        for (int i =0; i<childCount; i++){
            optionLayout.getChildAt(i).setClickable(false);
        }
    }

    public void showView(){
        this.testLayout.setVisibility(View.VISIBLE);
    }

    public void hideView(){
        this.testLayout.setVisibility(View.GONE);
    }

    /**
     * True when every correct index is among the selected ones and every selected index is among
     * the correct ones. An empty correct list gives true.
     */
    private boolean isAllCorrect(){
        // Each loop can only turn flag false. Example: correct [0,2] with selected [0,2] gives
        // true, while selected [0] fails the first loop and [0,1,2] fails the second.
        boolean flag = true;
        for (Integer i:correctAnswers){
            flag = !selectedAnswers.contains(i) ? false : flag;
        }
        for (Integer i:selectedAnswers){
            flag = (!correctAnswers.isEmpty() && !correctAnswers.contains(i)) ? false : flag;
        }
        return flag;
    }

    /**
     * Dropping the instance makes the next getInstance inflate a fresh layout into the container
     * it is given; the old views stay wherever they were attached.
     */
    public static void reset(){
        instance = null;
    }
}
