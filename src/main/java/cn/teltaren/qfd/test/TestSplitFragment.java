/*
 * Split-screen test page built on SplitFragment. onCreate puts a LeftFragment, which holds a
 * reference back to this fragment, on the left and a TestFragment on the right. The divider is
 * drawn gray. A Handler stores the position carried by message 1103 and logs message 9001.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.qfd.R;

public class TestSplitFragment extends SplitFragment{
    private static String className = TestSplitFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeftFragment leftFragment = new LeftFragment();
        // Set before the left fragment is installed, so it already has its link to the split
        // container when it is added.
        leftFragment.setSplitFragment(this);
        initLeftFragment(leftFragment);
        initRightBaseFragment(new TestFragment());
    }


    @Override
    protected void initSplitLine() {
        split_line.setBackgroundColor(getResources().getColor(R.color.gray));
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    int position = 0;

    /** The left list's item at start was picked: it becomes the current position. */
    private void itemClick(int start) {
        position = start;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1103:
                    // The cast unboxes msg.obj, so the sender must put an Integer there; a null or
                    // any other type throws here.
                    int start = (int) msg.obj;
                    itemClick(start);
                    break;
                case 9001:
                    DebugUtils.printLogD("handler>>>>>>>>>>>>>>>>>>>>>>>>>9001");
                    break;
            }
        }
    };


}
