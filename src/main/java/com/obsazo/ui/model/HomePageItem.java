/*
 * Plain data holder for one home-page entry: type and status codes, start and end times kept as
 * strings, presenter id and images, and stream room and address. It has only getters and setters,
 * with no logic or checks between fields.
 */
package com.obsazo.ui.model;

public class HomePageItem {
	/**
	 * star_type, status and live_type are separate integer codes; nothing here enforces the value
	 * ranges listed beside them, so any int is stored.
	 */
	private int star_type;//0：开播中，1：网红预约中, 2：marry预告中，3：marry严格预约中，4：concert直接进入
	/**
	 * Unlike the other String fields, endtime has no initializer, so it is null until set, while
	 * starttime and the rest begin as empty strings.
	 */
	private String endtime;//直播结束时间 ，如果是concert，取的是派拉帧结束时间
	private int status;//直播类型 , 状态信息 status为1 听演唱会，status为2弹聊天
	private String statusLabel= "";//状态 字符串
	private String starttime= "";//直播开始时间，如果是concert，取的是派拉帧开始时间
	private int live_type= 0;//直播类型 1：网红，2：marry，3：演唱会
	/**
	 * Kept as an int flag rather than a boolean, so callers must compare against 1 themselves.
	 */
	private int isStar= 0;//1：关注，0：未关注
	private int starid= 0;//明星id
	private String headImage= "";//直播头像 icon
	private String cover= "";//直播封面
	private int program_id= 0;//节目id
	private String title= "";//标题
	private String name= "";
	private int live_id= 0;//liveid
	private String live_stream= "";//直播房间号
	private String live_url= "";//直播地址
	private String sort= "";//排序字段
	/**
	 * Each setter assigns directly with no validation, so passing null to a String setter replaces
	 * the empty-string default with null.
	 */
	public int getStar_type() {
		return star_type;
	}
	public void setStar_type(int star_type) {
		this.star_type = star_type;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatusLabel() {
		return statusLabel;
	}
	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public int getLive_type() {
		return live_type;
	}
	public void setLive_type(int live_type) {
		this.live_type = live_type;
	}
	public int getIsStar() {
		return isStar;
	}
	public void setIsStar(int isStar) {
		this.isStar = isStar;
	}
	public int getStarid() {
		return starid;
	}
	public void setStarid(int starid) {
		this.starid = starid;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getProgram_id() {
		return program_id;
	}
	public void setProgram_id(int program_id) {
		this.program_id = program_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLive_id() {
		return live_id;
	}
	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}
	public String getLive_stream() {
		return live_stream;
	}
	public void setLive_stream(String live_stream) {
		this.live_stream = live_stream;
	}
	public String getLive_url() {
		return live_url;
	}
	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	
	
}
