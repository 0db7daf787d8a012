/*
 * Single callback through which the manager asks the UI to show the conditional order view;
 * @JsType exposes it to JavaScript.
 */
package tasty.ui.orderentry.complex;

import com.dough.util.RequestState;

import jsinterop.annotations.JsType;

@JsType
public interface ConditionalOrderManagerUiCallbacks {
	RequestState showConditionalOrderView();
}
