/*
 * Plain value for one course, used both as the row CourseModel reads and writes and as the course
 * the API returns. Only the my-course flag and the sort order can change after construction.
 */
package com.veltaren.android.dao.model;

public class Course {
    Long id;
    String title;
    /**
     * Null when the stored price_micros is NULL, since CourseModel keeps it null rather than
     * reading 0.
     */
    Long localPriceAmountMicros;
    String localPriceCurrencyCode;
    boolean isMyCourse;
    int sortOrder;

    public Course(Long id, String title, Long localPriceAmountMicros, String localPriceCurrencyCode, boolean isMyCourse, int sortOrder) {
        this.id = id;
        this.title = title;
        this.localPriceAmountMicros = localPriceAmountMicros;
        this.localPriceCurrencyCode = localPriceCurrencyCode;
        this.isMyCourse = isMyCourse;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getLocalPriceAmountMicros() {
        return localPriceAmountMicros;
    }

    public String getLocalPriceCurrencyCode() {
        return localPriceCurrencyCode;
    }

    public boolean isMyCourse() {
        return isMyCourse;
    }

    public void setIsMyCourse(boolean isMyCourse) {
        this.isMyCourse = isMyCourse;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * MainActivity's ArrayAdapter displays this, so each list entry shows the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
