package com.gc.flashview.listener;

/**
 * Told which image of the carousel was clicked (index into the caller's image list).
 */
public interface PageClickListener {
    void onClick(int position) throws Exception;
}
