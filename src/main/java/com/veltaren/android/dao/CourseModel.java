/*
 * SQLite store of course rows in courses.db, keyed by course id. Every read goes through query,
 * which orders by sort_order and maps columns by position. Writes replace whole rows by id.
 * replaceMyCourses clears every is_my_course flag and upserts the new list in one transaction, so
 * the change lands whole or not at all.
 */
package com.veltaren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored courses, mine marked by is_my_course and listed by sort_order.
 */
public class CourseModel extends SQLiteOpenHelper {

    public CourseModel(Context context) {
        super(context, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE course (id INTEGER PRIMARY KEY, title TEXT, price_micros INTEGER, currency TEXT, "
                + "is_my_course INTEGER NOT NULL, sort_order INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Course load(long id) {
        List<Course> courses = query("id = ?", new String[]{String.valueOf(id)});
        return courses.isEmpty() ? null : courses.get(0);
    }

    public List<Course> getMyCourses() {
        return query("is_my_course = 1", null);
    }

    private List<Course> query(String selection, String[] args) {
        List<Course> courses = new ArrayList<>();
        // A null projection returns every column in table order, giving the indices read below: 0
        // id, 1 title, 2 price_micros, 3 currency, 4 is_my_course, 5 sort_order.
        try (Cursor c = getReadableDatabase().query("course", null, selection, args, null, null, "sort_order")) {
            while (c.moveToNext()) {
                // isNull keeps a missing price as null instead of reading it as 0.
                courses.add(new Course(c.getLong(0), c.getString(1), c.isNull(2) ? null : c.getLong(2), c.getString(3), c.getInt(4) == 1,
                        c.getInt(5)));
            }
        }
        return courses;
    }

    public void saveMyCourse(Course course) {
        upsertCourses(List.of(course));
    }

    public void clearMyCourses() {
        ContentValues values = new ContentValues();
        values.put("is_my_course", 0);
        // With no where-clause, every row loses the flag, but the rows stay stored and load still
        // finds them.
        getWritableDatabase().update("course", values, null, null);
    }

    public void upsertCourses(List<Course> courses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Course course : courses) {
                ContentValues values = new ContentValues();
                values.put("id", course.getId());
                values.put("title", course.getTitle());
                values.put("price_micros", course.getLocalPriceAmountMicros());
                values.put("currency", course.getLocalPriceCurrencyCode());
                values.put("is_my_course", course.isMyCourse());
                values.put("sort_order", course.getSortOrder());
                // CONFLICT_REPLACE removes any row with the same id and inserts this one, so every
                // column takes the new value.
                db.insertWithOnConflict("course", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Leaves exactly the given courses as mine, in one transaction.
     */
    public void replaceMyCourses(List<Course> courses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Android transactions nest, so the transaction in upsertCourses joins this one and
            // nothing is committed before this endTransaction.
            clearMyCourses();
            upsertCourses(courses);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
