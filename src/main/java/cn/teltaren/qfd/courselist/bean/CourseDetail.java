/*
 * Mutable holder for one course's details: start and end times as longs, title, teacher, subject
 * name, an int state and a selection flag, each read and written through a plain getter and
 * setter.
 */
package cn.teltaren.qfd.courselist.bean;

/**
 * 课程的详细信息
 */
public class CourseDetail {
	
	private long startTime; // 开始时间
	
	private long endTime; // 结束时间
	
	/**
	 * Public as well as exposed through getState and setState, so callers can change it either
	 * way.
	 */
	public int state; // 课程状态
	
	private String title; // 题目
	
	private String teacher; // 授课老师
	
	private String subject; // 科目名称
	
	private boolean selected;

	public int getState() {
		return state;
	}
	
	public void setState(int i) {
		state = i;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
