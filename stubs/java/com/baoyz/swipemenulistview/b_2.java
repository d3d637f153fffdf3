// Stand-in for SwipeMenuListView's menu creator (obfuscated name kept): fills a row's swipe menu.
package com.baoyz.swipemenulistview;

public abstract class b_2 {

    public abstract void a(SwipeMenu menu);
}
