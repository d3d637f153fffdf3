/*
 * Shows results for a two-answer quiz question as rows with a label, a progress bar, an answer
 * count and a percentage. setTotal stores the denominator for bar maximums and percentages.
 * setStatistics replaces the rows and triggers a redraw, so setTotal should come first for that
 * redraw to use the new total. Bar size and bottom padding depend on ProjectConfig.IS_PAD_PROJECT
 * and on the static TeachingOneToManyPhoneFragment.orientationState, both read at draw time.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.QuizResultBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

import java.util.ArrayList;
import java.util.List;

public class TeachingOTMJudgeListAdapter extends BaseAdapter {

	private List<QuizResultBean> results;

	private Context context = null;

	/**
	 * Holder of the row being drawn. getView assigns it before calling updateLayoutParams, which
	 * reads this field instead of taking a parameter.
	 */
	private JudgeViewHolder holder;

	/**
	 * Denominator for every row's bar maximum and percentage; setStatistics does not reset it.
	 */
	private int total;

	public TeachingOTMJudgeListAdapter(Context context) {
		this.context = context;
		results = new ArrayList<>();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return results == null ? 0 : results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new JudgeViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.teaching_otm_judge_result_item, null);
			holder.answerValue = (TextView) convertView.findViewById(R.id.tvAnswerValue);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbJudgeChoice);
			holder.countView = (TextView) convertView.findViewById(R.id.tvAnswerCount);
			holder.percView = (TextView) convertView.findViewById(R.id.tvAnswerPerc);
			convertView.setTag(holder);
		} else {
			holder = (JudgeViewHolder) convertView.getTag();
		}

		// This call must come after the holder assignment above, because updateLayoutParams sizes
		// holder.progressBar.
		updateLayoutParams(convertView);

		QuizResultBean bean = results.get(position);
		try{
			// Labels come from QuizController.YES_NO_LABELS by row position. Any exception while
			// filling the row, such as a position beyond that array, is caught and ignored, which
			// leaves the row partly filled.
			holder.answerValue.setText(QuizController.YES_NO_LABELS[position]);
			holder.progressBar.setMax(total);
			holder.progressBar.setProgress(0);
			holder.progressBar.setProgress(bean.getCount());
			holder.countView.setText("" + bean.getCount());
			if(total != 0){
				// The percentage is truncated: 3 of 8 gives 3/8 × 100 = 37.5, shown as "37". With
				// a total of 0, float division would give Infinity, so "0" is shown instead.
				holder.percView.setText("" + (int) ((float) bean.getCount()/total*100));
			}else{
				holder.percView.setText("0");
			}
		}catch (Exception e){}
		return convertView;
	}

	public void setStatistics(StatisticsResultBean statistics) {
		if (statistics != null) {
			results = statistics.getQuizResultList();
		} else {
			// A null statistics object shows two zero rows rather than an empty list.
			initEmptyResults();
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds two zero-count rows, answers 0 and 1. Replaces the held list with a new one, so a list
	 * taken earlier from a StatisticsResultBean is left untouched.
	 */
	private void initEmptyResults() {
		results = new ArrayList<>();
		for (int i = 0; i <2; i++) {
			QuizResultBean bean = new QuizResultBean();
			bean.setAnswer(i);
			bean.setCount(0);
			results.add(bean);
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private class JudgeViewHolder {
		public TextView answerValue;
		public ProgressBar progressBar;
		public TextView countView;
		public TextView percView;
	}

	private void updateLayoutParams(View convertView) {
		// The cast assumes the bar's parent is a LinearLayout and throws otherwise.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.progressBar.getLayoutParams();
		// On pad the bar is 20 by 278 dp. The bottom padding of 60 is in raw pixels, unlike the dp
		// sizes.
		if(ProjectConfig.IS_PAD_PROJECT){
			lp.height = DimensionUtil.dip2px(context, 20);
			lp.width = DimensionUtil.dip2px(context, 278);

			convertView.setPadding(0, 0, 0, 60);
		}else{
			// When orientationState is 1 the bar is 14 by 180 dp with 26 px padding; when it is 0,
			// 14 by 220 dp with 30 px. Any other value leaves the params and the row's earlier
			// padding unchanged.
			if(TeachingOneToManyPhoneFragment.orientationState == 1){
				lp.height = DimensionUtil.dip2px(context, 14);
				lp.width = DimensionUtil.dip2px(context, 180);
				convertView.setPadding(0, 0, 0, 26);
			}else if (TeachingOneToManyPhoneFragment.orientationState == 0){
				lp.height = DimensionUtil.dip2px(context, 14);
				lp.width = DimensionUtil.dip2px(context, 220);
				convertView.setPadding(0, 0, 0, 30);
			}
		}
		holder.progressBar.setLayoutParams(lp);
	}
}
