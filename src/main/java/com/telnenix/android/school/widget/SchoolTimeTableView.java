/*
 * Turns a flat course list into a vertical timetable: setCourses groups courses by tag, keeping
 * sections in the order each tag first appears and courses in input order, then adds a header per
 * section followed by a row per course. Section names come from the tag map.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolTimeTableView extends LinearLayout {

	public SchoolTimeTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setCourses(Map<Integer, String> tagMap, List<Course> courses) {
		// Each call replaces the previous timetable, and null input leaves it empty.
		removeAllViews();

		if (courses == null || tagMap == null) {
			return;
		}

		List<CourseSection> coursesSections = new ArrayList<CourseSection>();

		for (int i = 0; i < courses.size(); i++) {
			Course course = courses.get(i);
			Integer tag = course.getTag();

			// -1 means no section has this tag yet, so a new one is created.
			int index = -1;
			for (int j = 0; j < coursesSections.size(); j++) {
				if (coursesSections.get(j).id == tag) {
					index = j;
					break;
				}
			}

			if (index != -1) {
				CourseSection courseSection = coursesSections.get(index);
				courseSection.courses.add(course);
			} else {
				CourseSection section = new CourseSection();
				section.id = tag;
				// A tag missing from the map leaves the section name null.
				section.name = tagMap.get(tag);

				section.courses = new ArrayList<Course>();
				section.courses.add(course);

				coursesSections.add(section);
			}
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Numbering continues across sections: sections of 2 and 3 courses give 1, 2, then 3, 4,
		// 5.
		int index = 0;
		for (int i = 0; i < coursesSections.size(); i++) {
			CourseSection section = coursesSections.get(i);

			CourseSectionView sectionView = (CourseSectionView) inflater
					.inflate(R.layout.school_time_course_seciton, this, false);
			sectionView.setSectionName(section.name);
			addView(sectionView);

			List<Course> subCourses = section.courses;

			for (int j = 0; j < subCourses.size(); j++) {
				index++;

				Course c = subCourses.get(j);

				CourseView cv = (CourseView) inflater.inflate(
						R.layout.school_time_table_course, this, false);
				cv.setIndex(String.valueOf(index));
				cv.setTime(c.getStartTime() + "-" + c.getEndTime());
				cv.setName(c.getName());

				// The first row gets a top divider and the last gets a bottom one; a lone course
				// gets both and has no course divider.
				if (j == 0) {
					cv.showTopDivier(true);
				}

				if (j == subCourses.size() - 1) {
					cv.showBottomDiver(true);
				}

				if (subCourses.size() == 1) {
					cv.showCourseViver(false);
				}

				addView(cv);

			}

		}

	}

	class CourseSection {
		private int id;
		private String name;
		private List<Course> courses;

		/**
		 * Equality rests on id alone.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof CourseSection && id == ((CourseSection) o).id) {
				return true;
			} else {
				return false;
			}
		}
	}
}
