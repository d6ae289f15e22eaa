/*
 * Handler for action type 303 at priority 50 whose processAction ignores its arguments and returns
 * false on every call.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.parser.model.ActionItemModel;

public class Action303Process extends ActionProcess {

	@Override
	public int getType() {
		return 303;
	}

	@Override
	public boolean processAction(int type, ActionItemModel item, Object data) {

		return false;
	}

	@Override
	public int getPriority() {
		return 50;
	}

}
