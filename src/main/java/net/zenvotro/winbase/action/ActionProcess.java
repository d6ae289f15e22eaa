/*
 * Base for action handlers: getType picks the registry slot, a higher getPriority is placed
 * earlier, and processAction handles one action.
 */
package net.zenvotro.winbase.action;

import net.zenvotro.winbase.parser.model.ActionItemModel;

public abstract class ActionProcess {

	public static final int HIGH_PRIORITY = 100;
	public static final int NORMAL_PRIORITY = 50;
	public static final int LOW_PRIORITY = 1;
	
	public abstract int getType();
	
	public abstract int getPriority();
	
	public abstract boolean processAction(int action, ActionItemModel item, Object args);
}
