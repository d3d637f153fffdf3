/*
 * Shows per-option results of a single-choice quiz as rows with an option label, a progress bar,
 * an answer count and a truncated percentage. The caller sets the correct indexes, the option
 * count and the total through setters that do not redraw. setStatistics then swaps in the rows and
 * calls notifyDataSetChanged, so the other setters must come before it. A correct option's count
 * fills the primary progress and every other option's count fills the secondary progress, all
 * measured against the same total. Bar width depends on ProjectConfig.IS_PAD_PROJECT and on the
 * static TeachingOneToManyPhoneFragment.orientationState.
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
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

import java.util.ArrayList;
import java.util.List;

public class TeachingOTMSingleListAdapter extends BaseAdapter {

	private List<QuizResultBean> results;

	private Context context = null;

	/**
	 * Holder of the row being drawn. getView assigns it before updateLayoutParams, which reads
	 * this field to size the bar.
	 */
	private SingleViewHolder holder;

	/**
	 * Shared denominator for bar maximums and percentages; setStatistics leaves it unchanged.
	 */
	private int total;

	/**
	 * Row positions treated as correct. getView calls contains on this list, so it must be set
	 * before rows are drawn.
	 */
	private List<Integer> correctIndexes;

	/**
	 * Number of zero rows that setStatistics(null) builds through initEmptyResults.
	 */
	private int optionCount;

	public TeachingOTMSingleListAdapter(Context context) {
		this.context = context;
		results = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return results.size();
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
		DebugUtils.d("quiz", "TeachingOTMSingleListAdapter getView:" + position);
		if (convertView == null) {
			holder = new SingleViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.teaching_otm_single_result_item, null);
			holder.answerValue = (TextView) convertView.findViewById(R.id.tvAnswerValue);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbSingleChoice);
			holder.countView = (TextView) convertView.findViewById(R.id.tvAnswerCount);
			holder.percView = (TextView) convertView.findViewById(R.id.tvAnswerPerc);
			convertView.setTag(holder);
		} else {
			holder = (SingleViewHolder) convertView.getTag();
		}

		// This call must follow the holder assignment above, because updateLayoutParams reads
		// holder.progressBar.
		updateLayoutParams(convertView);
		QuizResultBean bean = results.get(position);
		// Labels are indexed by row position, so the rows must not outnumber
		// QuizController.OPTION_LABELS.
		holder.answerValue.setText(QuizController.OPTION_LABELS[position]);
		holder.progressBar.setMax(total);
		// Both progress values are reset so a recycled bar loses the fill left by its previous
		// row.
		holder.progressBar.setProgress(0);
		holder.progressBar.setSecondaryProgress(0);
		// With correctIndexes [1], row 1's count goes to primary progress and every other row's
		// count goes to secondary progress.
		if(correctIndexes.contains(position)) {
			holder.progressBar.setProgress(bean.getCount());
		} else {
			holder.progressBar.setSecondaryProgress(bean.getCount());
		}
		holder.countView.setText("" + bean.getCount());
		if(total != 0){
			// Truncated: 2 of 3 gives 2/3 × 100 = 66.67, shown as "66". A total of 0 shows "0"
			// instead of the Integer.MAX_VALUE that casting a float Infinity would give.
			holder.percView.setText("" + (int) ((float) bean.getCount()/total*100));
		}else{
			holder.percView.setText("0");
		}
		return convertView;
	}

	private void initEmptyResults() {
		// Clears the held list in place and refills it with optionCount zero-count rows, answers 0
		// to optionCount-1.
		results.clear();
		for (int i = 0; i < optionCount; i++) {
			QuizResultBean bean = new QuizResultBean();
			bean.setAnswer(i);
			bean.setCount(0);
			results.add(bean);
		}
	}

	public void setStatistics(StatisticsResultBean statistics) {
		// A null statistics object shows one zero row per option, so setOptionCount must already
		// have been called.
		if (statistics == null) {
			initEmptyResults();
		} else {
			results = statistics.getQuizResultList();
		}
		notifyDataSetChanged();
	}

	public void setCorrectIndexes(List<Integer> correctIndexes) {
		this.correctIndexes = correctIndexes;
	}

	public void setOptionCount(int optionCount) {
		this.optionCount = optionCount;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private class SingleViewHolder{
		public TextView answerValue;
		public ProgressBar progressBar;
		public TextView countView;
		public TextView percView;
	}

	private void updateLayoutParams(View convertView){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.progressBar.getLayoutParams();
		// On pad the bar is 10 by 278 dp with 60 dp bottom padding, all converted from dp.
		if(ProjectConfig.IS_PAD_PROJECT){
			DebugUtils.d("quiz","updateLayoutParams: TeachingOTMSingleListAdapter : pad");
			lp.height = DimensionUtil.dip2px(context, 10);
			lp.width = DimensionUtil.dip2px(context, 278);
			convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 60));
		}else{
            // When orientationState is 1 the bar is 80 dp wide with 20 dp padding; when it is 0,
            // 160 dp with 26 dp. Other values keep the previous params and padding.
            if (TeachingOneToManyPhoneFragment.orientationState == 1) {
                DebugUtils.d("quiz", "updateLayoutParams: TeachingOTMSingleListAdapter : phone PORTRAIT");
                lp.height = DimensionUtil.dip2px(context, 10);
                lp.width = DimensionUtil.dip2px(context, 80);
                convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 20));
            } else if (TeachingOneToManyPhoneFragment.orientationState == 0) {
                DebugUtils.d("quiz", "updateLayoutParams: TeachingOTMSingleListAdapter : phone LANDSCAPE");
                lp.height = DimensionUtil.dip2px(context, 10);
                lp.width = DimensionUtil.dip2px(context, 160);
                convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 26));
            }
        }
		// Reapplying the params makes the new width and height take effect on the bar.
		holder.progressBar.setLayoutParams(lp);
	}
}
