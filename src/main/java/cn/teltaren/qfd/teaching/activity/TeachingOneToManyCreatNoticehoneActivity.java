/*
 * Shows the create-notice dialog fragment as a back-stack entry and finishes itself as soon as the
 * back stack becomes empty, which happens when the dialog is dismissed or popped by Back.
 */
package cn.teltaren.qfd.teaching.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.teltaren.qfd.teaching.fragment.TeachingCreatNoticeFragment;

/**
 * 发布课堂公告(手机): 显示发布公告的对话框, 对话框关闭后结束。
 */
public class TeachingOneToManyCreatNoticehoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager manager = getFragmentManager();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (manager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // The dialog is shown only on first creation; after a restore the fragment manager brings
        // it back itself, and the listener above is registered again.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.addToBackStack(null);
            new TeachingCreatNoticeFragment().show(transaction, "notice");
        }
    }
}
