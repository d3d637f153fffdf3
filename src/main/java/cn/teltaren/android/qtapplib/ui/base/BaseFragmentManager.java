/*
 * Keeps a stack of BaseFragment objects in step with the fragments shown in one container view
 * (rightlayoutid), using FragmentManager transactions. InitParam must run first: without a
 * FragmentManager most methods return without doing anything. Fragments are matched by class name,
 * so the stack holds at most one entry per class. The bottom stackcount entries are roots that
 * finishAllFragment keeps. replaceToBackStackFragment and popStackFragment work on the
 * FragmentManager's own back stack and never touch fragmentsStack.
 */
package cn.teltaren.android.qtapplib.ui.base;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.teltaren.android.qtapplib.R;

import java.util.Stack;

public class BaseFragmentManager {

	private BaseActivity mcontext;
	/**右边fragment布局id*/
	private int rightlayoutid = -1;
	private FragmentManager fragmentManager;
	/**
	 * Number of root entries at the bottom of fragmentsStack; it goes up only when addFragment
	 * adds a new root class and is reset only by finishAllFragment2.
	 */
	private int stackcount = 0;
	/**fragment 栈*/
	private Stack<BaseFragment> fragmentsStack;

	public void InitParam(BaseActivity context, FragmentManager fragmentManager, int rightlayoutid) {
		this.mcontext = context;
		this.fragmentManager = fragmentManager;
		this.rightlayoutid = rightlayoutid;
		if(fragmentsStack == null){
			fragmentsStack = new Stack<BaseFragment>();
		}
	}


	/**
	 * 压入到主activity fragment 堆栈中</br>
	 * 如果堆栈中已经包含了该Fragment的实例，那么就不新建，把该实例显示也可以。</br>
	 * @param isRoot  是否为跟fragment
	 */
	public void addFragment(BaseFragment fragment,boolean isRoot) {
		if(fragmentsStack == null){
			fragmentsStack = new Stack<BaseFragment>();
		}
		String theClas = fragment.getClass().getName();
		boolean  isadd=false;
		BaseFragment exist = null;
		if (isRoot) {
			// Clears every non-root entry before the class lookup below, so a root fragment
			// becomes the top of the stack.
			finishAllFragment();
		}
		for (BaseFragment fg : fragmentsStack) {
			// Matching is by class name, not by instance.
			if (fg.getClass().getName().equals(theClas)) {
				isadd= true;
				exist = fg;
				break;
			}
		}
		if(!isadd){
			fragmentsStack.add(fragment);
			if(isRoot){
				// Counted only when the root class is new; re-adding an existing root class leaves
				// stackcount unchanged.
				stackcount++;
			}
		}else{
			// the given instance takes the place of the one of its class, on top of the stack
			fragmentsStack.remove(exist);
			fragmentsStack.push(fragment);
		}
		ShowFragment(fragment, isRoot);
	}

	/**
	 * 获取fragment
	 * @param fragmentClss 字符串格式fragment.getClass().getName()
	 */
	public BaseFragment getFragment(String fragmentClss){
		BaseFragment mf = null;
		if(fragmentsStack==null||fragmentsStack.isEmpty()){
			return mf;
		}
		for(BaseFragment fm: fragmentsStack){
			if(fm.getClass().getName().equals(fragmentClss)){
				mf = fm;
				break;
			}
		}
		return mf;
	}

	/** 获得当前栈顶Fragment，如果空，返回null */
	public BaseFragment currentFragment() {
		// The top of the stack is its last element; this throws if InitParam or addFragment has
		// never created the stack.
		return fragmentsStack.isEmpty() ? null : fragmentsStack.lastElement();
	}

	public void finishFragment() {
		if (!fragmentsStack.isEmpty()) {
			// Pop first, so that currentFragment() inside finishFragment(b) already returns the
			// entry that will be revealed.
			finishFragment(fragmentsStack.pop());
		}
	}

	public void finishFragment(BaseFragment b) {
		if (b != null) {
			if(null == fragmentManager)
				return;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.push_left_in,
					R.anim.push_right_out);
			transaction.remove(b);
			BaseFragment current = currentFragment();
			if (current != null) {
				// A revealed fragment that is still attached is only shown again; one that was
				// detached is added back into the container.
				if (current.isAdded()) {
					current.onResume();
					transaction.show(current);
				} else {
					transaction.add(rightlayoutid, current, null);
				}

			}
			// commitAllowingStateLoss lets the transaction commit even after the activity has
			// saved its state, instead of throwing.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 删除所有非栈底的fragment
	 */
	public void finishAllFragment() {
        if(null == fragmentManager)
            return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Walks from the top down to index stackcount, so removing by index never shifts an entry
		// that is still to be visited. Example: size 4 with stackcount 1 removes indexes 3, 2 and
		// 1.
		for (int i= fragmentsStack.size()-1;i>stackcount-1;i--) {
			if(fragmentsStack.get(i)!=null){
				transaction.remove(fragmentsStack.get(i));
				fragmentsStack.remove(i);
			}
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 删除fragment 堆里的所有fragment
	 */
	public void finishAllFragment2() {
		if(null == fragmentManager)
			return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i= fragmentsStack.size()-1;i >= 0;i--) {
			if(fragmentsStack.get(i)!=null){
				transaction.remove(fragmentsStack.get(i));
				fragmentsStack.remove(i);
			}
		}
		transaction.commitAllowingStateLoss();
		// With the whole stack emptied, no roots remain.
		stackcount = 0;
	}



	/** 显示某个页面  是否是栈底.true是栈底 */
	public void ShowFragment(BaseFragment b,boolean isRoot) {
		if(null == b || null == fragmentManager) return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (b.isAdded()) {
			b.onResume();
		} else {
			transaction.add(rightlayoutid, b, null);
		}
		
		// setCustomAnimations only affects operations added after it, so the add above is not
		// animated but the show and the hides below are.
		if(!isRoot){
			transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
		}
		transaction.show(b);
		String name = b.getClass().getName();
		for(BaseFragment fb : fragmentsStack) {
			// Every other class in the stack is paused and hidden, so the container only shows
			// fragments of the target's class.
			if(!fb.getClass().getName().equals(name)) {
				fb.onPause();
				transaction.hide(fb);
			}
			
		}
		
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 替换fragment
	 * @param fragment
	 */
	public void replaceToBackStackFragment(BaseFragment fragment,String tag){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.addToBackStack(tag);
		transaction.replace(rightlayoutid,fragment );
		transaction.commit();
	}

	/**
	 * 弹出回退栈，直到tag对应的记录（不包括该记录）
	 * @param tag 
	 */
	public void popStackFragment(String tag){
		fragmentManager.popBackStack(tag,0);
	}




	public int getRightlayoutid() {
		return rightlayoutid;
	}


	public void setRightlayoutid(int rightlayoutid) {
		this.rightlayoutid = rightlayoutid;
	}


	public Stack<BaseFragment> getFragmentsStack() {
		return fragmentsStack;
	}


	public void setFragmentsStack(Stack<BaseFragment> fragmentsStack) {
		this.fragmentsStack = fragmentsStack;
	}

	public int getFragmentsStackSize(){

		// Returns -1 rather than 0 when the stack is missing or empty.
		return (fragmentsStack!=null&&fragmentsStack.size()>0)?fragmentsStack.size():-1;
	}
	/**把activity的回调转发给当前栈顶fragment*/
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		BaseFragment current = currentFragment();
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}


	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}


	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public int getStackcount() {
		return stackcount;
	}

	public void setStackcount(int stackcount) {
		this.stackcount = stackcount;
	}
}
