/*
 * Displayed request that names a task id and carries an undo flag.
 */
package com.obsazo.live.websocket.item;

public class WsReqTaskDisplayed extends WsReqBase
{
    private int task_id;
    private int task_display_undo;

    public WsReqTaskDisplayed()
    {
        super(OptionType.displayed);
    }

    public void setTask_id(int task_id)
    {
        this.task_id = task_id;
    }

    /**
     * The flag is stored as 1 for true and 0 for false, not as a boolean.
     */
    public void setTaskDisplayUndo(boolean undo)
    {
        this.task_display_undo = undo ? 1:0;
    }
}
