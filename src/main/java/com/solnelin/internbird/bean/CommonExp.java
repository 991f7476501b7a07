/*
 * Holds one project, campus or internship experience and makes it Parcelable so it can be passed
 * between screens. writeToParcel writes the int id and then five strings. CREATOR builds a new
 * object through the Parcel constructor, which reads the values back in that same order.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目、校园、实习经历
 */
public class CommonExp implements Parcelable {
	/** 经历ID */
	private int id;
	/** 名称 */
	private String name;
	/** 角色 */
	private String role;
	/** 开始时间 yyyy.MM */
	private String startTime;
	/** 结束时间 yyyy.MM */
	private String endTime;
	/** 内容 */
	private String content;

	public CommonExp() {
	}

	/**
	 * The read order must match writeToParcel exactly. Adding a field means adding it at the same
	 * place in both methods, or every later field is read from the wrong slot.
	 */
	protected CommonExp(Parcel in) {
		id = in.readInt();
		name = in.readString();
		role = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		content = in.readString();
	}

	public static final Creator<CommonExp> CREATOR = new Creator<CommonExp>() {
		@Override
		public CommonExp createFromParcel(Parcel in) {
			return new CommonExp(in);
		}

		@Override
		public CommonExp[] newArray(int size) {
			return new CommonExp[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(role);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(content);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
