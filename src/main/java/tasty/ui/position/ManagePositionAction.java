/*
 * Lists the actions offered on a position, each with a display title and an icon, and is exposed
 * to JavaScript as a type. MOBILE_ACTIONS holds 14 of the 19 constants in an order of its own. It
 * leaves out the multi-account group, market state snapshots, curve analysis, advanced order and
 * contingent-on-price actions.
 */
package tasty.ui.position;

import com.dough.util.ImmutableList;

import java.util.List;

import jsinterop.annotations.JsType;

import tasty.icon.FontIcon;
import tasty.icon.TastyworksIcon;

@JsType
public enum ManagePositionAction {
	NEW_TRADE("New Trade", TastyworksIcon.TRADING),
	QUICK_ROLL("Quick Roll", TastyworksIcon.ORDERING_TYPE_REPLACE),
	CLOSE_POSITION("Close Position", TastyworksIcon.CLOSE),
	CLOSE_AT_PERCENT("Close at % Profit", TastyworksIcon.CLOSE),
	DETAILS("Details", TastyworksIcon.CHART),
	WORKING_ORDERS("Working Orders", TastyworksIcon.ACTIONS_WORKING),
	BRACKET("Bracket", TastyworksIcon.BRACKET_ORDER),
	ROLL_FUTURES("Roll Futures", TastyworksIcon.ORDERING_TYPE_REPLACE),
	ROLL_EXPIRATIONS("Roll Expirations", TastyworksIcon.ORDERING_TYPE_REPLACE),
	ROLL_STRIKES("Roll Strikes", TastyworksIcon.ORDERING_TYPE_REPLACE),
	ORDER_CHAINS("Order Chains", TastyworksIcon.ORDER_CHAINS),
	MULTI_ACCOUNT_GROUP("Multi-account Group", TastyworksIcon.ACCOUNTS),
	CREATE_CUSTOM_GROUP("Group Positions", TastyworksIcon.LINKED),
	DELETE_CUSTOM_GROUP("Ungroup Positions", TastyworksIcon.UNLINKED),
	MARKET_STATE_SNAPSHOTS("View Market State Snapshots", TastyworksIcon.DATA),
	SHOW_CURVE_ANALYSIS("Analysis", TastyworksIcon.CURVES),
	/**
	 * Unlike the other titles, this one is in sentence case.
	 */
	RENAME_CUSTOM_GROUP("Rename group", TastyworksIcon.EDIT),
	ADVANCED_ORDER("Advanced Order", TastyworksIcon.ADVANCED_ORDER),
	CONTINGENT_ON_PRICE("Contingent on Price", TastyworksIcon.ADVANCED_ORDER);

	/**
	 * Its order differs from declaration order, so anything that reads this list sees quick roll
	 * and close position first.
	 */
	public static List<ManagePositionAction> MOBILE_ACTIONS = ImmutableList.of(
			QUICK_ROLL,
			CLOSE_POSITION,
			NEW_TRADE,
			CLOSE_AT_PERCENT,
			DETAILS,
			WORKING_ORDERS,
			ROLL_FUTURES,
			BRACKET,
			ORDER_CHAINS,
			CREATE_CUSTOM_GROUP,
			DELETE_CUSTOM_GROUP,
			RENAME_CUSTOM_GROUP,
			ROLL_STRIKES,
			ROLL_EXPIRATIONS
	);

	private final String title;
	private final FontIcon icon;

	ManagePositionAction(String title, FontIcon icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public FontIcon getIcon() {
		return icon;
	}
}
