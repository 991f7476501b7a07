/*
 * Serializable data holder for one job a user applied to, with a getter and setter per field and
 * no logic of its own. The message list adapter reads it to build each row. Status picks the
 * status label and the time line, channel_type picks internship or campus formatting for the pay
 * range and work days, and company_avatar is loaded as the row image.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * <p>
 * 类说明： 应聘的职位信息
 * </p>
 *
 */
public class Job implements Serializable {

	/**
	 * Fixed serial version, so Java serialization does not compute one from the class shape, and
	 * changing the fields does not by itself change the version.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 状态，1-投递成功，2-待沟通，3-通知面试，4-不合适
	 */
	private int status;
	/**
	 * 职位ID
	 */
	private int jid;
	/**
	 * 职位类型
	 */
	private String type;
	/**
	 * 职位类型对应的ID
	 */
	private int type_id;
	/**
	 * 一级类型名称
	 */
	private String parent_type;
	/**
	 * 一级类型ID
	 */
	private int parent_type_id;
	/**
	 * 职位名称
	 */
	private String name;
	/**
	 * 最小工资
	 */
	private int min_payment;
	/**
	 * 最大工资
	 */
	private int max_payment;
	/**
	 * 每周工作天数
	 */
	private int workdays;
	/**
	 * 城市名称
	 */
	private String city;
	/**
	 * 学历要求
	 */
	private int education;
	/**
	 * 公司ID
	 */
	private int company_id;
	/**
	 * 用户ID
	 */
	private long user_id;
	/**
	 * 刷新时间
	 */
	private long refresh_time;
	/**
	 * 创建时间
	 */
	private long create_time;
	/**
	 * 投递时间
	 */
	private long delivery_time;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 公司头像URL
	 */
	private String company_avatar;
	/**
	 * 公司名称
	 */
	private String company_name;

	/**
	 * 渠道类型，1、2 为实习，其他为校招
	 */
	private int channel_type;

	/**
	 * 跳转的URL地址
	 */
	private String redirect_uri;

	/**
	 * hr邮箱
	 */
	private String hr_email;
	/**
	 * hr电话
	 */
	private String hr_phone;

	/**
	 * 面试时间
	 */
	private long interview_time;

	/********************* get/set *******************/
	public String getHr_email() {
		return hr_email;
	}

	public void setHr_email(String hr_email) {
		this.hr_email = hr_email;
	}

	public String getHr_phone() {
		return hr_phone;
	}

	public void setHr_phone(String hr_phone) {
		this.hr_phone = hr_phone;
	}

	/**
	 * The adapter compares this with System.currentTimeMillis(), so it is read as epoch
	 * milliseconds. For status 3 it decides between the interviewed label and the
	 * interview-notified label.
	 */
	public long getInterview_time() {
		return interview_time;
	}

	public void setInterview_time(long interview_time) {
		this.interview_time = interview_time;
	}

	/**
	 * Status 3 also switches the adapter's time line from the delivery time to the interview time.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getJid() {
		return jid;
	}

	public void setJid(int jid) {
		this.jid = jid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getParent_type() {
		return parent_type;
	}

	public void setParent_type(String parent_type) {
		this.parent_type = parent_type;
	}

	public int getParent_type_id() {
		return parent_type_id;
	}

	public void setParent_type_id(int parent_type_id) {
		this.parent_type_id = parent_type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMin_payment() {
		return min_payment;
	}

	public void setMin_payment(int min_payment) {
		this.min_payment = min_payment;
	}

	/**
	 * A value of 0 makes the adapter show 面议 instead of a range, whatever min_payment holds.
	 * Otherwise internship pay is shown per day as it is, and campus pay is shown per year divided
	 * by 10000.
	 */
	public int getMax_payment() {
		return max_payment;
	}

	public void setMax_payment(int max_payment) {
		this.max_payment = max_payment;
	}

	/**
	 * Shown with 天/周 only for internship channel types 1 and 2. Campus rows hide it.
	 */
	public int getWorkdays() {
		return workdays;
	}

	public void setWorkdays(int workdays) {
		this.workdays = workdays;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getRefresh_time() {
		return refresh_time;
	}

	public void setRefresh_time(long refresh_time) {
		this.refresh_time = refresh_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	/**
	 * Formatted by VerifyUtil.timeShow for every status except 3.
	 */
	public long getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(long delivery_time) {
		this.delivery_time = delivery_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Passed as it is to the xUtils image loader for the row avatar.
	 */
	public String getCompany_avatar() {
		return company_avatar;
	}

	public void setCompany_avatar(String company_avatar) {
		this.company_avatar = company_avatar;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	/**
	 * Any value other than 1 or 2, including the default 0, is treated as campus recruitment by
	 * the adapter.
	 */
	public int getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(int channel_type) {
		this.channel_type = channel_type;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}

}
