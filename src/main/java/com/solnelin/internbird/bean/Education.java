/*
 * Holds one education entry (school, degree, major and start and end months as yyyy.MM text) and
 * makes it Parcelable for passing between screens. The Parcel constructor, reached through
 * CREATOR, restores the fields in the order writeToParcel writes them: the int id first, then the
 * five strings.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教育经历
 */
public class Education implements Parcelable {
	/** 经历ID */
	private int edu_id;
	/** 学校 */
	private String school;
	/** 学历 */
	private String stage;
	/** 专业 */
	private String major;
	/** 入校时间 yyyy.MM */
	private String start_time;
	/** 毕业时间 yyyy.MM */
	private String end_time;

	public Education() {
	}

	/**
	 * Must read in the same order writeToParcel writes. A mismatch doesn't fail; it silently
	 * shifts the values, for example putting the school into stage.
	 */
	protected Education(Parcel in) {
		edu_id = in.readInt();
		school = in.readString();
		stage = in.readString();
		major = in.readString();
		start_time = in.readString();
		end_time = in.readString();
	}

	public static final Creator<Education> CREATOR = new Creator<Education>() {
		@Override
		public Education createFromParcel(Parcel in) {
			return new Education(in);
		}

		@Override
		public Education[] newArray(int size) {
			return new Education[size];
		}
	};

	@Override
	public int describeContents() {
		// Nothing in this object is a file descriptor, so zero is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(edu_id);
		dest.writeString(school);
		dest.writeString(stage);
		dest.writeString(major);
		dest.writeString(start_time);
		dest.writeString(end_time);
	}

	public int getEdu_id() {
		return edu_id;
	}

	public void setEdu_id(int edu_id) {
		this.edu_id = edu_id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
