/*
 * Callback that receives the EventInfo of an event list interaction; EventsTabFragment's host must
 * implement it.
 */
package torlara.integrality.com.exsystem.interfaces;

import torlara.integrality.com.exsystem.models.EventInfo;

public interface OnEventListInteractionListener {
    void onEventListInteraction(EventInfo event);
}
