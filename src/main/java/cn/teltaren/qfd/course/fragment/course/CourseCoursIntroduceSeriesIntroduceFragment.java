/*
 * Shows a series course's summary: stage or grade, textbook, province, payment and enrolment
 * counts, description, and a horizontal strip of course images. initData reads the "detailBean"
 * parcelable and passes it to showDetail. showDetail fills the text views and refills imageBeans
 * in place, so it needs initView and setAdapter to have run first. Tapping an image opens
 * ImageBrowserActivity on the full list of original image URLs, starting at the tapped position.
 */
package cn.teltaren.qfd.course.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.CourseBrowsersItemAdapter;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.CoursestBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * description:简介部分 碎片
 */
public class CourseCoursIntroduceSeriesIntroduceFragment extends CoursestBaseFragment
    implements View.OnClickListener {
  private TextView sectionText, textbookText, provinceText, applyCountText, descriptionText;
  private HorizontalListView browsersList;
  private CourseBrowsersItemAdapter browsersAdapter;
  private String providerName;
  private OTMScheduleDetailDto detail;
  /**
   * The same list instance is handed to the adapter in setAdapter. showDetail clears and refills
   * it rather than replacing it so the adapter keeps seeing the current images.
   */
  private List<ImageBean> imageBeans = new ArrayList<>();
  /**
   * Refilled by showDetail with each image's original URL, in the same order as imageBeans.
   */
  private ArrayList<String> imageUrls = new ArrayList<>();
  private int selectedIndex = -1;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = View.inflate(getBaseActivity(),
        R.layout.courselist_student_course_introduce_series_introduce, null);
  }

  @Override public void initView(View rootView) {
    sectionText =
        (TextView) rootView.findViewById(R.id.courselist_bug_section);
    textbookText =
        (TextView) rootView.findViewById(R.id.courselist_bug_text_book);
    provinceText =
        (TextView) rootView.findViewById(R.id.courselist_bug_province);
    applyCountText =
        (TextView) rootView.findViewById(R.id.courselist_bug_apply_count);
    descriptionText =
        (TextView) rootView.findViewById(R.id.courselist_bug_description);
    browsersList =
        (HorizontalListView) rootView.findViewById(R.id.courselist_browsers);
  }

  @Override public void initData() {
    Bundle bundle = getArguments();
    if (null != bundle) {
      // The key must match the one the caller used when putting the parcelable.
      detail = bundle.getParcelable("detailBean");
      showDetail(detail);
    }
  }

  @Override public void setAdapter() {
    browsersAdapter = new CourseBrowsersItemAdapter(getBaseActivity(), imageBeans);
    browsersList.setAdapter(browsersAdapter);
  }

  @Override public void setListener() {
    browsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops taps that come too soon after the previous one, so the browser is not opened
        // twice.
        if (!BtnClickUtils.isFastDoubleClick()) {
          if (null != imageBeans && imageBeans.size() > 0) {
            // The URL list is rebuilt from imageBeans on every tap, so it always matches what the
            // strip currently shows.
            ArrayList<String> imageUrl = new ArrayList<>();
            for (ImageBean imageBean : imageBeans) {
              imageUrl.add(imageBean.getOriginal());
            }
            Bundle bundle = new Bundle();
            // The strip's position is a valid index into the URL list because both come from
            // imageBeans in the same order.
            bundle.putInt("position", position);
            bundle.putStringArrayList("imageUrls", imageUrl);
            // Falls back to the title "课件" when no detail has been set.
            bundle.putString("titleName", detail != null ? detail.getName() : "课件");
            Intent in = new Intent(getActivity(), ImageBrowserActivity.class);
            in.putExtras(bundle);
            getBaseActivity().startActivity(in);
          }
        }
      }
    });
  }

  @Override public void readArguments() {

  }

  @Override public void onClick(View v) {
    v.getId();
  }

  /**
   * Stores the detail, then writes each field to its view. The grade, textbook and province texts
   * depend on sentinel values described below.
   */
  public void showDetail(OTMScheduleDetailDto otmScheduleDetailDto) {
    detail = otmScheduleDetailDto;
    showCounts(detail.getPayCount(), detail.getApplyCount());
    // A grade of "全部" shows the section with "阶段" appended. For example, section "初中" displays
    // "初中阶段". Any other grade is shown as it is.
    if ("全部".equals(otmScheduleDetailDto.getGrade())) {
      sectionText.setText(otmScheduleDetailDto.getSection() + "阶段");
    } else {
      sectionText.setText(otmScheduleDetailDto.getGrade());
    }
    // A textbook id of "0" shows "所有版本". In the same way, a province code of "0" below shows "全国".
    String txtTextBook =
        "0".equals(otmScheduleDetailDto.getTextbookId()) ? "所有版本" : otmScheduleDetailDto.getTextbook();
    textbookText.setText(txtTextBook);
    String provinceName =
        "0".equals(otmScheduleDetailDto.getProvinceCode()) ? "全国" : otmScheduleDetailDto.getProvince();
    provinceText.setText(provinceName);
    descriptionText.setText(otmScheduleDetailDto.getDescription());
    // When the detail has no image list, the previous images and URLs are left as they were.
    if (null != (detail.getImages())) {
      imageBeans.clear();
      imageBeans.addAll(detail.getImages());
      browsersAdapter.notifyDataSetChanged();
      imageUrls.clear();
      for (ImageBean imageBean : imageBeans) {
        imageUrls.add(imageBean.getOriginal());
      }
    }
  }

  /**
   * Does nothing while applyCountText is still null, that is, before initView. An apply count of 0
   * selects the unlimited string. For example, payCount 5 and applyCount 0 give the pay string
   * formatted with 5, a comma, then the unlimited text. A nonzero count is formatted into the
   * limit string.
   */
  public void showCounts(int paycount, int appliyCount) {
    if (applyCountText != null) {
      String isPay = getString(R.string.course_paycount_string, paycount);
      String applyCount;
      if (appliyCount == 0) {
        applyCount =
            getString(R.string.course_applycount_string_unlimit);
      } else {
        applyCount = getString(R.string.course_applycount_string_limit,
            appliyCount);
      }
      applyCountText.setText(isPay + "," + applyCount);
    }
  }
}
