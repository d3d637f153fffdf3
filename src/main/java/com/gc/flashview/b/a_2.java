package com.gc.flashview.b;

import com.gc.flashview.listener.PageClickListener;

/**
 * The page-click listener under the name SubjectCourseListFragment uses for it.
 */
public interface a_2 extends PageClickListener {
}
