/*
 * Dotask request that describes a user's answer to a task. It holds the task id, the chosen value,
 * and the selected id, score, count and first values. The first flag is held as the int 1 or 0 and
 * is converted at its getter and setter.
 */
package com.obsazo.live.websocket.item;

public class WsReqTaskDotask extends WsReqBase
{
    private int task_id;
    private String select_value;
    private int user_seleced_id;
    private int user_task_score;
    private int user_seleced_count;
    private int user_seleced_first;
	
    public WsReqTaskDotask()
    {
        super(OptionType.dotask);
    }
    
    public void setTask_id(int task_id)
    {
        this.task_id = task_id;
    }

    public void setUser_select_value(String answer)
    {
        this.select_value = answer;
    }
    
    public int getUser_seleced_id()
    {
        return user_seleced_id;
    }

    public void setUser_seleced_id(int user_seleced_id)
    {
        this.user_seleced_id = user_seleced_id;
    }

    public int getUser_task_score()
    {
        return user_task_score;
    }

    public void setUser_task_score(int user_task_score)
    {
        this.user_task_score = user_task_score;
    }

    public int getUser_seleced_count()
    {
        return user_seleced_count;
    }

    public void setUser_seleced_count(int user_seleced_count)
    {
        this.user_seleced_count = user_seleced_count;
    }

    /**
     * Any stored value other than 1 reads as false, so both 0 and any unexpected number give
     * false.
     */
    public boolean getUser_seleced_first()
    {
        return user_seleced_first == 1;
    }

    /**
     * Stores true as 1 and false as 0, which is the form getUser_seleced_first tests for.
     */
    public void setUser_seleced_first(boolean user_seleced_first)
    {
        this.user_seleced_first = user_seleced_first ? 1:0;
    }
}
