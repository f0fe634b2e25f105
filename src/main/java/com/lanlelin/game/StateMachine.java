/*
 * Runs one State at a time: update calls the current state's execute once the wait time has
 * passed, and that state chooses its successor by calling set or again while it runs. A state that
 * sets nothing ends the run. pauseSM and resumeSM freeze the remaining wait and restore it.
 */
package com.lanlelin.game;

import com.lanlelin.ui.screens.offline.GameOffline;

/**
 * <p>Title: Máquina de estados</p>
 * <p>Description: La máquina de estados del juego</p>
 */
public class StateMachine
{
    public State current;
    public State next;
    private boolean updating = false;

    public long wait = 0;
    private long interval = -1;

    /**
     * During execute the new state only goes into next, so the running state finishes first;
     * outside execute it replaces current at once.
     */
    public void set(State new_state)
    {
        if (new_state != null) new_state.owner = this;
        if (updating)
        {
            next = new_state;
        }
        else
        {
            next = null;
            current = new_state;
        }
    }

    public void setPause(long waiting_time)
    {
        wait = System.currentTimeMillis() + waiting_time;
    }

    public void setNoPause()
    {
        wait = 0;
    }

    /**
     * Extends from the later of now and the current wait: a wait 200 ms ahead plus 100 ends 300 ms
     * ahead.
     */
    public void setAddPause(long waiting_time)
    {
        long now = System.currentTimeMillis();
        if (wait < now) wait = now;
        wait = wait + waiting_time;
    }

    public void again()
    {
        next = current;
    }

    public void reset()
    {
        current = null;
        next = null;
    }

    /**
     * Example: if the state calls again, next equals current and it runs on the next update; if it
     * sets nothing, next is null, current becomes null and false is returned.
     */
    public boolean updateNow()
    {
        boolean result = false;
        if (interval < 0) //Si no se ha parado
        {
            if (current != null)
            {
                updating = true;
                current.execute();
                updating = false;
                if (current != next) current = null;
            }

            if (current != next) current = next;
            next = null;
            result = current != null;
        }
        return result;
    }

    public void pauseSM()
    {
        // Stores the time left. Any value of 0 or more stops updateNow, while a wait that has
        // already passed gives a negative value and leaves the machine running.
        interval = wait - System.currentTimeMillis();
    }

    public void resumeSM()
    {
        GameOffline.getSingleton().gameInfo.UpdateInfo();
        GameOffline.getSingleton().updateTimeouts = true;
        wait = System.currentTimeMillis() + interval;
        GameOffline.getSingleton().gameInfo.setClock((int) (interval / 1000));
        interval = -1;
    }

    public boolean update()
    {
        return (System.currentTimeMillis() > wait) ? updateNow() : false;
    }
}
