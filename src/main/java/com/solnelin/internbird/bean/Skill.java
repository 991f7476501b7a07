/*
 * Holds one skill, an id and its text, and makes it Parcelable so SkillAdapter can put one skill
 * and the whole skill list into an Intent. writeToParcel and the Parcel constructor must handle
 * the int first and then the string, in that order.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 技能
 */
public class Skill implements Parcelable {
	/** 技能ID */
	private int skill_id;
	/** 技能 */
	private String skill;

	public Skill(int skill_id, String skill) {
		this.skill_id = skill_id;
		this.skill = skill;
	}

	protected Skill(Parcel in) {
		skill_id = in.readInt();
		skill = in.readString();
	}

	public static final Creator<Skill> CREATOR = new Creator<Skill>() {
		@Override
		public Skill createFromParcel(Parcel in) {
			return new Skill(in);
		}

		@Override
		public Skill[] newArray(int size) {
			return new Skill[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(skill_id);
		dest.writeString(skill);
	}

	public int getSkill_id() {
		return skill_id;
	}

	public void setSkill_id(int skill_id) {
		this.skill_id = skill_id;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}
}
