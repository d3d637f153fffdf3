/*
 * Mutable summary of one course: a position index, start and end times as longs, a name and a
 * checked flag, each with a plain getter and setter.
 */
package cn.teltaren.qfd.courselist.bean;

/**
 * 课程摘要
 */
public class CourseSummary {

	/**
	 * Public, so it can be read or written directly as well as through getPosition and
	 * setPosition.
	 */
	public int position; // 课程下标

	private long startTime; // 开始时间

	private long endTime; // 结束时间

	private String name; // 课程名称

	private boolean checked;

	public int getPosition() {
		return position;
	}

	public void setPosition(int i) {
		position = i;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
