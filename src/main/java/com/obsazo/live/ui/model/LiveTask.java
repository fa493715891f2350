/*
 * Holds one live task: its four time bounds, its options, the user's choice and score, and its
 * click and cost limits. getCurrentTaskTimePeriod maps a corrected clock value onto the period
 * constants, and calling doTask moves the doing window from DOINGS_STARTED to DOINGS_ALREADY. The
 * answer helpers read the options array, which must be non-null. The fixed-index getters also need
 * at least three options.
 */
package com.obsazo.live.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveTask{
	
	public static final int TASK_TIME_PERIOD_NONE             = 0;
	public static final int TASK_TIME_PERIOD_BEFORE           = -1;
	public static final int TASK_TIME_PERIOD_TASK_STARTED     = 1;
	public static final int TASK_TIME_PERIOD_DOINGS_STARTED   = 3;
	public static final int TASK_TIME_PERIOD_DOINGS_CLOSEED   = 4;
	public static final int TASK_TIME_PERIOD_DOINGS_ALREADY     = 14;
	public static final int TASK_TIME_PERIOD_CLOSED           = 999;


	public static final int TASK_TYPE_ID_SELECT = 1;
	public static final int TASK_TYPE_ID_VOTING = 2;
	public static final int TASK_TYPE_ID_RULE = 3;
	public static final int TASK_TYPE_ID_SPELL = 5;
	public static final int TASK_TYPE_ID_WABBLE = 7;
	
    private int id;
    
    private int live_id;
    
    
    private int status;
    
    private String subject;
    
    private int anim_id;
    
    private int beep_id;
    
    private LiveTaskOption[] options;
    
    private int task_status_id;

    private int task_type_id;
    
    private int the_end_task;
    
    private int right_answer; 
    
    
    private int user_seleced_id;
    
    private int user_seleced_count;
    
    
    private int win_tasks;
    
    
    private	long time_start;
    
    private	long time_doing_start;
    
    private	long time_doing_close;
    
    private	long time_close;
    
    private int task_dotask_costs;
    
    private int view_type_id;
    
    private int user_task_score;

    
    private int mDiffIntegral;
    
    private boolean mIsDoTask;

	/**
	 * Both fields default to 1, so a new task allows one click and canDoTask is true until the
	 * fields change.
	 */
	private int task_max_click = 1;
	private int if_i_can_dotask= 1;

	public LiveTask() {
	}

	public LiveTask(String test) {
		subject = test;
	}

	public boolean isEndTask() {
		return the_end_task == 1;
	}

	public int getTask_dotask_costs() {
		// Returns the stored cost negated: a stored -3 comes back as 3.
		return -task_dotask_costs;
	}


	public boolean isCanMultiClick(){
		return getTaskMaxClickCount() > 1;
	}


	private static final int BOOLEAN_TRUE = 1;

	/** Whether the server lets this user answer the task. */
	public boolean canDoTask() {
		return if_i_can_dotask == BOOLEAN_TRUE;
	}
	public int getTaskMaxClickCount(){
		// A zero limit is written back as 1, so this getter never returns zero.
		if(task_max_click == 0){
			task_max_click = 1;
		}
		return task_max_click;
	}

	public int getRealMaxClickCount(int stamina){

		// Only a negative stored cost limits clicks by stamina. With cost -3, stamina 10 and a
		// limit of 5, the result is min(5, 10/3) = 3; stamina below 3 gives 0. A cost of zero or
		// more returns the plain limit.
		if(task_dotask_costs < 0) {
			return Math.min(getTaskMaxClickCount(), stamina / -task_dotask_costs);
		} else {
			return getTaskMaxClickCount();
		}
	}

	public boolean isWin3(){
		return win_tasks == 3;
	}	
	public boolean isWin5(){
		return win_tasks == 5;
	}
	public int getWinNumber(){
		return win_tasks;
	}
	public void setWinNumber(int win_tasks){
		 this.win_tasks = win_tasks;
	}
	public int getDiffIntegral() {
		return mDiffIntegral;
	}
	public void setDiffIntegral(int diffIntegral) {
		mDiffIntegral = diffIntegral;
	}
	public int getUser_task_score() {
		return user_task_score;
	}
	public void setUser_task_score(int userTaskScore) {
		user_task_score = userTaskScore;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getLive_id() {
		return live_id;
	}
	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public LiveTaskOption[] getOptions() {
		return options;
	}
	public void setOptions(LiveTaskOption[] options) {
		this.options = options;
	}
	public int getTask_status_id() {
		return task_status_id;
	}
	public void setTask_status_id(int task_status_id) {
		this.task_status_id = task_status_id;
	}
	public int getTask_type_id() {
		return task_type_id;
	}
	public void setTask_type_id(int task_type_id) {
		this.task_type_id = task_type_id;
	}
	public int getTask_seleced_id() {
		return right_answer;
	}
	public void setTask_seleced_id(int tast_seleced_id) {
		this.right_answer = tast_seleced_id;
	}
	public int getUser_seleced_id() {
		return user_seleced_id;
	}
	public void setUser_seleced_id(int user_seleced_id) {
		this.user_seleced_id = user_seleced_id;
	}
	public int getUser_seleced_count() {
		return user_seleced_count;
	}
	public void setUser_seleced_count(int user_seleced_count) {
		this.user_seleced_count = user_seleced_count;
	}
	public int getAnim_id() {
		return anim_id;
	}
	public void setAnim_id(int anim_id) {
		this.anim_id = anim_id;
	}
	public int getBeep_id() {
		return beep_id;
	}
	public void setBeep_id(int beep_id) {
		this.beep_id = beep_id;
	}
	
	public void doTask(){
		mIsDoTask = true;
	}
	public boolean isDotask(){
		return mIsDoTask;
	}

	
	

	
	public int getCurrentTaskTimePeriod(long timeCorrected) {
		
		// The checks run in order, so any time before time_start is BEFORE, and any time at or
		// past the padded close is CLOSED, before the inner windows are tested. With start 1000,
		// doing start 2000, doing close 3000 and close 4000: 1500 gives TASK_STARTED; 2500 gives
		// DOINGS_STARTED, or DOINGS_ALREADY after doTask; 4200 gives DOINGS_CLOSEED; 4500 gives
		// CLOSED.
		if(timeCorrected < time_start){
			return TASK_TIME_PERIOD_BEFORE;
		}
		else if(timeCorrected >= this.getTime_close()){
			return TASK_TIME_PERIOD_CLOSED;
		}		
		else if(timeCorrected >= time_start && timeCorrected < time_doing_start){
			return TASK_TIME_PERIOD_TASK_STARTED;
		}
		else if(timeCorrected >= time_doing_start && timeCorrected < time_doing_close){
			if (!isDotask()){
				return TASK_TIME_PERIOD_DOINGS_STARTED;
			}
			else{
				return TASK_TIME_PERIOD_DOINGS_ALREADY;
			}
		}
		else if(timeCorrected >= time_doing_close && timeCorrected < getTime_close()){
			return TASK_TIME_PERIOD_DOINGS_CLOSEED;
		}

		else{
			return TASK_TIME_PERIOD_NONE;
		}
	}
	public String getTaskStepName(int current_time_period ){
		
		// Task id 42 in period 3 gives "42_3", one name for each task and period.
		return this.id + "_" + current_time_period;
	}

	public long getTime_start() {
		return time_start;
	}
	public void setTime_start(long time_start) {
		this.time_start = time_start;
	}
	public long getTime_doing_start() {
		return time_doing_start;
	}
	public void setTime_doing_start(long time_doing_start) {
		this.time_doing_start = time_doing_start;
	}
	public long getTime_doing_close() {
		return time_doing_close;
	}
	public void setTime_doing_close(long time_doing_close) {
		this.time_doing_close = time_doing_close;
	}
	public long getTime_close() {
		// Adds 500 to the stored close time. getCurrentTaskTimePeriod compares against this padded
		// value, not the raw field.
		return time_close + 500;
	}
	public void setTime_close(long time_close) {
		this.time_close = time_close;
	}
	
	public boolean isUserCompleted(){
		// A positive selection id or a positive score counts as completed.
		return user_seleced_id > 0 || user_task_score > 0;
	}
	public boolean isUserCompletedRight(){
		// right_answer is the same field that getTask_seleced_id and setTask_seleced_id expose.
		return user_seleced_id == right_answer;
	}
	
	private boolean isVotingRight(){
		List<LiveTaskOption> lstOption = new ArrayList<LiveTaskOption>();
		for(int i = 0; i < options.length; i++){
			lstOption.add(options[i]);
		}
		Collections.sort(lstOption, new LiveTaskOptionDiggCountComparator());
		LiveTaskOption optionFirst = lstOption.get(0);
		for(int i = 0; i < lstOption.size(); i++){
			LiveTaskOption option = lstOption.get(i);
			if(i == 0){
				if(option.getId() == user_seleced_id){
					return true;
				}
			}
			else{
				if(option.getDigg_count() == optionFirst.getDigg_count()){
					if(option.getId() == user_seleced_id){
						return true;
					}
				}
				else{
					return false;
				}
			}
		}
		return false;
	}

	public boolean isSelectRight(){
		// Only the first option marked right decides: the result is true if its id is the user's
		// selection and false otherwise. It is also false when no option is marked right.
		for(int i = 0; i < options.length; i++){
			if(options[i].isRight()){
				if(options[i].getId() == user_seleced_id){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	public int getPopleCount(){
		// Take options id 1 with 10 diggs, id 2 with 4 and id 3 with 6, and right answer 1. A user
		// who chose 1 gets 4 + 6 = 10, the other options' diggs. A user who chose 2 gets 10, the
		// right option's diggs. A right answer that matches no option gives 0.
		if(right_answer == user_seleced_id){
			int count = 0;
			for(int i = 0; i < options.length; i++){
				if(right_answer != options[i].getId()){
					count += options[i].getDigg_count();
				}
			}
			return count;
		}else{
			int count = 0;
			for(int i = 0; i < options.length; i++){
				if(right_answer == options[i].getId()){
					count = options[i].getDigg_count();
					break;
				}
			}
			return count;
		}
	}
	
	
	public String getCandidate(){
		// The fixed-position getters treat options 0, 1 and 2 as candidate, answer length and
		// answer text.
		return options[0].getText();
	}
	
	public int getAnswerLen(){
		// The text of option 1 must parse as an int, or Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(options[1].getText());
	}
	
	public String getTaskAnswer(){
		return options[2].getText();
	}

}
