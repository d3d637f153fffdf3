/*
 * Shows a course's comments, filtered by a comment type, in a pull-to-refresh list that loads
 * pages of ten from a schedule API. onCreate inflates the layout once, reads the course id and
 * comment type from the arguments, wires the list and starts the first load; onCreateView only
 * returns that view. Pulling down reloads from the start, and pulling up asks for items after the
 * last loaded item's timestamp. Both go through loadComments, which shares the pullType field with
 * addComments to decide whether results replace or extend the list. When a parent evaluation
 * fragment has been set, each non-empty response also pushes four tab counts to it.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.courselist.adapter.CommentListAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class CoursesListCommentListFragment extends BaseFragment implements BaseFragment.CommonInitMethod {

    private static String TAG = CoursesListCommentListFragment.class.getName();

    private View rootView;
    private PullToRefreshListView listView;
    private CommentListAdapter adapter;
    /**
     * Passed to the adapter in initView and changed in place by addComments, which then calls
     * notifyDataSetChanged.
     */
    private List<CommentBean> comments = new ArrayList<CommentBean>();
    /**
     * 1 means reload from the start and replace the list, 2 means load the next page and append.
     * It is set before every loadComments call and read again in addComments when the response
     * arrives.
     */
    private int pullType = 1;
    private int commentType = 0;
    private String courseId;
    private CoursesListStuEvaluteFragment stuEvaluteFragment;
    private View emptyLayout;

    /**
     * The keys must match those read in readArguments; values kept in the arguments Bundle are
     * available again when the fragment is recreated.
     */
    public static CoursesListCommentListFragment newInstance(
            String courseId, int commentType) {
        CoursesListCommentListFragment fragment = new CoursesListCommentListFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putInt("commentType", commentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built here with no parent rather than in onCreateView, so the list and the
        // first request exist before any view is requested.
        rootView = View.inflate(getBaseActivity(), R.layout.courselist_courses_comment_list_fragment, null);

        // Must run before initData, because the request is built from courseId and commentType.
        readArguments();

        initView(rootView);
        setAdapter();
        setListener();
        initData();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void initView(View rootView) {
        emptyLayout = rootView.findViewById(R.id.data_empty_layout);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.comment_listview);
        // Enables both pull directions, which setListener maps to pullType 1 and 2.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(emptyLayout);

        adapter = new CommentListAdapter(getBaseActivity(), comments);
        // Sets the empty view's text and image before the first load, so an offline start shows
        // the retry state at once.
        showEmptyState();
    }

    // Returns true when there is no network; the empty view then offers a retry on click.
    private boolean showEmptyState() {
        boolean isEmpty = false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            // No request will be sent, so the loading dialog and refresh indicator are stopped
            // here.
            hidenProgessDialog();
            listView.onRefreshComplete();
            TextView emptyText = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyText.setText(R.string.data_empty_txt_no_network);
            ImageView emptyImg = (ImageView) emptyLayout.findViewById(R.id.data_empty_image);
            emptyImg.setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry always reloads the first page.
                    pullType = 1;
                    loadComments();
                }
            });

            isEmpty = true;
        } else {
            TextView emptyText = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyText.setText("暂无数据");
            ImageView emptyImg = (ImageView) emptyLayout.findViewById(R.id.data_empty_image);
            emptyImg.setImageResource(R.drawable.data_empty_icon);
            // With a network, the empty view is plain again and no longer retries on click.
            emptyLayout.setOnClickListener(null);
        }
        return isEmpty;
    }

    @Override
    public void setAdapter() {
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pullType = 1;
                loadComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pullType = 2;
                loadComments();
            }
        });
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, commentType stays 0 and courseId stays null.
        if (null != args) {
            commentType = args.getInt("commentType");
            courseId = args.getString("courseId");
        }
    }

    @Override
    public void initData() {
        // Hidden again in onSucceed, in onCodeError, or in showEmptyState when offline.
        showProgessDialog(R.string.common_note,
                R.string.common_loading);
        pullType = 1;
        loadComments();
    }

    private void loadComments() {
        if (!showEmptyState()) {
            CommentListReq commentListReq = new CommentListReq();
            commentListReq.setPullType(pullType);
            commentListReq.setSize(10);
            commentListReq.setCommentType(commentType);
            commentListReq.setCourseId(courseId);
            // Example: with 10 comments loaded, a pull-up sends dt equal to the 10th comment's
            // getTs(). With an empty list, dt is 0 even though pullType stays 2.
            if (pullType == 2 && !comments.isEmpty()) {
                commentListReq.setDt(comments.get(comments.size() - 1).getTs());
            } else {
                commentListReq.setDt(0L);
            }
            BaseRequestT baseRequestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE, commentListReq);
            Call call = BaseApiService.getService().getApiImp(ScheduleApi.class).getCommentList(UserInfoHelper.getToken(), baseRequestT);
            call.enqueue(new BaseCallBackContext<CommentResp, ResponseT<CommentResp>>(this, call) {
                @Override
                public void onSucceed(ResponseT<CommentResp> respT, Retrofit retrofit) {
                    super.onSucceed(respT, retrofit);
                    CoursesListCommentListFragment.this.hidenProgessDialog();
                    listView.onRefreshComplete();
                    CommentResp commentResp = respT.getBizData();
                    // A null body or null items shows a parse-failure toast. An empty items list
                    // only ends the refresh, so a pull-down that returns nothing keeps the old
                    // list, and the tab counts are not updated.
                    if (null != commentResp && null != commentResp.getItems()) {
                        if (!commentResp.getItems().isEmpty()) {
                            addComments(commentResp.getItems());
                            if (null != stuEvaluteFragment) {
                                // Tabs 0 to 3 receive the all, like, mid and unlike counts in that
                                // order.
                                stuEvaluteFragment.updateTabCount(0, commentResp.getAllCount());
                                stuEvaluteFragment.updateTabCount(1, commentResp.getLikeCount());
                                stuEvaluteFragment.updateTabCount(2, commentResp.getMidCount());
                                stuEvaluteFragment.updateTabCount(3, commentResp.getUnlikeCount());
                            }
                        }
                    } else {
                        Toast.makeText(
                                this.context,
                                R.string.xml_parser_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCodeError(String resultCode, String message) {
                    // On an error code, only the dialog and refresh indicator are stopped; the
                    // list is left unchanged.
                    super.onCodeError(resultCode, message);
                    CoursesListCommentListFragment.this.hidenProgessDialog();
                    listView.onRefreshComplete();
                }
            });
        }
    }

    private void addComments(List<CommentBean> data) {
        // Because of this guard, an empty page never clears the list.
        if (null != data && !data.isEmpty()) {
            // A reload replaces the list; a next-page load appends to it.
            if (pullType == 1) {
                comments.clear();
            }
            comments.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public CoursesListStuEvaluteFragment getStuEvaluteFragment() {
        return stuEvaluteFragment;
    }

    /**
     * Null until set. Tab counts are pushed only for responses that arrive after this has been
     * set.
     */
    public void setStuEvaluteFragment(CoursesListStuEvaluteFragment stuEvaluteFragment) {
        this.stuEvaluteFragment = stuEvaluteFragment;
    }
}
