/*
 * With count 45 and a page size of 20, pages 1 to 3 exist, and the last page holds 5 results.
 */
package com.veltaren.android.dao.model;

import java.util.List;

/**
 * One page of a course list and the full count of the list.
 */
public class MyCoursesRequest20 {
    int count;
    List<Course> results;

    public int getCount() {
        return count;
    }

    public List<Course> getResults() {
        return results;
    }
}
