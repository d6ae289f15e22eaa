package net.zenvotro.winbase.statemachine;

import android.os.Message;

/**
 * Defines and understands a state in a StateMachine
 */
public interface IState 
{

    /**
     * Boolean aliases, so that processMessage can return a named result instead of a bare true or
     * false.
     */
    public static final boolean HANDLED = true;
    public static final boolean NOT_HANDLED = false;

    /**
     * Enter this state.
     */
    public void enter();

    /**
     * Exit this state.
     */
    public void exit();
    /**
     * Process a message.
     * @param msg to process
     * @return HANDLED if processing has completed and NOT_HANDLED otherwise.
     */
    public boolean processMessage(Message msg);
    
    /**
     * Name of State for debugging purposes.
     */
    public String getName();

}
